package com.sap.cloud.mobile.odata.core;

/**
 * Pearson hashing: four 8-bit Pearson hashes of the UTF-16 code units, each started from a
 * different seed, give the four bytes of a 32-bit hash.
 */
public abstract class PearsonHashing {
    private static final int[] TABLE = new int[256];

    static {
        // A fixed permutation of 0..255 (167 is odd, so i * 167 + 101 is a bijection mod 256).
        for (int i = 0; i < 256; i++) {
            TABLE[i] = (i * 167 + 101) & 0xFF;
        }
    }

    public static int hashString(String text) {
        int result = 0;
        for (int part = 0; part < 4; part++) {
            int h = part;
            for (int i = 0, n = text.length(); i < n; i++) {
                char c = text.charAt(i);
                h = TABLE[h ^ (c & 0xFF)];
                h = TABLE[h ^ (c >>> 8)];
            }
            result = (result << 8) | h;
        }
        return result;
    }
}
