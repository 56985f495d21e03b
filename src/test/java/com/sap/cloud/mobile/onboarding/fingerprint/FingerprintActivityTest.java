/*
 * Drives the biometric flow with the fake biometric manager and keyguard both set to enrolled or
 * both set to not enrolled. Each child screen is taken from the parent's next start-for-result and
 * checked for its class and request code. Its result is then handed back by hand, since separate
 * controllers pass no results on their own. Without biometrics, the enable screen links to
 * security settings, and skipping cancels the parent. With biometrics, a lockout error opens the
 * error screen, whose reset likewise cancels the parent.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.onboarding.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import sap.mdkclient.device.AndroidKeyStore;

/** The biometric screens with the client's handler (as the manifest names it). */
@RunWith(RobolectricTestRunner.class)
public class FingerprintActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test so the key store and encryption utility are set up before any
        // activity is built.
        AndroidKeyStore.install();
        EncryptionUtil.initialize(app);
    }

    /**
     * One flag sets both whether biometrics can authenticate and whether the device is secure. The
     * error settings turn on the reset button that the lockout test presses.
     */
    private ActivityController<FingerprintActivity> fingerprint(boolean enrolled) {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(enrolled);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(enrolled);
        Intent intent = new Intent(app, FingerprintActivity.class);
        intent.putExtra("enable_alert_title", "Set up a fingerprint");
        FingerprintErrorSettings error = new FingerprintErrorSettings();
        error.setFingerprintErrorResetEnabled(true);
        error.saveToIntent(intent);
        return Robolectric.buildActivity(FingerprintActivity.class, intent).setup();
    }

    /**
     * Takes the next activity the parent started for a result, checks its target class and request
     * code, then builds and sets up that activity from the same Intent.
     */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /**
     * Only the child's result code goes back, with null data. receiveResult finds the pending
     * request by the child's Intent.
     */
    private static void returnResult(Activity to, ActivityController<?> from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from.get()).getResultCode(), null);
    }

    @Test
    public void withoutBiometricsTheEnableScreenLeadsToTheSecuritySettings() {
        ActivityController<FingerprintActivity> finger = fingerprint(false);
        ActivityController<EnableFingerprintActivity> enable = started(finger.get(), EnableFingerprintActivity.class, 202);
        enable.get().findViewById(R.id.enable_fingerprint_button).performClick();
        AlertDialog dialog = enable.get().dialog;
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the dialog click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(enable.get()).getNextStartedActivityForResult().intent.getAction());

        // Skipping finishes the enable screen cancelled, and that code, passed back, makes the
        // parent finish cancelled too.
        enable.get().findViewById(R.id.skip_for_now_button).performClick();
        returnResult(finger.get(), enable);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finger.get()).getResultCode());
        assertTrue(finger.get().isFinishing());
    }

    @Test
    public void lockoutShowsTheErrorScreenWhoseResetEndsIt() throws Exception {
        ActivityController<FingerprintActivity> finger = fingerprint(true);
        // The prompt is shown asynchronously, so the test waits until the shadow has one before
        // failing it.
        FoundationTests.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<FingerprintErrorActivity> error = started(finger.get(), FingerprintErrorActivity.class, 204);
        // The reset button shows only because reset was enabled in the error settings.
        assertTrue(error.get().findViewById(R.id.fingerprint_error_reset_button).isShown());
        error.get().findViewById(R.id.fingerprint_error_reset_button).performClick();
        // Reset finishes the screen asynchronously, hence the wait rather than an immediate check.
        FoundationTests.await(() -> error.get().isFinishing());

        returnResult(finger.get(), error);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finger.get()).getResultCode());
        assertTrue(finger.get().isFinishing());
    }
}
