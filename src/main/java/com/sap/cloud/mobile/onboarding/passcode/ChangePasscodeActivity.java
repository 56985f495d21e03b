/*
 * Reuses the unlock screen to check the current passcode in MATCHFORCHANGE mode. The change title
 * and instruction come from the settings, or from resources when those are null. Once the passcode
 * is accepted, this screen launches the set screen instead of finishing.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.R;

/**
 * Passcode change: the current passcode first (mode MATCHFORCHANGE), then a new one through the
 * {@link SetPasscodeActivity} (mode CHANGE, or skip); the set screen's result ends this screen.
 */
public class ChangePasscodeActivity extends EnterPasscodeActivity {
    static final int SET_PASSCODE = 302;

    @Override
    String getTitleText(EnterPasscodeSettings settings) {
        return settings.getChangeTitle() != null ? settings.getChangeTitle() : getString(R.string.passcode_change_title);
    }

    @Override
    String getInstructionText(EnterPasscodeSettings settings) {
        return settings.getChangeInstructionText() != null ? settings.getChangeInstructionText()
                : getString(R.string.passcode_change_instruction_text);
    }

    @Override
    PasscodeInputMode getInputMode() {
        return PasscodeInputMode.MATCHFORCHANGE;
    }

    @Override
    void onPasscodeAccepted() {
        // The copy keeps all extras of this screen's intent, so the set screen sees the same
        // settings. It adds the change flag, which the confirm step later turns into CHANGE mode.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, SetPasscodeActivity.class);
        intent.putExtra(PasscodeSettings.KEY_CHANGE_PASSCODE, true);
        startActivityForResult(intent, SET_PASSCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_PASSCODE) {
            // Whatever the set screen returns, OK or cancelled, becomes this screen's result.
            setResult(resultCode, data);
            finish();
        }
    }
}
