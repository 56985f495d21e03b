/*
 * Tests the biometric step that follows passcode entry. prompt() rebuilds the process state after
 * onboarding: the credentials store is locked with passcode "abcd", retry limit 3 and no skip, and
 * is then opened and the passcode cached. It also makes the shadowed device report usable
 * biometrics and a secure keyguard. It then starts FingerprintActivity with the fallback button on
 * and waits until the prompt exists. One test authenticates successfully; the other first enables
 * biometrics and then presses the fallback while the cancel-means-disable flag is set. Both check
 * the activity result, the encryption state of the "mdkcredentials" alias and the passcode source.
 */
package com.sap.mdk.client.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;

import androidx.biometric.BiometricPrompt;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.EncryptionState;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintActivity;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintSettings;
import com.sap.mdk.client.foundation.SecureStoreHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Biometrics added after the passcode is set, and turned off by the fallback during a change. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintActionHandlerImplTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // The flag is static, so it is reset here to keep the second test's setting from reaching
        // later tests.
        FingerprintActionHandlerImpl.setCancelMeansDisable(false);
        // Clears the trust store properties and WorkManager that OnboardingTests.start set up.
        OnboardingTests.stop();
    }

    /** The signed-in app with its passcode just entered; the device has biometrics; the prompt shows. */
    private ActivityController<FingerprintActivity> prompt() throws Exception {
        OnboardingTests.start();
        OnboardingTests.onboarded("abcd", OnboardingTests.policy(3, false));
        // The store is opened with a key derived from the same passcode that onboarded() locked it
        // with, as it would be right after the user entered it.
        SecureStoreHandler.getInstance(app).getSecureKeyValueStore().open(EncryptionUtil.getEncryptionKey("mdkcredentials", "abcd".toCharArray()));
        AppConfig.getInstance().cachePasscode("abcd".toCharArray());
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // A secure keyguard is set along with biometric capability.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Intent intent = new Intent(app, FingerprintActivity.class);
        FingerprintSettings settings = new FingerprintSettings(new Intent());
        // The fallback button becomes the prompt's negative button, which the second test presses.
        settings.setFallbackButtonEnabled(true);
        settings.saveToIntent(intent);
        ActivityController<FingerprintActivity> finger = Robolectric.buildActivity(FingerprintActivity.class, intent).setup();
        // await polls until the shadow reports a current prompt, so the authentication calls below
        // have a session to act on.
        FoundationTests.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return finger;
    }

    @Test
    public void authenticationAddsBiometricsToThePasscode() throws Exception {
        ActivityController<FingerprintActivity> finger = prompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        FoundationTests.await(() -> finger.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(finger.get()).getResultCode());
        // Success is expected to move the alias to passcode-plus-biometric and to set the passcode
        // source to "3".
        assertEquals(EncryptionState.PASSCODE_BIOMETRIC, EncryptionUtil.getState("mdkcredentials"));
        assertEquals("3", AppConfig.getInstance().getPasscodeSource());
    }

    @Test
    public void fallbackDuringChangeTurnsBiometricsOff() throws Exception {
        ActivityController<FingerprintActivity> finger = prompt();
        // Biometrics are turned on beforehand with the alias's own cipher, so the fallback has
        // something to turn off.
        EncryptionUtil.enableBiometric("mdkcredentials", "abcd".toCharArray(), EncryptionUtil.getCipher("mdkcredentials"));
        FingerprintActionHandlerImpl.setCancelMeansDisable(true);
        // A negative-button error with the "Use Passcode" label stands for the user choosing the
        // fallback.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Use Passcode");
        FoundationTests.await(() -> finger.get().isFinishing());

        // The result is a cancel, yet the state must drop back to passcode only, with source "1".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finger.get()).getResultCode());
        assertEquals(EncryptionState.PASSCODE_ONLY, EncryptionUtil.getState("mdkcredentials"));
        assertEquals("1", AppConfig.getInstance().getPasscodeSource());
    }
}
