package com.sap.smp.client.odata.offline.lodata;

// Stand-in for the offline store engine (a native library of the original, not available): see Store.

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
