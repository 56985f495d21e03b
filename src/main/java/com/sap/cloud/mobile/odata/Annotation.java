package com.sap.cloud.mobile.odata;

/**
 * A metadata annotation: a term name with its value (from the CSDL).
 */
public class Annotation {
    private final String name_;
    private final DataValue value_;

    public Annotation(String name, DataValue value) {
        name_ = name;
        value_ = value;
    }

    /**
     * The term name, qualified by namespace, e.g. "Core.Description".
     */
    public String getName() {
        return name_;
    }

    public DataValue getValue() {
        return value_;
    }
}
