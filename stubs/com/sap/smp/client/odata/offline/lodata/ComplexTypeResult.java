// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class ComplexTypeResult {
    private final ComplexTypeInstance instance;

    ComplexTypeResult(ComplexTypeInstance instance) {
        this.instance = instance;
    }

    public ComplexTypeInstance getComplexTypeInstance() {
        return instance;
    }

    public ComplexType getComplexType() {
        return instance.type;
    }
}
