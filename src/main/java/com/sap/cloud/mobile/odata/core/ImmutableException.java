package com.sap.cloud.mobile.odata.core;

/**
 * Thrown on an attempt to change a read-only object.
 */
public class ImmutableException extends RuntimeException {
    public ImmutableException() {
        super("Attempt to change an immutable object.");
    }
}
