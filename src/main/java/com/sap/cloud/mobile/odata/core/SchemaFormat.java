package com.sap.cloud.mobile.odata.core;

/**
 * Number formats of the schema (XML Schema lexical forms).
 */
public abstract class SchemaFormat {
    public static String formatInt(int value) {
        return Integer.toString(value);
    }

    /**
     * Null when the text is not a decimal long (an optional sign and digits).
     */
    public static Long parseLong(String text) {
        try {
            if (text.startsWith("++") || text.startsWith("+-")) {
                return null;
            }
            return Long.parseLong(text.startsWith("+") ? text.substring(1) : text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Text that is not an int throws CastException.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw CastException.cannotCast(text, "int");
        }
    }
}
