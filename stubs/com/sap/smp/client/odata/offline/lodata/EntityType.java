// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity type: its properties, key, navigation properties and whether it is a media type.
 */
public final class EntityType extends StructuralType {
    final List<NavigationProperty> navigationProperties = new ArrayList<>();
    final List<String> keys = new ArrayList<>();
    boolean media;

    EntityType(String qualifiedName) {
        super(qualifiedName);
    }

    public List<NavigationProperty> getNavigationProperties() {
        return navigationProperties;
    }

    public NavigationProperty getNavigationProperty(String name) {
        for (NavigationProperty p : navigationProperties) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean isMediaEntity() {
        return media;
    }
}
