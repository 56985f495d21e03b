package com.sap.cloud.mobile.foundation.securestore;

/**
 * A transaction could not be committed or rolled back.
 */
public class TransactionFailureException extends RuntimeException {

    public TransactionFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
