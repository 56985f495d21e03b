package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class OtpInterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void passcodeFromTheAuthenticatorCompletesTheChallenge() throws Exception {
        ActivityController<Activity> app = WebViewFlows.foreground();
        OtpConfiguration configuration = new OtpConfiguration.Builder(new SettingsParameters(server.url("/").toString(), "app", null, null)).build();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new OtpInterceptor(configuration)).build();
        server.enqueue(new MockResponse().addHeader("x-smp-authentication", "otp-challenge"));
        server.enqueue(new MockResponse().setBody("data"));
        Future<Response> call = WebViewFlows.onWorker(() -> client.newCall(new Request.Builder().url(server.url("/data")).build()).execute());

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        assertEquals(configuration.getAuthorizationEndpointUrl() + "?redirecttooriginalurl=false", shadowOf(WebViewFlows.webView(page)).getLastLoadedUrl());
        // The page links to the authenticator app, which is not installed: its store page opens.
        WebViewFlows.client(page).shouldOverrideUrlLoading(WebViewFlows.webView(page), "sapauthenticator://otp?appurl=x");
        assertEquals(Uri.parse("market://details?id=com.sap.csi.authenticator"), shadowOf(page.get()).getNextStartedActivity().getData());
        // The authenticator returns the passcode through the app's OTP scheme; the page reloads with it.
        Robolectric.buildActivity(OtpResponseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mdkclientotp://otp?passcode_paramvalue=123456&username_paramvalue=u1"))).create();
        Intent reload = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull(reload);
        page.newIntent(reload);
        Uri loaded = Uri.parse(shadowOf(WebViewFlows.webView(page)).getLastLoadedUrl());
        assertEquals("123456", loaded.getQueryParameter("passcode"));
        assertEquals("u1", loaded.getQueryParameter("username"));
        assertEquals("false", loaded.getQueryParameter("redirecttooriginalurl"));
        WebViewFlows.client(page).shouldOverrideUrlLoading(WebViewFlows.webView(page), configuration.getFinishEndpointUrl());
        WebViewFlows.finishPage(page);

        assertEquals("data", WebViewFlows.await(call).body().string());
        assertEquals(2, server.getRequestCount());
        WebViewFlows.close(app);
    }

    @Test
    public void backKeyInThePasscodePageGoesToTheAppsHandler() throws Exception {
        ActivityController<Activity> app = WebViewFlows.foreground();
        boolean[] pressed = new boolean[1];
        OtpWebViewProcessor processor = new OtpWebViewProcessor(
                new OtpConfiguration.Builder(new SettingsParameters(server.url("/").toString(), "app", null, null)).build(), () -> pressed[0] = true);
        Future<Void> flow = WebViewFlows.onWorker(() -> {
            processor.authenticate();
            return null;
        });
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        page.get().onBackPressed();
        assertTrue(pressed[0]);
        assertFalse(page.get().isFinishing());
        WebViewFlows.close(page);
        try {
            WebViewFlows.await(flow);
            fail();
        } catch (ExecutionException e) {
            assertEquals("OTP webview flow cancelled", e.getCause().getMessage());
        }
        WebViewFlows.close(app);
    }
}
