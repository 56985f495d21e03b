/*
 * A composite view for the set-passcode step: the constructor inflates the layout into this
 * FrameLayout once and caches the header, passcode field, done and skip buttons, progress bar and
 * four rule rows. A controller styles it through initialize with a SetPasscodeScreenSettings,
 * which sets the clear-text icon, skip-button visibility and optional text overrides, then empties
 * the field. As the user types, the controller calls the rule setters. Each rule has a Visible
 * setter that shows or removes its row and a Valid setter that swaps the row's status icon through
 * setRuleValid. The done button is disabled by clearPasscodeText and is reachable through
 * getDoneButton.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.fiori.onboarding.ext.SetPasscodeScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

import java.text.MessageFormat;

public class SetPasscodeScreen extends FrameLayout implements BaseScreen<SetPasscodeScreenSettings> {

    private TextView title;
    private final TextView instruction;
    private final EditText passCodeInputField;
    private final Button doneButton;
    private final Button skipButton;
    private final ProgressBar progressBar;

    private final ViewGroup validationRuleViewGroup;
    private final ViewGroup lowerCaseRuleLayout;
    private final ImageView lowerCaseImage;
    private final ViewGroup upperCaseRuleLayout;
    private final ImageView upperCaseImage;
    private final ViewGroup digitRequiredRuleLayout;
    private final ImageView digitRequiredImage;
    private final ViewGroup specialCharRuleLayout;
    private final ImageView specialCharImage;

    public SetPasscodeScreen(Context context) {
        this(context, null);
    }

    public SetPasscodeScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The three shorter constructors end here, passing null attrs and 0 for missing style ids. The
     * inflate must run before the lookups below, or findViewById returns null and the final fields
     * stay null.
     */
    public SetPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // inflate the common elements
        inflate(context, R.layout.activity_set_passcode, this);

        title = findViewById(R.id.header_title);
        instruction = findViewById(R.id.header_instruction_text);
        // Passcode input field
        passCodeInputField = findViewById(R.id.passcode_field);
        doneButton = findViewById(R.id.done_button);
        skipButton = findViewById(R.id.skip_button);
        progressBar = findViewById(R.id.progress_bar);

        // rule status views
        validationRuleViewGroup = findViewById(R.id.group_stack);

        lowerCaseRuleLayout = findViewById(R.id.lowercase_layout);
        lowerCaseImage = findViewById(R.id.lowercase_image);
        upperCaseRuleLayout = findViewById(R.id.uppercase_layout);
        upperCaseImage = findViewById(R.id.uppercase_image);
        digitRequiredRuleLayout = findViewById(R.id.digit_layout);
        digitRequiredImage = findViewById(R.id.digit_image);
        specialCharRuleLayout = findViewById(R.id.symbol_layout);
        specialCharImage = findViewById(R.id.symbol_image);
    }

    // public methods

    public EditText getPassCodeInputField() {
        return passCodeInputField;
    }

    public Button getDoneButton() {
        return doneButton;
    }

    public void setDoneButtonClickListener(OnClickListener clickListener) {
        doneButton.setOnClickListener(clickListener);
    }

    public void setSkipButtonClickListener(OnClickListener clickListener) {
        skipButton.setOnClickListener(clickListener);
    }

    public Button getSkipButton() {
        return skipButton;
    }

    // Request to Show/Hide the progress bar.
    public void showProgressBar(boolean show) {
        // INVISIBLE rather than GONE keeps the bar's space, so hiding it does not shift the other
        // views.
        progressBar.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setMinLengthInstruction(int minLength) {
        // MessageFormat puts minLength into the string resource's argument placeholder, formatting
        // it for the locale, so 1000 appears as "1,000" in English. This replaces any instruction
        // set by initialize and makes the instruction visible.
        String instructionText = MessageFormat.format(getResources().getString(R.string.passcode_create_instruction_text), minLength);
        instruction.setText(instructionText);
        instruction.setVisibility(VISIBLE);
    }

    public void setLowerCaseRuleVisible(boolean visible) {
        // GONE takes the row out of the layout, so rule rows that are not in use leave no gap.
        lowerCaseRuleLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLowerCaseRuleValid(boolean isValid) {
        // Only the icon changes. Whether the passcode meets the rule is decided by the caller.
        setRuleValid(lowerCaseImage, isValid);
    }

    public void setUpperCaseRuleVisible(boolean visible) {
        upperCaseRuleLayout.setVisibility(visible ? VISIBLE : GONE);
    }
    public void setUpperCaseRuleValid(boolean isValid) {
        setRuleValid(upperCaseImage, isValid);
    }

    public void setDigitRequiredRuleVisible(boolean visible) {
        digitRequiredRuleLayout.setVisibility(visible ? VISIBLE : GONE);
    }
    public void setDigitRequiredRuleValid(boolean isValid) {
        setRuleValid(digitRequiredImage, isValid);
    }

    public void setSpecialCharRuleVisible(boolean visible) {
        specialCharRuleLayout.setVisibility(visible ? VISIBLE : GONE);
    }
    public void setSpecialCharRuleValid(boolean isValid) {
        setRuleValid(specialCharImage, isValid);
    }

    public void clearPasscodeText() {
        // Setting the text can fire text watchers on the field. The done button is disabled after
        // that, so it ends up disabled even if a watcher enabled it.
        passCodeInputField.setText("");
        doneButton.setEnabled(false);
    }

    public String getPasscodeText() {
        // An empty field gives "", not null. Null is returned only when the field has no Editable.
        Editable passcodeEditable = passCodeInputField.getText();
        String passcodeText = null;
        if (passcodeEditable != null) {
            passcodeText = passcodeEditable.toString();
        }
        return passcodeText;
    }

    // Styling.
    @Override
    public void initialize(SetPasscodeScreenSettings settings) {
        int clearPasscodeDrawableId = R.drawable.ic_cancel_black_24dp;
        // -1 means no custom icon was set. For example, -1 keeps ic_cancel_black_24dp, and any
        // other value is used as the resource id.
        if (settings.getClearTextDrawableResId() != -1) {
            clearPasscodeDrawableId = settings.getClearTextDrawableResId();
        }
        TextInputLayout inputLayout = findViewById(R.id.inputLayout);
        inputLayout.setEndIconDrawable(clearPasscodeDrawableId);
        // visibility of skip button
        skipButton.setVisibility(settings.isShowSkipButton() ? VISIBLE : INVISIBLE);
        // custom labels, where provided
        if (settings.getDoneButtonText() != null ) {
            doneButton.setText(settings.getDoneButtonText());
        }
        if (settings.getSkipButtonText() != null ) {
            skipButton.setText(settings.getSkipButtonText());
        }
        if (settings.getTitle() != null) {
            title.setText(settings.getTitle());
        }
        if (settings.getInstruction() != null) {
            instruction.setText(settings.getInstruction());
        }
        // This runs last, so the screen always starts with an empty field and a disabled done
        // button, whatever was typed before.
        clearPasscodeText();
        doneButton.setEnabled(false);
    }

    private void setRuleValid(ImageView imageView, boolean isValid) {
        // The check and not-done drawables are set as the icon background, not its source. Passing
        // null as the theme loads them without theme attributes.
        int resId = isValid ? R.drawable.ic_policy_check_background_done_24dp : R.drawable.ic_policy_check_background_not_done_24dp;
        imageView.setBackground(getResources().getDrawable(resId,null));
    }
}
