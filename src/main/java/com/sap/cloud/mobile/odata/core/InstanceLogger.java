package com.sap.cloud.mobile.odata.core;

/**
 * Logs through a parent logger, each message prefixed with the instance name (e.g. a service
 * name), so the lines of several instances can be told apart.
 */
public class InstanceLogger implements Logger {
    private final String prefix;
    private final Logger parent;

    public InstanceLogger(String name, Logger parent) {
        this.prefix = CharBuffer.join3("[", name, "] ");
        this.parent = parent;
    }

    public void trace(String message) { parent.trace(prefix + message); }
    public void info(String message) { parent.info(prefix + message); }
    public void warn(String message) { parent.warn(prefix + message); }
    public void warn(String message, Throwable error) { parent.warn(prefix + message, error); }
    public void error(String message) { parent.error(prefix + message); }
    public void error(String message, Throwable error) { parent.error(prefix + message, error); }
}
