package com.sap.cloud.mobile.odata.csdl;

/**
 * Loads the text of a CSDL document that another one references (edmx:Reference).
 */
public interface CsdlFetcher {
    String fetch(String url);
}
