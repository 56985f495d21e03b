package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.ServiceOptions;

/**
 * Service options of an offline provider; also whether the server takes bindings of existing
 * entities in create and update payloads.
 */
public class OfflineODataServiceOptions extends ServiceOptions {
    private boolean supportsBind = true;

    public boolean getSupportsBind() {
        return supportsBind;
    }

    public void setSupportsBind(boolean value) {
        supportsBind = value;
    }
}
