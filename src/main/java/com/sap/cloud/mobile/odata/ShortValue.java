/*
 * Wraps an Edm.Int16 number as an immutable DataValue. The constructor is private, so instances
 * come only from of. unwrap turns an untyped value back into a short. Equality and hashing use the
 * number alone, so two separately created values holding 5 are equal.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/**
 * A 16-bit integer (Edm.Int16).
 */
public class ShortValue extends DataValue {
    private final short value_;

    private ShortValue(short value) {
        value_ = value;
    }

    public static ShortValue of(short value) {
        return new ShortValue(value);
    }

    /**
     * The short of a ShortValue; anything else throws CastException.
     */
    public static short unwrap(Object value) {
        if (!(value instanceof ShortValue)) {
            // null is not an instance of ShortValue, so null also throws here.
            throw CastException.cannotCast(value, "short");
        }
        return ((ShortValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.SHORT;
    }

    public short getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        return other instanceof ShortValue && ((ShortValue) other).value_ == value_;
    }

    public int hashCode() {
        return Short.hashCode(value_);
    }

    public String toString() {
        return Short.toString(value_);
    }
}
