/*
 * Builds the activation screen from the ActivationSettings read off the starting Intent. Barcode
 * onboarding opens on the method-choice layout, and every other type opens straight on the email
 * discovery layout. The discovery call runs as an AbstractActionHandlerTask on a headless
 * ActionHandlerTaskFragment, which is found by tag or added once, and the task's after() restores
 * the progress and button state. The QR button relaunches this Intent at the reader, and
 * onActivityResult forwards only a successful reader result.
 */
package com.sap.cloud.mobile.onboarding.activation;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.onboarding.ActivationScreen;
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings.ActivationScreenType;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

/**
 * Activation screen of the launch screen's QR code and email onboarding: the user scans the
 * onboarding QR code (the reader gets this activity's extras) or enters an email address for the
 * discovery service ({@link ActivationActionHandler}). A successful scan ends it with RESULT_OK and
 * the reader's result data.
 */
public class ActivationActivity extends AppCompatActivity {
    private static final String TAG_TASK = "ActivationTask";
    /**
     * Request code for the QR reader; onActivityResult compares against it to pick out the
     * reader's answer from other results.
     */
    static final int QR_CODE_READER = 160;

    private ActivationScreen screen;
    private ActivationSettings settings;
    private ActionHandlerTaskFragment taskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new ActivationSettings(getIntent());
        screen = new ActivationScreen(this);
        setContentView(screen);
        // BARCODE_ONBOARDING gives the choice of QR code or discovery. Any other type, including
        // the settings' default ACTIVATION_MAIL_ONBOARDING, skips the choice and opens the email
        // field.
        showScreen(settings.getActivationType() == OnboardingType.BARCODE_ONBOARDING
                ? ActivationScreenType.CHOOSE_ACTIVATION_METHOD : ActivationScreenType.ACTIVATION_METHOD_DISCOVERY);
        screen.showProgress(false);
        // Looking the fragment up by tag first means a recreated activity reuses the one already
        // attached instead of adding a second. commitNow attaches it before any task can be
        // started on it.
        taskFragment = (ActionHandlerTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK);
        if (taskFragment == null) {
            taskFragment = new ActionHandlerTaskFragment();
            getSupportFragmentManager().beginTransaction().add(taskFragment, TAG_TASK).commitNow();
        }
        screen.setChooseQRCodeButtonOnClickListener(view -> {
            // Copying this activity's Intent hands the reader all of its extras, and setComponent
            // only swaps the target class within this package.
            Intent intent = new Intent(getIntent());
            intent.setComponent(new ComponentName(getPackageName(), QRCodeReaderActivity.class.getName()));
            startActivityForResult(intent, QR_CODE_READER);
        });
        screen.setChooseDiscoveryButtonOnClickListener(view -> showScreen(ActivationScreenType.ACTIVATION_METHOD_DISCOVERY));
        screen.getEmailInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                screen.getDiscoveryButton().setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
            }
        });
        screen.setDiscoveryButtonOnClickListener(view -> startDiscovery(screen.getEmailInputField().getText().toString()));
    }

    /**
     * Re-initializes the same ActivationScreen in place; the scan button title comes from the
     * settings each time, so both layouts show the same title.
     */
    private void showScreen(ActivationScreenType type) {
        screen.initialize(new ActivationScreenSettings.Builder()
                .setScreenType(type)
                .setChooseQRCodeButtonText(settings.getScanButtonTitle())
                .build());
    }

    /**
     * Progress is shown and the button disabled before the task starts, so a second tap cannot
     * start a parallel discovery. The task's after() undoes both once the handler returns.
     */
    private void startDiscovery(final String email) {
        screen.showProgress(true);
        screen.getDiscoveryButton().setEnabled(false);
        AbstractActionHandlerTask task = new AbstractActionHandlerTask(taskFragment) {
            @Override
            public void execute() throws InterruptedException {
                ((ActivationActionHandler) actionHandler).startOnboardingWithDiscoveryServiceEmail(fragment, email);
            }

            @Override
            public void after() {
                screen.showProgress(false);
                screen.getDiscoveryButton().setEnabled(true);
            }
        };
        // A handler class named in the settings wins. Otherwise the one registered for this
        // activity under "action_handler" is used. It is resolved anew on every discovery start.
        task.setActionHandler(settings.getActionHandler() != null
                ? ActionHandlerHelper.initializeActionHandler(ActivationActionHandler.class, settings.getActionHandler())
                : ActionHandlerHelper.initializeActionHandler(this, "action_handler", ActivationActionHandler.class));
        taskFragment.start(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request leaves this screen open, so the user can try again
        // or switch to email.
        if (requestCode == QR_CODE_READER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
