/*
 * Wraps a long as a DataValue of BasicType.LONG. of and ofNullable box a value, and unwrap and
 * toNullable take it back out. unwrap accepts only LongValue instances, so toNullable gives null
 * for null and throws CastException for any other type.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

public class LongValue extends DataValue {
    private final long value_;

    private LongValue(long value) {
        value_ = value;
    }

    public static LongValue of(long value) {
        return new LongValue(value);
    }

    public static LongValue ofNullable(Long value) {
        // The non-null Long is auto-unboxed into the private constructor.
        return value == null ? null : new LongValue(value);
    }

    /**
     * The long of a LongValue; anything else throws CastException.
     */
    /**
     * The long of a LongValue, null for null.
     */
    public static Long toNullable(Object value) {
        return value == null ? null : unwrap(value);
    }

    public static long unwrap(Object value) {
        if (!(value instanceof LongValue)) {
            throw CastException.cannotCast(value, "long");
        }
        return ((LongValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.LONG;
    }

    public long getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        return other instanceof LongValue && ((LongValue) other).value_ == value_;
    }

    public int hashCode() {
        return Long.hashCode(value_);
    }

    public String toString() {
        return Long.toString(value_);
    }
}
