/*
 * Decimal text of an int, with a minus sign for negatives.
 */
package com.sap.cloud.mobile.odata.core;

public abstract class IntFunction {
    public static String toString(int value) {
        return Integer.toString(value);
    }
}
