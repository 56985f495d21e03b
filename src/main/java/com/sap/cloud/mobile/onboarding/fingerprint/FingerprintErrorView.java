/*
 * Adapts FingerprintErrorActivity to the FingerprintErrorPresenter view interface by writing
 * directly into the activity's widgets. startReset hands a reset task to the retained
 * FingerprintFragment.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.view.View;

class FingerprintErrorView extends AbstractFingerprintView implements FingerprintErrorPresenter.FingerprintErrorView {

    protected FingerprintErrorActivity fingerprintActivity;

    protected FingerprintErrorView(FingerprintErrorActivity activity) {
        super(activity);
        this.fingerprintActivity = activity;
    }

    @Override
    public void startReset() {
        // If the fragment has already been collected, no task starts. The presenter then stays in
        // state 2 because onStartResetFinished is never called.
        FingerprintFragment f = fingerprintActivity.fingerprintFragmentWeakReference.get();
        if (f != null) {
            // The task gets the activity's action handler and then runs on the fragment.
            FingerprintActionHandlerResetTask task = new FingerprintActionHandlerResetTask(f);
            task.setActionHandler(fingerprintActivity.getActionHandler());
            f.start(task);
        }
    }

    @Override
    public void setResetButtonEnable(boolean enable) {
        fingerprintActivity.resetButton.setEnabled(enable);
    }

    @Override
    public void setHeadlineLabelText(String text) {
        fingerprintActivity.headlineLabel.setText(text);
    }

    @Override
    public void setResetButtonText(String text) {
        fingerprintActivity.resetButton.setText(text);
    }

    @Override
    public void setDetailLabelText(String text) {
        fingerprintActivity.detailLabel.setText(text);
    }

    @Override
    public void setResetButtonVisibile(boolean enabled) {
        // INVISIBLE keeps the button's space in the layout, so the other views do not shift when
        // reset is disabled.
        fingerprintActivity.resetButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
