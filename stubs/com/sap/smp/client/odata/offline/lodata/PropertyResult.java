// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class PropertyResult {
    private final Value value;
    private final Property property;

    PropertyResult(Value value, Property property) {
        this.value = value;
        this.property = property;
    }

    public Value getValue() {
        return value;
    }

    public Property getProperty() {
        return property;
    }
}
