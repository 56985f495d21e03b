// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.List;

public final class EntitySetResult {
    private final EntitySet set;
    private final List<EntityTypeInstance> instances;
    private final String nextLink;
    private final Long count;

    EntitySetResult(EntitySet set, List<EntityTypeInstance> instances, String nextLink, Long count) {
        this.set = set;
        this.instances = instances;
        this.nextLink = nextLink;
        this.count = count;
    }

    public EntityType getEntityType() {
        return set.type;
    }

    public EntitySet getEntitySet() {
        return set;
    }

    public List<EntityTypeInstance> getEntityTypeInstances() {
        return instances;
    }

    public String getNextLink() {
        return nextLink;
    }

    public boolean hasInlinecount() {
        return count != null;
    }

    public long getInlinecount() {
        return count;
    }
}
