package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Drives the sign-in screens as Android would: the test thread is the main thread, the flow runs on a worker. */
class WebViewFlows {
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    /** A foreground activity tracked by AppLifecycleCallbackHandler (the app registers it when created). */
    static ActivityController<Activity> foreground() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    static void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
    }

    static <T> Future<T> onWorker(Callable<T> flow) {
        return worker.submit(flow);
    }

    /** Waits until the worker started an activity from the given one; returns the intent. */
    static Intent nextStarted(Activity from, Class<?> type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    static <T> T await(Future<T> flow) throws Exception {
        for (int i = 0; i < 1000 && !flow.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return flow.get(1, TimeUnit.SECONDS);
    }

    /** The web view's client, as the page's navigation reaches it. */
    static WebViewClient client(ActivityController<WebViewActivity> page) {
        WebView webView = page.get().findViewById(com.sap.cloud.mobile.foundation.R.id.webview);
        assertNotNull(webView);
        return shadowOf(webView).getWebViewClient();
    }

    static WebView webView(ActivityController<WebViewActivity> page) {
        return page.get().findViewById(com.sap.cloud.mobile.foundation.R.id.webview);
    }

    /** The finish intent the flow sent reaches the running WebViewActivity, which then goes away. */
    static void finishPage(ActivityController<WebViewActivity> page) {
        Intent finish = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), finish.getComponent().getClassName());
        page.newIntent(finish);
        close(page);
    }
}
