package com.sap.mdk.client.foundation;

/**
 * This interface wraps callbacks that are sent from JS to java engine.
 * The onResolve and onRejected are caller specific. There are just two type of
 * callback objects;
 * For Js api call from java engine it could be onResolve that either means it
 * succeeded or it could be onRejected that indicates something failed.
 */
public interface IPromiseCallback {
    /**
     * This function is called when the calling thread
     * expects some data back. Many times there are no data sent back in that
     * case result is null.
     */
    void onResolve(Object result);

    /**
     * This function is called when the calling thread encounters an error.
     */
    void onRejected(String result, String errorStringResult, Exception error);
}
