package com.sap.cloud.mobile.foundation.authentication;

/**
 * Supplies client certificates when a server in the authentication web view asks for one.
 */
public interface CertificateProvider {
    /**
     * Must end the request with {@link CertificateRequest#proceed} or {@link CertificateRequest#ignore}.
     *
     * @param request the server's request
     */
    void onCertificateRequest(CertificateRequest request);
}
