package com.sap.cloud.mobile.odata.core;

public abstract class NullableInt {
    /**
     * The value of a nullable int that must be present.
     */
    public static int getValue(Integer value) {
        return (Integer) NullableObject.getValue(value);
    }

    public static Integer withValue(int value) {
        return value;
    }
}
