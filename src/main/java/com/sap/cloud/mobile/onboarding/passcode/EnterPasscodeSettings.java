/*
 * Holds the texts and flags of the unlock screen and of the first step of a passcode change. The
 * Intent constructor reads them from extras, and saveToIntent writes them back under the same
 * keys, so one intent carries them to the screen. The no-argument constructor leaves this class's
 * own fields at Java defaults: strings null and reset disabled.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

/**
 * Settings of the {@link EnterPasscodeActivity} (and of the first step of the
 * {@link ChangePasscodeActivity}): texts, the retry messages ({@code {0}}: attempts left), the
 * messages of the dialog when no attempt is left, and whether reset is offered.
 */
public class EnterPasscodeSettings extends PasscodeSettings {
    /**
     * These constants are the extra names read by the Intent constructor and written by
     * saveToIntent. Code that fills an intent without saveToIntent must use them exactly as
     * written, including their mixed case.
     */
    static final String KEY_TITLE = "PASSCODE_ENTER_TITLE";
    static final String KEY_INSTRUCTION_TEXT = "PASSCODE_ENTER_INSTRUCTION_TEXT";
    static final String KEY_DONE_BUTTON_TEXT = "passcode_enter_done_button_text";
    static final String KEY_RESET_BUTTON_TEXT = "passcode_enter_reset_button_text";
    static final String KEY_RESET_ENABLED = "passcode_enter_reset_enabled";
    static final String KEY_CHANGE_TITLE = "PASSCODE_CHANGE_TITLE";
    static final String KEY_CHANGE_INSTRUCTION_TEXT = "PASSCODE_CHANGE_INSTRUCTION_TEXT";
    static final String KEY_RETRY_MESSAGE = "RETRY_PASSCODE_MESSAGE";
    static final String KEY_ONE_ATTEMPT_LEFT_MESSAGE = "ONE_ATTEMPT_LEFT_MESSAGE";
    /**
     * The attempts-left text is a MessageFormat pattern. EnterPasscodeActivity fills {0} with the
     * count left, which is 2 or more when this text is used.
     */
    static final String KEY_ATTEMPTS_LEFT_MESSAGE = "ATTEMPTS_LEFT_MESSAGE";
    /**
     * Used as the dialog title when no attempt is left. The enter credentials text becomes the
     * dialog message and the OK text its button label.
     */
    static final String KEY_MAX_ATTEMPTS_REACHED_MESSAGE = "MAX_ATTEMPTS_REACHED_MESSAGE";
    static final String KEY_ENTER_CREDENTIALS_MESSAGE = "ENTER_CREDENTIALS_MESSAGE";
    static final String KEY_OK_BUTTON = "OK_BUTTON";

    private String resetButtonText;
    /**
     * False both by default and when the extra is absent, so reset is offered only when it is
     * switched on.
     */
    private boolean resetEnabled;
    private String changeTitle;
    private String changeInstructionText;
    private String retryMessage;
    private String oneAttemptLeftMessage;
    private String attemptsLeftMessage;
    private String maxAttemptsReachedMessage;
    private String enterCredentialsMessage;
    private String okButtonText;

    public EnterPasscodeSettings() {
        super();
    }

    public EnterPasscodeSettings(Intent intent) {
        super(intent);
        title = intent.getStringExtra(KEY_TITLE);
        instructionText = intent.getStringExtra(KEY_INSTRUCTION_TEXT);
        // doneButtonText, like title and instructionText, is a field inherited from the base
        // class.
        doneButtonText = intent.getStringExtra(KEY_DONE_BUTTON_TEXT);
        resetButtonText = intent.getStringExtra(KEY_RESET_BUTTON_TEXT);
        resetEnabled = intent.getBooleanExtra(KEY_RESET_ENABLED, false);
        changeTitle = intent.getStringExtra(KEY_CHANGE_TITLE);
        changeInstructionText = intent.getStringExtra(KEY_CHANGE_INSTRUCTION_TEXT);
        retryMessage = intent.getStringExtra(KEY_RETRY_MESSAGE);
        oneAttemptLeftMessage = intent.getStringExtra(KEY_ONE_ATTEMPT_LEFT_MESSAGE);
        attemptsLeftMessage = intent.getStringExtra(KEY_ATTEMPTS_LEFT_MESSAGE);
        maxAttemptsReachedMessage = intent.getStringExtra(KEY_MAX_ATTEMPTS_REACHED_MESSAGE);
        enterCredentialsMessage = intent.getStringExtra(KEY_ENTER_CREDENTIALS_MESSAGE);
        okButtonText = intent.getStringExtra(KEY_OK_BUTTON);
    }

    @Override
    public void saveToIntent(Intent intent) {
        // The base class writes its own extras first.
        super.saveToIntent(intent);
        putIfSet(intent, KEY_TITLE, title);
        putIfSet(intent, KEY_INSTRUCTION_TEXT, instructionText);
        putIfSet(intent, KEY_DONE_BUTTON_TEXT, doneButtonText);
        putIfSet(intent, KEY_RESET_BUTTON_TEXT, resetButtonText);
        // Written every time, unlike the strings, so a false flag also goes into the intent and
        // replaces any earlier true under that key.
        intent.putExtra(KEY_RESET_ENABLED, resetEnabled);
        putIfSet(intent, KEY_CHANGE_TITLE, changeTitle);
        putIfSet(intent, KEY_CHANGE_INSTRUCTION_TEXT, changeInstructionText);
        putIfSet(intent, KEY_RETRY_MESSAGE, retryMessage);
        putIfSet(intent, KEY_ONE_ATTEMPT_LEFT_MESSAGE, oneAttemptLeftMessage);
        putIfSet(intent, KEY_ATTEMPTS_LEFT_MESSAGE, attemptsLeftMessage);
        putIfSet(intent, KEY_MAX_ATTEMPTS_REACHED_MESSAGE, maxAttemptsReachedMessage);
        putIfSet(intent, KEY_ENTER_CREDENTIALS_MESSAGE, enterCredentialsMessage);
        putIfSet(intent, KEY_OK_BUTTON, okButtonText);
    }

    public String getResetButtonText() {
        return resetButtonText;
    }

    public boolean isResetEnabled() {
        return resetEnabled;
    }

    /**
     * Of this class's own fields, only reset enabled, the max-attempts message and the
     * enter-credentials message have setters. The others can be set only from an intent.
     */
    public void setResetEnabled(boolean resetEnabled) {
        this.resetEnabled = resetEnabled;
    }

    /**
     * Read by ChangePasscodeActivity in place of the title. When it is null, that screen falls
     * back to its resource string.
     */
    public String getChangeTitle() {
        return changeTitle;
    }

    public String getChangeInstructionText() {
        return changeInstructionText;
    }

    public String getRetryMessage() {
        return retryMessage;
    }

    public String getOneAttemptLeftMessage() {
        return oneAttemptLeftMessage;
    }

    public String getAttemptsLeftMessage() {
        return attemptsLeftMessage;
    }

    public String getMaxAttemptsReachedMessage() {
        return maxAttemptsReachedMessage;
    }

    public void setMaxAttemptsReachedMessage(String maxAttemptsReachedMessage) {
        this.maxAttemptsReachedMessage = maxAttemptsReachedMessage;
    }

    public String getEnterCredentialsMessage() {
        return enterCredentialsMessage;
    }

    public void setEnterCredentialsMessage(String enterCredentialsMessage) {
        this.enterCredentialsMessage = enterCredentialsMessage;
    }

    public String getOkButtonText() {
        return okButtonText;
    }
}
