/*
 * Substitutes empty text or a given default for null; any non-null string passes through.
 */
package com.sap.cloud.mobile.odata.core;

public abstract class StringDefault {
    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static String ifNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
