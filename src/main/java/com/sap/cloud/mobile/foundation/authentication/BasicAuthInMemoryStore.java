/*
 * Stores each credential array as given in a ConcurrentHashMap keyed by server and realm.
 */
package com.sap.cloud.mobile.foundation.authentication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps basic authentication credentials in memory for the life of the process.
 */
public class BasicAuthInMemoryStore implements BasicAuthCredentialStore {
    private final Map<String, String[]> credentials = new ConcurrentHashMap<>();

    @Override
    public String[] getCredential(String baseUrl, String realm) {
        return credentials.get(baseUrl + " " + realm);
    }

    @Override
    public void storeCredential(String baseUrl, String realm, String[] credential) {
        credentials.put(baseUrl + " " + realm, credential);
    }
}
