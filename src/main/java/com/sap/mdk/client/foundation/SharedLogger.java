/*
 * Wraps a named logback logger and emits a message at a given level only when that level is at or
 * above the root logger's level from Logging.
 */
package com.sap.mdk.client.foundation;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.sap.cloud.mobile.foundation.logging.Logging;

import org.slf4j.LoggerFactory;

public class SharedLogger {

    private final Logger sapLogger;

    public SharedLogger(String name) {
    	// The cast requires slf4j to be bound to logback classic.
    	sapLogger = (Logger) LoggerFactory.getILoggerFactory().getLogger(name);
    }

    public Logger getLogger() {
    	return this.sapLogger;
    }

    private boolean isLogSeverityHigher(Level severity) {
        Level RootLevel = Logging.getRootLogger().getLevel();
        // With the root at WARN (30000), INFO (20000) fails this check and is dropped, while ERROR
        // (40000) passes.
        return RootLevel.toInt() <= severity.toInt();
    }

    public void log(Level level, String message) {
        if (!isLogSeverityHigher(level)) {
            return;
        }
        // The logger's own level is set to the message's level, so its threshold never blocks a
        // message that passed the root check. Any other level, including OFF, reaches debug, and
        // after setLevel(OFF) that call emits nothing.
        sapLogger.setLevel(level);
        if(level == Level.ERROR){
            sapLogger.error(message);
        } else if (level == Level.WARN) {
            sapLogger.warn(message);
        } else if (level == Level.INFO) {
            sapLogger.info(message);
        } else {
            sapLogger.debug(message);
        }
    }
}
