package com.sap.cloud.mobile.odata.http;

/**
 * Sends and closes the HTTP requests of a provider. Type 2: the request sends and closes itself
 * through the handler set on it; any other type: the handler sends and closes the request.
 */
public interface HttpHandler {
    int getType();

    /**
     * True when the handler keeps cookies itself, so the provider adds none.
     */
    boolean hasCookieHandling();

    void send(HttpRequest request);

    void close(HttpRequest request);
}
