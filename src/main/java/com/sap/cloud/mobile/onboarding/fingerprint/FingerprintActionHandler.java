package com.sap.cloud.mobile.onboarding.fingerprint;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

import javax.crypto.Cipher;

/**
 * The app's handler of the biometric screens; its methods are called off the main thread.
 */
public interface FingerprintActionHandler extends ActionHandler {

    /**
     * @return the cipher the user unlocks with the biometric prompt, or null to authenticate without one
     */
    Cipher getCipher(Fragment fragment);

    /**
     * The user authenticated; the cipher is the one from {@link #getCipher}, now usable.
     */
    void startDone(Fragment fragment, Cipher cipher) throws FingerprintException;

    /**
     * The user chose the fallback (passcode) instead.
     */
    void fallback(Fragment fragment) throws InterruptedException;

    /**
     * The user asked for a reset on the error screen.
     */
    void shouldResetPasscode(Fragment fragment) throws InterruptedException;
}
