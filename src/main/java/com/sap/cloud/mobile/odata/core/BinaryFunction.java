package com.sap.cloud.mobile.odata.core;

public abstract class BinaryFunction {
    /**
     * Compares byte by byte as unsigned values; a shorter array that is a prefix of the other
     * orders first.
     */
    public static int compareTo(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = a[i] & 0xFF;
            int y = b[i] & 0xFF;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return Integer.compare(a.length, b.length);
    }
}
