// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class EntityTypeResult {
    private final EntityTypeInstance instance;

    EntityTypeResult(EntityTypeInstance instance) {
        this.instance = instance;
    }

    public EntityTypeInstance getEntityTypeInstance() {
        return instance;
    }

    public EntityType getEntityType() {
        return instance.set.type;
    }

    public EntitySet getEntitySet() {
        return instance.set;
    }
}
