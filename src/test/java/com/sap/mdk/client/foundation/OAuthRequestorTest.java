/*
 * Runs a full OAuth sign-in through OAuthRequestor against a local token endpoint. It then checks
 * what sign-in leaves behind: the token in the secure store and an authenticated client for later
 * calls. generateOAuth2Token blocks, so it runs on a pool thread while the test thread plays the
 * user. The test thread waits for the login page, sends the redirect carrying a code to the page's
 * WebViewClient, and delivers the activity that redirect starts back to the page. Both waiting
 * loops idle the main looper by hand, because Robolectric runs posted work only when asked.
 */
package com.sap.mdk.client.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.authentication.WebViewActivity;
import com.sap.cloud.mobile.foundation.common.ClientProvider;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import sap.mdkclient.device.AndroidKeyStore;

@RunWith(RobolectricTestRunner.class)
public class OAuthRequestorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void signInStoresTheTokenAndPublishesTheClient() throws Exception {
        // Installs the test keystore and clears the SecureStoreHandler singleton, so this test
        // gets a freshly created store.
        AndroidKeyStore.install();
        FoundationTests.setStatic(SecureStoreHandler.class, "_secureStoreHandlerInstance", null);
        FoundationTests.allowMobileServicesStart();
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        Map<String, String> connection = new HashMap<>();
        connection.put("ApplicationID", "app1");
        connection.put("ClientID", "client1");
        connection.put("CpmsURL", "https://mobile.example");
        connection.put("AuthorizationEndpointURL", "https://mobile.example/oauth2/authorize");
        connection.put("RedirectURL", "mdkclient://mobile.example");
        // Only the token endpoint is local. The authorize URL is never loaded, because the test
        // answers the page's redirect itself.
        connection.put("TokenEndpointURL", server.url("/oauth2/token").toString());
        // The one queued response is the token answer, with access token "T".
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"T\"}"));
        Future<Boolean> signIn = CompletableFuture.supplyAsync(() ->
                OAuthRequestor.getInstance().generateOAuth2Token(app.get(), connection, false));

        Intent start = null;
        // Waits up to 500 rounds of 10 ms, about 5 seconds, for the login page to be started. Each
        // round idles the main looper so the sign-in's posted work can run.
        for (int i = 0; i < 500 && start == null; i++) {
            start = shadowOf(app.get()).getNextStartedActivity();
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, start).setup();
        WebView webView = page.get().findViewById(com.sap.cloud.mobile.foundation.R.id.webview);
        // Loading the redirect URL with code=C ends the page flow. The activity this starts is
        // passed to the page as a new intent, and the page is then torn down.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mdkclient://mobile.example?code=C");
        page.newIntent(shadowOf(page.get()).getNextStartedActivity());
        page.pause().stop().destroy();
        // Again up to about 5 seconds, idling the main looper, until the sign-in future completes.
        for (int i = 0; i < 500 && !signIn.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // Sign-in must return true, store the access token from the token answer under
        // Constants.OAUTH_TOKEN, and leave a management client in OkHttpClientHandler.
        assertTrue(signIn.get(1, TimeUnit.SECONDS));
        assertEquals("T", ((OAuth2Token) SecureStoreHandler.getInstance(app.get()).getSecureKeyValueStore().get(Constants.OAUTH_TOKEN)).getAccessToken());
        assertNotNull(OkHttpClientHandler.getInstance(app.get()).getOkHttpClientHandlerForManagement());
        // Queues the answer for the data call below. It also takes the recorded token request out
        // of the queue, so the next takeRequest returns the data call.
        server.enqueue(new MockResponse());
        server.takeRequest();
        // The published client sends the token to the CpmsURL server (here the local server stands in for it).
        ClientProvider.get().newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(server.url("/data")).build()))
                .build().newCall(new Request.Builder().url("https://mobile.example/data").build()).execute().close();
        // "Bearer T" shows the published client adds the stored token without being given it on
        // the request.
        assertEquals("Bearer T", server.takeRequest().getHeader("Authorization"));
        app.pause().stop().destroy();
    }
}
