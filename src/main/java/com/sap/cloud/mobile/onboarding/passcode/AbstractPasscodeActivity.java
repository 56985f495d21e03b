/*
 * Sets up what every passcode screen shares. A subclass supplies its layout and presenter through
 * the two abstract hooks, and onCreate calls them before it looks up views, so every layout must
 * contain the shared ids. The task fragment is found by tag or added once, and startTask runs
 * tasks through it. Handlers are built from the class name in the presenter's settings or, when
 * that is null, through the "action_handler" lookup on this activity. Each text change goes to
 * onPasscodeChanged, which subclasses may override. Activity results are forwarded to the
 * presenter.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

/**
 * Base of the passcode screens: the views they share (title, instruction, passcode field, done
 * button, progress bar), the fragment running the {@link PasscodeActionHandler} off the main
 * thread and the handler's lookup (the settings' class name, else meta-data "action_handler").
 */
abstract class AbstractPasscodeActivity extends AppCompatActivity {
    private static final String TAG_TASK = "PasscodeTask";

    AbstractPasscodePresenter presenter;
    TextView titleLabel;
    TextView instructionLabel;
    TextInputLayout inputLayout;
    EditText passcodeField;
    Button doneButton;
    ProgressBar progressBar;
    ActionHandlerTaskFragment taskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first because findViewById needs it. The presenter comes next because
        // later calls such as getPasscodeActionHandler read its settings.
        setPasscodeContentView();
        setPasscodePresenter();
        titleLabel = findViewById(R.id.header_title);
        instructionLabel = findViewById(R.id.header_instruction_text);
        inputLayout = findViewById(R.id.inputLayout);
        passcodeField = findViewById(R.id.passcode_field);
        doneButton = findViewById(R.id.done_button);
        progressBar = findViewById(R.id.progress_bar);
        // Reusing a fragment already registered under TAG_TASK, for example after the activity is
        // recreated, keeps one task fragment per activity. commitNow adds a new fragment at once,
        // so startTask can use it as soon as onCreate returns.
        taskFragment = (ActionHandlerTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK);
        if (taskFragment == null) {
            taskFragment = new ActionHandlerTaskFragment();
            getSupportFragmentManager().beginTransaction().add(taskFragment, TAG_TASK).commitNow();
        }
        passcodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reads the whole field again as a new char array.
                onPasscodeChanged(getPasscode());
            }
        });
        // Starts idle: the progress bar is hidden and done is enabled only if the field already
        // has text.
        showProgress(false);
    }

    /**
     * The passcode field changed; by default done is enabled once something is entered and no
     * passcode task is in progress.
     */
    void onPasscodeChanged(char[] passcode) {
        // Example: with text entered but the progress bar visible, done stays disabled.
        doneButton.setEnabled(passcode.length > 0 && progressBar.getVisibility() != View.VISIBLE);
    }

    /**
     * Copies the characters straight from the Editable into a new array of the same length. An
     * empty field gives an empty array, never null.
     */
    char[] getPasscode() {
        Editable text = passcodeField.getText();
        char[] passcode = new char[text.length()];
        text.getChars(0, passcode.length, passcode, 0);
        return passcode;
    }

    void showProgress(boolean inProgress) {
        // Uses INVISIBLE, not GONE. onPasscodeChanged reads this visibility to tell whether a task
        // is running.
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
        doneButton.setEnabled(!inProgress && passcodeField.length() > 0);
    }

    void showError(String message) {
        inputLayout.setError(message);
        // A null message clears the error and turns the error area off.
        inputLayout.setErrorEnabled(message != null);
    }

    PasscodeActionHandler getPasscodeActionHandler() {
        // A class name in the settings wins. Only when it is null is the "action_handler" lookup
        // on this activity used.
        String className = presenter.settings.getActionHandler();
        return (PasscodeActionHandler) (className != null
                ? ActionHandlerHelper.initializeActionHandler(PasscodeActionHandler.class, className)
                : ActionHandlerHelper.initializeActionHandler(this, "action_handler", PasscodeActionHandler.class));
    }

    void startTask(ActionHandlerTask task) {
        taskFragment.start(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the presenter, whose default implementation ignores them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    //LAYOUT
    abstract void setPasscodeContentView();

    //PRESENTER
    abstract void setPasscodePresenter();
}
