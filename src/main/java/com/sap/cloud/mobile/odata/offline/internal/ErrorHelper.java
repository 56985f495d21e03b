/*
 * Owns one LODataError for a single store call and clears it in close, so that try-with-resources
 * disposes of it after the call.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.smp.client.odata.offline.lodata.LODataError;

/**
 * Holds the store's error object of one call.
 */
public final class ErrorHelper implements AutoCloseable {
    private final LODataError error = new LODataError();

    public static ErrorHelper create() {
        return new ErrorHelper();
    }

    public LODataError getError() {
        return error;
    }

    @Override
    public void close() {
        // Runs even when the call throws, if the helper is used in try-with-resources.
        error.clear();
    }
}
