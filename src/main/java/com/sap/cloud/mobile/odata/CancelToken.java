package com.sap.cloud.mobile.odata;

/**
 * Lets a caller cancel a request it started.
 */
public class CancelToken {
    private volatile boolean cancelled_ = false;

    private final java.util.List<CancellationListener> listeners_ = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The listener hears the cancellation (once, when cancel is called).
     */
    public void addListener(CancellationListener listener) {
        listeners_.add(listener);
    }

    public void cancel() {
        synchronized (this) {
            if (cancelled_) {
                return;
            }
            cancelled_ = true;
        }
        for (CancellationListener listener : listeners_) {
            listener.onCancel(this);
        }
    }

    public boolean isCancelled() {
        return cancelled_;
    }
}
