/*
 * Carries the fingerprint screen's three optional texts and the fallback flag through Intent
 * extras. The Intent constructor reads them, and saveToIntent writes the texts that are set and
 * always writes the flag. FingerprintView copies all of its activity's extras into the enable and
 * error screens, so these keys reach them as well.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Settings of the {@link FingerprintActivity}: its texts and whether the fallback (passcode)
 * button is offered.
 */
public class FingerprintSettings extends Settings {
    /**
     * Extra names shared by the constructor and saveToIntent; renaming one breaks reading Intents
     * built with the old name.
     */
    static final String KEY_HEADLINE_LABEL = "fingerprint_headline_label";
    static final String KEY_DETAIL_LABEL = "fingerprint_detail_label";
    static final String KEY_FALLBACK_BUTTON_TITLE = "fallback_button_title";
    static final String KEY_FALLBACK_BUTTON_ENABLED = "fallback_button_enabled";

    private String headlineLabel;
    private String detailLabel;
    private String fallbackButtonTitle;
    private boolean fallbackButtonEnabled;

    public FingerprintSettings() {
        super();
    }

    public FingerprintSettings(Intent intent) {
        super(intent);
        headlineLabel = intent.getStringExtra(KEY_HEADLINE_LABEL);
        detailLabel = intent.getStringExtra(KEY_DETAIL_LABEL);
        fallbackButtonTitle = intent.getStringExtra(KEY_FALLBACK_BUTTON_TITLE);
        // Without the extra the flag is false, and FingerprintView then hides the fallback button
        // (INVISIBLE).
        fallbackButtonEnabled = intent.getBooleanExtra(KEY_FALLBACK_BUTTON_ENABLED, false);
    }

    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        if (headlineLabel != null) {
            intent.putExtra(KEY_HEADLINE_LABEL, headlineLabel);
        }
        if (detailLabel != null) {
            intent.putExtra(KEY_DETAIL_LABEL, detailLabel);
        }
        if (fallbackButtonTitle != null) {
            intent.putExtra(KEY_FALLBACK_BUTTON_TITLE, fallbackButtonTitle);
        }
        // The flag is written unconditionally, so a target Intent always holds an explicit true or
        // false.
        intent.putExtra(KEY_FALLBACK_BUTTON_ENABLED, fallbackButtonEnabled);
    }

    public String getHeadlineLabel() {
        return headlineLabel;
    }

    public void setHeadlineLabel(String headlineLabel) {
        this.headlineLabel = headlineLabel;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public void setDetailLabel(String detailLabel) {
        this.detailLabel = detailLabel;
    }

    public String getFallbackButtonTitle() {
        return fallbackButtonTitle;
    }

    public void setFallbackButtonTitle(String fallbackButtonTitle) {
        this.fallbackButtonTitle = fallbackButtonTitle;
    }

    public boolean isFallbackButtonEnabled() {
        return fallbackButtonEnabled;
    }

    public void setFallbackButtonEnabled(boolean fallbackButtonEnabled) {
        this.fallbackButtonEnabled = fallbackButtonEnabled;
    }
}
