/*
 * Wraps a Java string as an immutable data value of the basic string type. Factories build the
 * wrapper, and static helpers take the string back out of an untyped Object, throwing
 * CastException when the object is not a StringValue.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

public class StringValue extends DataValue {
    private final String value_;

    private StringValue(String value) {
        value_ = value;
    }

    public static StringValue of(String value) {
        // Passes the argument through NullableObject.getValue before wrapping, whereas ofNullable
        // returns null for a null string instead of a wrapper.
        return new StringValue((String) com.sap.cloud.mobile.odata.core.NullableObject.getValue(value));
    }

    public static StringValue ofNullable(String value) {
        return value == null ? null : new StringValue(value);
    }

    /**
     * The string of a StringValue; anything else throws CastException.
     */
    /**
     * The string of a StringValue, null for null.
     */
    public static String toNullable(Object value) {
        // Only null passes through unchanged; any other object that is not a StringValue still
        // throws through unwrap.
        return value == null ? null : unwrap(value);
    }

    public static String unwrap(Object value) {
        if (!(value instanceof StringValue)) {
            throw CastException.cannotCast(value, "string");
        }
        return ((StringValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.STRING;
    }

    public String getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        // Equality and hashCode both use only the wrapped string, case-sensitively, so two
        // wrappers of "a" are equal and hash alike.
        return other instanceof StringValue && ((StringValue) other).value_.equals(value_);
    }

    public int hashCode() {
        return value_.hashCode();
    }

    /**
     * Returns the raw string without quotes.
     */
    public String toString() {
        return value_;
    }
}
