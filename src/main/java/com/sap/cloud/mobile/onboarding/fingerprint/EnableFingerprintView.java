/*
 * Carries out the enable presenter's view calls on the package-visible widgets and dialog of
 * EnableFingerprintActivity. A screen text replaces the layout's only when its setting is
 * non-null. Each dialog field takes its setting or else a localized string resource. The security
 * settings are opened under the SETTINGS request code, which the presenter's onActivityResult
 * checks to re-test readiness.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.DialogInterface;

import com.sap.cloud.mobile.onboarding.R;

/**
 * Connects EnableFingerprintPresenter calls to the widgets and the dialog of
 * EnableFingerprintActivity.
 */
class EnableFingerprintView extends AbstractFingerprintView implements EnableFingerprintPresenter.EnableFingerprintView {

    private final EnableFingerprintActivity activity;

    EnableFingerprintView(EnableFingerprintActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void setTexts(EnableFingerprintSettings settings) {
        // A null text leaves the text from the layout in place.
        if (settings.getHeadlineLabel() != null) {
            activity.headlineLabel.setText(settings.getHeadlineLabel());
        }
        if (settings.getDetailLabel() != null) {
            activity.detailLabel.setText(settings.getDetailLabel());
        }
        if (settings.getEnableButtonTitle() != null) {
            activity.enableButton.setText(settings.getEnableButtonTitle());
        }
        if (settings.getSkipForNowButtonTitle() != null) {
            activity.skipForNowButton.setText(settings.getSkipForNowButtonTitle());
        }
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        // Both buttons switch together, so while the progress bar shows (presenter's disable)
        // neither enable nor skip can be pressed.
        activity.enableButton.setEnabled(enabled);
        activity.skipForNowButton.setEnabled(enabled);
    }

    @Override
    public void showSettingsDialog(EnableFingerprintSettings settings) {
        // The dialog is refilled on every show, so each title, message and button label is either
        // the setting's text or the localized default.
        activity.dialog.setTitle(settings.getAlertTitle() != null ? settings.getAlertTitle()
                : activity.getLocalizedString(R.string.enable_fingerprint_alert_title));
        activity.dialog.setMessage(settings.getAlertMessage() != null ? settings.getAlertMessage()
                : activity.getLocalizedString(R.string.enable_fingerprint_alert_message));
        // The activity is the click listener for both dialog buttons.
        activity.dialog.setButton(DialogInterface.BUTTON_POSITIVE, settings.getAlertSettingsButtonText() != null
                ? settings.getAlertSettingsButtonText()
                : activity.getLocalizedString(R.string.enable_fingerprint_alert_settings), activity);
        activity.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, settings.getAlertCancelButtonText() != null
                ? settings.getAlertCancelButtonText()
                : activity.getLocalizedString(R.string.enable_fingerprint_alert_cancel), activity);
        activity.dialog.show();
    }

    @Override
    public void startSecuritySettings() {
        // Using SETTINGS rather than a task request code makes the presenter re-check the device
        // on return instead of passing the result to the action handler task.
        activity.startActivityForResult(activity.generateIntent(), EnableFingerprintActivity.SETTINGS);
    }
}
