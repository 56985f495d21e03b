/*
 * Represents an OData boolean through exactly two shared instances, since the constructor is
 * private and of returns TRUE or FALSE.
 */
package com.sap.cloud.mobile.odata;

public class BooleanValue extends DataValue {
    public static final BooleanValue TRUE = new BooleanValue(true);
    public static final BooleanValue FALSE = new BooleanValue(false);

    private final boolean value_;

    private BooleanValue(boolean value) {
        value_ = value;
    }

    public static BooleanValue of(boolean value) {
        return value ? TRUE : FALSE;
    }

    /**
     * The boolean of a BooleanValue; anything else throws CastException.
     */
    public static boolean unwrap(Object value) {
        // null also fails the instanceof test and throws rather than giving false.
        if (!(value instanceof BooleanValue)) {
            throw com.sap.cloud.mobile.odata.core.CastException.cannotCast(value, "boolean");
        }
        return ((BooleanValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.BOOLEAN;
    }

    public boolean getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        return other instanceof BooleanValue && ((BooleanValue) other).value_ == value_;
    }

    public int hashCode() {
        // Hash is 1 for true and 0 for false, consistent with equals.
        return value_ ? 1 : 0;
    }

    public String toString() {
        // Prints the lowercase words that BasicType.BOOLEAN.parse accepts, so the text parses back
        // to the same value.
        return value_ ? "true" : "false";
    }
}
