package com.sap.cloud.mobile.odata.core;

/**
 * Developer diagnostics that are not tied to a provider's logger.
 */
public abstract class DebugConsole {
    private static final Logger logger = LoggerFactory.getLogger("OData.Debug");

    public static void warn(String message) {
        logger.warn(message);
    }
}
