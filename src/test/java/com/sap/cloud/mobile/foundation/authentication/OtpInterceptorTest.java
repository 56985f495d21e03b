/*
 * Tests the one-time-passcode path in three ways. OtpInterceptor answers an OTP challenge header
 * by running a WebView passcode flow and then replaying the call. The passcode page's back key
 * goes to a handler the app supplies. Calls challenged while a flow runs are queued. The first two
 * tests drive WebViewActivity and OtpResponseActivity under Robolectric. The third swaps in stubs
 * for the processor and the OkHttp chain and uses latches to force one exact interleaving of
 * threads.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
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

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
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

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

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
        // OTP settings whose base URL is the mock server; the endpoint URLs checked below come
        // from this configuration.
        OtpConfiguration configuration = new OtpConfiguration.Builder(new SettingsParameters(server.url("/").toString(), "app", null, null)).build();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new OtpInterceptor(configuration)).build();
        // The first response carries the OTP challenge header; the second is what the replayed
        // call receives.
        server.enqueue(new MockResponse().addHeader("x-smp-authentication", "otp-challenge"));
        server.enqueue(new MockResponse().setBody("data"));
        // The call runs on a worker, since the flow blocks it until the page finishes.
        Future<Response> call = WebViewFlows.onWorker(() -> client.newCall(new Request.Builder().url(server.url("/data")).build()).execute());

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        // The page opens the authorization endpoint with redirecttooriginalurl=false appended.
        assertEquals(configuration.getAuthorizationEndpointUrl() + "?redirecttooriginalurl=false", shadowOf(WebViewFlows.webView(page)).getLastLoadedUrl());
        // The page links to the authenticator app, which is not installed: its store page opens.
        WebViewFlows.client(page).shouldOverrideUrlLoading(WebViewFlows.webView(page), "sapauthenticator://otp?appurl=x");
        assertEquals(Uri.parse("market://details?id=com.sap.csi.authenticator"), shadowOf(page.get()).getNextStartedActivity().getData());
        // The authenticator returns the passcode through the app's OTP scheme; the page reloads with it.
        Robolectric.buildActivity(OtpResponseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mdkclientotp://otp?passcode_paramvalue=123456&username_paramvalue=u1"))).create();
        // The reload intent is read from the page's started activities and delivered back to the
        // page with newIntent.
        Intent reload = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull(reload);
        page.newIntent(reload);
        // The reloaded URL carries passcode_paramvalue as passcode and username_paramvalue as
        // username, and keeps redirecttooriginalurl=false.
        Uri loaded = Uri.parse(shadowOf(WebViewFlows.webView(page)).getLastLoadedUrl());
        assertEquals("123456", loaded.getQueryParameter("passcode"));
        assertEquals("u1", loaded.getQueryParameter("username"));
        assertEquals("false", loaded.getQueryParameter("redirecttooriginalurl"));
        // Navigation to the finish endpoint ends the page part of the flow, and the interceptor
        // then replays the call.
        WebViewFlows.client(page).shouldOverrideUrlLoading(WebViewFlows.webView(page), configuration.getFinishEndpointUrl());
        WebViewFlows.finishPage(page);

        assertEquals("data", WebViewFlows.await(call).body().string());
        // Two requests: the challenged call and its replay.
        assertEquals(2, server.getRequestCount());
        WebViewFlows.close(app);
    }

    @Test
    public void backKeyInThePasscodePageGoesToTheAppsHandler() throws Exception {
        ActivityController<Activity> app = WebViewFlows.foreground();
        // Array slot so the back handler lambda can record the press.
        boolean[] pressed = new boolean[1];
        // The second argument is the back handler the page calls on a back press.
        OtpWebViewProcessor processor = new OtpWebViewProcessor(
                new OtpConfiguration.Builder(new SettingsParameters(server.url("/").toString(), "app", null, null)).build(), () -> pressed[0] = true);
        Future<Void> flow = WebViewFlows.onWorker(() -> {
            processor.authenticate();
            return null;
        });
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        // The back press runs the app's handler and leaves the page open.
        page.get().onBackPressed();
        assertTrue(pressed[0]);
        assertFalse(page.get().isFinishing());
        // Closing the page cancels the flow with the message checked below.
        WebViewFlows.close(page);
        try {
            WebViewFlows.await(flow);
            fail();
        } catch (ExecutionException e) {
            assertEquals("OTP webview flow cancelled", e.getCause().getMessage());
        }
        WebViewFlows.close(app);
    }

    /** A challenged call; equalsCheck runs when the interceptor compares the call to the queued ones. */
    private static Interceptor.Chain challenged(OtpConfiguration configuration, Runnable equalsCheck) {
        // Fixed request; nothing goes to the network, because the chain below is a proxy.
        Request request = new Request.Builder().url("http://localhost/data").build();
        // Proxy Call: equals first runs the hook and then compares by identity. isCanceled returns
        // false, because a null for a primitive boolean would throw on unboxing. Every other
        // method returns null.
        Call call = (Call) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class}, (proxy, method, args) -> {
            if (method.getName().equals("equals")) {
                equalsCheck.run();
                return proxy == args[0];
            }
            return method.getName().equals("isCanceled") ? false : null;
        });
        // Every proceed on this chain returns this 200 response with the configured challenge
        // header, so each request through it counts as challenged.
        Response challenge = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header(configuration.getChallengeHeaderName(), configuration.getChallengeHeaderValue()).build();
        // request and call return the fixed values; every other method, proceed included, returns
        // the challenge.
        return (Interceptor.Chain) Proxy.newProxyInstance(Interceptor.Chain.class.getClassLoader(), new Class<?>[]{Interceptor.Chain.class},
                (proxy, method, args) -> method.getName().equals("request") ? request : method.getName().equals("call") ? call : challenge);
    }

    @Test
    public void callChallengedJustAfterAFlowSucceededDoesNotRunItAgain() throws Exception {
        OtpConfiguration configuration = new OtpConfiguration.Builder(new SettingsParameters("http://localhost/", "app", null, null)).build();
        // passcode holds the first flow open; leaving and left pause the queued call inside its
        // equals hook, after the flow ended and before the call leaves the queue.
        CountDownLatch passcode = new CountDownLatch(1), leaving = new CountDownLatch(1), left = new CountDownLatch(1);
        AtomicInteger flows = new AtomicInteger();
        // Stub processor: the first authenticate blocks until passcode opens, later ones return at
        // once, and flows counts every call.
        OtpInterceptor interceptor = new OtpInterceptor(new OtpProcessor() {
            @Override
            public void authenticate() {
                if (flows.incrementAndGet() == 1) {
                    try { passcode.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
                }
            }

            @Override
            public void cancelAuthentication() {
            }
        }, configuration);
        // The first call starts the flow and blocks in it.
        Future<Response> first = WebViewFlows.onWorker(() -> interceptor.intercept(challenged(configuration, () -> { })));
        // Waits until the first call is marked as authenticating.
        await(() -> interceptor.getAuthenticatingCall() != null);
        // The second call waits for the flow; once it has the lock again it is held while it leaves the queue.
        Future<Response> queued = WebViewFlows.onWorker(() -> interceptor.intercept(challenged(configuration, () -> {
            leaving.countDown();
            try { left.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
        })));
        // The second call is now queued behind the running flow.
        await(() -> interceptor.getQueuedCalls().size() == 1);
        // Ends the flow, so the queued call wakes and compares itself to the queue entries.
        passcode.countDown();
        // From here on, the queued call is paused inside its equals hook and is still in the
        // queue.
        leaving.await();
        // A third call is challenged right after the flow succeeded.
        Future<Response> late = WebViewFlows.onWorker(() -> interceptor.intercept(challenged(configuration, () -> { })));
        // It joins the queue next to the paused call instead of starting a flow.
        await(() -> interceptor.getQueuedCalls().size() == 2);
        // Releasing the paused call lets it leave the queue, and the late call goes on after it.
        left.countDown();

        WebViewFlows.await(first);
        WebViewFlows.await(queued);
        WebViewFlows.await(late);
        // One flow served all three calls.
        assertEquals(1, flows.get());
    }
}
