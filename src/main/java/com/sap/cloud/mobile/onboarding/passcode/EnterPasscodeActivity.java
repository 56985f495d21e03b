/*
 * Builds the unlock flow on the shared passcode base. The presenter writes the settings' texts to
 * the views, skipping nulls, and shows reset only when it is enabled. Done runs a task that hands
 * the passcode to the handler in the mode from getInputMode. Afterwards the field is cleared, and
 * the outcome is handled as accepted, as a count of tries left, or as another failure's message.
 * The title, instruction, mode and accept step are package-private hooks that
 * ChangePasscodeActivity overrides to reuse this flow.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.text.MessageFormat;

/**
 * Unlock screen: the passcode entered goes to {@link PasscodeActionHandler#shouldTryPasscode} (mode
 * MATCH); accepted, the screen ends with RESULT_OK. A mismatch shows the attempts left; with none
 * left a dialog tells so and the screen ends cancelled. Reset (if enabled) asks the handler, which
 * sets the result. Back cancels.
 */
public class EnterPasscodeActivity extends AbstractPasscodeActivity {

    Button resetButton;

    @Override
    void setPasscodeContentView() {
        setContentView(R.layout.activity_enter_passcode);
    }

    @Override
    void setPasscodePresenter() {
        presenter = new AbstractPasscodePresenter() {
            @Override
            void applyConfiguration() {
                EnterPasscodeSettings settings = (EnterPasscodeSettings) this.settings;
                setText(titleLabel, getTitleText(settings));
                setText(instructionLabel, getInstructionText(settings));
                setText(doneButton, settings.getDoneButtonText());
                setText(resetButton, settings.getResetButtonText());
                // INVISIBLE keeps the button's space in the layout when reset is off.
                resetButton.setVisibility(settings.isResetEnabled() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        presenter.setPasscodeSettings(new EnterPasscodeSettings(getIntent()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetButton = findViewById(R.id.reset_button);
        // The change passcode footer in the layout is hidden whenever this screen is created.
        findViewById(R.id.change_passcode_footer).setVisibility(View.GONE);
        doneButton.setOnClickListener(v -> onDoneTriggered());
        resetButton.setOnClickListener(v -> onResetTriggered());
        // Configuration is applied after resetButton is found, because applyConfiguration writes
        // to it.
        presenter.applyConfiguration();
    }

    String getTitleText(EnterPasscodeSettings settings) {
        return settings.getTitle();
    }

    String getInstructionText(EnterPasscodeSettings settings) {
        return settings.getInstructionText();
    }

    PasscodeInputMode getInputMode() {
        return PasscodeInputMode.MATCH;
    }

    /**
     * The handler accepted the passcode.
     */
    void onPasscodeAccepted() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Keeps the layout's own text when no text is configured.
     */
    private static void setText(TextView view, String text) {
        if (text != null) {
            view.setText(text);
        }
    }

    private void onDoneTriggered() {
        final char[] passcode = getPasscode();
        // Any old error is cleared before the new attempt.
        showError(null);
        showProgress(true);
        startTask(new ActionHandlerTask() {
            private PasscodeValidationException failure;

            @Override
            public void execute() {
                try {
                    getPasscodeActionHandler().shouldTryPasscode(passcode, getInputMode(), taskFragment);
                } catch (PasscodeValidationException e) {
                    failure = e;
                }
            }

            @Override
            public void after() {
                // The field is emptied after every attempt, whether it succeeded or failed.
                passcodeField.setText("");
                showProgress(false);
                if (failure == null) {
                    onPasscodeAccepted();
                } else if (failure instanceof PasscodeValidationFailedToMatchException) {
                    showTriesRemaining(((PasscodeValidationFailedToMatchException) failure).getTriesRemaining());
                } else {
                    showError(failure.getMessage());
                }
            }
        });
    }

    /**
     * A negative count means no limit.
     */
    private void showTriesRemaining(int triesRemaining) {
        EnterPasscodeSettings settings = (EnterPasscodeSettings) presenter.settings;
        // Worked cases: 0 opens a dialog that cannot be cancelled, whose OK ends the screen as
        // cancelled. -1 shows the plain retry message. 1 shows the one-attempt message. 3 fills
        // the attempts template with 3 as {0}.
        if (triesRemaining == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(settings.getMaxAttemptsReachedMessage())
                    .setMessage(settings.getEnterCredentialsMessage())
                    .setCancelable(false)
                    .setPositiveButton(settings.getOkButtonText() != null ? settings.getOkButtonText() : getString(android.R.string.ok),
                            (dialog, which) -> {
                                setResult(RESULT_CANCELED);
                                finish();
                            })
                    .show();
        } else if (triesRemaining < 0) {
            showError(settings.getRetryMessage() != null ? settings.getRetryMessage() : getString(R.string.retry_passcode_message));
        } else if (triesRemaining == 1) {
            showError(settings.getOneAttemptLeftMessage() != null ? settings.getOneAttemptLeftMessage() : getString(R.string.one_attempt_left_message));
        } else {
            String template = settings.getAttemptsLeftMessage() != null ? settings.getAttemptsLeftMessage() : getString(R.string.attempts_left_message);
            // MessageFormat treats single quotes in the template as escapes, so a custom template
            // must double any apostrophe.
            showError(MessageFormat.format(template, triesRemaining));
        }
    }

    private void onResetTriggered() {
        // Any result or navigation after a reset is left to the handler. after has nothing to undo
        // because no progress was shown.
        startTask(new ActionHandlerTask() {
            @Override
            public void execute() {
                getPasscodeActionHandler().shouldResetPasscode(taskFragment);
            }

            @Override
            public void after() {
            }
        });
    }
}
