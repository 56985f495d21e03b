package com.sap.cloud.mobile.foundation.securestore;

/**
 * The secure store could not be opened, e.g. with a wrong encryption key.
 */
public class OpenFailureException extends Exception {

    public OpenFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
