/*
 * Wraps a BigInteger as an immutable DataValue of BasicType.INTEGER; equality and hashing delegate
 * to BigInteger, so two values are equal when their numbers are equal.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

import java.math.BigInteger;

/**
 * An integer of any size (a decimal without fraction digits).
 */
public class IntegerValue extends DataValue {
    private final BigInteger value_;

    private IntegerValue(BigInteger value) {
        value_ = value;
    }

    public static IntegerValue of(BigInteger value) {
        return new IntegerValue(value);
    }

    /**
     * The integer of a IntegerValue; anything else throws CastException.
     */
    public static BigInteger unwrap(Object value) {
        // Null fails the instanceof test too, so unwrap(null) throws CastException instead of
        // returning null.
        if (!(value instanceof IntegerValue)) {
            throw CastException.cannotCast(value, "integer");
        }
        return ((IntegerValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.INTEGER;
    }

    public BigInteger getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        return other instanceof IntegerValue && ((IntegerValue) other).value_.equals(value_);
    }

    public int hashCode() {
        return value_.hashCode();
    }

    /**
     * BigInteger's decimal text, with a leading minus for negatives, e.g. -42.
     */
    public String toString() {
        return value_.toString();
    }
}
