package com.sap.cloud.mobile.odata.core;

/**
 * A per-thread value; get() is null on a thread until set is called there.
 */
public class ThreadLocal extends java.lang.ThreadLocal<Object> {
}
