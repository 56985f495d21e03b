/*
 * Carries the configurable texts and the reset switch for the fingerprint error screen through
 * intent extras. The intent constructor reads the extras, and saveToIntent writes them back under
 * the same keys, so settings written by one side can be read by the other.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

public class FingerprintErrorSettings extends Settings {
    protected static final String KEY_FINGERPRINT_ERROR_HEADLINE_LABEL = "error_headline_label";
    protected static final String KEY_FINGERPRINT_ERROR_DETAIL_LABEL = "error_detail_label";
    protected static final String KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE = "error_reset_button";
    protected static final String KEY_FINGERPRINT_ERROR_RESET_ENABLED = "error_reset_enabled";

    /**
     * Unless the caller turns it on, the reset button is hidden.
     */
    private static final boolean DEFAULT_FINGERPRINT_ERROR_RESET_ENABLED = false;

    private String fingerprintErrorHeadlineLabel;
    private String fingerprintErrorDetailLabel;
    private String fingerprintErrorResetButtonTitle;
    private boolean fingerprintErrorResetEnabled = DEFAULT_FINGERPRINT_ERROR_RESET_ENABLED;

    public FingerprintErrorSettings() {
        super();
    }

    public FingerprintErrorSettings(Intent intent) {
        super(intent);

        // Missing string extras stay null, which the presenter reads as "keep the layout text".
        if (intent.hasExtra(KEY_FINGERPRINT_ERROR_HEADLINE_LABEL)) {
            fingerprintErrorHeadlineLabel = intent.getStringExtra(FingerprintErrorSettings.KEY_FINGERPRINT_ERROR_HEADLINE_LABEL);
        }
        if (intent.hasExtra(KEY_FINGERPRINT_ERROR_DETAIL_LABEL)) {
            fingerprintErrorDetailLabel = intent.getStringExtra(FingerprintErrorSettings.KEY_FINGERPRINT_ERROR_DETAIL_LABEL);
        }
        if (intent.hasExtra(KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE)) {
            fingerprintErrorResetButtonTitle = intent.getStringExtra(FingerprintErrorSettings.KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE);
        }
        // Without the extra, the flag falls back to false.
        fingerprintErrorResetEnabled = intent.getBooleanExtra(FingerprintErrorSettings.KEY_FINGERPRINT_ERROR_RESET_ENABLED, DEFAULT_FINGERPRINT_ERROR_RESET_ENABLED);
    }

    /**
     * Null strings are not written, so an empty field stays absent rather than becoming a null
     * extra. The reset flag is always written. For example, settings with only a headline and
     * reset on produce the extras error_headline_label and error_reset_enabled=true.
     */
    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        if (fingerprintErrorHeadlineLabel != null) {
            intent.putExtra(KEY_FINGERPRINT_ERROR_HEADLINE_LABEL, fingerprintErrorHeadlineLabel);
        }
        if (fingerprintErrorDetailLabel != null) {
            intent.putExtra(KEY_FINGERPRINT_ERROR_DETAIL_LABEL, fingerprintErrorDetailLabel);
        }
        if (fingerprintErrorResetButtonTitle != null) {
            intent.putExtra(KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE, fingerprintErrorResetButtonTitle);
        }
        intent.putExtra(KEY_FINGERPRINT_ERROR_RESET_ENABLED, fingerprintErrorResetEnabled);
    }

    public String getFingerprintErrorHeadlineLabel() {
        return fingerprintErrorHeadlineLabel;
    }

    public void setFingerprintErrorHeadlineLabel(String fingerprintErrorHeadlineLabel) {
        this.fingerprintErrorHeadlineLabel = fingerprintErrorHeadlineLabel;
    }

    public String getFingerprintErrorDetailLabel() {
        return fingerprintErrorDetailLabel;
    }

    public void setFingerprintErrorDetailLabel(String fingerprintErrorDetailLabel) {
        this.fingerprintErrorDetailLabel = fingerprintErrorDetailLabel;
    }

    public String getFingerprintErrorResetButtonTitle() {
        return fingerprintErrorResetButtonTitle;
    }

    public void setFingerprintErrorResetButtonTitle(String fingerprintErrorResetButtonTitle) {
        this.fingerprintErrorResetButtonTitle = fingerprintErrorResetButtonTitle;
    }

    public boolean isFingerprintErrorResetEnabled() {
        return fingerprintErrorResetEnabled;
    }

    public void setFingerprintErrorResetEnabled(boolean fingerprintErrorResetEnabled) {
        this.fingerprintErrorResetEnabled = fingerprintErrorResetEnabled;
    }
}
