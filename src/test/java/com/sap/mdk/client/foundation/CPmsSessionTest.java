/*
 * Drives CPmsSession.sendRequest the way the script side does: a JSON request goes in, and the
 * answer comes back through a generated IPromiseCallback. setUp starts a local MockWebServer and
 * publishes a plain OkHttpClient through ClientProvider. It also registers with the script runtime
 * a handler that completes the shared outcome future with the called method name and its
 * arguments. send replaces outcome before each request and waits up to ten seconds, so requests
 * must not overlap.
 */
package com.sap.mdk.client.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tns.Runtime;
import com.sap.cloud.mobile.foundation.common.ClientProvider;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CPmsSessionTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Replaced by each send. The handler registered in setUp completes whichever future is current
     * at that moment.
     */
    private CompletableFuture<Object[]> outcome;

    @Before
    public void setUp() throws Exception {
        server.start();
        ClientProvider.set(new OkHttpClient());
        // The script side's promise callbacks: the generated bindings forward to them.
        Runtime.register(com.tns.gen.com.sap.mdk.client.foundation.IPromiseCallback.class, callback -> (method, args) -> {
            outcome.complete(new Object[]{method, args});
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Object[] send(JSONObject request) throws Exception {
        outcome = new CompletableFuture<>();
        // Both callbacks are instances of the same class, so only the reported method name tells
        // resolve from reject.
        CPmsSession.getInstance().sendRequest(request, new com.tns.gen.com.sap.mdk.client.foundation.IPromiseCallback(),
                new com.tns.gen.com.sap.mdk.client.foundation.IPromiseCallback());
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void requestFromTheScriptResolvesWithStatusHeadersAndData() throws Exception {
        // A 201 with a JSON body: the response map must carry statusCode, contentType, the
        // response headers, and the body as a string.
        server.enqueue(new MockResponse().setResponseCode(201).addHeader("Content-Type", "application/json").addHeader("X-Id", "7").setBody("{\"ok\":true}"));
        Object[] result = send(new JSONObject().put("url", server.url("/api").toString()).put("method", "POST")
                .put("header", new JSONObject().put("Content-Type", "application/json").put("X-Empty", "")).put("body", "{\"a\":1}"));
        assertEquals("onResolve", result[0]);
        Map<String, Object> response = (Map<String, Object>) ((Object[]) result[1])[0];
        assertEquals(201, response.get("statusCode"));
        assertEquals("application/json", response.get("contentType"));
        assertEquals("7", ((Map<String, String>) response.get("headers")).get("X-Id"));
        assertEquals("{\"ok\":true}", response.get("data"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        // A request header with an empty value is not sent at all.
        assertNull(request.getHeader("X-Empty"));

        // For an image/png body the data comes back as the raw bytes, not as text.
        server.enqueue(new MockResponse().addHeader("Content-Type", "image/png").setBody(new Buffer().write(new byte[]{1, 2})));
        result = send(new JSONObject().put("url", server.url("/logo").toString()).put("header", new JSONObject()));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) ((Map<String, Object>) ((Object[]) result[1])[0]).get("data"));
    }

    @Test
    public void missingUrlOrNetworkFailureRejects() throws Exception {
        // Without "url" the request is rejected before any network call. The message is the second
        // rejection argument.
        Object[] result = send(new JSONObject().put("method", "GET"));
        assertEquals("onRejected", result[0]);
        assertEquals("CPmsSession: url for sendRequest is missing", ((Object[]) result[1])[1]);

        String url = server.url("/").toString();
        // Shutting the server down makes the connection fail. The third rejection argument is then
        // an IOException.
        server.shutdown();
        result = send(new JSONObject().put("url", url));
        assertEquals("onRejected", result[0]);
        assertTrue(((Object[]) result[1])[2] instanceof java.io.IOException);
    }
}
