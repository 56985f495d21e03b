package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

/** @exclude */
public abstract class ProxyInternal {
    /**
     * Under the service's metadata lock: the provider takes the given metadata, or (null) unloads
     * and loads its metadata again; then merge (if given) applies the new metadata to the
     * service's proxy classes. The flags are those of the proxy classes (none is read here).
     */
    public static void refreshMetadataWithLock(DataService service, CsdlDocument metadata, int flags, com.sap.cloud.mobile.odata.core.Action0 merge) {
        synchronized (service.getMetadataLock()) {
            if (metadata != null) {
                service.getProvider().setMetadata(metadata);
            } else {
                service.getProvider().unloadMetadata();
                service.getProvider().loadMetadata(com.sap.cloud.mobile.odata.http.HttpHeaders.empty, RequestOptions.none);
            }
            if (merge != null) {
                merge.call();
            }
        }
    }

    /**
     * Rejects metadata of an OData version this framework cannot work with (only 2.0 to 4.01).
     */
    public static void checkVersion(CsdlDocument document) {
        int code = document.getVersionCode();
        if (code < DataVersion.ODATA_V2 || code > 401) {
            throw DataServiceException.withMessage(CharBuffer.join3("Unsupported OData version ", DataVersion.asText(code), " in service metadata."));
        }
    }
}
