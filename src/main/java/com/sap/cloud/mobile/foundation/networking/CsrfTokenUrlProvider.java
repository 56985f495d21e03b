package com.sap.cloud.mobile.foundation.networking;

/**
 * Maps a request URL to the URL its CSRF token is fetched from.
 */
public interface CsrfTokenUrlProvider {
    /**
     * @param requestUrl the URL of a request
     * @return the token URL of the request's service, or null when the request belongs to no configured service
     */
    String getTokenUrl(String requestUrl);
}
