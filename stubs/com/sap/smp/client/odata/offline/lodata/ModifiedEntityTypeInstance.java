// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.ArrayList;
import java.util.List;

/**
 * The payload of a create or update: the values to write, entities to create with it (deep
 * insert) and existing entities to link to it (bindings, by their edit links).
 */
public final class ModifiedEntityTypeInstance extends TypeInstance {
    private final EntityType type;
    String editLink;
    String etag;
    final List<Object[]> deep = new ArrayList<>();
    final List<Object[]> bindings = new ArrayList<>();

    public ModifiedEntityTypeInstance(EntityType type, ArenaAllocator allocator) {
        this.type = type;
    }

    public EntityType getEntityType() {
        return type;
    }

    public void setEditLink(String value) {
        editLink = value;
    }

    public void setETag(String value) {
        etag = value;
    }

    public void addDeepEntity(NavigationProperty property, ModifiedEntityTypeInstance entity) {
        deep.add(new Object[] {property, entity});
    }

    public void addEntityBinding(NavigationProperty property, String editLink) {
        bindings.add(new Object[] {property, editLink});
    }
}
