package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Passcode screen settings
 */
class PasscodeSettings extends Settings {
    /**
     * The same key is used by saveToIntent and the Intent constructor, so both must stay in step.
     */
    static final String KEY_CHANGE_PASSCODE = "CHANGE_PASSCODE";
    static final boolean DEFAULT_CHANGE_PASSCODE = false;

    private boolean changePasscode = DEFAULT_CHANGE_PASSCODE;
    protected String title;
    protected String instructionText;
    protected String doneButtonText;

    /**
     * Leaves changePasscode at its default of false.
     */
    protected PasscodeSettings() {
        super();
    }

    protected PasscodeSettings(Intent intent) {
        super(intent);

        // An absent extra leaves changePasscode at its default.
        if (intent.hasExtra(KEY_CHANGE_PASSCODE)) {
            changePasscode = intent.getBooleanExtra(KEY_CHANGE_PASSCODE, DEFAULT_CHANGE_PASSCODE);
        }
    }

    @Override
    public void saveToIntent(Intent intent) {
        // Base settings are written first. title, instructionText and doneButtonText are not put
        // into the Intent, so they do not survive this round trip.
        super.saveToIntent(intent);
        intent.putExtra(KEY_CHANGE_PASSCODE, changePasscode);
    }

    /**
     * Writes only a text that is set, so that an unset one keeps its default when read back.
     */
    static void putIfSet(Intent intent, String key, String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
    }

    /**
     * Get the boolean value indicating if the passcode screen is for changing passcode or not. If It is for changing
     * passcode, user have to enter current passcode for validation.
     *
     * @return the boolean value indicating if the passcode is to be changed.
     */
    public boolean isChangePasscode() {
        return changePasscode;
    }

    /**
     * Set the boolean value indicating if the passcode screen is for changing passcode or not. If It is for changing
     * passcode, user have to enter current passcode for validation.
     *
     * @param changePasscode true if the passcode is to be changed.
     */
    public void setChangePasscode(boolean changePasscode) {
        this.changePasscode = changePasscode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }

    public void setDoneButtonText(String doneButtonText) {
        this.doneButtonText = doneButtonText;
    }
}
