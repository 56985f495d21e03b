package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.MapFromString;
import com.sap.cloud.mobile.odata.core.UntypedMap;

/**
 * Entity sets by name (or by entity type name, or by navigation path).
 */
public class EntitySetMap extends MapBase {
    private final MapFromString map_ = new MapFromString(16);

    /**
     * The entity set with the key, or null.
     */
    public EntitySet get(String key) {
        return (EntitySet) map_.getWithString(key);
    }

    public UntypedMap getUntypedMap() {
        return map_;
    }

    public void set(String key, EntitySet value) {
        map_.setWithString(key, value);
    }
}
