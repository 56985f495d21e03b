/*
 * Wraps a BigDecimal as a data value of the decimal basic type, comparing by numeric value so that
 * scale is ignored.
 */
package com.sap.cloud.mobile.odata;

import java.math.BigDecimal;

public class DecimalValue extends DataValue {
    private final BigDecimal value_;

    private DecimalValue(BigDecimal value) {
        value_ = value;
    }

    public static DecimalValue of(BigDecimal value) {
        return new DecimalValue((BigDecimal) com.sap.cloud.mobile.odata.core.NullableObject.getValue(value));
    }

    /**
     * The decimal of a DecimalValue; anything else throws CastException.
     */
    public static BigDecimal unwrap(Object value) {
        if (!(value instanceof DecimalValue)) {
            throw com.sap.cloud.mobile.odata.core.CastException.cannotCast(value, "decimal");
        }
        return ((DecimalValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.DECIMAL;
    }

    public BigDecimal getValue() {
        return value_;
    }

    /**
     * Equal by numeric value, so 1.0 equals 1.00.
     */
    public boolean equals(Object other) {
        return other instanceof DecimalValue && ((DecimalValue) other).value_.compareTo(value_) == 0;
    }

    public int hashCode() {
        // Strips trailing zeros so that values equals treats as the same, such as 1.0 and 1.00,
        // both hash as 1 with scale 0.
        return value_.stripTrailingZeros().hashCode();
    }

    public String toString() {
        // Plain notation never uses an exponent, so 1E+3 prints as 1000.
        return value_.toPlainString();
    }
}
