package com.sap.cloud.mobile.odata.core;

public abstract class SystemClock {
    /**
     * A monotonic clock in microseconds, for measuring elapsed time.
     */
    public static long microTime() {
        return System.nanoTime() / 1000L;
    }
}
