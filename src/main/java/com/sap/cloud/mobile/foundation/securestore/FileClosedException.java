package com.sap.cloud.mobile.foundation.securestore;

/**
 * The secure store is closed.
 */
public class FileClosedException extends RuntimeException {

    public FileClosedException(String message) {
        super(message);
    }
}
