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
        return value_.stripTrailingZeros().hashCode();
    }

    public String toString() {
        return value_.toPlainString();
    }
}
