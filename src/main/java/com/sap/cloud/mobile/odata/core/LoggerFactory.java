package com.sap.cloud.mobile.odata.core;

/**
 * Named loggers backed by SLF4J.
 */
public abstract class LoggerFactory {
    public static Logger getLogger(final String name) {
        final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(name);
        return new Logger() {
            public void trace(String message) { logger.trace(message); }
            public void info(String message) { logger.info(message); }
            public void warn(String message) { logger.warn(message); }
            public void warn(String message, Throwable error) { logger.warn(message, error); }
            public void error(String message) { logger.error(message); }
            public void error(String message, Throwable error) { logger.error(message, error); }
        };
    }
}
