package com.sap.cloud.mobile.odata;

/**
 * The context of Atom payloads of an online provider: its metadata, service root and selected
 * OData version.
 */
public class AtomContext extends DataContext {
    public AtomContext(OnlineODataProvider provider) {
        super(provider.getMetadata(), provider.currentServiceRoot());
        withVersion(provider.getSelectedVersionCode());
    }
}
