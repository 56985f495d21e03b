/*
 * Implements the shared view calls against AbstractFingerprintActivity. Task calls reach the
 * headless FingerprintFragment through the activity's weak reference and do nothing once that
 * reference is cleared. Finishing sets the activity result. The device checks query the managers
 * obtained in onCreate and answer false when a manager is null.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.biometric.BiometricManager;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

/**
 * MVP View
 */
abstract class AbstractFingerprintView implements AbstractFingerprintPresenter.AbstractFingerprintView {

    private AbstractFingerprintActivity abstractFingerprintActivity;


    protected AbstractFingerprintView(AbstractFingerprintActivity abstractFingerprintActivity) {
        this.abstractFingerprintActivity = abstractFingerprintActivity;

    }


    public void setProgressBarHidden(boolean hidden) {
        // INVISIBLE keeps the bar's layout space, so the surrounding views do not shift when it
        // toggles.
        this.abstractFingerprintActivity.progressBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public void startTask(ActionHandlerTask refTask) {
        FingerprintFragment fingerprintFragment = abstractFingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment != null) {
            fingerprintFragment.start(refTask);
        }
    }

    public void stopTask() {
        FingerprintFragment fingerprintFragment = abstractFingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment != null) {
            fingerprintFragment.interrupt();
        }
    }

    @Override
    public void stopFingerprint(boolean canceled) {
        // The activity's own launch intent is passed back as result data, so the caller receives
        // it with either result code.
        abstractFingerprintActivity.setResult(canceled ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                abstractFingerprintActivity.getIntent());
        abstractFingerprintActivity.finish();
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        if (abstractFingerprintActivity.fingerprintManager != null) {
            return abstractFingerprintActivity.fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    @Override
    public boolean hasEnrolledBiometrics() {
        // canAuthenticate returns BIOMETRIC_SUCCESS only when hardware is present and biometrics
        // are enrolled, so either one missing gives false.
        return (abstractFingerprintActivity.biometricManager != null) &&
                (abstractFingerprintActivity.biometricManager.canAuthenticate() ==
                        BiometricManager.BIOMETRIC_SUCCESS);
    }

    @Override
    public boolean isDeviceSecured() {
        if (abstractFingerprintActivity.keyguardManager != null) {
            // isDeviceSecure is true when a PIN, pattern or password lock is set.
            return abstractFingerprintActivity.keyguardManager.isDeviceSecure();
        }
        return false;
    }

    @Override
    public void actionHandlerTaskOnActivityResult(int requestCode, int resultCode,
                                                  Intent data) {
        // Activity results meant for an action handler task go to the fragment that runs it. If
        // the fragment is gone, the results are dropped.
        FingerprintFragment fingerprintFragment = abstractFingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment != null) {
            fingerprintFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
