/*
 * Unlocks, creates, changes or skips the passcode that protects the secure key-value store under
 * the "mdkcredentials" alias, and decides whether a reset needs confirmation. shouldTryPasscode
 * dispatches on the input mode, and both match modes go through validatePasscodeForMatch, which
 * reopens the store with a key derived from the passcode and keeps a failure counter in the
 * auxiliary store under "retry count". The static oldPasscode carries state between calls:
 * MATCHFORCHANGE stores the verified passcode there, and a later CHANGE or didSkipPasscodeSetup
 * uses it and then clears it. Passcode characters and derived keys are overwritten through
 * cleanUpLocals once they have been used. A reset finishes the hosting activity with result code
 * -5.
 */
package com.sap.mdk.client.ui.onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionState;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintActivity;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintSettings;
import com.sap.cloud.mobile.onboarding.passcode.PasscodeActionHandler;
import com.sap.cloud.mobile.onboarding.passcode.PasscodeInputMode;
import com.sap.cloud.mobile.onboarding.passcode.PasscodePolicy;
import com.sap.cloud.mobile.onboarding.passcode.PasscodeValidationException;
import com.sap.cloud.mobile.onboarding.passcode.PasscodeValidationFailedToMatchException;
import com.sap.mdk.client.foundation.SecureStoreHandler;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PasscodeActionHandlerImpl implements PasscodeActionHandler {

    /**
     * Holds the very array passed to the last successful MATCHFORCHANGE call, not a copy, so that
     * array must stay intact until CHANGE or skip uses it; because the field is static, it
     * outlives any single handler instance.
     */
    private static char[] oldPasscode = null;
    private static final String STATUS = "RestoreStatus";
    private static final String PASSCODE_CHANGED = "PasscodeChanged";

    @Override
    public void shouldTryPasscode(char[] passcode, PasscodeInputMode mode, Fragment fragment) throws PasscodeValidationException {
        // The store is looked up once here and used by every mode below.
        SecureKeyValueStore secureKeyValueStore = SecureStoreHandler.getInstance(AppConfig.getInstance().getApplicationContext()).getSecureKeyValueStore();
        AppConfig.getInstance().cachePasscode(passcode);
        switch (mode) {
            case CREATE:
                byte[] newKey = null;
                try {
                    // Derives a key from the new passcode and re-encrypts the store with it. The
                    // finally block zeroes the key array whether or not this succeeds, but it does
                    // not touch the passcode array.
                    newKey = EncryptionUtil.getEncryptionKey("mdkcredentials", passcode);
                    secureKeyValueStore.changeEncryptionKey(newKey);
                } catch (com.sap.cloud.mobile.foundation.common.EncryptionError e) {
                    SharedLoggerManager.mdcError("Secure KeyValue Store: Change store key failed", e);
                    // Logs the error and rethrows it as a PasscodeValidationException, so the
                    // passcode screen sees the failure instead of an EncryptionError.
                    throw new PasscodeValidationException("Secure KeyValue Store: Change store key failed", e);
                } finally {
                    cleanUpLocals(null, newKey);
                }
                break;
            case CHANGE:
                try {
                    // Needs oldPasscode from an earlier MATCHFORCHANGE. On EncryptionError the
                    // catch logs it and reports it to the caller, and oldPasscode keeps its
                    // value.
                    EncryptionUtil.changePasscode("mdkcredentials", oldPasscode, passcode);
                    // These two lines run only after changePasscode returns. The characters are
                    // wiped before the reference is dropped, because the same array was the input
                    // of the earlier MATCHFORCHANGE call.
                    Arrays.fill(oldPasscode, ' ');
                    oldPasscode = null;
                    Map<String, String> params = new HashMap<>();
                    // Reports the change to the restore callback, together with the passcode
                    // source currently held by AppConfig.
                    params.put("RestoreStatus", PASSCODE_CHANGED);
                    params.put("PasscodeSource", AppConfig.getInstance().getPasscodeSource());
                    AppConfig.getInstance().getCallback().finishedRestoringWithParams(params);
                    boolean fingerprinted = false;
                    // Fingerprint enrolment is offered only if four checks pass: the policy allows
                    // it, the API level is 23 or higher (FingerprintManager needs 23), the device
                    // has sensor hardware with enrolled fingerprints, and the credentials are in a
                    // passcode-based state.
                    if (AppConfig.getInstance().getPasscodePolicy().allowsFingerprint() &&
                            (Build.VERSION.SDK_INT >= 23)) {
                        FingerprintManager fingerprintManager = fragment.getActivity().getSystemService(FingerprintManager.class);
                        if ((fingerprintManager != null) && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                            if (EncryptionUtil.getState("mdkcredentials") == EncryptionState.PASSCODE_ONLY ||
                                    EncryptionUtil.getState("mdkcredentials") == EncryptionState.PASSCODE_BIOMETRIC) {
                                Intent fpIntent = new Intent(fragment.getActivity(), FingerprintActivity.class);
                                FingerprintSettings fingerprintSettings = new FingerprintSettings(OnboardingCustomizationBridge.intent);
                                fingerprintSettings.setFallbackButtonTitle("Skip fingerprint");
                                fingerprintSettings.setFallbackButtonEnabled(true);
                                fingerprintSettings.saveToIntent(fpIntent);
                                // On this path the passcode is cached again and fingerprinted
                                // becomes true, so the array is left unwiped after the fingerprint
                                // activity starts. On every other path it is overwritten just
                                // below.
                                AppConfig.getInstance().cachePasscode(passcode);
                                fragment.getActivity().startActivity(fpIntent);
                                fingerprinted = true;
                            }
                        }
                    }
                    if (!fingerprinted) { cleanUpLocals(passcode, null);}
                } catch (EncryptionError e) {
                    SharedLoggerManager.mdcError("EncryptionError changing the passcode.", e);
                    throw new PasscodeValidationException("EncryptionError changing the passcode.", e);
                }
                break;
            case MATCH:
                try {
                    // The finally wipes the passcode whether validation succeeds or throws.
                    // Because a throw skips everything after the finally, the OAuth client is
                    // refreshed only after a successful match.
                    validatePasscodeForMatch(secureKeyValueStore, null, passcode);
                } finally {
                    cleanUpLocals(passcode, null);
                }
                // Reads the token from the store that validatePasscodeForMatch just reopened with
                // the passcode-derived key.
                AppConfig.getInstance().refreshOkHttpClient((OAuth2Token) secureKeyValueStore.get("OAuth_Token"));
                break;
            case MATCHFORCHANGE:
                // There is deliberately no wipe here, because the array must survive as the old
                // passcode. On a mismatch the exception propagates before the assignment, so
                // oldPasscode keeps its previous value.
                validatePasscodeForMatch(secureKeyValueStore, null, passcode);
                // keep the verified passcode for the following change step
                oldPasscode = passcode;
                break;
            default:
                // Throws an Error rather than an exception, so a mode outside the four handled
                // ones is not covered by the PasscodeValidationException contract.
                throw new Error("Unknown input mode");
        }
    }

    @Override
    public void shouldResetPasscode(Fragment fragment) {
        SecureKeyValueStore auxStore = AppConfig.getInstance().getAuxStore();
        // A missing "retry count" entry counts as zero failures.
        Integer retry = auxStore.getInt("retry count");
        int _currentPasscodeAttempts = (retry != null ? retry : 0);
        int _userAttemptsLimit = auxStore.getInt("RetryLimit");

        // Once the limit is reached, reset happens without confirmation. For example, limit 5 and
        // 5 recorded failures resets at once; 3 failures asks first. Without a limit it always asks.
        if (_userAttemptsLimit != PasscodePolicy.PASSCODE_POLICY_NO_LIMIT && _currentPasscodeAttempts >= _userAttemptsLimit) {
            shouldResetPasscodeHelper(fragment);
        } else {
            // The confirmation dialog is built and shown on the activity's UI thread.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(fragment.getContext())
                            .setTitle(R.string.reset_client)
                            .setMessage(R.string.reset_client_cong_msg)
                            .setPositiveButton(R.string.reset_client_info_action_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // OK dismisses the dialog and then resets. Cancel only
                                    // dismisses it and leaves the passcode screen as it was.
                                    shouldResetPasscodeHelper(fragment);
                                }
                            })
                            .setNegativeButton(R.string.reset_client_info_action_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }

    }

    private void shouldResetPasscodeHelper(Fragment fragment) {
        SharedLoggerManager.mdcInfo("Resetting app per user request from enter passcode activity");
        Intent intent = new Intent();
        // -5 is the custom result code that PasscodeScreenActivity.onActivityResult maps to the
        // "Reset" status.
        fragment.getActivity().setResult(-5, intent);
        fragment.getActivity().finish();
    }

    @Override
    public void didSkipPasscodeSetup(Fragment fragment) {
        // Returns the store to the default key. If an earlier MATCHFORCHANGE left an old passcode,
        // encryption is first disabled with it. The default key is then fetched and the store is
        // re-keyed. If an EncryptionError occurs, the method logs it and returns before the policy
        // is reset and before the activity finishes.
        SecureKeyValueStore secureKeyValueStore = SecureStoreHandler.getInstance(AppConfig.getInstance().getApplicationContext()).getSecureKeyValueStore();
        byte[] defaultKey = null;
        try {
            // No need to enter old passcode to change from changePasscode scenario, just disable encryption
            if (oldPasscode != null) {
                EncryptionUtil.disablePasscode("mdkcredentials", oldPasscode);
                // The old passcode is wiped and cleared right after disabling, so a later CHANGE
                // or skip cannot reuse it.
                cleanUpLocals(oldPasscode, null);
                oldPasscode = null;
            }
            // After disable encryption, only default key is returned
            defaultKey = EncryptionUtil.getEncryptionKey("mdkcredentials");
            secureKeyValueStore.changeEncryptionKey(defaultKey);
            // Sets the passcode source to "0" and wipes the passcode array cached in AppConfig,
            // since the store no longer depends on it.
            AppConfig.getInstance().setPasscodeSource("0");
            cleanUpLocals(AppConfig.getInstance().getPasscode(), null);
        } catch (EncryptionError e) {
            // Should not happen: this means EncryptionUtil already initialized with default key,
            // and subsequently when we try to get default key and try to change the store,
            // we get state with non-default key.
            SharedLoggerManager.mdcError("Store already existed with non-default key when trying to skip passcode!", e);
            return;
        } finally {
            // The default key array is zeroed on both the success path and the error path.
            cleanUpLocals(null, defaultKey);
        }

        // update passcode policy to default
        AppConfig.getInstance().persistWithSecureStore(new PasscodePolicy());

        Intent intent = new Intent();
        AppConfig.getInstance().setPasscodeSource("0");
        // -1 is RESULT_OK. In PasscodeScreenActivity it becomes "Restored" or "PasscodeVerified",
        // unless onboarding params are present; in that case a settings fetch runs first.
        fragment.getActivity().setResult(-1, intent);
        fragment.getActivity().finish();
    }

    @Override
    public PasscodePolicy getPasscodePolicy(Fragment fragment) {
        return AppConfig.getInstance().getPasscodePolicy();
    }

    /**
     * A success resets "retry count" to 0. A failure increments it and throws with the attempts
     * left, clamped at 0, or -1 when there is no limit. For example, limit 5 and count 4 gives
     * count 5 and 0 left; count 6 would give -1, which is reported as 0.
     */
    private void validatePasscodeForMatch(SecureKeyValueStore secureKeyValueStore, byte[] currentKey, char[] passcode) throws PasscodeValidationFailedToMatchException {

        SecureKeyValueStore auxStore = AppConfig.getInstance().getAuxStore();
        Integer retry = auxStore.getInt("retry count");
        int _currentPasscodeAttempts = (retry != null ? retry : 0);
        int _userAttemptsLimit = auxStore.getInt("RetryLimit");
        int proposedPasscodeAttempts = _currentPasscodeAttempts;

        byte[] key = null;
        try {
            // The store is closed first, so the open below really tests the key derived from this
            // passcode instead of leaving the store on an earlier key.
            if (secureKeyValueStore.isOpen()) {
                secureKeyValueStore.close();
            }

            // An EncryptionError while deriving the key is counted as a failed attempt, the same
            // way a failed open is.
            key = EncryptionUtil.getEncryptionKey("mdkcredentials", passcode);

            secureKeyValueStore.open(key);
            // The counter is reset only after the open succeeds. A failure never reaches this
            // line.
            auxStore.put("retry count", 0);
        } catch (OpenFailureException | EncryptionError exception) {
            SharedLoggerManager.mdcError("User Passcode did not match", exception);
            proposedPasscodeAttempts += 1;
            auxStore.put("retry count", proposedPasscodeAttempts);
            int _userPasscodeAttemptsLeft = _userAttemptsLimit - proposedPasscodeAttempts;

            if (_userAttemptsLimit == PasscodePolicy.PASSCODE_POLICY_NO_LIMIT) {
                _userPasscodeAttemptsLeft = PasscodePolicy.PASSCODE_POLICY_NO_LIMIT;
            } else if (_userPasscodeAttemptsLeft < 0) {
                _userPasscodeAttemptsLeft = 0;
            }
            // Carries the attempts left, so the passcode screen can show them or act on a limit.
            throw new PasscodeValidationFailedToMatchException("User Passcode did not match", _userPasscodeAttemptsLeft, null);
        }
    }

    /**
     * Overwrites the arrays in place, and either argument may be null. Because the caller's own
     * array is filled, a passcode passed here must not be read afterwards.
     */
    private void cleanUpLocals(char[] passcode, byte[] encryptKey) {
        if (encryptKey != null) {
            Arrays.fill(encryptKey, (byte) 0);
        }
        if (passcode != null) {
            Arrays.fill(passcode, ' ');
        }
    }
}
