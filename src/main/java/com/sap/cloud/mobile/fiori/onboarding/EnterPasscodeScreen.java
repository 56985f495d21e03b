/*
 * Passcode entry screen. The four-argument constructor inflates the layout and binds its views.
 * initialize then applies texts, visibility and the clear icon from the settings, and leaves Done
 * disabled. The host wires the listeners and turns the Done button and the field on or off as
 * input and checks proceed. Errors appear beneath the input through its TextInputLayout:
 * showRetryLimitReachedError builds an attempts-left message, hands it to showErrorMessage, and
 * locks input when no attempts remain.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.fiori.onboarding.ext.EnterPasscodeScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

import java.text.MessageFormat;

/**
 * Screen where users enter a passcode.
 *
 * {@link EnterPasscodeScreenSettings} allows you to customize the texts and the visibility of the
 * reset button and the footer of this screen.
 */

public class EnterPasscodeScreen extends FrameLayout implements BaseScreen<EnterPasscodeScreenSettings> {


    private final ImageView logo;
    private final TextView title;
    private final TextView instruction;
    private final TextInputEditText passCodeInputField;
    private final Button doneButton;
    private final Button resetButton;
    private final ProgressBar progressBar;
    private final TextInputLayout inputLayout;
    /**
     * Not final because showErrorMessage replaces it with the error view currently inside
     * inputLayout. The constructor's lookup may find nothing if no error has been enabled yet.
     */
    private View errorText;
    private final View footer;
    private final Button footerDoneButton;
    private final Button footerSkipButton;

    public EnterPasscodeScreen(Context context) {
        this (context, null);
    }

    public EnterPasscodeScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EnterPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Views must be inflated into this layout before the lookups below, or each findViewById
        // would return null.
        inflate(context, R.layout.activity_enter_passcode, this);
        logo = findViewById(R.id.header_logo);
        title = findViewById(R.id.header_title);
        instruction = findViewById(R.id.header_instruction_text);
        passCodeInputField = findViewById(R.id.passcode_field);
        doneButton = findViewById(R.id.done_button);
        resetButton = findViewById(R.id.reset_button);
        progressBar = findViewById(R.id.progress_bar);
        inputLayout = findViewById(R.id.inputLayout);
        errorText = inputLayout.findViewById(R.id.textinput_error);

