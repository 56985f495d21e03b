// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class ComplexTypeProperty {
    private final String name;
    private final ComplexType type;

    ComplexTypeProperty(String name, ComplexType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ComplexType getComplexType() {
        return type;
    }
}
