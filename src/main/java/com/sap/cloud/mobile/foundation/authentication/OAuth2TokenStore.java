package com.sap.cloud.mobile.foundation.authentication;

/**
 * Stores OAuth2 tokens by the URL they serve.
 */
public interface OAuth2TokenStore {
    OAuth2Token getToken(String url);

    void storeToken(OAuth2Token token, String url);

    void deleteToken(String url);
}
