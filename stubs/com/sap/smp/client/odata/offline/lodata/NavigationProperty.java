// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class NavigationProperty {
    private final String name;
    private final boolean collection;
    EntityType type;

    NavigationProperty(String name, boolean collection) {
        this.name = name;
        this.collection = collection;
    }

    public String getName() {
        return name;
    }

    public EntityType getType() {
        return type;
    }

    public boolean getIsCollection() {
        return collection;
    }
}
