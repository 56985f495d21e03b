package com.sap.cloud.mobile.foundation.common;

/**
 * An encryption key could not be created, read, changed or deleted.
 */
public class EncryptionError extends Exception {

    public EncryptionError(String message) {
        super(message);
    }

    public EncryptionError(String message, Throwable cause) {
        super(message, cause);
    }
}
