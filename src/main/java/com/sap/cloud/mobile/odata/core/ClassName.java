package com.sap.cloud.mobile.odata.core;

public abstract class ClassName {
    /**
     * The class name of a value without its package, or "null".
     */
    public static String of(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName();
    }
}
