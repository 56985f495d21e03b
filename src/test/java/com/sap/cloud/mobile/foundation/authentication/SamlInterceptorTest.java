/*
 * Checks the login-challenge path of an OkHttp client whose only interceptor is SamlInterceptor,
 * using a MockWebServer whose first queued answer carries the login header. Each test makes the
 * call on a worker thread through WebViewFlows while the test thread runs the main looper. The
 * test waits for the WebViewActivity intent started from a foreground activity and builds that
 * activity. It then either drives the activity's WebViewClient to the finish URL or closes it, and
 * checks the response and the server's request count.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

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
public class SamlInterceptorTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<Activity> app;
    private SamlConfiguration configuration;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        server.start();
        // nextStarted finds the sign-in intent through this activity's started intents, so the
        // activity must exist before any call is made.
        app = WebViewFlows.foreground();
        configuration = new SamlConfiguration.Builder(new SettingsParameters(server.url("/").toString(), "app", null, null)).build();
        client = new OkHttpClient.Builder().addInterceptor(new SamlInterceptor(configuration)).build();
        // Enqueued before each test's own responses, so the first request of every test gets this
        // 200 with the login header, which the tests expect to start sign-in.
        server.enqueue(new MockResponse().setResponseCode(200).addHeader("com.sap.cloud.security.login", "login-request"));
    }

    @After
    public void tearDown() throws Exception {
        WebViewFlows.close(app);
        server.shutdown();
    }

    private Future<Response> call() {
        // execute() blocks until the sign-in flow ends, so it runs on a worker; the test thread
        // acts as the main thread the activities run on.
        return WebViewFlows.onWorker(() -> client.newCall(new Request.Builder().url(server.url("/data")).build()).execute());
    }

    @Test
    public void challengeShowsTheLoginPageAndReplaysOnceItFinishes() throws Exception {
        server.enqueue(new MockResponse().setBody("data"));
        Future<Response> call = call();

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        assertEquals(configuration.getAuthUrl(), shadowOf(WebViewFlows.webView(page)).getLastLoadedUrl());
        // A page start at an unrelated URL comes before the finish URL, and the test still expects
        // exactly one replay.
        WebViewFlows.client(page).onPageStarted(WebViewFlows.webView(page), "about:blank", null);
        WebViewFlows.client(page).onPageStarted(WebViewFlows.webView(page), configuration.getFinishUrl(), null);
        WebViewFlows.finishPage(page);

        assertEquals("data", WebViewFlows.await(call).body().string());
        // Two requests: the challenged one and its replay after sign-in; the data body comes from
        // the replay.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void closingTheLoginPageFailsTheCall() throws Exception {
        Future<Response> call = call();
        WebViewFlows.close(Robolectric.buildActivity(WebViewActivity.class, WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup());
        try {
            WebViewFlows.await(call);
            fail();
        } catch (ExecutionException e) {
            assertEquals("SAML webview flow cancelled", e.getCause().getMessage());
        }
        // Only the challenged request reached the server, so a cancelled flow sends no replay.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void rotatingTheLoginPageKeepsTheFlow() throws Exception {
        server.enqueue(new MockResponse().setBody("data"));
        Future<Response> call = call();

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        // The activity is recreated before any navigation; the new web view must again have loaded
        // the auth URL, and the flow must still complete.
        page.recreate();
        assertEquals(configuration.getAuthUrl(), shadowOf(WebViewFlows.webView(page)).getLastLoadedUrl());
        WebViewFlows.client(page).onPageStarted(WebViewFlows.webView(page), configuration.getFinishUrl(), null);
        WebViewFlows.finishPage(page);

        assertEquals("data", WebViewFlows.await(call).body().string());
    }
}
