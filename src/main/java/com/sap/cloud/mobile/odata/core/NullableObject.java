package com.sap.cloud.mobile.odata.core;

public abstract class NullableObject {
    /**
     * Returns a value that must be present; null throws UndefinedException.
     */
    public static Object getValue(Object value) {
        if (value == null) {
            throw UndefinedException.withMessage("Unexpected null value.");
        }
        return value;
    }

    /**
     * The text of a value that must be present.
     */
    public static String toString(Object value) {
        return getValue(value).toString();
    }
}
