/*
 * Maps property names to Property objects in a string-keyed map created with capacity 16.
 * getUntypedMap exposes that map so that MapBase.size can count its entries.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.MapFromString;
import com.sap.cloud.mobile.odata.core.UntypedMap;

/**
 * Properties by name.
 */
public class PropertyMap extends MapBase {
    private final MapFromString map_ = new MapFromString(16);

    /**
     * The property with the name, or null.
     */
    public Property get(String name) {
        return (Property) map_.getWithString(name);
    }

    public UntypedMap getUntypedMap() {
        return map_;
    }

    public void set(String name, Property property) {
        map_.setWithString(name, property);
    }
}
