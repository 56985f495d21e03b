/*
 * Log calls carry the level as text, which is mapped case-insensitively to a logback level and
 * defaults to DEBUG for unrecognised names. Loggers are created lazily and cached in a static map,
 * so getLogger returns null for a name that has not yet been logged to. The mdc helpers format
 * their arguments and send the result to the fixed "SAP.MDC" logger at the level their name gives.
 */
package com.sap.mdk.client.foundation;

import ch.qos.logback.classic.Level;

import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps named SharedLogger instances and routes messages to them.
 *
 */
public class SharedLoggerManager {
    /**
     * Message templates; the two containing %s take their argument through formatMessage.
     */
    public static final String DELETE_DEFAULT_LOG_FAILED = "Delete default log file log.0.log failed.";
    public static final String DELETE_LOG_FAILED = "Delete log files failed.";
    public static final String INFO_LOGLEVEL_CHANGED = "Log level has been changed to: %s";
    public static final String WARN_LOGLEVEL_INVALID = "Log level is not valid: %s";

    /**
     * Keyed by logger name; entries are never removed.
     */
    private static final HashMap<String, SharedLogger> loggers = new HashMap<>();

    public static void log(String loggerName, String level, String message) {
        Level levelToUse = parseLogLevel(level);
        if (levelToUse == null) {
            levelToUse = Level.DEBUG;
        }
        
        // The first call for a name creates and caches its SharedLogger, and later calls reuse it.
        SharedLogger sl = loggers.get(loggerName);
        if (sl == null) {
        	sl = new SharedLogger(loggerName);
        	loggers.put(loggerName, sl);
        }
        sl.log(levelToUse, message);
    }
    
    private static void mdcLog(String level, String format, Object... args) {
        log("SAP.MDC", level, formatMessage(format, args));
    }
    
    public static void mdcError(String format, Object... args) {
        mdcLog("error", format, args);
    }

    public static void mdcWarn(String format, Object... args) {
        mdcLog("warn", format, args);
    }

    public static void mdcInfo(String format, Object... args) {
        mdcLog("info", format, args);
    }

    public static void mdcDebug(String format, Object... args) {
        mdcLog("debug", format, args);
    }

    public static SharedLogger getLogger(final String name) {
        return loggers.get(name);
    }

    protected static String formatMessage(final String format, final Object... args) {
        // With no arguments the format string is returned as is, so a literal % in a plain message
        // is not read as a format specifier.
        return (args == null) || (args.length == 0) ? format : String.format(format, args);
    }

    private static Level parseLogLevel(String level) {
    	Level lvl = null;    	
    	// The English locale keeps lowercasing independent of the device locale. "log" is an alias
    	// for DEBUG, and a null level throws NullPointerException here.
    	switch (level.toLowerCase(Locale.ENGLISH)) {
    		case "debug":
    			lvl = Level.DEBUG;
    			break;   			
    		case "log":
    			lvl = Level.DEBUG;
    			break;    			
    		case "warn":
    			lvl = Level.WARN;
    			break;    			
    		case "error":
    			lvl = Level.ERROR;
    			break;    			
    		case "info":
    			lvl = Level.INFO;
    			break;    			
    		case "off":
    			lvl = Level.OFF;
    			break;
    	}
    	return lvl;
    }
}
