/*
 * Relays BiometricPrompt callbacks to FingerprintPresenter. It turns the negative button into a
 * fallback when the settings allow it, and passes the cipher on success.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import androidx.biometric.BiometricPrompt;

/**
 * Authentication Handler for Biometric
 */
class BiometricHandler extends BiometricPrompt.AuthenticationCallback {
    private FingerprintPresenter fingerprintPresenter;


    BiometricHandler(FingerprintPresenter fingerprintPresenter) {
        this.fingerprintPresenter = fingerprintPresenter;
    }

    @Override
    public void onAuthenticationError(int errMsgId,
                                      CharSequence errString) {
        // The cast requires the presenter's settings to be FingerprintSettings. Without fallback
        // enabled, the negative button is reported as an ordinary error code.
        if ((errMsgId == BiometricPrompt.ERROR_NEGATIVE_BUTTON) &&
                (((FingerprintSettings) fingerprintPresenter.getSettings()).isFallbackButtonEnabled())) {
            fingerprintPresenter.onStartFallback();
        }
        else {
            fingerprintPresenter.onAuthenticationError(errMsgId);
        }
    }

    @Override
    public void onAuthenticationSucceeded(
            BiometricPrompt.AuthenticationResult result) {
        // The crypto object is null when the prompt was started without one, and onStartDone then
        // gets null.
        if (result.getCryptoObject() != null) {
            fingerprintPresenter.onStartDone(result.getCryptoObject().getCipher());
        }
        else {
            fingerprintPresenter.onStartDone(null);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // This is called for a rejected biometric. The prompt stays active, so it does not end the
        // attempt.
        fingerprintPresenter.onAuthenticationFailed();
    }
}
