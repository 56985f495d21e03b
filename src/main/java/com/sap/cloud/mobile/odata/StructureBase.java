package com.sap.cloud.mobile.odata;

import java.util.HashMap;

/**
 * A value of a structure type (entity or complex value): a value, possibly null, for each
 * property that has one.
 */
public abstract class StructureBase extends DataValue {
    private final StructureType type_;
    private final HashMap<Property, DataValue> values_ = new HashMap<>();

    protected StructureBase(StructureType type) {
        type_ = type;
    }

    public DataType getDataType() {
        return type_;
    }

    /**
     * The property's value; null when it is null or has none.
     */
    public DataValue getDataValue(Property property) {
        return values_.get(property);
    }

    public StructureType getStructureType() {
        return type_;
    }

    /**
     * The property's value, null when it is null or has none.
     */
    public DataValue getOptionalValue(Property property) {
        return values_.get(property);
    }

    /**
     * Sets the property's value (null for a null value).
     */
    public void setOptionalValue(Property property, DataValue value) {
        values_.put(property, value);
    }

    public boolean hasDataValue(Property property) {
        return values_.containsKey(property);
    }

    public void setDataValue(Property property, DataValue value) {
        values_.put(property, value);
    }

    public void unsetDataValue(Property property) {
        values_.remove(property);
    }

    /**
     * Copies this structure's property values into another one of the same type.
     */
    void copyValuesTo(StructureBase target) {
        target.values_.putAll(values_);
    }
}
