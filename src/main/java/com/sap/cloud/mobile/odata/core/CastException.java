package com.sap.cloud.mobile.odata.core;

/**
 * Thrown when a value does not have the type a caller needs.
 */
public class CastException extends RuntimeException {
    public CastException(String message) {
        super(message);
    }

    public static CastException cannotCast(Object value, String typeName) {
        String from = value == null ? "null" : value instanceof String ? CharBuffer.join3("text '", (String) value, "'")
            : CharBuffer.join3("value of type '", ClassName.of(value), "'");
        return new CastException(CharBuffer.join4("Cannot cast ", from, " to type ", CharBuffer.join3("'", typeName, "'.")));
    }
}
