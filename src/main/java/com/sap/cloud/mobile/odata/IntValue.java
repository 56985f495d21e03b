/*
 * Boxes an int as a DataValue of type INT with value-based equality. equals and the static equal
 * compare the wrapped ints, and hashCode hashes the same decimal text that toString produces, so
 * equal values hash alike. unwrap and toNullable convert untyped objects back to int or Integer.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.NullableInt;
import com.sap.cloud.mobile.odata.core.PearsonHashing;
import com.sap.cloud.mobile.odata.core.SchemaFormat;

public class IntValue extends DataValue
    {
    private IntValue()
        {
        }

    public static int compare(final IntValue a, final IntValue b)
        {
        final int x = a.getValue();
        final int y = b.getValue();
        // Uses a three-way comparison instead of subtraction, so extreme pairs such as
        // Integer.MIN_VALUE and 1 cannot overflow into the wrong sign.
        return x == y ? 0 : x < y ? -1 : 1;
        }

    public static boolean equal(final IntValue a, final IntValue b)
        {
        // Both null counts as equal, and exactly one null does not.
        if (a == null || b == null)
            return (a == null) == (b == null);
        return a.getValue() == b.getValue();
        }

    public boolean equals(final Object object)
        {
        // This also returns false for null, since instanceof is false for null.
        if (!(object instanceof IntValue))
            return false;
        final IntValue other = (IntValue)object;
        return other.getValue() == getValue();
        }

    @Override
    public DataType getDataType()
        {
        return BasicType.INT;
        }

    public int getValue()
        {
        return value_;
        }

    public int hashCode()
        {
        return PearsonHashing.hashString(toString());
        }

    public static IntValue of(final int value)
        {
        return _new(value);
        }

    public static IntValue ofNullable(final Integer value)
        {
        return value == null ? null : _new(NullableInt.getValue(value));
        }

    public static Integer toNullable(final Object object)
        {
        // Null passes through as null; anything else must be an IntValue or unwrap throws
        // CastException.
        return object == null ? null : NullableInt.withValue(unwrap(object));
        }

    public String toString()
        {
        return SchemaFormat.formatInt(getValue());
        }

    public static int unwrap(final Object object)
        {
        if (!(object instanceof IntValue))
            throw CastException.cannotCast(object, "int");
        return ((IntValue) object).getValue();
        }

    private int value_ = 0;

    private static IntValue _new(final int value)
        {
        final IntValue result = new IntValue();
        result.value_ = value;
        return result;
        }

    @Override
    public int getTypeCode()
        {
        return 7;
        }

    /**
     * Shared instance holding zero.
     */
    public static final IntValue zero = IntValue.of(0);
    }
