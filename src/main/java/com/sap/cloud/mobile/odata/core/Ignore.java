package com.sap.cloud.mobile.odata.core;

/**
 * Sinks for values that are computed but deliberately not used.
 */
public abstract class Ignore {
    public static void valueOf_any(Object value) {
    }

    public static void valueOf_boolean(boolean value) {
    }

    public static void valueOf_error(RuntimeException value) {
    }

    public static void valueOf_nullableString(String value) {
    }
}
