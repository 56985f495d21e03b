/*
 * Carries what the server accepts (its key types and principals) together with its host and port.
 * It passes the provider's answer to the callback it was made with, and holds the arrays as given.
 */
package com.sap.cloud.mobile.foundation.authentication;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A server's request for a client certificate, with what it accepts.
 */
public class CertificateRequest {
    private final CertificateRequestCallback callback;
    private final String[] keyTypes;
    private final Principal[] principals;
    private final String host;
    private final int port;

    public CertificateRequest(CertificateRequestCallback callback, String[] keyTypes, Principal[] principals, String host, int port) {
        this.callback = callback;
        this.keyTypes = keyTypes;
        this.principals = principals;
        this.host = host;
        this.port = port;
    }

    public String[] getKeyTypes() {
        return keyTypes;
    }

    public Principal[] getPrincipals() {
        return principals;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Answers with the key and certificate chain to use.
     */
    public void proceed(PrivateKey privateKey, X509Certificate[] certificateChain) {
        // Forwards the key and chain unchanged to the callback.
        callback.proceed(privateKey, certificateChain);
    }

    /**
     * Answers without a certificate.
     */
    public void ignore() {
        // Forwards to the callback; proceed and ignore keep no state of their own, so the request
        // holds no record of the answer.
        callback.ignore();
    }
}
