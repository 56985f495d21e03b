package com.sap.mdk.client.ui.onboarding;

import android.content.Intent;

import com.google.common.collect.ImmutableMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class OnboardingCustomizationBridge {

    /**
     * The intent from the latest config call, read by the welcome screen handler; empty until
     * config runs.
     */
    static Intent intent = new Intent();

    // This map maps the custom parameter keys to the onboarding intent extra keys. Omitted keys are not supported
    private static final Map<String, String> KEY_MAP = ImmutableMap.<String, String>builder()
            // LaunchScreen
            .put("scanButtonString", "ActivationScreenScanButtonTitle")

            // EULA
            .put("eulaTitleString", "KEY_EULA_TITLE")
            .put("agreeButtonString", "KEY_EULA_BUTTON_CONFIRM")
            .put("disagreeButtonString", "KEY_EULA_BUTTON_REJECT")

            // Passcode
            .put("lowerCaseLabelString", "PASSCODE_LOWERCASE_LABEL")
            .put("upperCaseLabelString", "PASSCODE_UPPERCASE_LABEL")
            .put("digitsLabelString", "PASSCODE_DIGIT_LABEL")
            .put("nonAlphabeticLabelString", "PASSCODE_SYMBOL_LABEL")

            // Passcode -> Create
            .put("choosePasscodeTitleString", "PASSCODE_CREATE_TITLE")
            .put("nextItemString", "passcode_done_button_text")
            .put("setPasscodeMessageFormat", "PASSCODE_CREATE_INSTRUCTION_TEXT")

            // Passcode -> Confirm
            .put("confirmPasscodeTitleString", "passcode_confirm_title")
            .put("confirmPasscodeString", "passcode_confirm_instruction_text")
            .put("passcodeNotMatchMessageString", "passcode_cofirm_mismatch_text")

            // Passcode -> Enter
            .put("passcodeTitleString", "PASSCODE_ENTER_TITLE")
            .put("enterYourPasscodeMessageString", "PASSCODE_ENTER_INSTRUCTION_TEXT")
            .put("resetPasscodeButtonString", "passcode_enter_reset_button_text")

            // Passcode -> Change
            .put("changePasscodeTitleString", "PASSCODE_CHANGE_TITLE")
            .put("enterYourCurrentPasscodeMessageString", "PASSCODE_CHANGE_INSTRUCTION_TEXT")

            // Passcode -> ErrorHandling
            .put("retryPasscodeMessageString", "RETRY_PASSCODE_MESSAGE")
            .put("oneAttempLeftMessageFormat", "ONE_ATTEMPT_LEFT_MESSAGE")
            .put("attemptsLeftMessageFormat", "ATTEMPTS_LEFT_MESSAGE")
            .put("maxAttemptsReachedMessageString", "MAX_ATTEMPTS_REACHED_MESSAGE")
            .put("enterCredentialsMessageString", "ENTER_CREDENTIALS_MESSAGE")
            .put("okButtonString", "OK_BUTTON")

            // AuthTouchID
            .put("fingerprintEnableHeadlineLabel", "enable_headline_label")
            .put("fingerprintEnableDetailLabel", "enable_detail_label")
            .put("fingerprintEnableButtonTitle", "enable_button_title")
            .put("fingerprintSkipForNowButtonTitle", "skip_for_now_button_title")
            .put("fingerprintAlertTitleText", "enable_alert_title")
            .put("fingerprintAlertMessageText", "enable_alert_message")
            .put("fingerprintAlertCancelButtonText", "enable_alert_cancel_button_text")
            .put("fingerprintAlertSettingsButtonText", "enable_alert_settings_button_text")

            // TouchID unlock
            .put("fingerprintHeadlineLabel", "fingerprint_headline_label")
            .put("fingerprintDetailLabel", "fingerprint_detail_label")
            .put("fingerprintFallbackButtonTitle", "fallback_button_title")

            //Select Options
            .put("selectOptionString", "SELECT_OPTION")
            .put("userChoiceString", "USER_CHOICE")
            .put("continueWithSameAppString", "CONTINUE_WITH_SAME_APP")
            .put("scanNewQRCodeString", "SCAN_NEW_QR_CODE")

            .build();

    /**
     * Copies the supported custom strings of the given JSON object into the extras of the intent,
     * for example
     *   {
     *       "scanButtonString": "Custom scan button string",
     *       "lowerCaseLabelString": "Custom lower label"
     *   }
     *
     * @param customParams the custom strings keyed by their parameter names
     * @param intent the intent to fill, or null to use a new one
     */
    public static void config(JSONObject customParams, Intent intent) {
        // Each call replaces the stored intent, so extras from an earlier call remain only if the
        // same intent is passed again.
        if (intent == null) {
            OnboardingCustomizationBridge.intent = new Intent();
        } else {
            OnboardingCustomizationBridge.intent = intent;
        }
        for (Iterator<String> it = customParams.keys(); it.hasNext(); ) {
            String key = it.next();
            // Keys come from keys(), so each one is present; non-string values are stored in their
            // string form.
            String value = customParams.optString(key);
            String mapIfExists = KEY_MAP.get(key);

            // Keys not in KEY_MAP are ignored.
            if (mapIfExists != null && !mapIfExists.isEmpty()) {
                // These messages need the number placeholder syntax, so it is translated here
                if (mapIfExists.equals("PASSCODE_CREATE_INSTRUCTION_TEXT")
                        || mapIfExists.equals("ATTEMPTS_LEFT_MESSAGE")) {
                    // Converts to MessageFormat's number placeholder, for example "Enter %d
                    // digits" becomes "Enter {0,number,#} digits" and "{0} left" becomes
                    // "{0,number,#} left". The "#" pattern prints 1000 without grouping, and a
                    // value already in this form is left unchanged.
                    value = value.replace("%d", "{0,number,#}").replace("{0}", "{0,number,#}");
                }
                OnboardingCustomizationBridge.intent.putExtra(mapIfExists, value);
            }
        }
    }
}
