/*
 * Writes the provider's messages, given at store log levels or SLF4J levels, to one SLF4J logger
 * shared by all callers.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.offline.OfflineODataProvider;
import com.sap.smp.client.odata.offline.lodata.ClientLogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Logs the offline provider's messages to the logger named OfflineODataProvider.LOGGER_NAME.
 */
public final class OfflineODataLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(OfflineODataProvider.LOGGER_NAME);

    private OfflineODataLogger() {
    }

    public static void log(ClientLogLevel level, String message) {
        // DEBUG, INFO and WARNING map to their SLF4J counterparts. Any other store level is logged
        // as an error.
        switch (level) {
            case DEBUG: LOGGER.debug(message); break;
            case INFO: LOGGER.info(message); break;
            case WARNING: LOGGER.warn(message); break;
            default: LOGGER.error(message); break;
        }
    }

    /**
     * The message with its code, e.g. "[5010] Store option storeName set to "a".".
     */
    public static void log(ClientLogLevel level, MessageCode code, Object... args) {
        log(level, code.getMessage(true, args));
    }

    public static void log(Level level, String message) {
        LOGGER.atLevel(level).log(message);
    }

    public static void log(Throwable throwable) {
        // String.valueOf gives "null" when the throwable has no message. The throwable is passed
        // along so its stack trace is logged.
        LOGGER.error(String.valueOf(throwable.getMessage()), throwable);
    }

    public static boolean isLogLevelEnabled(Level level) {
        return LOGGER.isEnabledForLevel(level);
    }
}
