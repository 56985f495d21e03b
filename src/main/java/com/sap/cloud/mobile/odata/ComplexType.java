package com.sap.cloud.mobile.odata;

/**
 * A complex type of the metadata.
 */
public class ComplexType extends StructureType {
    public ComplexType() {
        EntityType.initLists(this);
    }

    public int getCode() {
        return COMPLEX;
    }
}
