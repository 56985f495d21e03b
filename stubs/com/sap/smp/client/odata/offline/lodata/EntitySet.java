// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.HashMap;
import java.util.Map;

/**
 * An entity set, with the sets its navigation properties lead to.
 */
public final class EntitySet {
    private final String name;
    final EntityType type;
    final Map<String, EntitySet> targets = new HashMap<>();

    EntitySet(String name, EntityType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public EntitySet getNextEntitySet(NavigationProperty property) {
        return targets.get(property.getName());
    }
}
