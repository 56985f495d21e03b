package com.sap.cloud.mobile.odata;

/**
 * Lets a caller cancel a request it started.
 */
public class CancelToken {
    private volatile boolean cancelled_ = false;

    public void cancel() {
        cancelled_ = true;
    }

    public boolean isCancelled() {
        return cancelled_;
    }
}
