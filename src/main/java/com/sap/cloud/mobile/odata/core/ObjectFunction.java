package com.sap.cloud.mobile.odata.core;

public abstract class ObjectFunction {
    /**
     * The text of a value, "null" for null.
     */
    public static String toString(Object value) {
        return String.valueOf(value);
    }
}
