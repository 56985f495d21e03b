/*
 * Wraps a signed byte from -128 to 127 as an OData value that compares by value and prints in
 * decimal.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/**
 * A signed 8-bit integer (Edm.SByte).
 */
public class ByteValue extends DataValue {
    private final byte value_;

    private ByteValue(byte value) {
        value_ = value;
    }

    /**
     * Each call makes a new instance, so two values of the same byte must be compared with equals,
     * not ==.
     */
    public static ByteValue of(byte value) {
        return new ByteValue(value);
    }

    /**
     * The byte of a ByteValue; anything else throws CastException.
     */
    public static byte unwrap(Object value) {
        if (!(value instanceof ByteValue)) {
            throw CastException.cannotCast(value, "byte");
        }
        return ((ByteValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.BYTE;
    }

    public byte getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        return other instanceof ByteValue && ((ByteValue) other).value_ == value_;
    }

    public int hashCode() {
        return Byte.hashCode(value_);
    }

    public String toString() {
        // The decimal text, such as "-5", is what Byte.parseByte in BasicType.parse reads back.
        return Byte.toString(value_);
    }
}
