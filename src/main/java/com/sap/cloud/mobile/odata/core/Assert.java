package com.sap.cloud.mobile.odata.core;

/**
 * Internal consistency checks; a failed check throws an AssertionError naming the place.
 */
public abstract class Assert {
    public static void error(String where) {
        throw new AssertionError(CharBuffer.join2("Assertion failed: ", where));
    }

    public static void isFalse(boolean test, String where) {
        if (test) {
            error(where);
        }
    }

    public static void isTrue(boolean test, String where) {
        if (!test) {
            error(where);
        }
    }
}
