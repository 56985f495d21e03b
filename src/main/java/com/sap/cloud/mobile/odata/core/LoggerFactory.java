/*
 * Builds Loggers that forward to android.util.Log with the given name as the tag. Each call
 * returns a new Logger that holds only the name.
 */
package com.sap.cloud.mobile.odata.core;

import android.util.Log;

/**
 * Named loggers writing to the Android log, with the logger's name as tag.
 */
public abstract class LoggerFactory {
    public static Logger getLogger(final String name) {
        return new Logger() {
            // Android Log has no trace level, so trace goes to Log.v, the verbose priority.
            public void trace(String message) { Log.v(name, message); }
            public void info(String message) { Log.i(name, message); }
            public void warn(String message) { Log.w(name, message); }
            public void warn(String message, Throwable error) { Log.w(name, message, error); }
            public void error(String message) { Log.e(name, message); }
            public void error(String message, Throwable error) { Log.e(name, message, error); }
        };
    }
}
