package com.sap.cloud.mobile.odata;

/**
 * Hears that a CancelToken was cancelled.
 */
public interface CancellationListener {
    void onCancel(CancelToken token);
}
