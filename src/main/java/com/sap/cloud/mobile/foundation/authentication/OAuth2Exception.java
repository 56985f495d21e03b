/*
 * Carries the four error fields an authorization server returns, as an IOException, so code that
 * catches I/O failures also catches it; the fields are fixed at construction.
 */
package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;

/**
 * The authorization server answered the authorization request with an error.
 */
public class OAuth2Exception extends IOException {
    private final String error;
    private final String errorDescription;
    private final String errorUri;
    private final String state;

    public OAuth2Exception(String error, String errorDescription, String errorUri, String state) {
        // The message is the error alone when there is no description, else both joined, e.g.
        // "access_denied: user refused".
        super(errorDescription == null ? error : error + ": " + errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
        this.errorUri = errorUri;
        this.state = state;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorUri() {
        return errorUri;
    }

    public String getState() {
        return state;
    }
}
