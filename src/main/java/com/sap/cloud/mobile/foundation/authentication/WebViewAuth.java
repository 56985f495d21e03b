package com.sap.cloud.mobile.foundation.authentication;

/**
 * Holds the certificate provider for the authentication web view while a flow waits on it.
 */
final class WebViewAuth {
    private static volatile CertificateProvider sCertificateProvider;

    private WebViewAuth() {
    }

    static void setCertificateProvider(CertificateProvider certificateProvider) {
        sCertificateProvider = certificateProvider;
    }

    static CertificateProvider getCertificateProvider() {
        return sCertificateProvider;
    }
}
