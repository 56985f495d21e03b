package com.sap.cloud.mobile.foundation.securestore;

/**
 * The secure store's database does not exist.
 */
public class FileMissingException extends RuntimeException {

    public FileMissingException(String message) {
        super(message);
    }
}
