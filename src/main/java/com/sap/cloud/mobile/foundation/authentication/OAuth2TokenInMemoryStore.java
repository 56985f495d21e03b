package com.sap.cloud.mobile.foundation.authentication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

/**
 * Keeps OAuth2 tokens in memory, one for each server (scheme, host and port), so a token
 * obtained for one request serves every later request to the same server.
 */
public class OAuth2TokenInMemoryStore implements OAuth2TokenStore {
    private final Map<String, OAuth2Token> tokens = new ConcurrentHashMap<>();

    @Override
    public OAuth2Token getToken(String url) {
        return tokens.get(getKey(url));
    }

    @Override
    public void storeToken(OAuth2Token token, String url) {
        tokens.put(getKey(url), token);
    }

    @Override
    public void deleteToken(String url) {
        tokens.remove(getKey(url));
    }

    private String getKey(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? url : httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port();
    }
}
