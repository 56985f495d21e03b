package com.sap.cloud.mobile.odata.core;

/**
 * Thrown when something a caller needs is not defined.
 */
public class UndefinedException extends RuntimeException {
    public UndefinedException() {
        super("Undefined.");
    }

    private UndefinedException(String message) {
        super(message);
    }

    public static UndefinedException withMessage(String message) {
        return new UndefinedException(message);
    }
}
