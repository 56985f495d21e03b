package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Presenter of the {@link EnableFingerprintActivity}: enable ends the screen with RESULT_OK once
 * the device is secured and has biometrics enrolled, else a dialog offers the security settings;
 * skip ends it cancelled.
 */
class EnableFingerprintPresenter extends AbstractFingerprintPresenter {

    int fingerprintErrorLabelState;
    String errorMessage;
    private EnableFingerprintSettings settings;

    EnableFingerprintPresenter(EnableFingerprintView fingerprintView) {
        super(fingerprintView);
    }

    private EnableFingerprintView view() {
        return (EnableFingerprintView) fingerprintView;
    }

    void setFingerprintSettings(EnableFingerprintSettings settings) {
        this.settings = settings;
    }

    @Override
    Settings getSettings() {
        return settings;
    }

    @Override
    void applyConfiguration(boolean isNewFragment) {
        this.isNewFragment = isNewFragment;
        view().setTexts(settings);
        enable();
    }

    @Override
    void enable() {
        fingerprintView.setProgressBarHidden(true);
        view().setButtonsEnabled(true);
    }

    @Override
    void disable() {
        fingerprintView.setProgressBarHidden(false);
        view().setButtonsEnabled(false);
    }

    void enableButtonTriggered() {
        if (isReady()) {
            fingerprintState = STOPPED;
            fingerprintView.stopFingerprint(false);
        } else {
            view().showSettingsDialog(settings);
        }
    }

    void onDialogGoSettingsButtonTriggered() {
        view().startSecuritySettings();
    }

    void onDialogNotNowButtonTriggered() {
        // The dialog closes; the user may still enable or skip.
    }

    /**
     * Back from the security settings, the screen ends with RESULT_OK if biometrics are now set up.
     */
    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EnableFingerprintActivity.SETTINGS) {
            if (isReady()) {
                fingerprintState = STOPPED;
                fingerprintView.stopFingerprint(false);
            }
        } else {
            fingerprintView.actionHandlerTaskOnActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isReady() {
        return isDeviceSecure() && (hasEnrolledBiometrics() || hasEnrolledFingerprints());
    }

    /**
     * MVP view of the enable screen.
     */
    interface EnableFingerprintView extends AbstractFingerprintPresenter.AbstractFingerprintView {
        void setTexts(EnableFingerprintSettings settings);

        void setButtonsEnabled(boolean enabled);

        void showSettingsDialog(EnableFingerprintSettings settings);

        void startSecuritySettings();
    }
}
