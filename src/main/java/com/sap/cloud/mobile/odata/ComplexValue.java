/*
 * A structure value whose type is a ComplexType, created only through ofType and read back typed
 * by getComplexType.
 */
package com.sap.cloud.mobile.odata;

/**
 * A value of a complex type.
 */
public class ComplexValue extends StructureBase {
    private ComplexValue(ComplexType type) {
        super(type);
    }

    public static ComplexValue ofType(ComplexType type) {
        return new ComplexValue(type);
    }

    public ComplexType getComplexType() {
        return (ComplexType) getStructureType();
    }
}
