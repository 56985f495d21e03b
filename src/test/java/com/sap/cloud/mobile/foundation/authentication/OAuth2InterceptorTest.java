/*
 * Checks when OAuth2Interceptor steps in. A Bearer challenge makes it refresh the stored token and
 * replay the call. A 400 with the authentication status header, with no token yet, makes it run a
 * fresh grant. Any other challenge is passed back untouched. Each call runs on a worker through
 * get(), since authenticate throws on the main thread. The server answers from its queue in order,
 * and takeRequest reads the requests back in that same order.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class OAuth2InterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private OAuth2Configuration configuration(String responseType) {
        return new OAuth2Configuration.Builder().responseType(responseType).authUrl("https://login.example/authorize")
                .redirectUrl("mdkclient://login.example").tokenUrl(server.url("/token").toString())
                .clientId("client").secret("s").build();
    }

    /**
     * Executes a GET for path on a worker thread and blocks for its response.
     */
    private Response get(OkHttpClient client, String path) throws Exception {
        return WebViewFlows.onWorker(() -> client.newCall(new Request.Builder().url(server.url(path)).build()).execute()).get();
    }

    @Test
    public void bearerChallengeRefreshesTheStoredTokenAndReplays() throws Exception {
        // Token stored under the server's root URL; later calls to other paths of the same server
        // also get it.
        OAuth2TokenStore store = new OAuth2TokenInMemoryStore();
        store.storeToken(new OAuth2Token.Builder().accessToken("A").refreshToken("R").build(), server.url("/").toString());
        // Only the processor's refresh is reached in this test, because the stored token has a
        // refresh token.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new OAuth2Interceptor(new OAuth2WebViewProcessor(configuration("code"), new OkHttpClient()), store)).build();
        // Queue order: the Bearer challenge, the refresh reply, then the answer to the replayed
        // call.
        server.enqueue(new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Bearer realm=\"x\""));
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"B\",\"refresh_token\":\"R2\"}"));
        server.enqueue(new MockResponse().setBody("data"));

        assertEquals("data", get(client, "/data").body().string());
        // The first request carries the stored token A.
        assertEquals("Bearer A", server.takeRequest().getHeader("Authorization"));
        // The refresh body carries R and the client id.
        assertEquals("grant_type=refresh_token&refresh_token=R&client_id=client", server.takeRequest().getBody().readUtf8());
        // The replay carries the refreshed token B.
        assertEquals("Bearer B", server.takeRequest().getHeader("Authorization"));
        // The new token serves later calls to the same server.
        server.enqueue(new MockResponse());
        get(client, "/other");
        assertEquals("Bearer B", server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void authenticationStatusChallengeWithoutTokenAuthenticates() throws Exception {
        // No store is passed, so the interceptor starts without any token.
        OAuth2Interceptor interceptor = new OAuth2Interceptor(new OAuth2ClientCredentialGrantProcessor(configuration("grant"), new OkHttpClient()));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        // Queue order: the 400 with status value 1000, the grant reply, the replay's answer, and a
        // Basic challenge for the second call.
        server.enqueue(new MockResponse().setResponseCode(400).addHeader("x-smp-authentication-status", "1000"));
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"G\"}"));
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"x\""));

        assertEquals(200, get(client, "/a").code());
        // The first request has no Authorization header, since no token exists yet.
        assertNull(server.takeRequest().getHeader("Authorization"));
        assertEquals("grant_type=client_credentials", server.takeRequest().getBody().readUtf8());
        assertEquals("Bearer G", server.takeRequest().getHeader("Authorization"));
        // A challenge of another scheme is not OAuth2's: the response goes back as it came.
        assertEquals(401, get(client, "/b").code());
        // Four requests: three for the first call and one for the second, so the Basic challenge
        // triggered no grant.
        assertEquals(4, server.getRequestCount());
        // After both calls, no call is left marked as authenticating.
        assertNull(interceptor.getAuthenticatingCall());
    }
}
