package com.sap.cloud.mobile.onboarding.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.biometric.BiometricPrompt;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.Settings;

import javax.crypto.Cipher;

/**
 * Presenter of the {@link FingerprintActivity}. On resume it checks that the device is secured and
 * has biometrics enrolled (else the enable screen comes first), gets the cipher from the
 * {@link FingerprintActionHandler} and shows the prompt. Success, fallback and errors go to the
 * handler or to the error screen.
 */
class FingerprintPresenter extends AbstractFingerprintPresenter {
    /**
     * The prompt is showing.
     */
    static final int IN_AUTHENTICATION = 400;
    /**
     * The user authenticated; the handler runs.
     */
    static final int AUTHENTICATED = 600;

    int fingerprintErrorLabelState = View.INVISIBLE;
    String errorMessage;
    private FingerprintSettings settings;
    private FingerprintFragment fragment;

    FingerprintPresenter(FingerprintView fingerprintView) {
        super(fingerprintView);
    }

    private FingerprintView view() {
        return (FingerprintView) fingerprintView;
    }

    void setFingerprintSettings(FingerprintSettings settings) {
        this.settings = settings;
    }

    @Override
    Settings getSettings() {
        return settings;
    }

    @Override
    void applyConfiguration(boolean isNewFragment) {
        this.isNewFragment = isNewFragment;
        view().setTexts(settings.getHeadlineLabel(), settings.getDetailLabel(), settings.getFallbackButtonTitle());
        view().setFallbackButtonVisible(settings.isFallbackButtonEnabled());
        view().showError(fingerprintErrorLabelState, errorMessage);
        if (fingerprintState == IN_EXECUTE || fingerprintState == AUTHENTICATED) {
            disable();
        } else {
            enable();
        }
    }

    @Override
    void enable() {
        fingerprintView.setProgressBarHidden(true);
        view().setFallbackButtonEnabled(true);
    }

    @Override
    void disable() {
        fingerprintView.setProgressBarHidden(false);
        view().setFallbackButtonEnabled(false);
    }

    void onResume(FingerprintFragment fragment) {
        this.fragment = fragment;
        if (fingerprintState != ENABLED || fragment == null) {
            return;
        }
        if (!isDeviceSecure() || !(hasEnrolledBiometrics() || hasEnrolledFingerprints())) {
            fingerprintState = STOPPED;
            view().startEnableFingerprint();
            return;
        }
        fingerprintState = IN_EXECUTE;
        disable();
        fingerprintView.startTask(new Task() {
            @Override
            public void execute() {
                fragment.setCipher(handler().getCipher(fragment));
            }

            @Override
            public void after() {
                if (fingerprintState == IN_EXECUTE) {
                    enable();
                    fingerprintState = IN_AUTHENTICATION;
                    view().authenticate();
                }
            }
        });
    }

    /**
     * The user authenticated; the cipher is the prompt's (or, when the result carries none, the one
     * the prompt was given).
     */
    void onStartDone(final Cipher cipher) {
        fingerprintState = AUTHENTICATED;
        disable();
        fingerprintView.startTask(new Task() {
            private FingerprintException failure;

            @Override
            public void execute() {
                try {
                    handler().startDone(fragment, cipher != null ? cipher : fragment.getCipher());
                } catch (FingerprintException e) {
                    failure = e;
                }
            }

            @Override
            public void after() {
                if (failure != null) {
                    fingerprintState = STOPPED;
                    errorMessage = failure.getMessage();
                    view().startError();
                }
            }
        });
    }

    void onStartFallback() {
        fingerprintState = IN_EXECUTE;
        disable();
        view().cancelAuthentication();
        fingerprintView.startTask(new Task() {
            @Override
            public void execute() throws InterruptedException {
                handler().fallback(fragment);
            }
        });
    }

    /**
     * Cancelled prompts end the screen as cancelled; other errors (e.g. too many attempts) lead to
     * the error screen.
     */
    void onAuthenticationError(int errorCode) {
        if (fingerprintState != IN_AUTHENTICATION) {
            return;
        }
        if (errorCode == BiometricPrompt.ERROR_CANCELED || errorCode == BiometricPrompt.ERROR_USER_CANCELED
                || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
            fingerprintState = STOPPED;
            fingerprintView.stopFingerprint(true);
        } else {
            fingerprintState = STOPPED;
            view().startError();
        }
    }

    void onAuthenticationHelp() {
        view().showError(View.VISIBLE, view().getNotRecognizedMessage());
    }

    void onAuthenticationFailed() {
        fingerprintErrorLabelState = View.VISIBLE;
        errorMessage = view().getNotRecognizedMessage();
        view().showError(fingerprintErrorLabelState, errorMessage);
    }

    /**
     * Stops a prompt when the screen pauses; the next resume shows it again.
     */
    void deregisterFingerprintCallback() {
        if (fingerprintState == IN_AUTHENTICATION) {
            view().cancelAuthentication();
            fingerprintState = ENABLED;
        }
    }

    /**
     * The enable screen's OK lets the prompt show; its cancel, and the error screen's end, end this
     * screen as cancelled.
     */
    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FingerprintActivity.FINGERPRINT_ENABLE && resultCode == Activity.RESULT_OK) {
            fingerprintState = ENABLED;
        } else if (requestCode == FingerprintActivity.FINGERPRINT_ENABLE || requestCode == FingerprintActivity.AUTH_ERR) {
            fingerprintView.stopFingerprint(true);
        } else {
            fingerprintView.actionHandlerTaskOnActivityResult(requestCode, resultCode, data);
        }
    }

    private FingerprintActionHandler handler() {
        return (FingerprintActionHandler) view().getActionHandler();
    }

    /**
     * A task of this presenter, run by the activity's fragment.
     */
    private abstract static class Task implements ActionHandlerTask {
        @Override
        public void after() {
        }
    }

    /**
     * MVP view of the fingerprint screen.
     */
    interface FingerprintView extends AbstractFingerprintPresenter.AbstractFingerprintView {
        void setTexts(String headline, String detail, String fallbackTitle);

        void setFallbackButtonVisible(boolean visible);

        void setFallbackButtonEnabled(boolean enabled);

        void showError(int visibility, String message);

        String getNotRecognizedMessage();

        void authenticate();

        void cancelAuthentication();

        void startEnableFingerprint();

        void startError();

        ActionHandler getActionHandler();
    }
}
