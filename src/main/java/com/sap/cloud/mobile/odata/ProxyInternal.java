package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

/** @exclude */
public abstract class ProxyInternal {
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
