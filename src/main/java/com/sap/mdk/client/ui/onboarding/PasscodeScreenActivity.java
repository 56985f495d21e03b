/*
 * Activity that unlocks the stored credentials at launch or for a passcode check, then reports one
 * status string through AppConfig's callback. onCreate reads the intent extras and chooses a path
 * from the "mdkcredentials" encryption state: the fingerprint screen (request 600), the passcode
 * screen (request 500), or opening the store directly with the default key. onActivityResult maps
 * the child screens' result codes (cancel, -5, -3, OK) to statuses. When onboarding params are
 * present, a successful unlock first runs RetrieveCPmsSettingsActivity (request 700). The flags
 * _allowCancel, _verifyPasscode and _inFinger steer that mapping, and processActivityCompletion
 * finishes the activity and sends the status.
 */
package com.sap.mdk.client.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintActivity;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintErrorSettings;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintSettings;
import com.sap.cloud.mobile.onboarding.passcode.EnterPasscodeActivity;
import com.sap.cloud.mobile.onboarding.passcode.EnterPasscodeSettings;
import com.sap.mdk.client.foundation.SecureStoreHandler;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.LocaleManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PasscodeScreenActivity extends AppCompatActivity {

    /**
     * Values sent to the restore callback under the "RestoreStatus" key.
     */
    protected static final String STATUS = "RestoreStatus";
    protected static final String RESTORED = "Restored";
    protected static final String RELAUNCHED = "Relaunched";
    protected static final String RESET = "Reset";
    protected static final String VERIFIED = "PasscodeVerified";
    protected static final String VERIFY_CANCELED = "PasscodeVerifyCanceled";
    
    /**
     * Parsed "OnboardingParams" extra. When it is non-null, a successful unlock is followed by a
     * settings fetch before any status is sent.
     */
    private JSONObject _params = null;
    private boolean _allowCancel = false;
    private boolean _verifyPasscode = false;
    /**
     * Set by whichever unlock screen was started last, so a cancel result can tell whether it came
     * from the fingerprint screen.
     */
    private boolean _inFinger = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EncryptionUtil has to be initialized before its state is read in the switch below.
        EncryptionUtil.initialize(getApplicationContext());
        AppConfig.getInstance().setApplicationContext(getApplicationContext());
        initParams();

        switch (EncryptionUtil.getState("mdkcredentials")) {
            case PASSCODE_BIOMETRIC:
                unlockWithFingerprint();
                break;
            case PASSCODE_ONLY:
                unlockWithPasscode();
                break;
            case NO_PASSCODE:
                SecureKeyValueStore secureKeyValueStore = SecureStoreHandler.getInstance(getApplicationContext()).getSecureKeyValueStore();
                try {
                    // Store is opened if passcode is disabled
                    if (secureKeyValueStore.isOpen()) {
                        secureKeyValueStore.close(); // close before reopening with the default key
                    }
                    // With no passcode, the default key for the alias opens the store, and the
                    // activity completes at once without showing any screen.
                    secureKeyValueStore.open(EncryptionUtil.getEncryptionKey("mdkcredentials"));
                    AppConfig.getInstance().refreshOkHttpClient((OAuth2Token) secureKeyValueStore.get("OAuth_Token"));
                    AppConfig.getInstance().setPasscodeSource("0");
                    if (_verifyPasscode) {
                        processActivityCompletion(VERIFIED);
                    } else {
                        processActivityCompletion(RELAUNCHED);
                    }
                } catch (OpenFailureException | EncryptionError e) {
                    // A failure is logged and completes the activity with a reset status.
                    SharedLoggerManager.mdcError("Default encryption key couldn't unlock secure store when passcode is disabled!", e);
                    processActivityCompletion(RESET);
                }
                break;
            default:
                // For any other state the error is only logged. Nothing is started and the
                // activity is not finished.
                SharedLoggerManager.mdcError("Unexpected EncryptionUtil state: " + EncryptionUtil.getState("mdkcredentials").toString());
                break;
        }
    }

    protected void initParams() {
        try {
            if (getIntent().getStringExtra("OnboardingParams") != null) {
                _params = new JSONObject(getIntent().getStringExtra("OnboardingParams"));
                if (_params != null) {
                    AppConfig.getInstance().processOnboardingParams(_params);
                }
            }
            // These extras are read after the JSON parse. If parsing throws, both lines are
            // skipped, and cancel and verify mode stay false.
            _allowCancel = getIntent().getBooleanExtra("AllowCancel", false);
            _verifyPasscode = getIntent().getBooleanExtra("passcodeVerify", false);
        } catch (JSONException e) {
            SharedLoggerManager.mdcError("Onboarding Restore: Invalid JSON Object received.", e);
        }
    }

    private void unlockWithPasscode() {
        _inFinger = false;
        Intent intent = new Intent(this, EnterPasscodeActivity.class);
        EnterPasscodeSettings enterPasscodeSettings = new EnterPasscodeSettings(OnboardingCustomizationBridge.intent);

        // Enable reset button, except during passcode verification
        enterPasscodeSettings.setResetEnabled(true);
        // Verify mode turns off the reset button that was enabled just above and replaces the
        // instruction text.
        if (_verifyPasscode) {
            enterPasscodeSettings.setResetEnabled(false);
            enterPasscodeSettings.setInstructionText(getString(R.string.verify_passcode_instruction));
        }

        // The default messages apply only when the customization intent has not set them.
        if (enterPasscodeSettings.getMaxAttemptsReachedMessage() == null) {
            enterPasscodeSettings.setMaxAttemptsReachedMessage(getString(R.string.onboarding_passcode_reset_app));
        }
        if (enterPasscodeSettings.getEnterCredentialsMessage() == null) {
            enterPasscodeSettings.setEnterCredentialsMessage(getString(R.string.onboarding_passcode_max_attempts_reached));
        }
        enterPasscodeSettings.saveToIntent(intent);
        // Override "Done" button text if doing verification
        if (_verifyPasscode) {
            // Added directly to the intent after saveToIntent, so this done-button text is not
            // part of the shared settings object.
            intent.putExtra("passcode_enter_done_button_text", getString(R.string.verify_passcode_done_button));
        }
        startActivityForResult(intent, 500);
    }

    /**
     * The fingerprint fallback button and the error screen's reset button share one default title.
     * The fallback button is always enabled, so the user can leave fingerprint unlock.
     */
    private void unlockWithFingerprint() {
        _inFinger = true;
        String defaultFpTitle = getString(R.string.onboarding_passcode_fingerprint_reset);
        Intent intent = new Intent(this, FingerprintActivity.class);

        FingerprintSettings fingerprintSettings = new FingerprintSettings(OnboardingCustomizationBridge.intent);
        if (fingerprintSettings.getFallbackButtonTitle() == null) {
            fingerprintSettings.setFallbackButtonTitle(defaultFpTitle);
        }
        // Override headline label and subtext if doing verification
        if (_verifyPasscode) {
            fingerprintSettings.setHeadlineLabel(getString(R.string.verify_passcode_fingerprint_headline));
            fingerprintSettings.setDetailLabel(getString(R.string.verify_passcode_fingerprint_detail_label));
        }

        // Always enable the fallback button
        fingerprintSettings.setFallbackButtonEnabled(true);
        fingerprintSettings.saveToIntent(intent);

        FingerprintErrorSettings fingerprintError = new FingerprintErrorSettings();
        fingerprintError.setFingerprintErrorResetEnabled(true);
        fingerprintError.setFingerprintErrorResetButtonTitle(defaultFpTitle);
        fingerprintError.saveToIntent(intent);
        startActivityForResult(intent, 600);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel with the attempt limit used up always leads to Reset. Otherwise, if cancel is
        // allowed, a cancelled fingerprint screen falls back to the passcode screen, and a
        // cancelled passcode screen completes as VerifyCanceled or Restored. If cancel is not
        // allowed, the passcode screen is shown again.
        if (resultCode == RESULT_CANCELED) {
            if (AppConfig.getInstance().isUserAttemptsMaxedOut()) {
                processActivityCompletion(RESET);
            } else {
                if (_allowCancel) {
                    if (_inFinger) {
                        unlockWithPasscode();
                    } else {
                        if (_verifyPasscode) {
                            processActivityCompletion(VERIFY_CANCELED);
                        } else {
                            processActivityCompletion(RESTORED);
                        }
                    }
                } else {
                    unlockWithPasscode();
                }
            }
        } else if (resultCode == -5) {
            // -5 comes from the handler's reset helper when the user asks to reset from the
            // passcode screen.
            processActivityCompletion(RESET);
        } else if (resultCode == -3) {
            // -3 comes from RetrieveCPmsSettingsActivity when loading settings fails, so the app
            // still relaunches without the fetched settings.
            processActivityCompletion(RELAUNCHED);
        } else if (resultCode == RESULT_OK) {
            // Request 700 is the settings fetch. It is reported only when _params is set; with
            // null params no status is sent.
            if (requestCode == 700) {
                if (_params != null) {
                    processActivityCompletion(RELAUNCHED);
                }
            } else {
                if (_params != null) {
                    // A successful unlock with onboarding params defers the status until the
                    // settings fetch returns through request 700.
                    retrieveCPmsSettingsAndUpdateStore();
                } else {
                    if (_verifyPasscode) {
                        processActivityCompletion(VERIFIED);
                    } else {
                        processActivityCompletion(RESTORED);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WelcomeScreenBridge.setIsEnterPasscodeScreenDisplaying(false);
    }

    private void processActivityCompletion(String status) {
        // finish() only schedules the activity to close, so the callback below still runs within
        // this call.
        finish();

        Map<String, String> params = new HashMap<String, String>();
        params.put(STATUS, status);
        AppConfig.getInstance().getCallback().finishedRestoringWithParams(params);
        // The flag is cleared here as well as in onDestroy, so it is already false when the
        // callback returns.
        WelcomeScreenBridge.setIsEnterPasscodeScreenDisplaying(false);
    }

    private void retrieveCPmsSettingsAndUpdateStore() {
        Intent intentCPms = new Intent(PasscodeScreenActivity.this, RetrieveCPmsSettingsActivity.class);
        startActivityForResult(intentCPms, 700);
    }
}
