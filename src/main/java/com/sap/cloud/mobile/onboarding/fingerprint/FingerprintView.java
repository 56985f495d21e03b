/*
 * Carries out FingerprintPresenter's view calls on FingerprintActivity's widgets and methods.
 * authenticate picks the prompt path by API level. The enable and error screens start with a copy
 * of this activity's extras, under request codes that the presenter's onActivityResult tells
 * apart. The action handler comes straight from the activity.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * Connects FingerprintPresenter calls to the widgets and the prompts of FingerprintActivity.
 */
class FingerprintView extends AbstractFingerprintView implements FingerprintPresenter.FingerprintView {

    private final FingerprintActivity activity;

    FingerprintView(FingerprintActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void setTexts(String headline, String detail, String fallbackTitle) {
        if (headline != null) {
            activity.headlineLabel.setText(headline);
        }
        if (detail != null) {
            activity.detailLabel.setText(detail);
            // The detail text also becomes the biometric prompt's subtitle; a null detail leaves
            // both the label and the subtitle as they were.
            activity.biometricPromptSubtitle = detail;
        }
        if (fallbackTitle != null) {
            activity.fallbackButton.setText(fallbackTitle);
        }
    }

    @Override
    public void setFallbackButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE, so hiding the button keeps its space in the layout.
        activity.fallbackButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setFallbackButtonEnabled(boolean enabled) {
        activity.fallbackButton.setEnabled(enabled);
    }

    @Override
    public void showError(int visibility, String message) {
        // Label and icon always share one visibility, and the text is set even when hidden; for
        // example, showError(INVISIBLE, null) on first display hides both and clears the label.
        activity.errorLabel.setVisibility(visibility);
        activity.errorSignImage.setVisibility(visibility);
        activity.errorLabel.setText(message);
    }

    @Override
    public String getNotRecognizedMessage() {
        return activity.getLocalizedString(R.string.fingerprint_not_recognized);
    }

    /**
     * The biometric prompt from Android 9 on, the activity's own screen with FingerprintManager
     * before (if the app holds the permission).
     */
    @Override
    public void authenticate() {
        // The crypto object is set up before either path.
        activity.setCryptoObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.authenticate();
        } else if (activity.checkFingerprintPermission() == PackageManager.PERMISSION_GRANTED) {
            // Only the pre-Android 9 path creates a cancellation signal; cancelAuthentication
            // below cancels it.
            activity.setCancellationSignal();
            activity.authenticate(new FingerprintHandler((FingerprintPresenter) activity.presenter));
        } else {
            activity.log("no permission " + Manifest.permission.USE_FINGERPRINT, Log.ERROR, null);
            // Without the permission the screen ends as cancelled, the same way the presenter ends
            // it for a cancelled prompt.
            stopFingerprint(true);
        }
    }

    @Override
    public void cancelAuthentication() {
        // The signal exists only after the pre-Android 9 path ran, hence the null check before the
        // activity's own cancel.
        if (activity.cancellationSignal != null) {
            activity.cancellationSignal.cancel();
        }
        activity.cancelAuthentication();
    }

    @Override
    public void startEnableFingerprint() {
        Intent intent = activity.generateIntent(EnableFingerprintActivity.class);
        // Copying all extras lets the enable screen read the same settings and action handler name
        // as this screen.
        intent.putExtras(activity.getIntent());
        activity.startActivityForResult(intent, FingerprintActivity.FINGERPRINT_ENABLE);
    }

    @Override
    public void startError() {
        Intent intent = activity.generateIntent(FingerprintErrorActivity.class);
        intent.putExtras(activity.getIntent());
        // AUTH_ERR makes the presenter end this screen as cancelled when the error screen returns.
        activity.startActivityForResult(intent, FingerprintActivity.AUTH_ERR);
    }

    @Override
    public ActionHandler getActionHandler() {
        return activity.getActionHandler();
    }
}
