/*
 * Runs the fingerprint or biometric confirmation screen and passes user actions and sensor results
 * to a FingerprintPresenter, which decides what the views show. onCreate finds the views, restores
 * the error label state into the presenter, applies settings and builds a BiometricPrompt whose
 * callbacks go through BiometricHandler. Before authenticating, the presenter is expected to call
 * setCryptoObject, which reads the cipher held by the retained FingerprintFragment. The older
 * FingerprintManager path also needs setCancellationSignal. Lifecycle methods deregister callbacks
 * on pause, resume the presenter with the current fragment, and cancel the prompt on destroy.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.util.concurrent.Executor;

public class FingerprintActivity extends AbstractFingerprintActivity {
    static final String ERROR_LABEL_STATE = "ErrorLabelState";
    static final String ERROR_LABEL_STRING = "ErrorLabelString";
    static final int FINGERPRINT_ENABLE = 202;
    static int AUTH_ERR = 204;
    private static final String TAG = "Fingerprint activity";

    ImageView fingerprintImage;
    TextView fallbackButton;
    TextView headlineLabel;
    TextView detailLabel;
    TextView errorLabel;
    ImageView errorSignImage;
    CancellationSignal cancellationSignal;
    FingerprintManager.CryptoObject cryptoObject;
    BiometricPrompt.CryptoObject bpCryptoObject;

    BiometricPrompt biometricPrompt;
    BiometricHandler biometricHandler;
    BiometricPrompt.PromptInfo promptInfo;
    boolean isConfirmationRequired = true;
    String biometricPromptSubtitle;
    String biometricPromptDescription;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One toast is created with empty text so later messages can reuse it rather than stack
        // new toasts.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        //Get UI elements
        headlineLabel = (TextView) findViewById(R.id.confirm_fingerprint_headline_label);
        detailLabel = (TextView) findViewById(R.id.confirm_fingerprint_detail_label);
        fallbackButton = (TextView) findViewById(R.id.confirm_fingerprint_try_password_button);
        errorLabel = (TextView) findViewById(R.id.fingerprint_error_label);
        errorSignImage = (ImageView) findViewById(R.id.error_sign_image);
        fingerprintImage = (ImageView) findViewById(R.id.confirm_fingerprint_imageview);

        // The error label's visibility and text saved in onSaveInstanceState are written into the
        // presenter before applyConfiguration runs, so a recreated screen can show the same error.
        if(savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            ((FingerprintPresenter) presenter).fingerprintErrorLabelState = savedInstanceState.getInt(ERROR_LABEL_STATE);
            ((FingerprintPresenter) presenter).errorMessage = savedInstanceState.getString(ERROR_LABEL_STRING);
        }

        //Fallback button click handle
        fallbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FingerprintPresenter) presenter).onStartFallback();
            }
        });

        ButtonHelper.addTouchableDelegate(fallbackButton, this.getApplicationContext());

        //Apply the configuration from the settings
        presenter.applyConfiguration(isNewFragment);

        // The main executor makes every BiometricHandler callback run on the UI thread, where it
        // can touch the views.
        Executor executor = ContextCompat.getMainExecutor(this);
        biometricHandler = new BiometricHandler((FingerprintPresenter) presenter);
        biometricPrompt = new BiometricPrompt(this, executor, biometricHandler);
    }

    /**
     * Legacy path, skipped when fingerprintManager is null. It uses the cryptoObject and
     * cancellationSignal fields as they are at call time, so setCryptoObject and
     * setCancellationSignal must run first.
     */
    void authenticate(FingerprintManager.AuthenticationCallback callback) {
        if (fingerprintManager != null) {
            makeActivityViewsVisible();
            fingerprintManager.authenticate(cryptoObject,
                    cancellationSignal,
                    0 /* flags */,
                    callback,
                    null);
        }
    }

    /**
     * The prompt info is rebuilt on each call so a change to the fallback setting or the headline
     * text takes effect. bpCryptoObject must already have been set by setCryptoObject. If the
     * fragment held no cipher, authentication runs without a crypto object.
     */
    void authenticate() {
        if(biometricPrompt != null) {
            promptInfo = buildPromptInfo(((FingerprintSettings) presenter.getSettings()).isFallbackButtonEnabled());
            if (bpCryptoObject.getCipher() != null) {
                biometricPrompt.authenticate(promptInfo, bpCryptoObject);
            } else {
                biometricPrompt.authenticate(promptInfo);
            }
        }
    }

    /**
     * Cancels in every case except a presenter state of 400 or 600 on API level 28 or lower. For
     * example, state 400 on API 29 cancels, state 400 on API 28 does nothing, and any other state
     * cancels on every level.
     */
    void cancelAuthentication() {
        if((presenter.fingerprintState ==  400 ||
            presenter.fingerprintState ==  600) && Build.VERSION.SDK_INT > 28 ) {
            biometricPrompt.cancelAuthentication();
        }else if (presenter.fingerprintState !=  400 &&
                presenter.fingerprintState !=  600){
            biometricPrompt.cancelAuthentication();
        }
    }

    /**
     * The title is copied from headlineLabel, so settings applied to that label also reach the
     * prompt. A null subtitle becomes an empty string, and a null description falls back to the
     * default description resource.
     */
    private BiometricPrompt.PromptInfo buildPromptInfo(boolean isFallbackEnabled) {
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(headlineLabel.getText())
                .setSubtitle(biometricPromptSubtitle != null ? biometricPromptSubtitle : "")
                .setDescription(biometricPromptDescription != null ? biometricPromptDescription :
                        getString(R.string.confirm_biometric_description_label))
                .setConfirmationRequired(isConfirmationRequired);

        // The negative button offers the password fallback when enabled, otherwise it cancels
        if (isFallbackEnabled) {
            promptInfoBuilder.setNegativeButtonText(getString(R.string.confirm_fingerprint_try_password_button));
        } else {
            promptInfoBuilder.setNegativeButtonText(getString(R.string.passcode_default_confirm_button_cancel_text));
        }
        return promptInfoBuilder.build();
    }

    /**
     * Builds an explicit intent from this activity to the given class, so callers can launch the
     * next screen without their own context.
     */
    protected Intent generateIntent(Class<?> clazz) {
        return new Intent(this, clazz);
    }

    @Override
    void fingerprintContentView() {
        setContentView(R.layout.activity_confirm_fingerprint);
    }

    @Override
    void setFingerprintPresenter() {
        // The settings come from the extras of the intent that started this activity.
        presenter = new FingerprintPresenter(new FingerprintView(this));
        ((FingerprintPresenter) presenter).setFingerprintSettings(new FingerprintSettings(getIntent()));
    }

    //Deregister the fingerprint callback on onPause
    @Override
    protected void onPause() {
        ((FingerprintPresenter) presenter).deregisterFingerprintCallback();
        // Callbacks are deregistered before super.onPause. An IllegalArgumentException thrown by
        // super.onPause is logged, and the pause still goes ahead.
        try {
            super.onPause();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onPause: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is cleared so the destroyed activity no longer routes clicks to the
        // presenter. Cancellation goes through cancelAuthentication, so its state and API level
        // rule still applies here.
        fallbackButton.setOnClickListener(null);
        if(biometricPrompt != null)
            cancelAuthentication();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // Visibility is stored as the View constant, for example View.VISIBLE (0) or View.GONE
        // (8). onCreate later reads it back into fingerprintErrorLabelState.
        outState.putInt(ERROR_LABEL_STATE , errorLabel.getVisibility());
        outState.putString(ERROR_LABEL_STRING,errorLabel.getText().toString());
        super.onSaveInstanceState(outState);
    }

    //Let the presenter resume with the current fragment on onResume
    @Override
    protected void onResume() {
        super.onResume();
        ((FingerprintPresenter) presenter).onResume(fingerprintFragmentWeakReference.get());
    }

    /**
     * If the fragment has been collected, both crypto objects keep their old values. Both wrap the
     * same cipher from the fragment.
     */
    void setCryptoObject(){
        FingerprintFragment f = fingerprintFragmentWeakReference.get();
        if (f != null) {
            cryptoObject = new FingerprintManager.CryptoObject(f.getCipher());
            bpCryptoObject = new BiometricPrompt.CryptoObject(f.getCipher());

        }
    }

    void setCancellationSignal() {
        cancellationSignal = new CancellationSignal();
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the USE_FINGERPRINT
     * permission.
     */
    int checkFingerprintPermission() {
        return ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.USE_FINGERPRINT);
    }

    private void makeActivityViewsVisible() {
        headlineLabel.setVisibility(View.VISIBLE);
        detailLabel.setVisibility(View.VISIBLE);
        fingerprintImage.setVisibility(View.VISIBLE);
    }

    /**
     * Only the five levels listed are logged. Any other level value is dropped without output.
     */
    void log(String message, int level, Exception e) {
        switch (level) {
            case Log.DEBUG:
                Log.d(TAG, message, e);
                break;
            case Log.INFO:
                Log.i(TAG, message, e);
                break;
            case Log.ERROR:
                Log.e(TAG, message, e);
                break;
            case Log.WARN:
                Log.w(TAG, message, e);
                break;
            case Log.VERBOSE:
                Log.v(TAG, message, e);
                break;
        }
    }
}
