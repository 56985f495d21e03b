/*
 * Runs the action handler's shouldResetPasscode with the task fragment, then tells the error
 * screen's presenter that the reset has finished.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Asks the {@link FingerprintActionHandler} to reset, from the error screen.
 */
class FingerprintActionHandlerResetTask extends AbstractActionHandlerTask {

    FingerprintActionHandlerResetTask(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void execute() throws InterruptedException {
        ((FingerprintActionHandler) actionHandler).shouldResetPasscode(fragment);
    }

    @Override
    public void after() {
        FingerprintErrorActivity activity = (FingerprintErrorActivity) fragment.getActivity();
        // The fragment may no longer be attached to an activity when the task ends; then
        // getActivity returns null and no report is made.
        if (activity != null) {
            ((FingerprintErrorPresenter) activity.presenter).onStartResetFinished(true);
        }
    }
}
