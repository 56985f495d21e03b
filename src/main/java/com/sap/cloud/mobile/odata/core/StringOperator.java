package com.sap.cloud.mobile.odata.core;

/**
 * Null-safe string comparison: two nulls are equal.
 */
public abstract class StringOperator {
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean notEqual(String a, String b) {
        return !equal(a, b);
    }
}
