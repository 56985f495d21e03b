package com.sap.cloud.mobile.foundation.securestore;

/**
 * The backing database failed to run a statement or query.
 */
public class BackingStoreException extends RuntimeException {

    public BackingStoreException(String message) {
        super(message);
    }

    public BackingStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
