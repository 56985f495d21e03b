package com.sap.cloud.mobile.foundation.authentication;

/**
 * Stores basic authentication credentials by server and realm.
 */
public interface BasicAuthCredentialStore {
    /**
     * @param baseUrl the server, e.g. "https://mobile.example"
     * @param realm   the realm of the challenge
     * @return {username, password}, or null when none are stored
     */
    String[] getCredential(String baseUrl, String realm);

    /**
     * @param baseUrl    the server, e.g. "https://mobile.example"
     * @param realm      the realm of the challenge
     * @param credential {username, password}
     */
    void storeCredential(String baseUrl, String realm, String[] credential);
}
