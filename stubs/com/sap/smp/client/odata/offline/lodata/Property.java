// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * A primitive property of an entity or complex type.
 */
public final class Property {
    private final String name;
    private final EdmType type;

    Property(String name, EdmType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public EdmType getType() {
        return type;
    }

    /**
     * The metadata's scale facet is not read: -1 (variable) for every decimal.
     */
    public int getScale() {
        return -1;
    }
}
