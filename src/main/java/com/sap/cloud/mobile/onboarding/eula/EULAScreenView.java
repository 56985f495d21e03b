/*
 * Turns presenter calls into widget updates on EULAScreenActivity by reading its package-private
 * fields, so it works only after onCreate has assigned them. Confirming sets RESULT_OK and
 * rejecting sets RESULT_CANCELED; both finish the activity without result data.
 */
package com.sap.cloud.mobile.onboarding.eula;

import android.app.Activity;
import android.view.View;

import com.sap.cloud.mobile.onboarding.R;

/**
 * MVP View
 */
final class EULAScreenView implements EULAScreenPresenter.EULAScreenView {

    EULAScreenActivity activity;

    EULAScreenView(EULAScreenActivity activity) {
        this.activity = activity;
    }

    public void onEULAConfirmed() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void onEULARejected() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public void loadUrl(String url) {
        activity.webView.loadUrl(url);
    }

    public void setProgressBarHidden(boolean hidden) {
        // GONE takes the bar out of the layout when it is hidden, so it does not keep its space.
        activity.progressBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setConfirmEnabled(boolean enabled) {
        activity.confirmButton.setEnabled(enabled);
    }

    public void setRejectButtonEnabled(boolean enabled) {
        activity.rejectButton.setEnabled(enabled);
    }


    public void setHeadlineLabel(String text) {
        this.activity.titleText.setText(text);
    }

    public void setHeadlineLabelVisibile(boolean visible) {
        // The title also uses GONE, so the web view can take the title's space when there is no
        // title.
        this.activity.titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmButtonLabel(String text) {
        this.activity.confirmButton.setText(text);
    }

    public void setRejectButtonLabel(String text) {
        this.activity.rejectButton.setText(text);
    }

    @Override
    public boolean isTablet() {
        // Reads the isTablet boolean resource, so the answer can differ by resource configuration.
        return activity.getResources().getBoolean(R.bool.isTablet);
    }

}
