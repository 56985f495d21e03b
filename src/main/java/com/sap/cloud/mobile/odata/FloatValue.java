package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/**
 * A single precision number (Edm.Single).
 */
public class FloatValue extends DataValue {
    private final float value_;

    private FloatValue(float value) {
        value_ = value;
    }

    public static FloatValue of(float value) {
        return new FloatValue(value);
    }

    /**
     * The float of a FloatValue; anything else throws CastException.
     */
    public static float unwrap(Object value) {
        if (!(value instanceof FloatValue)) {
            throw CastException.cannotCast(value, "float");
        }
        return ((FloatValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.FLOAT;
    }

    public float getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        return other instanceof FloatValue && Float.compare(((FloatValue) other).value_, value_) == 0;
    }

    public int hashCode() {
        return Float.hashCode(value_);
    }

    /**
     * "NaN", "INF", "-INF", or the decimal text of the float.
     */
    public String toString() {
        if (Float.isInfinite(value_)) {
            return value_ > 0 ? "INF" : "-INF";
        }
        return Float.toString(value_);
    }
}
