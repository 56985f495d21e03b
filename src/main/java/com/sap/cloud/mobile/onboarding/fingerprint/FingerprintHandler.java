/*
 * Forwards FingerprintManager callbacks to FingerprintPresenter. It keeps the error code but drops
 * the message texts, and it passes on the cipher unlocked by a successful match.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private FingerprintPresenter fingerprintPresenter;

    FingerprintHandler(FingerprintPresenter fingerprintPresenter) {
        this.fingerprintPresenter = fingerprintPresenter;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        this.fingerprintPresenter.onAuthenticationError(errMsgId);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // The help id and text are dropped, and the presenter only learns that help was issued.
        this.fingerprintPresenter.onAuthenticationHelp();
    }

    @Override
    public void onAuthenticationFailed() {
        this.fingerprintPresenter.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The cipher comes from the crypto object passed to authenticate, so that object must not
        // be null here.
        this.fingerprintPresenter.onStartDone(result.getCryptoObject().getCipher());
    }
}
