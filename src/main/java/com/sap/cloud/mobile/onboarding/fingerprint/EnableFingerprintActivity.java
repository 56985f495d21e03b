/*
 * Screen offering to turn on fingerprint unlock, with enable and skip buttons and an alert dialog
 * that can send the user to the system security settings. The base onCreate has already set the
 * layout and created an EnableFingerprintPresenter. This onCreate therefore only binds widgets,
 * restores the error label state and calls applyConfiguration last. Every cast of presenter relies
 * on setFingerprintPresenter creating that type.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

/**
 * EnableFingerprintActivity
 */
public class EnableFingerprintActivity extends AbstractFingerprintActivity implements DialogInterface.OnClickListener
{
    private static final String TAG = "EnableFingerprint";
    // unique identifier to identify the call.
    static final int SETTINGS = 201;
    /**
     * Bundle keys read on restore for the presenter's error label state and its message.
     */
    static final String ERROR_LABEL_STATE = "ErrorLabelState";
    static final String ERROR_LABEL_STRING = "ErrorLabelString";

    protected TextView headlineLabel;
    protected TextView detailLabel;

    protected Button enableButton;
    protected Button skipForNowButton;

    AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");

        enableButton = (Button) findViewById(R.id.enable_fingerprint_button);
        skipForNowButton = (Button) findViewById(R.id.skip_for_now_button);
        headlineLabel = (TextView) findViewById(R.id.enable_fingerprint_headline_label);
        detailLabel = (TextView) findViewById(R.id.enable_fingerprint_detail_label );
        // Created empty here. onClick responds only to clicks from this exact instance.
        dialog = new AlertDialog.Builder(this).create();

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EnableFingerprintPresenter) presenter).enableButtonTriggered();
            }
        });
        // Skipping calls the same onBackTriggered that the back key uses.
        skipForNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EnableFingerprintPresenter) presenter).onBackTriggered();
            }
        });
        ButtonHelper.addTouchableDelegate(enableButton, getApplicationContext());
        ButtonHelper.addTouchableDelegate(skipForNowButton, getApplicationContext());

        // These run after the base class has restored fingerprintState and before
        // applyConfiguration, so the configuration sees the saved error label.
        if (savedInstanceState != null) {
            Log.i(TAG,"restore InstanceState");
            ((EnableFingerprintPresenter) presenter).fingerprintErrorLabelState = savedInstanceState.getInt(ERROR_LABEL_STATE);
            ((EnableFingerprintPresenter) presenter).errorMessage = savedInstanceState.getString(ERROR_LABEL_STRING);
        }
        // Runs last, once all widgets and listeners exist. isNewFragment says whether the
        // FingerprintFragment was just created.
        presenter.applyConfiguration(this.isNewFragment);
    }

    //Dialog
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (dialog == this.dialog) {
            // Only the positive button leads to settings. The negative and neutral buttons both
            // count as not now.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ((EnableFingerprintPresenter) presenter).onDialogGoSettingsButtonTriggered();
            } else {
                ((EnableFingerprintPresenter) presenter).onDialogNotNowButtonTriggered();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy");
        // clean up
        enableButton.setOnClickListener(null);
        skipForNowButton.setOnClickListener(null);
        super.onDestroy();
    }

    //LAYOUT
    @Override
    void fingerprintContentView(){
        setContentView(R.layout.activity_enable_fingerprint);
    }

    //PRESENTER
    @Override
    void setFingerprintPresenter(){
        // The settings are built from the launching intent's extras.
        presenter = new EnableFingerprintPresenter(new EnableFingerprintView(this));
        ((EnableFingerprintPresenter) presenter).setFingerprintSettings(new EnableFingerprintSettings(getIntent()));
    }

    protected Intent generateIntent() {
        // Intent for the system security settings screen, where a screen lock can be set up.
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }


}
