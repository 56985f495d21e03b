// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.List;

/**
 * The entities an expanded navigation property leads to: a list, or one entity (maybe none).
 */
public final class InlineEntities {
    private final boolean collection;
    private final List<EntityTypeInstance> entities;

    InlineEntities(boolean collection, List<EntityTypeInstance> entities) {
        this.collection = collection;
        this.entities = entities;
    }

    public boolean getIsCollection() {
        return collection;
    }

    public int getNumberOfEntityTypeInstances() {
        return entities.size();
    }

    public List<EntityTypeInstance> getEntityTypeInstances() {
        return entities;
    }

    public EntityTypeInstance getEntityTypeInstance() {
        return entities.isEmpty() ? null : entities.get(0);
    }
}
