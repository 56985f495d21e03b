package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

/**
 * Presenter base of the passcode screens: holds their settings and applies them.
 */
abstract class AbstractPasscodePresenter {
    PasscodeSettings settings;

    void setPasscodeSettings(PasscodeSettings settings) {
        this.settings = settings;
    }

    abstract void applyConfiguration();

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
