/*
 * Runs BasicAuthDialogAuthenticator against a MockWebServer. A call on a worker thread receives a
 * Basic challenge; the authenticator starts BasicAuthActivity, and the test plays the user in that
 * activity's dialog before awaiting the call's result. WebViewFlows supplies the foreground
 * activity, the worker thread, the wait and the intent that was started. The cases are:
 * credentials asked once and then reused, a proxy challenge answered with Proxy-Authorization,
 * Cancel leaving the 401, and the no-argument authenticator returning the 401 without a retry.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.sap.cloud.mobile.foundation.R;

import okhttp3.Credentials;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class BasicAuthDialogAuthenticatorTest {
    /**
     * A 401 with a Basic realm. The same response object is enqueued wherever a challenge is
     * needed.
     */
    private static final MockResponse CHALLENGE = new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"corp\"");
    private final MockWebServer server = new MockWebServer();
    private ActivityController<Activity> app;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The BasicAuthActivity intent is later read from this foreground activity.
        app = WebViewFlows.foreground();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is closed before the server shuts down.
        WebViewFlows.close(app);
        server.shutdown();
    }

    private Future<Response> get(OkHttpClient client) {
        // The call runs off the test thread, where it can block while the test answers the dialog;
        // the Future is awaited afterwards.
        return WebViewFlows.onWorker(() -> client.newCall(new Request.Builder().url(server.url("/data")).build()).execute());
    }

    /** The dialog the user answers: Log in with the given credentials, or Cancel when null. */
    private void answer(String username, String password) throws Exception {
        // Builds the prompt from the intent the authenticator started; setup shows the dialog that
        // is read next.
        ActivityController<BasicAuthActivity> prompt = Robolectric.buildActivity(BasicAuthActivity.class,
                WebViewFlows.nextStarted(app.get(), BasicAuthActivity.class)).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(prompt.get().getString(R.string.authentication_required), org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        if (username == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.username)).setText(" " + username + " ");
            ((EditText) dialog.findViewById(R.id.password)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
        // Posted work runs first, then the prompt activity goes through pause, stop and destroy.
        prompt.pause().stop().destroy();
    }

    @Test
    public void challengeAsksForCredentialsOnceAndRetriesWithThem() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().authenticator(new BasicAuthDialogAuthenticator(null, true)).build();
        server.enqueue(CHALLENGE);
        server.enqueue(new MockResponse().setBody("data"));
        Future<Response> call = get(client);
        answer("user", "pass word");
        assertEquals("data", WebViewFlows.await(call).body().string());
        // The first request goes without Authorization; the retry carries the typed credentials.
        assertNull(server.takeRequest().getHeader("Authorization"));
        assertEquals(Credentials.basic("user", "pass word"), server.takeRequest().getHeader("Authorization"));

        // The stored credentials answer the next first challenge without a dialog.
        server.enqueue(CHALLENGE);
        server.enqueue(new MockResponse());
        assertEquals(200, WebViewFlows.await(get(client)).code());
        // The first request of the second call is skipped; its retry must carry the stored
        // credentials, even though no dialog was answered.
        server.takeRequest();
        assertEquals(Credentials.basic("user", "pass word"), server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void proxyChallengeIsAnsweredWithProxyCredentials() throws Exception {
        // The server acts as the proxy, so a request to any host reaches it and the 407 comes from
        // the proxy.
        OkHttpClient client = new OkHttpClient.Builder().proxy(server.toProxyAddress())
                .proxyAuthenticator(new BasicAuthDialogAuthenticator(null, true)).build();
        server.enqueue(new MockResponse().setResponseCode(407).addHeader("Proxy-Authenticate", "Basic realm=\"proxy\""));
        server.enqueue(new MockResponse().setBody("data"));
        Future<Response> call = WebViewFlows.onWorker(() -> client.newCall(new Request.Builder().url("http://mobile.example/data").build()).execute());
        answer("user", "pass");
        assertEquals("data", WebViewFlows.await(call).body().string());
        // Skips the unauthenticated first request.
        server.takeRequest();
        assertEquals(Credentials.basic("user", "pass"), server.takeRequest().getHeader("Proxy-Authorization"));
    }

    @Test
    public void cancelOrPlainHttpLeavesTheChallengeUnanswered() throws Exception {
        server.enqueue(CHALLENGE);
        Future<Response> call = get(new OkHttpClient.Builder().authenticator(new BasicAuthDialogAuthenticator(null, true)).build());
        answer(null, null);
        // After Cancel no credentials are returned, so OkHttp hands the 401 back to the caller.
        assertEquals(401, WebViewFlows.await(call).code());

        server.enqueue(CHALLENGE);
        assertEquals(401, WebViewFlows.await(get(new OkHttpClient.Builder().authenticator(new BasicAuthDialogAuthenticator()).build())).code());
        // One request per call: neither call was retried.
        assertEquals(2, server.getRequestCount());
    }
}
