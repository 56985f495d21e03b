/*
 * Exposes the package-private OnboardingTests helpers to tests in other packages. Each method only
 * delegates to the helper of the same name, so the process restart and teardown, the local server,
 * following started activities, the web sign-in, result passing and the recorded calls all behave
 * the same as in this package.
 */
package com.sap.mdk.client.ui.onboarding;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * {@link OnboardingTests} for the tests of other packages.
 */
public final class OnboardingTestAccess {
    private OnboardingTestAccess() {
    }

    public static void start() throws Exception {
        OnboardingTests.start();
    }

    public static void stop() throws Exception {
        OnboardingTests.stop();
    }

    public static MockWebServer server(JSONObject passwordPolicy) throws Exception {
        return OnboardingTests.server(passwordPolicy);
    }

    public static <T extends Activity> ActivityController<T> next(Class<T> type) throws InterruptedException {
        return OnboardingTests.next(type);
    }

    public static Intent started(Class<?> type) throws InterruptedException {
        return OnboardingTests.started(type);
    }

    public static void signInOnTheWebPage() throws InterruptedException {
        OnboardingTests.signInOnTheWebPage();
    }

    public static void returnResult(Activity to, ActivityController<?> from) {
        OnboardingTests.returnResult(to, from);
    }

    /**
     * Returns the shared list itself rather than a copy, so calls recorded later show up in it,
     * and OnboardingTests.start clears it.
     */
    public static List<String> calls() {
        return OnboardingTests.calls;
    }
}
