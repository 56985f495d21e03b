package com.sap.cloud.mobile.odata;

/**
 * A double (Edm.Double).
 */
public class DoubleValue extends DataValue {
    private final double value_;

    private DoubleValue(double value) {
        value_ = value;
    }

    public static DoubleValue of(double value) {
        return new DoubleValue(value);
    }

    /**
     * Decimal text or the special values "NaN", "INF", "-INF"; anything else gives null.
     */
    public static DoubleValue parse(String text) {
        switch (text) {
            case "NaN": return of(Double.NaN);
            case "INF": return of(Double.POSITIVE_INFINITY);
            case "-INF": return of(Double.NEGATIVE_INFINITY);
            default:
                try {
                    return text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") ? of(Double.parseDouble(text)) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
        }
    }

    /**
     * The double of a DoubleValue; anything else throws CastException.
     */
    public static double unwrap(Object value) {
        if (!(value instanceof DoubleValue)) {
            throw com.sap.cloud.mobile.odata.core.CastException.cannotCast(value, "double");
        }
        return ((DoubleValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.DOUBLE;
    }

    public double getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        return other instanceof DoubleValue && Double.compare(((DoubleValue) other).value_, value_) == 0;
    }

    public int hashCode() {
        return Double.hashCode(value_);
    }

    /**
     * "NaN", "INF", "-INF", or the shortest decimal text that reads back to the same double.
     */
    public String toString() {
        if (Double.isNaN(value_)) {
            return "NaN";
        }
        if (Double.isInfinite(value_)) {
            return value_ > 0 ? "INF" : "-INF";
        }
        if (value_ == Math.rint(value_) && Math.abs(value_) < 1e15) {
            return Double.compare(value_, -0.0) == 0 ? "-0" : Long.toString((long) value_);
        }
        return Double.toString(value_);
    }
}
