package com.sap.cloud.mobile.foundation.networking;

/**
 * Stores CSRF tokens by the token URL of their service.
 */
public interface CsrfTokenStore {
    void setToken(String token, String url);

    String getToken(String url);

    void deleteToken(String url);
}
