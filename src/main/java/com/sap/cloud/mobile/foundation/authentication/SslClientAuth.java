package com.sap.cloud.mobile.foundation.authentication;

import java.security.PrivateKey;

/**
 * Tells which client certificate key a TLS session to a server uses.
 */
public interface SslClientAuth {
    /**
     * @return the private key of the session's client certificate, or null when there is none
     */
    PrivateKey getSessionPrivateKey(String host, int port);
}
