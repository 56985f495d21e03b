/*
 * Turns the presenter's requests into changes to the set-passcode activity's widgets, reaching
 * straight into the activity's fields, and passes widget events back as callbacks. Settings are
 * applied once as plain label texts. The passcode field and the done button report through the
 * Consumer and Runnable the presenter registers. Rule rows and check icons, input type, skip and
 * done state, progress and errors are set on request. It also starts the confirm step with the
 * passcode and lets the presenter end the activity with a result code.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.util.function.Consumer;

/**
 * Connects SetPasscodePresenter calls to the widgets of SetPasscodeActivity.
 */
class SetPasscodeView {
    static final String KEY_PASSCODE = "passcode";

    private final SetPasscodeActivity activity;

    SetPasscodeView(SetPasscodeActivity activity) {
        this.activity = activity;
    }

    /**
     * A null getter result leaves the layout's text in place, so only the labels that the caller's
     * extras name are replaced.
     */
    void applySettings(SetPasscodeSettings settings) {
        if (settings.getTitle() != null) {
            activity.titleLabel.setText(settings.getTitle());
        }
        if (settings.getDoneButtonText() != null) {
            activity.doneButton.setText(settings.getDoneButtonText());
        }
        if (settings.getLowercaseLabel() != null) {
            activity.lowerCaseLabel.setText(settings.getLowercaseLabel());
        }
        if (settings.getUppercaseLabel() != null) {
            activity.upperCaseLabel.setText(settings.getUppercaseLabel());
        }
        if (settings.getDigitLabel() != null) {
            activity.digitCaseLabel.setText(settings.getDigitLabel());
        }
        if (settings.getSymbolLabel() != null) {
            activity.symbolCaseLabel.setText(settings.getSymbolLabel());
        }
    }

    void setPasscodeListener(final Consumer<char[]> listener) {
        activity.passcodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener gets the passcode read back from the activity, not the Editable, on
                // every edit. That includes the edit clearPasscode makes when it sets empty text.
                listener.accept(activity.getPasscode());
            }
        });
    }

    void setDoneListener(final Runnable listener) {
        activity.doneButton.setOnClickListener(v -> listener.run());
    }

    String getDefaultInstruction() {
        return activity.getString(R.string.passcode_create_instruction_text);
    }

    void setInstruction(String instruction) {
        activity.instructionLabel.setText(instruction);
    }

    void setRulesVisible(boolean lower, boolean upper, boolean digit, boolean symbol) {
        activity.lowercaseLayout.setVisibility(lower ? View.VISIBLE : View.GONE);
        activity.uppercaseLayout.setVisibility(upper ? View.VISIBLE : View.GONE);
        activity.digitLayout.setVisibility(digit ? View.VISIBLE : View.GONE);
        activity.symbolLayout.setVisibility(symbol ? View.VISIBLE : View.GONE);
        // The rules block is hidden as a whole when no rule is shown: all four false gives GONE
        // for every row and for the block around them.
        activity.mainLinearLayout.setVisibility(lower || upper || digit || symbol ? View.VISIBLE : View.GONE);
    }

    void setRulesValid(boolean lower, boolean upper, boolean digit, boolean symbol) {
        setRuleValid(activity.lowercaseImage, lower);
        setRuleValid(activity.uppercaseImage, upper);
        setRuleValid(activity.digitImage, digit);
        setRuleValid(activity.symbolImage, symbol);
    }

    private void setRuleValid(ImageView image, boolean valid) {
        image.setImageResource(valid ? R.drawable.ic_policy_check_background_done_24dp
                : R.drawable.ic_policy_check_background_not_done_24dp);
    }

    void setDigitsOnly(boolean digitsOnly) {
        // Digits-only switches the soft keyboard to a numeric password pad; otherwise the field is
        // a text password field. Both hide the typed characters.
        activity.passcodeField.setInputType(digitsOnly ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    void setSkipVisible(boolean visible) {
        // INVISIBLE, unlike GONE, keeps the button's space, so the layout does not shift when skip
        // is toggled.
        activity.skipButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void setDoneEnabled(boolean enabled) {
        // A visible progress bar overrides the request: setDoneEnabled(true) while progress shows
        // still leaves the button disabled, so enabling takes effect only when called after
        // progress is hidden.
        activity.doneButton.setEnabled(enabled && activity.progressBar.getVisibility() != View.VISIBLE);
    }

    void showProgress(boolean inProgress) {
        activity.showProgress(inProgress);
    }

    void showError(String message) {
        activity.showError(message);
    }

    char[] getPasscode() {
        return activity.getPasscode();
    }

    void clearPasscode() {
        // Emptying the field fires the TextWatcher, so the presenter's passcode listener runs
        // again with the cleared passcode.
        activity.passcodeField.setText("");
        activity.showError(null);
    }

    /**
     * Asks again whether to retry getting the policy or to cancel.
     */
    void showRetryDialog() {
        activity.getDialog().setTitle(activity.getString(R.string.passcode_policy_failed_title));
        activity.getDialog().setMessage(activity.getString(R.string.passcode_policy_failed_message));
        // The activity is the click listener of both buttons, so it tells retry from cancel by the
        // button id it receives.
        activity.getDialog().setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.passcode_policy_retry), activity);
        activity.getDialog().setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.passcode_default_confirm_button_cancel_text), activity);
        activity.getDialog().show();
    }

    /**
     * The confirm step gets this screen's extras and the passcode.
     */
    void startConfirm(char[] passcode) {
        Intent intent = activity.generateIntent(ConfirmPasscodeActivity.class);
        // Copying every extra of this screen's Intent first hands the settings on; the passcode is
        // then added as a char array under KEY_PASSCODE.
        intent.putExtras(activity.getIntent());
        intent.putExtra(KEY_PASSCODE, passcode);
        // The confirm step's result comes back to the activity under the request code
        // CONFIRM_PASSCODE.
        activity.startActivityForResult(intent, SetPasscodeActivity.CONFIRM_PASSCODE);
    }

    void finish(int resultCode) {
        // The result code is set before finish so that the caller receives it.
        activity.setResult(resultCode);
        activity.finish();
    }

    void startTask(ActionHandlerTask task) {
        activity.startTask(task);
    }

    Fragment getFragment() {
        return activity.taskFragment;
    }

    PasscodeActionHandler getPasscodeActionHandler() {
        return activity.getPasscodeActionHandler();
    }

    ActionHandler getValidationActionHandler() {
        return activity.getValidationActionHandler();
    }
}
