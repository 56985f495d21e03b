package com.sap.cloud.mobile.odata.core;

/**
 * Checks of preconditions; a failed check throws a UsageException naming the place.
 */
public abstract class Assert {
    public static void error(String where) {
        throw UsageException.withMessage(CharBuffer.join2("Assertion failed: ", where));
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
