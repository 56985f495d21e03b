/*
 * Drives the passcode screen through WelcomeScreenBridge and checks what the bridge reports back.
 * Each test follows the same order: it starts the shared onboarding fixture and onboards with
 * passcode "abcd" under a given policy. It then asks the bridge to relaunch, unlock, lock or
 * verify, takes each activity the flow starts, and finishes it with a typed passcode, biometrics,
 * back or the reset dialog. It hands each activity's result to the one that started it, and
 * compares the last entry of OnboardingTests.calls with the expected RestoreStatus. The @After
 * step resets the fixture and the mock server, so no test sees another's stores or calls.
 */
package com.sap.mdk.client.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintActivity;
import com.sap.cloud.mobile.onboarding.passcode.EnterPasscodeActivity;
import com.sap.mdk.client.foundation.SecureStoreHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

/** Unlocking, locking and verifying as the script side asks WelcomeScreenBridge to. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeScreenActivityTest {
    /**
     * Robolectric's application, used for the bridge, system services and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only tests that need settings or connection params create a server, so it stays null in the
     * others.
     */
    private MockWebServer server;

    /**
     * Runs after every test, so the store, config and recorded calls do not leak into the next
     * test.
     */
    @After
    public void tearDown() throws Exception {
        OnboardingTests.stop();
        // Guards the tests that never create a server, where the field is still null.
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Reads the TextInputLayout error as a String, or null when none is set. This lets the await
     * lambdas compare it with equals without a null check on their side.
     */
    private static String error(ActivityController<?> screen) {
        CharSequence error = ((TextInputLayout) screen.get().findViewById(R.id.inputLayout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Returns the newest recorded bridge call. List.get(-1) throws IndexOutOfBoundsException if
     * nothing was recorded yet, so call it only after the flow has reported.
     */
    private static String lastCall() {
        return OnboardingTests.calls.get(OnboardingTests.calls.size() - 1);
    }

    /** Relaunch: the customized passcode screen, a wrong try, then the settings refresh. */
    @Test
    public void relaunchUnlocksWithPasscodeAndRefreshesSettings() throws Exception {
        OnboardingTests.start();
        // With a retry limit of 3 here and in the local policy, one wrong try leaves 2, which the
        // custom format below turns into "Wrong, 2 left".
        server = OnboardingTests.server(new JSONObject().put("passwordPolicyEnabled", true).put("passwordPolicyRetryLimit", 3));
        OnboardingTests.onboarded("abcd", OnboardingTests.policy(3, false));
        // Only the keys the screen knows are used: the title replaces the header, and the unknown
        // "someOtherString" must not reach the passcode intent (checked below).
        OnboardingCustomizationBridge.config(new JSONObject().put("passcodeTitleString", "Unlock My App")
                .put("attemptsLeftMessageFormat", "Wrong, %d left").put("someOtherString", "ignored"), null);

        // PasscodeSource "0" in the connection params must end up in AppConfig, as the next
        // assertion checks.
        new WelcomeScreenBridge(app).restoreOnRelaunch(OnboardingTests.connection(server).put("PasscodeSource", "0"));
        assertEquals("0", AppConfig.getInstance().getPasscodeSource());
        ActivityController<PasscodeScreenActivity> screen = OnboardingTests.next(PasscodeScreenActivity.class);
        ActivityController<EnterPasscodeActivity> enter = OnboardingTests.next(EnterPasscodeActivity.class);
        assertEquals("Unlock My App", ((TextView) enter.get().findViewById(R.id.header_title)).getText().toString());
        assertFalse(enter.get().getIntent().hasExtra("someOtherString"));
        // A wrong passcode first: with limit 3 and format "Wrong, %d left", the error becomes
        // "Wrong, 2 left".
        OnboardingTests.enter(enter.get(), "wxyz");
        FoundationTests.await(() -> "Wrong, 2 left".equals(error(enter)));
        // The correct passcode then finishes the enter screen. The retry count must go back to 0,
        // which the last assertion checks.
        OnboardingTests.enter(enter.get(), "abcd");
        FoundationTests.await(() -> enter.get().isFinishing());
        // The passcode result goes back to the PasscodeScreenActivity, which then starts the
        // settings refresh.
        OnboardingTests.returnResult(screen.get(), enter);

        // Relaunch fetches client settings again before it reports Relaunched.
        ActivityController<RetrieveCPmsSettingsActivity> settings = OnboardingTests.next(RetrieveCPmsSettingsActivity.class);
        FoundationTests.await(() -> settings.get().isFinishing());
        OnboardingTests.returnResult(screen.get(), settings);
        assertEquals("finishedRestoringWithParams {RestoreStatus=Relaunched}", lastCall());
        // The secure store is open after the unlock, so the app can read its data.
        assertTrue(SecureStoreHandler.getInstance(app).getSecureKeyValueStore().isOpen());
        assertEquals(0, (int) AppConfig.getInstance().getAuxStore().getInt("retry count"));
    }

    /** Resume: locked, then unlocked with biometrics. */
    @Test
    public void lockedAppUnlocksWithBiometrics() throws Exception {
        OnboardingTests.start();
        server = OnboardingTests.server(new JSONObject());
        AppConfig.getInstance().processOnboardingParams(OnboardingTests.connection(server));
        OnboardingTests.onboarded("abcd", OnboardingTests.policy(3, false));
        // Stores the passcode for biometric unlock under the "mdkcredentials" alias, so
        // FingerprintActivity can open the store without typing.
        EncryptionUtil.enableBiometric("mdkcredentials", "abcd".toCharArray(), EncryptionUtil.getCipher("mdkcredentials"));
        SecureKeyValueStore store = SecureStoreHandler.getInstance(app).getSecureKeyValueStore();
        // The store is opened first so that lockScreen has something to close.
        store.open(EncryptionUtil.getEncryptionKey("mdkcredentials", "abcd".toCharArray()));
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // Biometrics are only offered when authentication is possible and the device is secure, so
        // both shadows are set.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        WelcomeScreenBridge bridge = new WelcomeScreenBridge(app);

        bridge.lockScreen();
        // Locking closes the secure store.
        assertFalse(store.isOpen());
        bridge.unlockScreen();
        ActivityController<PasscodeScreenActivity> screen = OnboardingTests.next(PasscodeScreenActivity.class);
        ActivityController<FingerprintActivity> finger = OnboardingTests.next(FingerprintActivity.class);
        // The prompt is shown asynchronously, so the test waits for it before it answers.
        FoundationTests.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        FoundationTests.await(() -> finger.get().isFinishing());
        OnboardingTests.returnResult(screen.get(), finger);

        assertEquals("finishedRestoringWithParams {RestoreStatus=Restored}", lastCall());
        assertTrue(store.isOpen());
        // After a biometric unlock the config reports passcode source "3".
        assertEquals("3", AppConfig.getInstance().getPasscodeSource());
    }

    /** Verification with its own texts, cancelled, then passed; a second request meanwhile needs no screen. */
    @Test
    public void verifyPasscodeCanBeCancelledOrPassed() throws Exception {
        OnboardingTests.start();
        server = OnboardingTests.server(new JSONObject());
        AppConfig.getInstance().processOnboardingParams(OnboardingTests.connection(server));
        OnboardingTests.onboarded("abcd", OnboardingTests.policy(3, false));
        WelcomeScreenBridge bridge = new WelcomeScreenBridge(app);

        // An empty JSONObject means default texts and no AllowCancel.
        bridge.verifyPasscode(new JSONObject());
        ActivityController<PasscodeScreenActivity> screen = OnboardingTests.next(PasscodeScreenActivity.class);
        ActivityController<EnterPasscodeActivity> enter = OnboardingTests.next(EnterPasscodeActivity.class);
        assertEquals(app.getString(R.string.verify_passcode_instruction), ((TextView) enter.get().findViewById(R.id.header_instruction_text)).getText().toString());
        assertEquals(app.getString(R.string.verify_passcode_done_button), ((TextView) enter.get().findViewById(R.id.done_button)).getText().toString());
        // Verification shows its own instruction and done-button texts and hides the reset button.
        assertFalse(enter.get().findViewById(R.id.reset_button).isShown());
        // A second request while the first screen is still open starts no new screen. It answers
        // at once with VerifyPasscodeRestoreNotNeeded.
        bridge.verifyPasscode(new JSONObject());
        assertEquals("finishedRestoringWithParams {RestoreStatus=VerifyPasscodeRestoreNotNeeded}", lastCall());

        // Back on the enter screen cancels the verification, which is reported as
        // PasscodeVerifyCanceled.
        enter.get().onBackPressed();
        OnboardingTests.returnResult(screen.get(), enter);
        assertEquals("finishedRestoringWithParams {RestoreStatus=PasscodeVerifyCanceled}", lastCall());

        // After the cancel a new verification starts a new screen pair, so screen is reassigned.
        bridge.verifyPasscode(new JSONObject().put("AllowCancel", true));
        screen = OnboardingTests.next(PasscodeScreenActivity.class);
        ActivityController<EnterPasscodeActivity> again = OnboardingTests.next(EnterPasscodeActivity.class);
        OnboardingTests.enter(again.get(), "abcd");
        FoundationTests.await(() -> again.get().isFinishing());
        OnboardingTests.returnResult(screen.get(), again);
        assertEquals("finishedRestoringWithParams {RestoreStatus=PasscodeVerified}", lastCall());
    }

    /** Without a retry limit a wrong passcode asks to retry, and reset asks first; confirmed, the app resets. */
    @Test
    public void resetWithoutRetryLimitAsksFirst() throws Exception {
        OnboardingTests.start();
        // A retry limit of -1 means no limit, so a wrong try shows the retry message instead of a
        // count of attempts left.
        OnboardingTests.onboarded("abcd", OnboardingTests.policy(-1, false));
        new WelcomeScreenBridge(app).unlockScreen();
        ActivityController<PasscodeScreenActivity> screen = OnboardingTests.next(PasscodeScreenActivity.class);
        ActivityController<EnterPasscodeActivity> enter = OnboardingTests.next(EnterPasscodeActivity.class);
        OnboardingTests.enter(enter.get(), "wxyz");
        FoundationTests.await(() -> app.getString(R.string.retry_passcode_message).equals(error(enter)));

        // Reset first opens a confirmation dialog; the enter screen stays open until the dialog is
        // confirmed.
        enter.get().findViewById(R.id.reset_button).performClick();
        FoundationTests.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(enter.get().isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog posted to the main looper before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Result code -5 from the enter screen is what the bridge reports as Reset.
        assertEquals(-5, shadowOf(enter.get()).getResultCode());
        OnboardingTests.returnResult(screen.get(), enter);
        assertEquals("finishedRestoringWithParams {RestoreStatus=Reset}", lastCall());
    }

    /** The last allowed wrong passcode ends the screen; the app resets. */
    @Test
    public void lastWrongPasscodeResets() throws Exception {
        OnboardingTests.start();
        // With a retry limit of 2, the first wrong try leaves one attempt, and the second ends in
        // the reset dialog.
        OnboardingTests.onboarded("abcd", OnboardingTests.policy(2, false));
        new WelcomeScreenBridge(app).unlockScreen();
        ActivityController<PasscodeScreenActivity> screen = OnboardingTests.next(PasscodeScreenActivity.class);
        ActivityController<EnterPasscodeActivity> enter = OnboardingTests.next(EnterPasscodeActivity.class);
        OnboardingTests.enter(enter.get(), "wxyz");
        FoundationTests.await(() -> app.getString(R.string.one_attempt_left_message).equals(error(enter)));
        OnboardingTests.enter(enter.get(), "wxyz");
        FoundationTests.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted dialog handling run so the enter screen has its result before it is
        // passed on.
        shadowOf(Looper.getMainLooper()).idle();
        OnboardingTests.returnResult(screen.get(), enter);
        assertEquals("finishedRestoringWithParams {RestoreStatus=Reset}", lastCall());
    }
}
