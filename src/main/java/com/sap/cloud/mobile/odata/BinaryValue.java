/*
 * Wraps a byte array as an OData binary value that compares by content, prints as Base64, and can
 * be unwrapped from an untyped object.
 */
package com.sap.cloud.mobile.odata;

import java.util.Arrays;

public class BinaryValue extends DataValue {
    private final byte[] value_;

    private BinaryValue(byte[] value) {
        value_ = value;
    }

    public static BinaryValue of(byte[] value) {
        return new BinaryValue((byte[]) com.sap.cloud.mobile.odata.core.NullableObject.getValue(value));
    }

    /**
     * The binary of a BinaryValue; anything else throws CastException.
     */
    public static byte[] unwrap(Object value) {
        if (!(value instanceof BinaryValue)) {
            throw com.sap.cloud.mobile.odata.core.CastException.cannotCast(value, "binary");
        }
        return ((BinaryValue) value).value_;
    }

    public DataType getDataType() {
        return BasicType.BINARY;
    }

    /**
     * Hands out the stored array itself, so changing its bytes changes this value's equality and
     * hash.
     */
    public byte[] getValue() {
        return value_;
    }

    public boolean equals(Object other) {
        // Arrays.equals compares contents, so two values holding different arrays with equal bytes
        // are equal.
        return other instanceof BinaryValue && Arrays.equals(((BinaryValue) other).value_, value_);
    }

    public int hashCode() {
        return Arrays.hashCode(value_);
    }

    /**
     * Base64 text.
     */
    public String toString() {
        // NO_WRAP keeps the text on one line; BasicType.BINARY.parse decodes it back.
        return android.util.Base64.encodeToString(value_, android.util.Base64.NO_WRAP);
    }
}
