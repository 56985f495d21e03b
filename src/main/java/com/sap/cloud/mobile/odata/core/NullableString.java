package com.sap.cloud.mobile.odata.core;

public abstract class NullableString {
    public static String getValue(String value) {
        return (String) NullableObject.getValue(value);
    }

    /**
     * True when the value is present and equal to the expected text.
     */
    public static boolean hasValue(String value, String expected) {
        return value != null && value.equals(expected);
    }
}
