/*
 * Base presenter for the fingerprint screens. It holds the view and an int fingerprintState that
 * the activity saves and restores across recreation. Subclasses supply the settings, the
 * configuration and the enabling and disabling of buttons. Back handling and the device checks
 * live here and go through the view.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.Settings;

import java.util.Objects;

abstract class AbstractFingerprintPresenter {

    protected final AbstractFingerprintView fingerprintView;
    /**
     * 0 equals ENABLED, so a new presenter starts idle.
     */
    protected int fingerprintState = 0;
    protected boolean isNewFragment = false;

    static final int ENABLED = 0;
    static final int IN_EXECUTE = 2;
    static final int STOPPED = 10;

    /**
     * perform configuration by setting up the content of the layout.
     *
     * @param isNewFragment boolean
     */
    abstract void applyConfiguration(boolean isNewFragment);

    abstract Settings getSettings();

    /**
     * enable button.
     */
    abstract void enable();

    /**
     * disable button.
     */
    abstract void disable();

    AbstractFingerprintPresenter(AbstractFingerprintView fingerprintView) {
        Objects.requireNonNull(fingerprintView, "Invalid null view for AbstractFingerprintPresenter");
        this.fingerprintView = fingerprintView;
    }

    void onBackTriggered() {
        // Any state other than ENABLED, whether IN_EXECUTE or STOPPED, counts as busy: back
        // returns to ENABLED, re-enables the buttons and interrupts the fragment's task. From
        // ENABLED, back sets STOPPED and finishes with RESULT_CANCELED. Example: pressing back
        // twice during IN_EXECUTE first stops the task, then closes the screen.
        if (fingerprintState != ENABLED) {
            fingerprintState = ENABLED;
            enable();
            fingerprintView.stopTask();
        } else {
            fingerprintState = STOPPED;
            fingerprintView.stopFingerprint(true);
        }
    }

    abstract void onActivityResult(int requestCode, int resultCode,
                                   Intent data);

    //HELPERS
    boolean hasEnrolledFingerprints() {
        return fingerprintView.hasEnrolledFingerprints();
    }

    boolean hasEnrolledBiometrics() {
        return fingerprintView.hasEnrolledBiometrics();
    }

    boolean isDeviceSecure() {
        return fingerprintView.isDeviceSecured();
    }

    /**
     * MVP View. Abstraction of fingerprint View
     **/
    protected interface AbstractFingerprintView {
        /**
         * In AbstractFingerprintView, true finishes with RESULT_CANCELED and false with RESULT_OK.
         */
        void stopFingerprint(boolean canceled);

        void stopTask();

        void startTask(ActionHandlerTask task);

        boolean hasEnrolledFingerprints();

        boolean hasEnrolledBiometrics();

        boolean isDeviceSecured();

        void setProgressBarHidden(boolean hidden);

        void actionHandlerTaskOnActivityResult(int requestCode, int resultCode,
                                               Intent data);
    }

}
