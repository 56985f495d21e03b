package com.sap.cloud.mobile.odata.core;

/**
 * Thrown when an API is used in a way it does not support.
 */
public class UsageException extends RuntimeException {
    private UsageException(String message) {
        super(message);
    }

    public static UsageException withMessage(String message) {
        return new UsageException(message);
    }
}
