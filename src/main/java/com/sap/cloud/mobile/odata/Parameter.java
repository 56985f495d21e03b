package com.sap.cloud.mobile.odata;

/**
 * A named parameter of a data method: its declared type, and in a call its value.
 */
public class Parameter {
    private final String name_;
    private final DataType type_;
    private final DataValue value_;

    public Parameter(String name, DataType type, DataValue value) {
        name_ = name;
        type_ = type;
        value_ = value;
    }

    public String getName() {
        return name_;
    }

    public DataType getType() {
        return type_;
    }

    public DataValue getValue() {
        return value_;
    }
}
