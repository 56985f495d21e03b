/*
 * Runs the browser-based OAuth2 authorization-code flow end to end under Robolectric. It uses a
 * fake installed browser without Custom Tabs support, a whitelist holding it, and the
 * authorization activity that opens it. The device turns while the browser is in front, and then a
 * redirect activity hands the code back. authenticate waits on a worker thread while the test
 * drives the activities on the main looper. The token request goes to a MockWebServer, whose
 * queued JSON becomes the returned token.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsService;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class OAuth2BrowserProcessorTest {
    /**
     * Package name of the fake browser; the page intent must be addressed to it.
     */
    private static final String BROWSER = "org.example.browser";
    private final MockWebServer server = new MockWebServer();
    /**
     * Launching activity for the flow, created in setUp and closed in tearDown.
     */
    private ActivityController<Activity> app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = WebViewFlows.foreground();
        // A browser without a Custom Tabs service.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Package record with a version and a signature, so lookups of the browser package find
        // both.
        PackageInfo browser = new PackageInfo();
        browser.packageName = BROWSER;
        browser.versionName = "100.1";
        browser.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(packageManager).installPackage(browser);
        // An activity of that package with a VIEW, DEFAULT, BROWSABLE https filter, so resolving
        // an https view intent yields this browser.
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        shadowOf(packageManager).addIntentFilterForActivity(activity, filter);
        // declareActionUnbindable makes bindService for the Custom Tabs connection action fail
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    @After
    public void tearDown() throws Exception {
        WebViewFlows.close(app);
        server.shutdown();
    }

    @Test
    public void redirectFromTheBrowserCompletesTheFlowAcrossRecreation() throws Exception {
        // Token endpoint reply; the flow's token must carry access token B.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"B\",\"expires_in\":60}"));
        // No redirect URL is set; the builder given a context derives one, and the next line
        // checks its value.
        OAuth2Configuration configuration = new OAuth2Configuration.Builder(app.get()).authUrl("https://login.example/authorize")
                .tokenUrl(server.url("/token").toString()).clientId("c").build();
        assertEquals("mdkclient://login.example", configuration.getRedirectUrl());
        // Resolves the fake browser through the intent filter registered in setUp.
        ResolveInfo installed = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.example/")), 0);
        // A whitelist holding exactly the fake browser.
        BrowserWhitelist whitelist = new BrowserWhitelist(Collections.singletonList(new BrowserDetails(installed, app.get())));
        Future<OAuth2Token> flow = WebViewFlows.onWorker(() ->
                new OAuth2BrowserProcessor(configuration, new OkHttpClient(), whitelist).authenticate());

        // The flow starts OAuth2AuthorizationActivity from app; the test builds that activity from
        // the recorded intent, since Robolectric does not launch it.
        Intent start = WebViewFlows.nextStarted(app.get(), OAuth2AuthorizationActivity.class);
        ActivityController<OAuth2AuthorizationActivity> authorization = Robolectric.buildActivity(OAuth2AuthorizationActivity.class, start).setup();
        Intent page = null;
        // Polls at most 500 rounds of 10 ms, about 5 seconds, for the browser intent. Each round
        // idles the main looper so work posted to it can run while the worker thread advances.
        for (int i = 0; i < 500 && page == null; i++) {
            page = shadowOf(authorization.get()).getNextStartedActivity();
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The page intent is addressed to the whitelisted browser and asks for an authorization
        // code.
        assertEquals(BROWSER, page.getPackage());
        assertEquals("code", page.getData().getQueryParameter("response_type"));

        // The browser is in front; the device turns meanwhile; then the browser opens the redirect URL.
        Bundle saved = new Bundle();
        // Takes the first instance down to destroy and captures its saved state, as the system
        // does before recreating an activity.
        authorization.pause().stop().saveInstanceState(saved).destroy();
        // The redirect activity receives the code URL; create alone is enough for it to start the
        // intent read below.
        ActivityController<OAuth2RedirectActivity> redirect = Robolectric.buildActivity(OAuth2RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mdkclient://login.example?code=xyz"))).create();
        // Recreated from the same start intent and the saved bundle, so the new instance must
        // carry on the flow from saved state alone.
        authorization = Robolectric.buildActivity(OAuth2AuthorizationActivity.class, start).create(saved).start().restoreInstanceState(saved);
        // The intent the redirect activity started is delivered to the new instance as a new
        // intent, before resume.
        authorization.newIntent(shadowOf(redirect.get()).getNextStartedActivity()).resume();

        // The worker's flow completes with the server's token, so the recreated activity handed
        // the code to the waiting flow.
        assertEquals("B", WebViewFlows.await(flow).getAccessToken());
        WebViewFlows.close(authorization);
        // The assertion fixes the exact form body: client_id, code and grant_type in that order,
        // with no redirect_uri or secret.
        assertEquals("client_id=c&code=xyz&grant_type=authorization_code", server.takeRequest().getBody().readUtf8());
    }
}
