/*
 * Adds the activation type and the scan button title to the base Settings, read from Intent extras
 * in the Intent constructor and written back by saveToIntent so the next screen can rebuild them.
 */
package com.sap.cloud.mobile.onboarding.activation;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.OnboardingType;
import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Settings of the {@link ActivationActivity}: how the user activates (QR code or email discovery)
 * and the title of the scan button.
 */
public class ActivationSettings extends Settings {
    static final String KEY_ACTIVATION_TYPE = "ActivationType";
    static final String KEY_SCAN_BUTTON_TITLE = "ActivationScreenScanButtonTitle";

    /**
     * Used when the Intent carries no type extra, and by the no-argument constructor.
     */
    private OnboardingType activationType = OnboardingType.ACTIVATION_MAIL_ONBOARDING;
    private String scanButtonTitle;

    public ActivationSettings() {
        super();
    }

    public ActivationSettings(Intent intent) {
        super(intent);
        String type = intent.getStringExtra(KEY_ACTIVATION_TYPE);
        if (type != null) {
            // valueOf throws IllegalArgumentException for a string that is not a constant name;
            // saveToIntent writes name(), so its own output always reads back.
            activationType = OnboardingType.valueOf(type);
        }
        scanButtonTitle = intent.getStringExtra(KEY_SCAN_BUTTON_TITLE);
    }

    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        intent.putExtra(KEY_ACTIVATION_TYPE, activationType.name());
        // The title is written only when set, so an unset title reads back as null rather than as
        // an empty string.
        if (scanButtonTitle != null) {
            intent.putExtra(KEY_SCAN_BUTTON_TITLE, scanButtonTitle);
        }
    }

    public OnboardingType getActivationType() {
        return activationType;
    }

    public void setActivationType(OnboardingType activationType) {
        this.activationType = activationType;
    }

    public String getScanButtonTitle() {
        return scanButtonTitle;
    }
}
