/*
 * Sends library errors and debug dumps to one log4j logger. Messages go out prefixed with
 * DUMP_PREFIX and the calling thread's name, errors at ERROR level and dumps at DEBUG level, while
 * exceptions are logged as their full stack trace text.
 */
package com.sap.jdsr.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * centralized implementation of the trace functionality (error log and debug output) 
 */
public class DSRTrace {

	private static final Logger logger = Logger.getLogger(DSRTrace.class);

	public static final String DUMP_PREFIX = "DUMP jDSR: ";


	/**
	 * Lets callers skip building expensive dump text when DEBUG output is off.
	 */
	public static boolean isDumpActive(){
		return logger.isDebugEnabled();
	}

	public static void logError(String logString) {
		StringBuffer trace = new StringBuffer();
		trace.append(DUMP_PREFIX);
		trace.append(Thread.currentThread().getName());
		trace.append(": ");
		trace.append(logString);
		logger.error(trace.substring(0));
	}

	public static void logError(Exception e) {
		if (e!=null)
			logger.error(stacktraceToString(e));
	}

	public static void dump(String dumpString) {
		StringBuffer trace = new StringBuffer();
		trace.append(DUMP_PREFIX);
		trace.append(Thread.currentThread().getName());
		trace.append(": ");
		trace.append(dumpString);
		logger.debug(trace.substring(0));
	}
	
	public static void dumpError(Exception e) {
		if (e!=null)
			logger.debug(stacktraceToString(e));
	}


	/**
	 * The 1024 is only the writer's starting capacity; longer traces, including any causes, grow
	 * it as needed.
	 */
	private static String stacktraceToString(Throwable e) {
		StringWriter sw = new StringWriter (1024);
		e.printStackTrace (new PrintWriter (sw));
		sw.flush();
		return sw.toString();
	}
}
