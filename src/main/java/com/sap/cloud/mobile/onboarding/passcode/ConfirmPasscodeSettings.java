/*
 * Reads the confirm step's title, instruction and mismatch text from intent extras under its own
 * keys, and saveToIntent writes them back under the same keys. Both steps build on what the base
 * PasscodeSettings reads and writes.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

/**
 * Settings of the confirm step after a new passcode: title, instruction and the message shown when
 * the two passcodes differ.
 */
public class ConfirmPasscodeSettings extends PasscodeSettings {
    static final String KEY_TITLE = "passcode_confirm_title";
    static final String KEY_INSTRUCTION_TEXT = "passcode_confirm_instruction_text";
    static final String KEY_MISMATCH_TEXT = "passcode_cofirm_mismatch_text";

    private String mismatchText;

    public ConfirmPasscodeSettings() {
        super();
    }

    public ConfirmPasscodeSettings(Intent intent) {
        super(intent);
        title = intent.getStringExtra(KEY_TITLE);
        instructionText = intent.getStringExtra(KEY_INSTRUCTION_TEXT);
        // Missing extras leave the fields null. A null mismatch text makes the confirm screen fall
        // back to its resource message.
        mismatchText = intent.getStringExtra(KEY_MISMATCH_TEXT);
    }

    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        putIfSet(intent, KEY_TITLE, title);
        putIfSet(intent, KEY_INSTRUCTION_TEXT, instructionText);
        putIfSet(intent, KEY_MISMATCH_TEXT, mismatchText);
    }

    public String getMismatchText() {
        return mismatchText;
    }
}
