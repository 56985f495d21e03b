/*
 * Exercises CsrfTokenInterceptor, which is built with a service root URL that it uses for token
 * fetch requests. One test follows six queued responses through fetch, store, send and renewal of
 * a token. The other shows a required token that cannot be fetched failing the call with an
 * IOException.
 */
package com.sap.cloud.mobile.foundation.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;

public class CsrfTokenInterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * GET goes without a body; every other method gets a small JSON body, since OkHttp rejects
     * POST and PATCH without one. Only the status code is returned.
     */
    private int call(OkHttpClient client, String method) throws IOException {
        RequestBody body = method.equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), "{}");
        return client.newCall(new Request.Builder().url(server.url("/service/Items")).method(method, body).build()).execute().code();
    }

    @Test
    public void tokenIsFetchedStoredAndSentWithChangesAndRenewedWhenRequired() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CsrfTokenInterceptor(server.url("/service/").toString())).build();
        // Queue order matches request order. The first GET returns t1, the POST with t1 gets 201,
        // and the PATCH with t1 gets a 403 "Required". The fetch GET then returns t2, the retried
        // PATCH with t2 gets 204, and the final GET gets 200.
        server.enqueue(new MockResponse().addHeader("X-CSRF-Token", "t1"));
        server.enqueue(new MockResponse().setResponseCode(201));
        server.enqueue(new MockResponse().setResponseCode(403).addHeader("X-CSRF-Token", "Required"));
        server.enqueue(new MockResponse().addHeader("X-CSRF-Token", "t2"));
        server.enqueue(new MockResponse().setResponseCode(204));
        server.enqueue(new MockResponse());

        assertEquals(200, call(client, "GET"));
        // No token is stored yet, so even a read asks for one with "Fetch".
        assertEquals("Fetch", server.takeRequest().getHeader("X-CSRF-Token"));
        assertEquals(201, call(client, "POST"));
        assertEquals("t1", server.takeRequest().getHeader("X-CSRF-Token"));
        assertEquals(204, call(client, "PATCH"));
        assertEquals("t1", server.takeRequest().getHeader("X-CSRF-Token"));
        // After the 403, the interceptor fetches a new token itself with a GET to the service
        // root, then repeats the PATCH; the caller only sees the final 204.
        RecordedRequest fetch = server.takeRequest();
        assertEquals("GET", fetch.getMethod());
        assertEquals("/service/", fetch.getPath());
        assertEquals("Fetch", fetch.getHeader("X-CSRF-Token"));
        assertEquals("t2", server.takeRequest().getHeader("X-CSRF-Token"));
        // A token is stored, so a read asks for none.
        assertEquals(200, call(client, "GET"));
        assertNull(server.takeRequest().getHeader("X-CSRF-Token"));
    }

    @Test
    public void requiredTokenThatCannotBeFetchedFailsTheCall() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CsrfTokenInterceptor(server.url("/service/").toString())).build();
        // A lowercase "required" is also taken as a demand for a token. The following fetch
        // response carries no token header, so the call fails.
        server.enqueue(new MockResponse().setResponseCode(403).addHeader("X-CSRF-Token", "required"));
        server.enqueue(new MockResponse());
        try {
            call(client, "DELETE");
            fail();
        } catch (IOException e) {
            assertEquals("No CSRF token found in response.", e.getMessage());
        }
        // The DELETE itself went out with no token, because none had been stored.
        assertNull(server.takeRequest().getHeader("X-CSRF-Token"));
    }
}
