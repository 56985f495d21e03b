/*
 * Two outcomes for a pending request: proceed supplies a private key with its certificate chain,
 * and ignore declines.
 */
package com.sap.cloud.mobile.foundation.authentication;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Answers a client certificate request.
 */
public interface CertificateRequestCallback {
    void proceed(PrivateKey privateKey, X509Certificate[] certificateChain);

    void ignore();
}
