/*
 * Runs onboarding end to end through WelcomeScreenBridge. The welcomeScreen helper creates the
 * bridge with script-side params, loads it and takes the welcome activity it starts. Each test
 * then walks the started activities, from the launch screen through sign-in, settings and setting
 * or confirming a passcode, or the demo button. It returns each result to the activity that
 * started it in that order and checks the calls the bridge recorded. Two tests instead feed the
 * welcome screen an activity result directly, for the EULA answer and for recreation.
 */
package com.sap.mdk.client.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.EncryptionState;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.onboarding.passcode.ConfirmPasscodeActivity;
import com.sap.cloud.mobile.onboarding.passcode.SetPasscodeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The stage and result calls checked here accumulate in OnboardingTests.calls, and tearDown clears
 * them for the next test.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenBridgeTest {
    /**
     * Only the first-run test needs a server, so tearDown checks for null.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        OnboardingTests.stop();
        if (server != null) {
            server.shutdown();
        }
    }

    /** First run from the script side to the onboarding result with a new passcode. */
    @Test
    public void firstRunSignsInFetchesSettingsAndCreatesPasscode() throws Exception {
        // The policy asks for a minimum length of 6 and a digit, which rejects "abcdef" and
        // accepts "abcde1" below.
        OnboardingTests.start();
        server = OnboardingTests.server(new JSONObject().put("passwordPolicyEnabled", true)
                .put("passwordPolicyMinLength", 6).put("passwordPolicyDigitRequired", true).put("passwordPolicyRetryLimit", 3));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WelcomeScreenActivity> welcome = welcomeScreen(
                OnboardingTests.connection(server).put("IsOnboarding", true).put("AppNameLabel", "My App"));
        ActivityController<MDKLaunchScreenActivity> launch = OnboardingTests.next(MDKLaunchScreenActivity.class);
        // The AppNameLabel param becomes the launch screen headline.
        assertEquals("My App", ((android.widget.TextView) launch.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.launchscreen_headline)).getText().toString());
        launch.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.launchscreen_button_primary).performClick();

        OnboardingTests.signInOnTheWebPage();
        FoundationTests.await(() -> launch.get().isFinishing());
        OnboardingTests.returnResult(welcome.get(), launch);

        ActivityController<RetrieveCPmsSettingsActivity> settings = OnboardingTests.next(RetrieveCPmsSettingsActivity.class);
        // Settings can finish before registration info is reported, so the wait needs both.
        FoundationTests.await(() -> settings.get().isFinishing() && OnboardingTests.calls.stream().anyMatch(c -> c.startsWith("finishedLoadingRegistrationInfo")));
        OnboardingTests.returnResult(welcome.get(), settings);

        ActivityController<SetPasscodeActivity> set = OnboardingTests.next(SetPasscodeActivity.class);
        // The rules show from the layout at once; the policy has loaded once the progress bar is gone.
        FoundationTests.await(() -> set.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.digit_layout).isShown()
                && !set.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.progress_bar).isShown());
        ((EditText) set.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.passcode_field)).setText("abcdef");
        // "abcdef" has six characters but no digit, so done stays disabled.
        assertTrue(!set.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.done_button).isEnabled());
        ((EditText) set.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.passcode_field)).setText("abcde1");
        set.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.done_button).performClick();
        ActivityController<ConfirmPasscodeActivity> confirm = OnboardingTests.next(ConfirmPasscodeActivity.class);
        ((EditText) confirm.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.passcode_field)).setText("abcde1");
        confirm.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.done_button).performClick();
        FoundationTests.await(() -> confirm.get().isFinishing());
        // The confirm result goes to the set-passcode screen first, and only then does the set
        // result go to the welcome screen.
        OnboardingTests.returnResult(set.get(), confirm);
        OnboardingTests.returnResult(welcome.get(), set);

        assertTrue(welcome.get().isFinishing());
        // The new passcode is stored under "mdkcredentials" as passcode-only encryption, with no
        // biometrics.
        assertEquals(EncryptionState.PASSCODE_ONLY, EncryptionUtil.getState("mdkcredentials"));
        // The whole ordered call list is compared, so one added, missing or reordered stage call
        // fails the test. DeviceId is the device's ANDROID_ID.
        assertEquals(java.util.List.of("setOnboardingStage Welcome", "setOnboardingStage CloudLogin", "setOnboardingStage InApplication",
                "finishedLoadingRegistrationInfo {DeviceId=" + android.provider.Settings.Secure.getString(app.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID) + ", UserId=user1}",
                "setOnboardingStage Passcode", "setOnboardingStage InApplication",
                "finishedOnboardingWithParams {OfflineKey=, Passcode=1234, PasscodeSource=1}"), OnboardingTests.calls);
    }

    /** The demo needs neither sign-in nor passcode (no passcode source); the offline store gets a key. */
    @Test
    public void demoEndsOnboardingWithOfflineKey() throws Exception {
        // No server is started, because the demo skips sign-in.
        OnboardingTests.start();
        ActivityController<WelcomeScreenActivity> welcome = welcomeScreen(
                new JSONObject().put("IsOnboarding", true).put("IsDemoAvailable", true).put("EncryptDatabase", true));
        ActivityController<MDKLaunchScreenActivity> launch = OnboardingTests.next(MDKLaunchScreenActivity.class);
        launch.get().findViewById(com.sap.cloud.mobile.onboarding.R.id.launchscreen_button_demo).performClick();
        FoundationTests.await(() -> launch.get().isFinishing());
        OnboardingTests.returnResult(welcome.get(), launch);

        assertTrue(welcome.get().isFinishing());
        // The second recorded call shows the demo stage, and the third holds the result.
        assertEquals("setOnboardingStage InAppFromDemo", OnboardingTests.calls.get(1));
        String result = OnboardingTests.calls.get(2);
        // 43 Base64 characters plus one '=' make 44 characters, which encodes a 32-byte offline
        // key.
        assertTrue(result, result.matches("finishedOnboardingWithParams \\{OfflineKey=[A-Za-z0-9+/]{43}=, Passcode=1234, PasscodeSource=null}"));
    }

    /** A rejected EULA closes the app. */
    @Test
    public void rejectedEulaClosesTheApp() throws Exception {
        // No passcode or server is set up for the EULA case.
        OnboardingTests.start();
        ActivityController<WelcomeScreenActivity> welcome = welcomeScreen(new JSONObject().put("IsOnboarding", true));
        // The app has no EULA of its own (no EULAText*.html asset), so the EULA screen's answer is given as it would come.
        welcome.get().onActivityResult(300, android.app.Activity.RESULT_CANCELED, null);
        // A cancelled EULA result ends the welcome screen.
        assertTrue(welcome.get().isFinishing());
    }

    /** The welcome screen recreated mid-onboarding keeps its state and returns to the launch screen. */
    @Test
    public void recreatedWelcomeScreenKeepsTheOnboardingState() throws Exception {
        OnboardingTests.start();
        ActivityController<WelcomeScreenActivity> welcome = welcomeScreen(new JSONObject().put("IsOnboarding", true));
        // The launch screen must be running before the state is changed and the activity
        // recreated.
        OnboardingTests.started(MDKLaunchScreenActivity.class);
        // A value put in the aux store before recreation must still be there afterwards.
        AppConfig.getInstance().getAuxStore().put("retry count", 2);

        welcome.recreate();
        assertEquals(2, (int) AppConfig.getInstance().getAuxStore().getInt("retry count"));
        // A cancelled result for request code 200 after recreation starts the launch screen again.
        welcome.get().onActivityResult(200, android.app.Activity.RESULT_CANCELED, null);
        OnboardingTests.started(MDKLaunchScreenActivity.class);
    }

    /** The script side creates the welcome screen bridge with the params and loads it; the welcome screen starts. */
    private static ActivityController<WelcomeScreenActivity> welcomeScreen(JSONObject params) throws Exception {
        // Uses the same application as the rest of the test, so the bridge shares the fixture's
        // stores.
        Application app = RuntimeEnvironment.getApplication();
        WelcomeScreenBridge bridge = new WelcomeScreenBridge(app);
        bridge.create(params, new com.tns.gen.com.sap.mdk.client.ui.onboarding.IWelcomeScreenCallback());
        // Loading the bridge starts the welcome activity that is returned to the test.
        bridge.onLoaded(app);
        return OnboardingTests.next(WelcomeScreenActivity.class);
    }
}
