/*
 * Four levels, trace to error; warn and error also have forms that take the throwable to report.
 */
package com.sap.cloud.mobile.odata.core;

/**
 * Logging for the OData classes.
 */
public interface Logger {
    void trace(String message);

    void info(String message);

    void warn(String message);

    void warn(String message, Throwable error);

    void error(String message);

    void error(String message, Throwable error);
}
