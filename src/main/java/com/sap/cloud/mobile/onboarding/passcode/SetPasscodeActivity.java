/*
 * Hosts the screen where the user sets a new passcode, forwarding skip taps and retry-dialog
 * button presses to a SetPasscodePresenter that is built from the launching intent's settings and
 * drives a SetPasscodeView. Across recreation, the presenter's skip flag and its policy are
 * written to the saved bundle and read back in onCreate. onCreate uses the presenter right after
 * super.onCreate returns, so the presenter must already exist by then. It then binds the
 * character-group rows, the skip button and the dialog, and only then calls applyConfiguration.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

/**
 * This is the SetPasscodeActivity. The user can set a passcode using this screen according to the policy.
 * User actions are delegated to the {@link SetPasscodePresenter} through a {@link SetPasscodeView}.
 * The validation of passcode can be done by implementing the {@link PasscodeValidationActionHandler} interface,
 * which is obtained by {@link SetPasscodeActivity#getValidationActionHandler()}.
 */
public class SetPasscodeActivity extends AbstractPasscodeActivity implements DialogInterface.OnClickListener {
    public static final int POLICY_CANCELLED = 55;

    private final static String TAG = "SetPasscodeActivity";

    /**
     * Key to retrieve the serialized PasscodePolicy.
     */
    private static final String PASSCODE_POLICY = "PasscodePolicy";

    /**
     * Bundle key for the presenter's skipEnabled flag, written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String PRESENTER_SKIP_STATE = "SkipState";

    /* set passcode specific fields */
    Button skipButton;
    /**
     * Row, label and icon for each of the four character groups, all bound in onCreate and left
     * package-visible.
     */
    LinearLayout lowercaseLayout;
    LinearLayout uppercaseLayout;
    LinearLayout digitLayout;
    LinearLayout symbolLayout;
    TextView lowerCaseLabel;
    TextView upperCaseLabel;
    TextView digitCaseLabel;
    TextView symbolCaseLabel;
    ImageView lowercaseImage;
    ImageView uppercaseImage;
    ImageView digitImage;
    ImageView symbolImage;
    LinearLayout mainLinearLayout;
    /**
     * Created once in onCreate; onClick compares against this exact instance, so clicks from any
     * other dialog are ignored.
     */
    AlertDialog dialog;

    static final int CONFIRM_PASSCODE = 301;

    /**
     * Builds an explicit intent for the given class in this activity's context; it is protected,
     * so subclasses can override it.
     */
    protected Intent generateIntent(Class<?> clazz) {
        return new Intent(this, clazz);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Releases the anonymous click listener, which holds a reference to this activity.
        skipButton.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // The skip flag is always saved, but the policy is saved only when the presenter has one.
        outState.putBoolean(PRESENTER_SKIP_STATE, ((SetPasscodePresenter)presenter).skipEnabled);
        PasscodePolicy policy = ((SetPasscodePresenter) presenter).getPolicy();
        // When no policy is saved, onCreate's null check leaves the presenter's policy untouched.
        if (policy != null) {
            outState.putSerializable(PASSCODE_POLICY, policy);
        }
        super.onSaveInstanceState(outState);
    }

    // implementation of DialogInterface.OnClickListener specifically for retry dialog
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (dialog == this.dialog) {
            // Positive maps to retry and negative to cancel; a neutral press does nothing.
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                ((SetPasscodePresenter) presenter).onDialogRetryTriggered();
            }
            else if  (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                ((SetPasscodePresenter) presenter).onDialogCancelTriggered();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only when the activity is recreated, so both values are restored
        // before applyConfiguration runs at the end of onCreate.
        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            // restore state for presenter
            ((SetPasscodePresenter)presenter).skipEnabled = savedInstanceState.getBoolean(PRESENTER_SKIP_STATE);

            PasscodePolicy policy = (PasscodePolicy) savedInstanceState.getSerializable(PASSCODE_POLICY);
            if (policy != null) {
                ((SetPasscodePresenter)presenter).setPolicy(policy);
            }
        }

        lowercaseLayout = findViewById(R.id.lowercase_layout);
        uppercaseLayout = findViewById(R.id.uppercase_layout);
        digitLayout = findViewById(R.id.digit_layout);
        symbolLayout = findViewById(R.id.symbol_layout);
        lowerCaseLabel = findViewById(R.id.lowercase_label);
        upperCaseLabel = findViewById(R.id.uppercase_label);
        digitCaseLabel = findViewById(R.id.digit_label);
        symbolCaseLabel = findViewById(R.id.symbol_label);
        lowercaseImage = findViewById(R.id.lowercase_image);
        uppercaseImage = findViewById(R.id.uppercase_image);
        digitImage = findViewById(R.id.digit_image);
        symbolImage = findViewById(R.id.symbol_image);
        skipButton = findViewById(R.id.skip_button);
        ButtonHelper.addTouchableDelegate(skipButton, getApplicationContext());
        // Built with no title, message or buttons; getDialog hands out this same instance.
        dialog = new AlertDialog.Builder(SetPasscodeActivity.this).create();

        mainLinearLayout = findViewById(R.id.group_stack);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                ((SetPasscodePresenter)presenter).onSkipTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(skipButton, getApplicationContext());

        // Runs last, after every view field is bound and any saved state is restored.
        presenter.applyConfiguration();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((SetPasscodePresenter)presenter).onStart();
    }

    @Override
    void setPasscodeContentView() {
        setContentView(R.layout.activity_set_passcode);
    }

    @Override
    void setPasscodePresenter() {
        // A new presenter gets settings read from the intent that started this activity.
        presenter = new SetPasscodePresenter(new SetPasscodeView(this));
        presenter.setPasscodeSettings(new SetPasscodeSettings(getIntent()));
    }

    ActionHandler getValidationActionHandler() {
        Log.i(TAG, "get action handler PasscodeValidationActionHandler");
        // A handler set in the settings takes precedence; otherwise the handler is looked up by
        // the resource name validation_action_handler.
        if (((SetPasscodeSettings)(presenter.settings)).getValidationActionHandler() != null) {
            return ActionHandlerHelper.initializeActionHandler(PasscodeValidationActionHandler.class, ((SetPasscodeSettings)(presenter.settings)).getValidationActionHandler());
        }
        else {
            // fall back to the handler named in the app resources
            return ActionHandlerHelper.initializeActionHandler(this, "validation_action_handler", PasscodeValidationActionHandler.class);
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
