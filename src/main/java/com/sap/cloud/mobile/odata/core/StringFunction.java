/*
 * Static helpers over strings passed as arguments: searching, trimming prefixes and suffixes,
 * slicing, padding, lower-casing, URL percent-encoding and decoding, and XML escaping. Most
 * delegate to java.lang.String, so a null string argument throws NullPointerException.
 */
package com.sap.cloud.mobile.odata.core;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public abstract class StringFunction {
    /**
     * The text after the last separator, or the whole text when there is none.
     */
    public static String afterLast(String s, String separator) {
        int i = s.lastIndexOf(separator);
        // Example: afterLast("a.b.c", ".") is "c".
        return i == -1 ? s : s.substring(i + separator.length());
    }

    /**
     * The text before the first separator, or the whole text when there is none.
     */
    public static String beforeFirst(String s, String separator) {
        int i = s.indexOf(separator);
        return i == -1 ? s : s.substring(0, i);
    }

    public static boolean endsWith(String s, String suffix) {
        return s.endsWith(suffix);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a.equalsIgnoreCase(b);
    }

    public static boolean includes(String s, String part) {
        return s.contains(part);
    }

    public static int indexOf(String s, String part) {
        return s.indexOf(part);
    }

    public static int indexOf(String s, String part, int start) {
        return s.indexOf(part, start);
    }

    public static String padLeft(String s, int width, String pad) {
        StringBuilder b = new StringBuilder();
        // Whole copies of pad are prepended while the total length is below width, so a longer pad
        // can overshoot: width 5, "7" and pad "000" give "0000007".
        while (b.length() + s.length() < width) {
            b.append(pad);
        }
        return b.append(s).toString();
    }

    /**
     * Percent-encodes (UTF-8) every character except the unreserved ones of RFC 3986 and those
     * that may stand unencoded in a path segment or query value (e.g. "'", "(", ")", ",", "=",
     * ":", "@", "$"), so that OData URL literals stay readable.
     */
    public static String percentEncode(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            // Masking gives the unsigned byte 0..255, since the bytes of multi-byte UTF-8
            // characters are negative in Java.
            int c = x & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~'()*,=:@$!;".indexOf(c) != -1) {
                b.append((char) c);
            } else {
                // Two upper-case hex digits per byte, high nibble first: a space (32) becomes
                // "%20", and "é" (UTF-8 bytes 0xC3 0xA9) becomes "%C3%A9".
                b.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return b.toString();
    }

    /**
     * Decodes %XX sequences (UTF-8); other characters stay as they are.
     */
    public static String percentDecode(String s) {
        // Text without '%' is returned as the same object, with no byte round trip.
        if (s.indexOf('%') == -1) {
            return s;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            // A '%' among the last two characters is copied as it stands. A non-hex pair such as
            // "%zz" throws NumberFormatException.
            if (c == '%' && i + 2 < n) {
                // Bytes are collected and decoded only at the end, so a character spread over
                // several sequences, such as "%C3%A9", is rebuilt whole.
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String removePrefix(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    public static String removeSuffix(String s, String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    public static String slice(String s, int start) {
        // Unlike substring, slice clamps start to 0..length: slice("abc", 5) is "" and
        // slice("abc", -1) is "abc".
        return s.substring(Math.min(Math.max(start, 0), s.length()));
    }

    public static boolean startsWith(String s, String prefix) {
        return s.startsWith(prefix);
    }

    public static String substring(String s, int start) {
        return s.substring(start);
    }

    public static String substring(String s, int start, int end) {
        return s.substring(start, end);
    }

    public static String toLowerCase(String s) {
        // Locale.ROOT keeps the result independent of the default locale, whose rules (for example
        // Turkish) could change how "I" is lowered.
        return s.toLowerCase(Locale.ROOT);
    }

    public static String trim(String s) {
        return s.trim();
    }

    /**
     * Escapes the five XML special characters.
     */
    public static String xmlEscape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
