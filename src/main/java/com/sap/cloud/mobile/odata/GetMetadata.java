package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.csdl.CsdlFetcher;
import com.sap.cloud.mobile.odata.http.HttpAddress;

/**
 * Fetches the CSDL documents that a service's metadata references, through the provider.
 */
class GetMetadata implements CsdlFetcher {
    private OnlineODataProvider provider_;

    public void setProvider(OnlineODataProvider value) { provider_ = value; }

    /**
     * A reference of metadata read from a local file (metadataFile, the cache) is relative to the service root.
     */
    public String fetch(String url) {
        return provider_.getMetadata(HttpAddress.parse(url).relativeTo(HttpAddress.parse(provider_.currentServiceRoot(), true)).toString());
    }
}
