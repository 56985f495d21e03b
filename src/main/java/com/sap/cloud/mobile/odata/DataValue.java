package com.sap.cloud.mobile.odata;

/**
 * A value of the data model: basic values, structures (entities, complex values), lists.
 */
public abstract class DataValue {
    public abstract DataType getDataType();

    /**
     * The code of the value's data type (see DataType.getCode).
     */
    public int getTypeCode() {
        return getDataType().getCode();
    }
}
