package com.sap.cloud.mobile.foundation.authentication;

import android.os.Looper;

/**
 * Checks that blocking authentication calls run off the main thread.
 */
final class ThreadSafety {
    private ThreadSafety() {
    }

    /**
     * @throws IllegalStateException when called on the main thread
     */
    static void checkWorker() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must be called from a worker thread.");
        }
    }
}
