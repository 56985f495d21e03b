package com.sap.cloud.mobile.odata;

/**
 * The context of Json payloads of an online provider: its metadata, service root and selected
 * OData version.
 */
public class JsonContext extends DataContext {
    public JsonContext(OnlineODataProvider provider) {
        super(provider.getMetadata(), provider.currentServiceRoot());
        withVersion(provider.getSelectedVersionCode());
    }
}