        footer = findViewById(R.id.change_passcode_footer);
        footerDoneButton = findViewById(R.id.second_done_button);
        footerSkipButton = findViewById(R.id.skip_button);
    }

    public Button getDoneButton() {
        return doneButton;
    }

    public Button getResetButton() {
        return resetButton;
    }

    public void setDoneButtonClickListener(View.OnClickListener arg) {
        doneButton.setOnClickListener(arg);
    }

    public void setResetButtonClickListener(View.OnClickListener arg) {
        resetButton.setOnClickListener(arg);
    }

    public void setFooterDoneButtonClickListener(View.OnClickListener arg) {
        footerDoneButton.setOnClickListener(arg);
    }

    public void setFooterSkipButtonClickListener(View.OnClickListener arg) {
        footerSkipButton.setOnClickListener(arg);
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so showing or hiding it does
     * not shift the other views.
     */
    public void showProgressBar(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Texts left null in the settings keep the layout's own texts. Done is disabled on every call,
     * so the host must call enableDoneButton before the user can submit.
     */
    public void initialize(@NonNull EnterPasscodeScreenSettings settings) {
        if (settings.getTitle() != null) {
            title.setText(settings.getTitle());
        }

        if (settings.getInstruction() != null) {
            instruction.setText(settings.getInstruction());
        }

        if (settings.getDoneButtonText() != null) {
            doneButton.setText(settings.getDoneButtonText());
        }

        if (settings.getFooterSkipButtonText() != null) {
            footerSkipButton.setText(settings.getFooterSkipButtonText());
        }

        if (settings.getResetButtonText() != null) {
            resetButton.setText(settings.getResetButtonText());
        }

        if (settings.getFooterDoneButtonText() != null) {
            footerDoneButton.setText(settings.getFooterDoneButtonText());
        }

        // INVISIBLE keeps the hidden reset button and footer occupying their space, so the rest of
        // the layout stays in place.
        resetButton.setVisibility(settings.isResetButtonVisible() ? VISIBLE : INVISIBLE);
        footer.setVisibility(settings.isFooterVisible() ? VISIBLE : INVISIBLE);

        // done button
        doneButton.setEnabled(false);

        // clear text icon, the default one unless the settings give a drawable
        int clearTextIconResId =  settings.getClearTextDrawableResId() != -1 ? settings.getClearTextDrawableResId() : R.drawable.ic_cancel_black_24dp;
        // -1 is the settings' marker for no drawable; any other id is passed unchanged to the end
        // icon.
        inputLayout.setEndIconDrawable(clearTextIconResId);
    }

    public void clearPasscodeField() {
        passCodeInputField.setText("");
    }

    public void enabledPasscodeField(boolean enabledPasscodeField) {
        passCodeInputField.setEnabled(enabledPasscodeField);
    }

    /**
     * Returns null rather than an empty string when the field has no Editable, so callers must
     * handle both null and empty.
     */
    public String  getPasscodeText(){
        Editable editableText =  passCodeInputField.getText();
        return editableText != null ? editableText.toString() : null;
    }

    public void enableDoneButton(boolean enabled) {
        doneButton.setEnabled(enabled);
    }

    public TextInputEditText getPassCodeInputField() {
        return passCodeInputField;
    }

    public Button getFooterSkipButton() {
        return footerSkipButton;
    }

    public Button getFooterDoneButton() {
        return footerDoneButton;
    }


    /**
     * clear the error message
     */
    public void clearError() {
        // Turning the error off hides the message; showErrorMessage turns it back on.
        inputLayout.setErrorEnabled(false);;
    }

    /**
     * show retry limit reached error
     * @param remainingCount
     */
    public void showRetryLimitReachedError(int remainingCount) {
            // A count of exactly 1 uses its own string. Every other value, 0 and negatives
            // included, is filled into the attempts-left template by MessageFormat, which formats
            // numbers by locale, so 1500 may appear as 1,500.
            String retryDialogError;
            if (remainingCount == 1) {
                retryDialogError = getResources().getString(R.string.one_attempt_left_message);
            } else {
                String template = getResources().getString(R.string.attempts_left_message);
                retryDialogError = MessageFormat.format(template , remainingCount);
            }
        showErrorMessage(retryDialogError);
        // At zero the field and Done are disabled after the message is shown. Nothing here
        // re-enables them; enabledPasscodeField and enableDoneButton restore input.
        if(remainingCount == 0) {
            passCodeInputField.setEnabled(false);
            doneButton.setEnabled(false);
        }

    }

    /**
     * show error message with input field
     * @param errorMessage
     */
    public void showErrorMessage(String errorMessage) {
        // Disabling, setting and re-enabling makes the layout rebuild its error view for each
        // message. That is why the reference is fetched again afterwards instead of reusing the
        // constructor's.
        inputLayout.setErrorEnabled(false);
        inputLayout.setError(errorMessage);
        inputLayout.setErrorEnabled(true);
        errorText = inputLayout.findViewById(R.id.textinput_error);

        // The error line keeps a 16dp minimum height and a 4dp top gap on any screen density.
        errorText.setMinimumHeight(dpToPixel(16));
        errorText.setPadding(0,  dpToPixel(4), 0, 0);

    }

    private int dpToPixel(final  int dp) {
        // Multiplies by the display density and truncates toward zero: at density 2.75, 16dp gives
        // 44px and 4dp gives 11px; at 1.5, 4dp gives 6px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }


}
