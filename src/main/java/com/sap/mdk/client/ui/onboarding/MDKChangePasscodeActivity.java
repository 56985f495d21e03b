/*
 * Runs the passcode-change flow as a relay activity. It launches ChangePasscodeActivity with enter
 * and set passcode settings taken from OnboardingCustomizationBridge.intent. It then turns the
 * result code into a status map, hands that map to AppConfig's callback through
 * finishedRestoringWithParams, and finishes. While the flow runs with passcode source "3",
 * cancelling the fingerprint step disables biometrics.
 */
package com.sap.mdk.client.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.onboarding.passcode.ChangePasscodeActivity;
import com.sap.cloud.mobile.onboarding.passcode.EnterPasscodeSettings;
import com.sap.cloud.mobile.onboarding.passcode.SetPasscodeSettings;
import com.sap.mdk.client.ui.common.LocaleManager;

import java.util.HashMap;
import java.util.Map;

public class MDKChangePasscodeActivity extends AppCompatActivity {
    private final static String PASSCODE_SRC = "PasscodeSource";
    private final static String STATUS = "RestoreStatus";
    private final static String PASSCODE_CHANGE_FAIL_RESET = "PasscodeChangeFail: Reset";
    private final static String PASSCODE_CHANGE_FAIL_CANCEL = "PasscodeChangeFail: Cancel";
	private final static String PASSCODE_SOURCE_CHANGED = "PasscodeSourceChanged";


@Override
protected void attachBaseContext(Context newBase) {
    // Applies the context returned by LocaleManager.setLocale before the activity is created.
    Context ctx = LocaleManager.setLocale(newBase);
    super.attachBaseContext(ctx);
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String passcodeSource = AppConfig.getInstance().getPasscodeSource();

		// set the fingerprint cancelled means the user wants to disable on fallback
		if ("3".equals(passcodeSource)) {
			FingerprintActionHandlerImpl.setCancelMeansDisable(true);
		}

		// Change Passcode
		Intent changePasscodeActivity = new Intent(this, ChangePasscodeActivity.class);
		new EnterPasscodeSettings(OnboardingCustomizationBridge.intent).saveToIntent(changePasscodeActivity);
		new SetPasscodeSettings(OnboardingCustomizationBridge.intent).saveToIntent(changePasscodeActivity);
		// The request code 201 is matched in onActivityResult; results for other request codes are
		// ignored.
		startActivityForResult(changePasscodeActivity, 201);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        final Map<String, String> resultData;
        if (requestCode == 201) {
			// reset the fingerprint fallback behaviour
			FingerprintActionHandlerImpl.setCancelMeansDisable(false);
            resultData = new HashMap<>();
            // -5 maps to a reset status, while 0 and -1 are the values of Activity.RESULT_CANCELED
            // and RESULT_OK. Any other code still reaches the callback, with an empty map.
            if (resultCode == -5) {
                resultData.put(STATUS, PASSCODE_CHANGE_FAIL_RESET);
            } else if (resultCode == 0) {
				// cancelled: report a reset if the retry attempts are exhausted
            	AppConfig.getInstance().dismissSoftKeyboard(this);
				if (AppConfig.getInstance().isUserAttemptsMaxedOut()) {
					resultData.put(STATUS, PASSCODE_CHANGE_FAIL_RESET);
				} else {
               		resultData.put(STATUS, PASSCODE_CHANGE_FAIL_CANCEL);
				}
            } else if (resultCode == -1){
            	// A source of "0" after success reports a skipped passcode; the PasscodeSource
            	// entry is added only on this path.
            	if ("0".equals(AppConfig.getInstance().getPasscodeSource())) {
					resultData.put(STATUS, "UserSkippedPasscode");
				} else {
					resultData.put(STATUS, PASSCODE_SOURCE_CHANGED);
				}
				resultData.put(PASSCODE_SRC, AppConfig.getInstance().getPasscodeSource());
			}
            AppConfig.getInstance().getCallback().finishedRestoringWithParams(resultData);
            // Cleared after reporting, whatever the result.
            AppConfig.getInstance().setUserChangingPasscode(false);
            finish();
        }
    }
}
