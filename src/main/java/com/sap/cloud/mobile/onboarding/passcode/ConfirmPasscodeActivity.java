/*
 * Compares the passcode entered here with the one passed in the intent extra under
 * SetPasscodeView.KEY_PASSCODE. A mismatch shows the settings' message, or a default, and clears
 * the field. A match goes to the passcode handler in a task run through the shared task fragment.
 * The mode is CHANGE or CREATE, chosen by the settings' change flag. A handler failure shows its
 * message and the screen stays open.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.os.Bundle;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.util.Arrays;

/**
 * Confirm step of the {@link SetPasscodeActivity}: the passcode must be entered again; it then goes
 * to {@link PasscodeActionHandler#shouldTryPasscode} (mode CREATE, or CHANGE when changing) and the
 * screen ends with RESULT_OK. Cancel ends it cancelled.
 */
public class ConfirmPasscodeActivity extends AbstractPasscodeActivity {

    @Override
    void setPasscodeContentView() {
        setContentView(R.layout.activity_confirm_passcode);
    }

    @Override
    void setPasscodePresenter() {
        presenter = new AbstractPasscodePresenter() {
            @Override
            void applyConfiguration() {
                if (settings.getTitle() != null) {
                    titleLabel.setText(settings.getTitle());
                }
                if (settings.getInstructionText() != null) {
                    instructionLabel.setText(settings.getInstructionText());
                }
            }
        };
        // Title, instruction and mismatch text are read from this activity's intent.
        presenter.setPasscodeSettings(new ConfirmPasscodeSettings(getIntent()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.cancel_button).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        doneButton.setOnClickListener(v -> onDoneTriggered());
        // This runs after super.onCreate has looked up the labels that the presenter writes to.
        presenter.applyConfiguration();
    }

    private void onDoneTriggered() {
        final char[] passcode = getPasscode();
        // A missing extra counts as a mismatch, since Arrays.equals returns false when only one of
        // the arrays is null.
        if (!Arrays.equals(passcode, getIntent().getCharArrayExtra(SetPasscodeView.KEY_PASSCODE))) {
            String mismatch = ((ConfirmPasscodeSettings) presenter.settings).getMismatchText();
            showError(mismatch != null ? mismatch : getString(R.string.passcode_confirm_mismatch));
            // Clearing the field fires the text watcher, which disables done until something is
            // typed again.
            passcodeField.setText("");
            return;
        }
        final PasscodeInputMode mode = presenter.settings.isChangePasscode() ? PasscodeInputMode.CHANGE : PasscodeInputMode.CREATE;
        showError(null);
        showProgress(true);
        startTask(new ActionHandlerTask() {
            // Set in execute and read in after. A null value means the handler accepted the
            // passcode.
            private PasscodeValidationException failure;

            @Override
            public void execute() {
                try {
                    getPasscodeActionHandler().shouldTryPasscode(passcode, mode, taskFragment);
                } catch (PasscodeValidationException e) {
                    failure = e;
                }
            }

            @Override
            public void after() {
                showProgress(false);
                if (failure == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the typed passcode stays in the field so the user can submit it
                    // again.
                    showError(failure.getMessage());
                }
            }
        });
    }
}
