/*
 * Equal means both null, or the same length and the same bytes.
 */
package com.sap.cloud.mobile.odata.core;

import java.util.Arrays;

public abstract class BinaryOperator {
    public static boolean equal(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
