package com.sap.cloud.mobile.odata.http;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * Sends requests with an OkHttp client (its interceptors, authenticators and cookie jar apply).
 */
public class OKHttpHandler implements HttpHandler {
    final OkHttpClient client;

    public OKHttpHandler() {
        this(new OkHttpClient());
    }

    public OKHttpHandler(OkHttpClient client) {
        // The provider follows redirects itself (only those to $metadata).
        this.client = client.newBuilder().followRedirects(false).followSslRedirects(false).build();
    }

    public int getType() {
        return 2;
    }

    public boolean hasCookieHandling() {
        return client.cookieJar() != CookieJar.NO_COOKIES;
    }

    public void send(HttpRequest request) {
        request.setHandler(this);
        request.send();
    }

    public void close(HttpRequest request) {
        request.close();
    }
}
