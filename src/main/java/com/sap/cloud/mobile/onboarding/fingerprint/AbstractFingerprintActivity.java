/*
 * Shared base of the fingerprint activities. onCreate runs the subclass hooks for the layout and
 * the presenter, looks up the system security services and restores the presenter's int state. It
 * then finds, or creates by tag, a headless FingerprintFragment that the view uses to run action
 * handler tasks. The order matters: the layout must be set before findViewById, and the presenter
 * must exist before its state is restored. Back presses, saved state and activity results are all
 * forwarded to the presenter.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentManager;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;

import java.lang.ref.WeakReference;

/**
 * Abstract class for the EnableFingerprintActivity and the fingerprint check before unlocking app with Fingerprint.
 */
abstract class AbstractFingerprintActivity extends AppCompatActivity {
    private static final String TAG = "AbstractFingerprint";
    private static final String TAG_TASK = "FingerprintTask";

    static final String PRESENTER_STATE = "FingerprintPresenterState";
    protected KeyguardManager keyguardManager;
    protected FingerprintManager fingerprintManager;
    protected BiometricManager biometricManager;
    protected AbstractFingerprintPresenter presenter;
    WeakReference<FingerprintFragment> fingerprintFragmentWeakReference;
    protected boolean isNewFragment = false;
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Subclasses call setContentView here. Every findViewById below and in a subclass's
        // onCreate depends on it.
        fingerprintContentView();
        // This must assign presenter, because the state restore a few lines down uses it.
        setFingerprintPresenter();
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // getSystemService can return null for the fingerprint service on devices without the
        // feature. The view checks each manager for null before using it.
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        biometricManager = BiometricManager.from(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            presenter.fingerprintState = savedInstanceState.getInt(PRESENTER_STATE);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FingerprintFragment fingerprintFragment =
                (FingerprintFragment) fragmentManager.findFragmentByTag(TAG_TASK);

        // After recreation the fragment manager has already restored the fragment under TAG_TASK,
        // so a null here means a fresh start. Subclasses pass isNewFragment to applyConfiguration.
        if (fingerprintFragment == null) {
            // No existing fragment was found, so a new one is created and added.
            isNewFragment = true;
            fingerprintFragment = new FingerprintFragment();
            fragmentManager.beginTransaction().add(fingerprintFragment, TAG_TASK).commit();
        }

        // Weak reference to the fragment is hold here.
        fingerprintFragmentWeakReference = new WeakReference<>(fingerprintFragment);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    ActionHandler getActionHandler() {
        ActionHandler actionHandler;
        Log.i(TAG, "get action handler FingerprintActionHandler");
        // A handler class name from the settings takes priority. Otherwise ActionHandlerHelper
        // resolves one from this context under the name action_handler. Both calls pass
        // FingerprintActionHandler.class as the expected type.
        if(presenter.getSettings().getActionHandler() != null){
            actionHandler = ActionHandlerHelper.initializeActionHandler(FingerprintActionHandler.class, presenter.getSettings().getActionHandler());
        } else{
            actionHandler =  ActionHandlerHelper.initializeActionHandler(this, "action_handler", FingerprintActionHandler.class);
        }
        return actionHandler;
    }

    String getLocalizedString(int id) {
        return this.getResources().getString(id);
    }

    @Override
    public void onBackPressed() {
        // The presenter decides whether back cancels a running task or finishes the activity.
        presenter.onBackTriggered();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState");
        // need this for screen rotation
        savedInstanceState.putInt(PRESENTER_STATE, presenter.fingerprintState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // for handling resultCode from the ActionHandlerTask
        presenter.onActivityResult(requestCode, resultCode, data);
    }


    //LAYOUT
    abstract void fingerprintContentView();

    //PRESENTER
    abstract void setFingerprintPresenter();
}
