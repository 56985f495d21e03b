/*
 * Drives the fingerprint error screen through a small state machine held in fingerprintState: 0
 * means idle, and 2 means a reset is running. applyConfiguration copies the configured texts to
 * the view and sets the enabled state. onResetTriggered moves 0 to 2 and starts the reset.
 * onStartResetFinished moves 2 back to 0. While the state is 2, the progress bar shows and the
 * reset button is disabled.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

class FingerprintErrorPresenter extends AbstractFingerprintPresenter {

    FingerprintErrorSettings fingerprintSettings;

    FingerprintErrorPresenter(AbstractFingerprintPresenter.AbstractFingerprintView fingerprintView) {
        super(fingerprintView);
    }

    @Override
    protected void applyConfiguration(boolean isNewFragment){
        this.isNewFragment = isNewFragment;
        // A null label leaves the text already in the layout, so only overridden texts are
        // replaced.
        if (fingerprintSettings.getFingerprintErrorDetailLabel() != null) {
            ((FingerprintErrorView) fingerprintView).setDetailLabelText(fingerprintSettings.getFingerprintErrorDetailLabel());
        }
        if (fingerprintSettings.getFingerprintErrorHeadlineLabel() != null) {
            ((FingerprintErrorView) fingerprintView).setHeadlineLabelText(fingerprintSettings.getFingerprintErrorHeadlineLabel());
        }
        if (fingerprintSettings.getFingerprintErrorResetButtonTitle() != null) {
            ((FingerprintErrorView) fingerprintView).setResetButtonText(fingerprintSettings.getFingerprintErrorResetButtonTitle());
        }
        ((FingerprintErrorView) fingerprintView).setResetButtonVisibile(fingerprintSettings.isFingerprintErrorResetEnabled());
        // After a configuration change during a reset, the state is still 2, so the button stays
        // disabled until the reset finishes.
        if (fingerprintState == 0) {
            enable();
        } else {
            disable();
        }
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        fingerprintView.actionHandlerTaskOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    Settings getSettings() {
        return fingerprintSettings;
    }

    @Override
    protected void disable() {
        fingerprintView.setProgressBarHidden(false);
        ((FingerprintErrorView)fingerprintView).setResetButtonEnable(false);
    }

    @Override
    protected void enable() {
        fingerprintView.setProgressBarHidden(true);
        ((FingerprintErrorView)fingerprintView).setResetButtonEnable(true);
    }

    /**
     * The success flag is ignored: success and failure both return to idle. A call made while no
     * reset is running does nothing.
     */
    void onStartResetFinished(boolean success) {
        if (fingerprintState == 2) {
            fingerprintState = 0;
            enable();
        }
    }

    /**
     * Ignored when reset is disabled in the settings or a reset is already running, so repeated
     * taps start only one task.
     */
    void onResetTriggered() {
        if (fingerprintSettings.isFingerprintErrorResetEnabled()) {
            if (fingerprintState == 0) {
                fingerprintState = 2;
                disable();
                ((FingerprintErrorView) fingerprintView).startReset();
            }
        }
    }

    protected FingerprintErrorSettings getFingerprintSettings() {
        return fingerprintSettings;
    }

    protected void setFingerprintSettings(FingerprintErrorSettings fingerprintSettings) {
        this.fingerprintSettings = fingerprintSettings;
    }

    interface FingerprintErrorView extends AbstractFingerprintPresenter.AbstractFingerprintView {

        void setHeadlineLabelText(String s);

        void setResetButtonText(String s);

        void setDetailLabelText(String s);

        void setResetButtonVisibile(boolean enabled);

        void startReset();

        void setResetButtonEnable(boolean b);
    }
}
