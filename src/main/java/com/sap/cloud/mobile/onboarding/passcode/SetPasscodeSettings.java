/*
 * Carries the set-passcode screen's texts, the four policy-rule labels and the class name of the
 * validation action handler between activities as Intent extras. The Intent constructor reads each
 * value under its key after the superclass has read its own. saveToIntent writes them back in the
 * same order through putIfSet, so one settings object can be rebuilt on the far side of a
 * startActivity call.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

/**
 * Settings of the {@link SetPasscodeActivity}: title, instruction (a MessageFormat pattern of the
 * minimum length), done button, the labels of the policy rules and the class name of the
 * {@link PasscodeValidationActionHandler}.
 */
public class SetPasscodeSettings extends PasscodeSettings {
    /**
     * Extra keys: the Intent constructor and saveToIntent must use the same key for a value, or
     * the value is lost between the two activities.
     */
    static final String KEY_TITLE = "PASSCODE_CREATE_TITLE";
    static final String KEY_INSTRUCTION_TEXT = "PASSCODE_CREATE_INSTRUCTION_TEXT";
    static final String KEY_DONE_BUTTON_TEXT = "passcode_done_button_text";
    static final String KEY_LOWERCASE_LABEL = "PASSCODE_LOWERCASE_LABEL";
    static final String KEY_UPPERCASE_LABEL = "PASSCODE_UPPERCASE_LABEL";
    static final String KEY_DIGIT_LABEL = "PASSCODE_DIGIT_LABEL";
    static final String KEY_SYMBOL_LABEL = "PASSCODE_SYMBOL_LABEL";
    static final String KEY_VALIDATION_ACTION_HANDLER = "ValidationActionHandler";

    private String lowercaseLabel;
    private String uppercaseLabel;
    private String digitLabel;
    private String symbolLabel;
    private String validationActionHandler;

    public SetPasscodeSettings() {
        super();
    }

    /**
     * Intent.getStringExtra gives null for any key the Intent lacks, so a settings object built
     * from a bare Intent has every field here null. SetPasscodeView then keeps the layout's own
     * text for each null label.
     */
    public SetPasscodeSettings(Intent intent) {
        super(intent);
        title = intent.getStringExtra(KEY_TITLE);
        instructionText = intent.getStringExtra(KEY_INSTRUCTION_TEXT);
        doneButtonText = intent.getStringExtra(KEY_DONE_BUTTON_TEXT);
        lowercaseLabel = intent.getStringExtra(KEY_LOWERCASE_LABEL);
        uppercaseLabel = intent.getStringExtra(KEY_UPPERCASE_LABEL);
        digitLabel = intent.getStringExtra(KEY_DIGIT_LABEL);
        symbolLabel = intent.getStringExtra(KEY_SYMBOL_LABEL);
        validationActionHandler = intent.getStringExtra(KEY_VALIDATION_ACTION_HANDLER);
    }

    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        putIfSet(intent, KEY_TITLE, title);
        putIfSet(intent, KEY_INSTRUCTION_TEXT, instructionText);
        putIfSet(intent, KEY_DONE_BUTTON_TEXT, doneButtonText);
        putIfSet(intent, KEY_LOWERCASE_LABEL, lowercaseLabel);
        putIfSet(intent, KEY_UPPERCASE_LABEL, uppercaseLabel);
        putIfSet(intent, KEY_DIGIT_LABEL, digitLabel);
        putIfSet(intent, KEY_SYMBOL_LABEL, symbolLabel);
        putIfSet(intent, KEY_VALIDATION_ACTION_HANDLER, validationActionHandler);
    }

    public String getLowercaseLabel() {
        return lowercaseLabel;
    }

    public String getUppercaseLabel() {
        return uppercaseLabel;
    }

    public String getDigitLabel() {
        return digitLabel;
    }

    public String getSymbolLabel() {
        return symbolLabel;
    }

    public String getValidationActionHandler() {
        return validationActionHandler;
    }

    /**
     * Only the handler name has a setter; the four labels can be set only by reading them from an
     * Intent.
     */
    public void setValidationActionHandler(String validationActionHandler) {
        this.validationActionHandler = validationActionHandler;
    }
}
