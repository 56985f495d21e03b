/*
 * Wraps a GUID as a DataValue so it can travel through the generic data-value APIs. Instances are
 * made only by the private _new factory, which is reached through of, ofNullable, parse and random
 * and stores the GUID in value_. Every reader goes through getValue. Ordering and equality both
 * work on the GUID's binary form, and the string methods forward to the wrapped GUID.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.BinaryFunction;
import com.sap.cloud.mobile.odata.core.BinaryOperator;
import com.sap.cloud.mobile.odata.core.CheckProperty;
import com.sap.cloud.mobile.odata.core.GUID;
import com.sap.cloud.mobile.odata.core.NullableObject;

public class GuidValue extends DataValue
    {
    private GuidValue()
        {
        }

    static final GuidValue DEFAULT_GUID_VALUE = (GuidValue) NullableObject.getValue(parse("00000000-0000-0000-0000-000000000000"));

    public static GuidValue castOptional(final DataValue value)
        {
        return Any_asNullable_data_GuidValue.cast(value);
        }

    public static GuidValue castRequired(final DataValue value)
        {
        return Any_as_data_GuidValue.cast(value);
        }

    public static int compare(final GuidValue a, final GuidValue b)
        {
        // Orders the two values by comparing the byte arrays from toBinary; neither argument may
        // be null.
        return BinaryFunction.compareTo(a.getValue().toBinary(), b.getValue().toBinary());
        }

    public static boolean equal(final GuidValue a, final GuidValue b)
        {
        // Two nulls count as equal and a single null as unequal; only non-null pairs reach the
        // byte comparison.
        if (a == null || b == null)
            return (a == null) == (b == null);
        return BinaryOperator.equal(a.getValue().toBinary(), b.getValue().toBinary());
        }

    @Override
    public DataType getDataType()
        {
        return BasicType.GUID_VALUE;
        }

    public GUID getValue()
        {
        // The stored field goes through CheckProperty.isDefined with its name, so every getter and
        // comparison built on getValue shares this check.
        return (GUID) CheckProperty.isDefined(this, "value", value_);
        }

    public static GuidValue of(final GUID value)
        {
        return _new(value);
        }

    public static GuidValue ofNullable(final GUID value)
        {
        // A null GUID yields a null wrapper rather than a wrapper around null.
        return value == null ? null : _new((GUID) NullableObject.getValue(value));
        }

    public static GuidValue parse(final String string)
        {
        final GUID value = GUID.fromString(string);
        // GUID.fromString returning null marks input it could not parse, and that becomes a null
        // result instead of an exception.
        if (value != null)
            {
            return _new(value);
            }
        return null;
        }

    public static GuidValue random()
        {
        return _new(GUID.newRandom());
        }

    public byte[] toBinary()
        {
        return getValue().toBinary();
        }

    @Override
    public String toString()
        {
        return getValue().toString36();
        }

    public String toString32()
        {
        return getValue().toString32();
        }

    public String toString36()
        {
        return getValue().toString36();
        }

    private static GuidValue _new(final GUID value)
        {
        final GuidValue result = new GuidValue();
        result.value_ = value;
        return result;
        }

    private GUID value_;
    }
