/*
 * Drives OAuth2WebViewProcessor's authorization-code flow through WebViewActivity. authenticate
 * waits on a worker while the test builds the page from the started intent, reads the authorize
 * URL it loaded, and feeds it a navigation to the redirect URL. A successful redirect leads to a
 * POST to the MockWebServer token URL, whose JSON becomes the returned token. An error redirect,
 * or closing the page, fails the flow without any token request. setUp installs an OkHttpClient
 * through ClientProvider before building processors that get no client of their own.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sap.cloud.mobile.foundation.common.ClientProvider;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class OAuth2WebViewProcessorTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<Activity> app;
    private OAuth2Configuration configuration;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The processors in this file are built without a client, so a client is installed here
        // before any flow starts.
        ClientProvider.set(new OkHttpClient());
        app = WebViewFlows.foreground();
        // A client id with a space and a fixed state let the test check URL encoding and state
        // passing.
        configuration = new OAuth2Configuration.Builder(app.get()).authUrl("https://login.example/oauth/authorize")
                .tokenUrl(server.url("/oauth/token").toString()).clientId("client 1").redirectUrl("mdkclient://login.example")
                .state("s1").build();
    }

    @After
    public void tearDown() throws Exception {
        WebViewFlows.close(app);
        server.shutdown();
    }

    @Test
    public void codeFromTheRedirectIsExchangedForAToken() throws Exception {
        // Token reply with a refresh token, expires_in 3600 and a scopes array.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A\",\"refresh_token\":\"R\",\"expires_in\":3600,\"token_type\":\"bearer\",\"scopes\":[\"s\"]}"));
        Future<OAuth2Token> flow = WebViewFlows.onWorker(() -> new OAuth2WebViewProcessor(configuration).authenticate());

        Intent start = WebViewFlows.nextStarted(app.get(), WebViewActivity.class);
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, start).setup();
        // The first URL the page loaded is the authorize URL; getQueryParameter decodes the client
        // id back to "client 1".
        Uri loaded = Uri.parse(org.robolectric.Shadows.shadowOf(WebViewFlows.webView(page)).getLastLoadedUrl());
        assertEquals("client 1", loaded.getQueryParameter("client_id"));
        assertEquals("code", loaded.getQueryParameter("response_type"));
        assertEquals("mdkclient://login.example", loaded.getQueryParameter("redirect_uri"));
        assertEquals("s1", loaded.getQueryParameter("state"));
        // The login page ends in a navigation to the redirect URL.
        WebViewFlows.client(page).shouldOverrideUrlLoading(WebViewFlows.webView(page), "mdkclient://login.example?code=c%2B1&state=s1");
        // The page is finished after the redirect, and the flow then posts the captured code to
        // the token URL.
        WebViewFlows.finishPage(page);

        OAuth2Token token = WebViewFlows.await(flow);
        assertEquals("A", token.getAccessToken());
        assertEquals("R", token.getRefreshToken());
        // getExpiry gives expires_in as sent, 3600.
        assertEquals(3600, token.getExpiry());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // redirect_uri travels as a query parameter of the token POST rather than in the body.
        assertEquals("mdkclient://login.example", request.getRequestUrl().queryParameter("redirect_uri"));
        // The redirect's c%2B1 decodes to c+1 and is re-encoded as c%2B1; the client id's space
        // becomes %20.
        assertEquals("client_id=client%201&code=c%2B1&grant_type=authorization_code", request.getBody().readUtf8());
    }

    @Test
    public void errorRedirectOrClosingThePageFailsTheFlow() throws Exception {
        Future<OAuth2Token> flow = WebViewFlows.onWorker(() -> new OAuth2WebViewProcessor(configuration).authenticate());
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        // An error redirect: the flow fails with an OAuth2Exception whose error is access_denied.
        WebViewFlows.client(page).shouldOverrideUrlLoading(WebViewFlows.webView(page), "mdkclient://login.example?error=access_denied&error_description=no");
        WebViewFlows.finishPage(page);
        try {
            WebViewFlows.await(flow);
            fail();
        } catch (ExecutionException e) {
            assertEquals("access_denied", ((OAuth2Exception) e.getCause()).getError());
        }

        // A second flow on the same configuration; its page is closed without any navigation.
        flow = WebViewFlows.onWorker(() -> new OAuth2WebViewProcessor(configuration).authenticate());
        page = Robolectric.buildActivity(WebViewActivity.class, WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        WebViewFlows.close(page);
        try {
            WebViewFlows.await(flow);
            fail();
        } catch (ExecutionException e) {
            // A closed page fails the flow with a message containing "canceled".
            assertTrue(e.getCause().getMessage().contains("canceled"));
        }
        // Neither failing flow reached the token endpoint.
        assertEquals(0, server.getRequestCount());
    }
}
