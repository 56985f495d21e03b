package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.csdl.CsdlFetcher;

/**
 * Fetches the CSDL documents that a service's metadata references, through the provider.
 */
class GetMetadata implements CsdlFetcher {
    private OnlineODataProvider provider_;

    public void setProvider(OnlineODataProvider value) { provider_ = value; }

    public String fetch(String url) {
        return provider_.getMetadata(url);
    }
}
