/*
 * A StringBuilder-backed text buffer plus static joins of two to eight strings. The buffer builds
 * text piece by piece, while each join returns one new String at once.
 */
package com.sap.cloud.mobile.odata.core;

/**
 * A growable text buffer, with join helpers that concatenate their arguments (a null argument
 * adds "null").
 */
public class CharBuffer {
    private final StringBuilder buffer = new StringBuilder();

    public void add(char c) {
        buffer.append(c);
    }

    public void append(String s) {
        buffer.append(s);
    }

    public int getLength() {
        // The length counts UTF-16 code units, so a character outside the Basic Multilingual Plane
        // counts as two.
        return buffer.length();
    }

    public String toString() {
        // Returns a new String, so later appends do not change text that has already been taken.
        return buffer.toString();
    }

    public static String join2(String a, String b) {
        return a + b;
    }

    public static String join3(String a, String b, String c) {
        return a + b + c;
    }

    public static String join4(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String join5(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    public static String join6(String a, String b, String c, String d, String e, String f) {
        return a + b + c + d + e + f;
    }

    public static String join7(String a, String b, String c, String d, String e, String f, String g) {
        return a + b + c + d + e + f + g;
    }

    public static String join8(String a, String b, String c, String d, String e, String f, String g, String h) {
        return a + b + c + d + e + f + g + h;
    }
}
