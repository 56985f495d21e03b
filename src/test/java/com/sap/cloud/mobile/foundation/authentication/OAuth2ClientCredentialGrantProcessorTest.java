/*
 * Tests OAuth2ClientCredentialGrantProcessor against a MockWebServer token endpoint. authenticate
 * posts a client_credentials grant with the client id and secret as basic credentials. refresh
 * posts a refresh_token grant. Failures surface as exceptions whose causes lead to an
 * HttpException with the status. configuration() points the token URL at the server, and the test
 * also checks that authenticate refuses to run on the main thread.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.foundation.networking.HttpException;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class OAuth2ClientCredentialGrantProcessorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Only the token URL points at the mock server; the secret s3cret yields the basic
     * Authorization header checked below.
     */
    private OAuth2Configuration configuration(String responseType) {
        return new OAuth2Configuration.Builder().responseType(responseType).authUrl("https://login.example/authorize")
                .redirectUrl("mdkclient://login.example").tokenUrl(server.url("/token").toString())
                .clientId("client").secret("s3cret").build();
    }

    @Test
    public void clientCredentialsGiveAToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A\",\"token_type\":\"bearer\"}"));
        OAuth2Processor processor = new OAuth2ClientCredentialGrantProcessor(configuration("grant"), new OkHttpClient());
        // onWorker runs authenticate off the main thread, and get blocks until it returns.
        assertEquals("A", WebViewFlows.onWorker(processor::authenticate).get().getAccessToken());
        RecordedRequest request = server.takeRequest();
        // Client id and secret travel in a basic Authorization header; the body holds only the
        // grant type.
        assertEquals(Credentials.basic("client", "s3cret"), request.getHeader("Authorization"));
        assertEquals("grant_type=client_credentials", request.getBody().readUtf8());

        // For the 401 case, the ExecutionException wraps the processor's exception, whose own
        // cause is the HttpException with the status.
        server.enqueue(new MockResponse().setResponseCode(401));
        try {
            WebViewFlows.onWorker(processor::authenticate).get();
            fail();
        } catch (ExecutionException e) {
            assertEquals(401, ((HttpException) e.getCause().getCause()).code());
        }
        try {
            // Under Robolectric the test thread is the main looper thread, so authenticate throws
            // IllegalStateException here.
            processor.authenticate();
            fail("runs on the main thread");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void refreshTokenGivesANewToken() throws Exception {
        // refresh is called on the test thread and succeeds, so the main-thread rule checked for
        // authenticate is not applied to it.
        OAuth2Processor processor = new OAuth2ClientCredentialGrantProcessor(configuration("code"), new OkHttpClient());
        // A refresh token with /, + and = shows how the body is form-encoded.
        OAuth2Token old = new OAuth2Token.Builder().accessToken("A").refreshToken("r/1+=").build();
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"B\",\"refresh_token\":\"r2\"}"));
        assertEquals("B", processor.refresh(old).getAccessToken());
        // r/1+= is sent as r%2F1%2B%3D; client_id goes in the body after grant_type and
        // refresh_token.
        assertEquals("grant_type=refresh_token&refresh_token=r%2F1%2B%3D&client_id=client", server.takeRequest().getBody().readUtf8());

        // Only 200 counts; a token without a refresh token is not sent.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"access_token\":\"C\"}"));
        // Status 201 fails the refresh: the IOException's direct cause is the HttpException
        // carrying 201.
        try {
            processor.refresh(old);
            fail();
        } catch (IOException e) {
            assertEquals(201, ((HttpException) e.getCause()).code());
        }
        try {
            // A token without a refresh token makes refresh throw, and this attempt adds no
            // request to the count.
            processor.refresh(new OAuth2Token.Builder().accessToken("A").build());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("Refresh token not valid"));
        }
        // Two requests reached the server: the 200 refresh and the 201 one.
        assertEquals(2, server.getRequestCount());
    }
}
