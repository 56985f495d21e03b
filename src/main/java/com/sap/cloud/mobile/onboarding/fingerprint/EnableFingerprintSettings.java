/*
 * Keeps the eight optional texts in one array whose indices are the constants below, paired
 * position by position with KEYS. The Intent constructor reads every key, and saveToIntent writes
 * back only the texts that are non-null, so an unset text stays absent and reads back as null. No
 * setters exist, so only the Intent constructor fills the texts.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Texts of the {@link EnableFingerprintActivity} and of its dialog leading to the device's
 * security settings; null texts keep the layout's.
 */
public class EnableFingerprintSettings extends Settings {
    /**
     * The order here must match the index constants; for example, ALERT_TITLE is 4 and KEYS[4] is
     * "enable_alert_title". A new text needs a key appended here and a constant with the next
     * index.
     */
    private static final String[] KEYS = {"enable_headline_label", "enable_detail_label", "enable_button_title",
            "skip_for_now_button_title", "enable_alert_title", "enable_alert_message",
            "enable_alert_cancel_button_text", "enable_alert_settings_button_text"};
    private static final int HEADLINE = 0;
    private static final int DETAIL = 1;
    private static final int ENABLE_BUTTON = 2;
    private static final int SKIP_BUTTON = 3;
    private static final int ALERT_TITLE = 4;
    private static final int ALERT_MESSAGE = 5;
    private static final int ALERT_CANCEL = 6;
    private static final int ALERT_SETTINGS = 7;

    /**
     * Sized from KEYS, so the loops in the constructor and in saveToIntent cover exactly one slot
     * per key; every slot starts as null.
     */
    private final String[] texts = new String[KEYS.length];

    public EnableFingerprintSettings() {
        super();
    }

    public EnableFingerprintSettings(Intent intent) {
        super(intent);
        for (int i = 0; i < KEYS.length; i++) {
            texts[i] = intent.getStringExtra(KEYS[i]);
        }
    }

    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        for (int i = 0; i < KEYS.length; i++) {
            // Skipping nulls keeps a missing text missing in the target Intent instead of storing
            // a null extra.
            if (texts[i] != null) {
                intent.putExtra(KEYS[i], texts[i]);
            }
        }
    }

    public String getHeadlineLabel() {
        return texts[HEADLINE];
    }

    public String getDetailLabel() {
        return texts[DETAIL];
    }

    public String getEnableButtonTitle() {
        return texts[ENABLE_BUTTON];
    }

    public String getSkipForNowButtonTitle() {
        return texts[SKIP_BUTTON];
    }

    public String getAlertTitle() {
        return texts[ALERT_TITLE];
    }

    public String getAlertMessage() {
        return texts[ALERT_MESSAGE];
    }

    public String getAlertCancelButtonText() {
        return texts[ALERT_CANCEL];
    }

    public String getAlertSettingsButtonText() {
        return texts[ALERT_SETTINGS];
    }
}
