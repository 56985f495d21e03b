/*
 * Builds the confirm screen from the scanned text and the reader settings carried in the starting
 * Intent, then waits for the continue button. A fragment without a view, found again by its tag
 * after recreation, runs the handler call. After that call, the task restores the button and the
 * progress bar.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.onboarding.QRCodeConfirmScreen;
import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeConfirmSettings;
import com.sap.cloud.mobile.onboarding.launchscreen.WelcomeScreenActionHandler;
import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

/**
 * Shows the scanned QR code's address after a valid scan. The reader starts it with its own
 * extras and hands its result on to the reader's caller. Continue runs the standard onboarding of
 * the {@link WelcomeScreenActionHandler} the settings name, which ends this screen; with no
 * handler named, continue ends it with RESULT_OK.
 */
public class QRCodeConfirmActivity extends AppCompatActivity {
    /**
     * Extra holding the scanned text.
     */
    public static final String KEY_SCANNED_TEXT = "QRCodeScannedText";
    private static final String TAG_TASK = "QRCodeConfirmTask";

    private QRCodeConfirmScreen screen;
    private ActionHandlerTaskFragment taskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QRCodeReaderSettings settings = new QRCodeReaderSettings(getIntent());
        screen = new QRCodeConfirmScreen(this);
        setContentView(screen);
        screen.initialize(new QRCodeConfirmSettings.Builder()
                .setQrCodeConfirmDestinationPath(getIntent().getStringExtra(KEY_SCANNED_TEXT))
                .setQrCodeConfirmContinueTitle(settings.getOkButtonString())
                .build());
        // The progress bar is shown only while a continue task runs.
        screen.getProgressBar().setVisibility(View.INVISIBLE);
        // Reusing a fragment already registered under TAG_TASK keeps a recreated activity from
        // adding a second one. commitNow attaches a new fragment before the click listener can use
        // it.
        taskFragment = (ActionHandlerTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK);
        if (taskFragment == null) {
            taskFragment = new ActionHandlerTaskFragment();
            getSupportFragmentManager().beginTransaction().add(taskFragment, TAG_TASK).commitNow();
        }
        // The handler is made once per onCreate. The helper gives null if the class cannot be made
        // or is not a WelcomeScreenActionHandler, and that case takes the same path as no name at
        // all.
        final ActionHandler handler = settings.getActionHandler() == null ? null
                : ActionHandlerHelper.initializeActionHandler(WelcomeScreenActionHandler.class, settings.getActionHandler());
        screen.setOkButtonOnClickLinstener(view -> {
            if (handler == null) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            // Disabling the button keeps a second tap from starting a second task until after
            // runs.
            screen.getOkButton().setEnabled(false);
            screen.getProgressBar().setVisibility(View.VISIBLE);
            // The cast in execute holds because the helper returns only a handler of the type it
            // was given.
            AbstractActionHandlerTask task = new AbstractActionHandlerTask(taskFragment) {
                @Override
                public void execute() throws InterruptedException {
                    ((WelcomeScreenActionHandler) actionHandler).startStandardOnboarding(fragment);
                }

                @Override
                public void after() {
                    screen.getOkButton().setEnabled(true);
                    screen.getProgressBar().setVisibility(View.INVISIBLE);
                }
            };
            task.setActionHandler(handler);
            taskFragment.start(task);
        });
    }
}
