package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UntypedMap;

/**
 * Base of the typed maps.
 */
public abstract class MapBase {
    public abstract UntypedMap getUntypedMap();

    public int size() {
        return getUntypedMap().size();
    }
}
