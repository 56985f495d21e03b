/*
 * Boxes an int as an immutable data value of the unsigned byte basic type. unwrap turns an untyped
 * Object back into the int and rejects anything else with CastException, while equality, hashing
 * and text all come from the int alone.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/**
 * An unsigned 8-bit integer (Edm.Byte), 0 to 255.
 */
public class UnsignedByte extends DataValue {
    private final int value_;

    private UnsignedByte(int value) {
        value_ = value;
    }

    public static UnsignedByte of(int value) {
        return new UnsignedByte(value);
    }

    /**
     * The unsigned byte of a UnsignedByte; anything else throws CastException.
     */
    public static int unwrap(Object value) {
        if (!(value instanceof UnsignedByte)) {
            throw CastException.cannotCast(value, "unsigned byte");
        }
        return ((UnsignedByte) value).value_;
    }

    public DataType getDataType() {
        return BasicType.UNSIGNED_BYTE;
    }

    public int getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        // Compares the int values only, so two of(200) are equal, while a value of any other
        // DataValue class holding 200 is not.
        return other instanceof UnsignedByte && ((UnsignedByte) other).value_ == value_;
    }

    public int hashCode() {
        return Integer.hashCode(value_);
    }

    public String toString() {
        // Gives plain decimal text without padding; for example, 7 gives "7".
        return Integer.toString(value_);
    }
}
