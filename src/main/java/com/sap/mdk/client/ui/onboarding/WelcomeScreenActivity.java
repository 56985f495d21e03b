/*
 * Runs first-time onboarding as a chain of child activities linked by request codes: EULA (300),
 * launch screen (100), RetrieveCPmsSettingsActivity (700), passcode creation (200) and fingerprint
 * enrollment (400). onCreate parses the params extra and, on a fresh start, clears stored client
 * state. showEulaScreen then either opens the EULA or calls onActivityResult(300, RESULT_OK)
 * directly. Each result branch chooses the next screen. The passcode source kept in AppConfig
 * ("0", "1" or "3") decides whether the passcode and fingerprint steps run. didConfirmPasscode
 * ends the flow and reports result data through the AppConfig callback, while params, settings and
 * activationSettings carry state between steps.
 */
package com.sap.mdk.client.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;
import com.sap.cloud.mobile.onboarding.activation.ActivationSettings;
import com.sap.cloud.mobile.onboarding.eula.EULAScreenActivity;
import com.sap.cloud.mobile.onboarding.eula.EULAScreenSettings;
import com.sap.cloud.mobile.onboarding.fingerprint.EnableFingerprintSettings;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintActivity;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintSettings;
import com.sap.cloud.mobile.onboarding.launchscreen.LaunchScreenSettings;
import com.sap.cloud.mobile.onboarding.passcode.ConfirmPasscodeSettings;
import com.sap.cloud.mobile.onboarding.passcode.SetPasscodeActivity;
import com.sap.cloud.mobile.onboarding.passcode.SetPasscodeSettings;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;
import com.sap.mdk.client.foundation.OkHttpClientConfigurator;
import com.sap.mdk.client.foundation.SecureStoreHandler;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.LocaleManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MDK Quick Start activation screen.
 */
public class WelcomeScreenActivity extends AppCompatActivity {

    /**
     * To support language change, take original context and apply the newly-selected language.
     * @param base original context
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The locale has to be applied before super.attachBaseContext, because a context wrapper
        // accepts its base only once.
        Context newContext = LocaleManager.setLocale(base);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // WelcomeScreenBridge.onLoaded fills this extra with the JSON text of its onboarding
            // parameters. params is not kept in the saved bundle, so it is parsed again on every
            // creation, including a recreation.
            this.params = new JSONObject(getIntent().getStringExtra("OnboardingParams"));
        } catch (JSONException e) {
            SharedLoggerManager.mdcError("Onboarding Welcome Screen: Invalid JSON Object received.", e);
        }
        // Every onboarding starts from an empty state: passcode cache, secure store, aux store,
        // credentials key, HTTP client and cookies are all reset before any screen is shown. A
        // recreation keeps the state of the onboarding in progress.
        if (savedInstanceState == null) {
            clientCleanup();
            CookieManager.getInstance().removeAllCookies(null);
        }
        // This runs on every creation, so EncryptionUtil is ready before the 700 branch asks it
        // for the credentials key.
        EncryptionUtil.initialize(AppConfig.getInstance().getApplicationContext());
        if (savedInstanceState == null) {
            showEulaScreen();
        } else {
            // A recreation skips the EULA step, so activationSettings is rebuilt here from the
            // customization intent for later calls to showWelcomeScreen.
            activationSettings = new ActivationSettings(OnboardingCustomizationBridge.intent);
        }
    }

    public void showWelcomeScreen() {
        // The onboarding flag stays true until didConfirmPasscode sets it back to false.
        AppConfig.getInstance().isOnboarding(true);
        Intent intent = new Intent(this, MDKLaunchScreenActivity.class);
        settings = new LaunchScreenSettings();
        // The params are loaded into AppConfig before isConnectionSettingsValid is read, so the
        // validity check reflects these params.
        AppConfig.getInstance().processOnboardingParams(this.params);
        AppConfig.getInstance().processURLWhitelist(this.params);
        AppConfig.getInstance().processAppSchemeURLWhitelist(this.params);
        boolean isConnectionSettingsValid = AppConfig.getInstance().isConnectionSettingsValid();
        settings = configureWelcomeScreen(settings,isConnectionSettingsValid);
        settings.saveToIntent(intent);
        // activationSettings is assigned in the EULA (300) result branch or on a recreation, so this
        // must run after one of them. Later returns via cleanUpAndReturnToWelcomeScreen reuse the
        // same instance.
        activationSettings.saveToIntent(intent);
        // The result comes back in the 100 branch of onActivityResult.
        startActivityForResult(intent, 100);
    }

    public void showEulaScreen() {
        String eulaFileName = getEULA();
        boolean skipEula = this.params.optBoolean("SkipEula", false);
        // With no matching EULA asset or SkipEula true, the 300 branch runs at once with RESULT_OK
        // and null data, so the launch screen opens without any EULA screen.
        if (eulaFileName.isEmpty() || skipEula) {
            onActivityResult(300, Activity.RESULT_OK, null);
        } else {
            Intent intent = new Intent(this, EULAScreenActivity.class);
            EULAScreenSettings eulaScreenSettings = new EULAScreenSettings(OnboardingCustomizationBridge.intent);
            eulaScreenSettings.setEULAUrl("file:///android_asset/" + eulaFileName);
            // A title set through the customization intent is kept, and the string resource is
            // used only when none was given.
            if (eulaScreenSettings.getEULATitle() == null) {
                eulaScreenSettings.setEULATitle(getString(R.string.onboarding_eula_title));
            }
            eulaScreenSettings.saveToIntent(intent);
            startActivityForResult(intent, 300);
        }
    }

    public String getEULA() {
        // The locale comes from LocaleManager, so the EULA follows the language chosen in the app
        // rather than only the system setting.
        Locale currentLocale = LocaleManager.getLocale(getResources());
        String language = currentLocale.getLanguage();
        String script = currentLocale.getScript();
        String country = currentLocale.getCountry();
        String eulaFileName = getBestEULAFileName(language, script, country);
        return eulaFileName;
    }

    /**
     * Builds candidate tags from most to least specific and returns the first one that matches an
     * asset language. For zh, Hant, TW the order is "zh-Hant-TW", "zh-Hant", "zh", "zh-TW", so a
     * "zh" asset wins over a "zh-TW" asset. If nothing matches, it falls back to the default file
     * or "".
     */
    private String getBestEULAFileName(String language, String script, String country) {
        if (language.isEmpty() && script.isEmpty() && country.isEmpty()) {
            // This path does no asset scan, so defaultEulaExists holds the result of an earlier
            // scan, or false if no scan has run.
            return defaultEulaExists? defaultEulaFileName : "";
        }
        ArrayList<String> strArray = new ArrayList<>();
        if (language.isEmpty() == false && script.isEmpty() == false && country.isEmpty() == false) {
            strArray.add(language + "-" + script + "-" + country);
            strArray.add(language + "-" + script);
            strArray.add(language);
            strArray.add(language + "-" + country);
        } else if (language.isEmpty() == false && script.isEmpty() == false && country.isEmpty()) {
            strArray.add(language + "-" + script);
            strArray.add(language);
        } else if (language.isEmpty() == false && script.isEmpty() && country.isEmpty() == false) {
            strArray.add(language + "-" + country);
            strArray.add(language);
        } else {
            // This branch also covers an empty language with a script or country present. It then
            // adds "", which matches no entry, because assets with an empty language are skipped.
            strArray.add(language);
        }
        List<Map<String, String>> eulaLanguages = getEULALanguages();
        // Candidates form the outer loop, so candidate priority decides the match, not the order
        // of the asset listing.
        for (String eucLang : strArray) {
            for (final Map<String, String> l2f : eulaLanguages) {
                if (eucLang.equals(l2f.get("language"))) {
                    return l2f.get("fileName");
                }
            }
        }
        return defaultEulaExists? defaultEulaFileName : "";
    }

    private boolean defaultEulaExists = false;
    private static final String defaultEulaFileName = "EULAText.html";

    /**
     * Lists the root of the assets folder and sets defaultEulaExists when EULAText.html is
     * present. Each EULAText_<tag>.html becomes a language entry with underscores turned into
     * hyphens, e.g. EULAText_pt_BR.html becomes "pt-BR". EULAText_.html gives an empty tag and is
     * skipped.
     */
    private List<Map<String, String>> getEULALanguages() {
        defaultEulaExists = false;
        ArrayList<Map<String, String>> eulaFileNames = new ArrayList<>();
        try {
            String[] stringList = getResources().getAssets().list("");
            for (int i = 0; i < stringList.length; i++) {

                String fileName = stringList[i];
                if(!defaultEulaExists && fileName.equals(defaultEulaFileName)) {
                    defaultEulaExists = true;
                }
                if (fileName.startsWith("EULAText_") && fileName.endsWith(".html")) {
                    String language = fileName.replace("EULAText_", "").replace(".html", "");
                    language = language.replace("_", "-");
                    if(!language.isEmpty()) {
                        Map<String, String> item = new HashMap<>();
                        item.put("fileName", fileName);
                        item.put("language", language);
                        eulaFileNames.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in listing is only logged, and the entries collected so far are
            // returned.
            SharedLoggerManager.mdcError("EULA file does not exist.", e);
        }
        return eulaFileNames;
    }

    public void showCreatePasscode() {
        Intent intent = new Intent(this, SetPasscodeActivity.class);
        SetPasscodeSettings setPasscodeSettings = new SetPasscodeSettings(OnboardingCustomizationBridge.intent);
        setPasscodeSettings.saveToIntent(intent);
        ConfirmPasscodeSettings confirmPasscodeSettings = new ConfirmPasscodeSettings(OnboardingCustomizationBridge.intent);
        // The set and confirm passcode settings travel in the same intent, so one activity handles
        // both steps.
        confirmPasscodeSettings.saveToIntent(intent);
        startActivityForResult(intent, 200);
    }

    public void startFingerPrintScreen() {
        Intent intent = new Intent(this, FingerprintActivity.class);
        FingerprintSettings fingerprintSettings = new FingerprintSettings(OnboardingCustomizationBridge.intent);
        // The fallback button lets the user leave fingerprint enrollment. The 400 branch then
        // keeps the existing passcode source.
        fingerprintSettings.setFallbackButtonEnabled(true);
        fingerprintSettings.saveToIntent(intent);
        EnableFingerprintSettings enableFingerprintSettings = new EnableFingerprintSettings(OnboardingCustomizationBridge.intent);
        enableFingerprintSettings.saveToIntent(intent);
        startActivityForResult(intent, 400);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                AppConfig.getInstance().getCallback().setOnboardingStage("Welcome");
                activationSettings = new ActivationSettings(OnboardingCustomizationBridge.intent);
                showWelcomeScreen();
            } else {
                // Declining the EULA closes every activity in this task, not just this one.
                finishAffinity();
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                String firstStage;
                boolean isDemoMode = false;
                if (data != null && data.getBooleanExtra("DEMO", false)) {
                    isDemoMode = true;
                }
                if(isDemoMode) {
                    firstStage = "InAppFromDemo";
                } else {
                    firstStage = "InApplication";
                }
                AppConfig.getInstance().getCallback().setOnboardingStage(firstStage);
                // Comparing by reference works here only because firstStage is always one of the
                // two interned literals above.
                if (firstStage == "InApplication") {
                    Intent intent = new Intent(this, RetrieveCPmsSettingsActivity.class);
                    startActivityForResult(intent, 700);
                } else {
                    // The demo path reports results right away and skips settings retrieval and
                    // passcode setup.
                    AppConfig.getInstance().getCallback().finishedOnboardingWithParams(getResultData());
                    finish();
                }
            }
        } else if (requestCode == 700) {
            if (resultCode != Activity.RESULT_OK) {
                // A failed retrieval is only logged, and the flow goes on with whatever passcode
                // source AppConfig holds.
                SharedLoggerManager.mdcError("Retrieval of CPms settings failed. Using defaults");
            }
            // Passcode source "0" skips passcode creation. The secure store is rekeyed with the
            // key EncryptionUtil keeps under "mdkcredentials" and onboarding ends.
            if("0".equals(AppConfig.getInstance().getPasscodeSource())) {
                SecureKeyValueStore secureStore = SecureStoreHandler.getInstance(getApplicationContext()).getSecureKeyValueStore();
                try {
                    secureStore.changeEncryptionKey(EncryptionUtil.getEncryptionKey("mdkcredentials"));
                } catch (EncryptionError encryptionError) {
                    SharedLoggerManager.mdcError("Store already existed with non-default key when trying to skip passcode!", encryptionError);
                }
                didConfirmPasscode();
            } else {
                AppConfig.getInstance().getCallback().setOnboardingStage("Passcode");
                showCreatePasscode();
            }
        } else if (requestCode == 200) {
            FingerprintManager finger = this.getSystemService(FingerprintManager.class);
            // Result code 1 is accepted as a success along with RESULT_OK (-1).
            if (resultCode == Activity.RESULT_OK || resultCode == 1) {
                if("0".equals(AppConfig.getInstance().getPasscodeSource())) {
                    didConfirmPasscode();
                } else {
                    // Fingerprint enrollment is offered only when the passcode policy allows it,
                    // the hardware is detected and the API level is at least 23 (M). Otherwise the
                    // source becomes "1" and onboarding ends.
                    if (AppConfig.getInstance().getPasscodePolicy().allowsFingerprint() && finger != null && finger.isHardwareDetected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startFingerPrintScreen();
                    } else {
                        AppConfig.getInstance().setPasscodeSource("1");
                        didConfirmPasscode();
                    }
                }
            } else {
                // Cancelling passcode creation clears all stored state and returns to the launch
                // screen with the same activationSettings.
                cleanUpAndReturnToWelcomeScreen();
            }
        } else if (requestCode == 400) {
            // Use biometric only if enrollment was successful
            if (resultCode == Activity.RESULT_OK) {
                // Source "3" is set only after successful enrollment. A cancelled or failed
                // enrollment keeps the current source and still completes onboarding.
                AppConfig.getInstance().setPasscodeSource("3");
            }
            didConfirmPasscode();
        }
    }

    private void didConfirmPasscode() {
        // finish() only marks the activity as finishing, so the cleanup and callbacks below still
        // run.
        finish();
        AppConfig.getInstance().clearPasscodeCache();
        AppConfig.getInstance().getCallback().setOnboardingStage("InApplication");
        AppConfig.getInstance().getCallback().finishedOnboardingWithParams(getResultData());
        AppConfig.getInstance().isOnboarding(false);
    }
    /*
     * Configure the launch screen
     */
    private LaunchScreenSettings configureWelcomeScreen(LaunchScreenSettings settings, boolean isConnectionSettingsValid) {
        // A missing key reads as "", so its setter is skipped and the launch screen keeps its own
        // default text.
        String lblStringValue = this.params.optString("AppNameLabel", "");
        String signInStringValue = this.params.optString("SigninButtonText", "");
        String demoStringValue = this.params.optString("DemoButtonText", "");
        String detailLableViewText = this.params.optString("DetailLabelViewText", "");
        String detailLableViewTitle = this.params.optString("DetailLabelViewTitle", "");
        boolean isDemoAvailable = this.params.optBoolean("IsDemoAvailable", false);
        if (!lblStringValue.isEmpty()) {
            settings.setLaunchScreenHeadline(lblStringValue);
        }
        if (!signInStringValue.isEmpty()) {
            settings.setLaunchScreenPrimaryButton(signInStringValue);
        }
        if (!demoStringValue.isEmpty()) {
            settings.setLaunchScreenDemoButton(demoStringValue);
        }
        // Either field being present produces one detail page: image id 0 plus one title and one
        // description, each possibly "".
        if (!detailLableViewText.isEmpty() || !detailLableViewTitle.isEmpty()) {
            settings.setLaunchScreenImages(new int[]{0});
            settings.setLaunchScreenTitles(new String[]{detailLableViewTitle});
            settings.setLaunchScreenDescriptions(new String[]{detailLableViewText});
        }
        settings.setDemoAvailable(isDemoAvailable);

        // Valid connection settings give standard onboarding. Otherwise EnableOverrides set to the
        // string "true" gives barcode onboarding, and in all other cases the launch screen keeps
        // its default type.
        if(isConnectionSettingsValid) {
            settings.setWelcomeScreenType(OnboardingType.STANDARD_ONBOARDING);
        } else if("true".equals(AppConfig.getInstance().getConnectionSettings().get("EnableOverrides"))) {
            settings.setWelcomeScreenType(OnboardingType.BARCODE_ONBOARDING);
        }
        return settings;
    }

    /**
     * Result data to pass back to the client
     *
     */
    private Map<String, String> getResultData() {
        Map<String, String> onboardingParams = new HashMap<>();
        // The Passcode entry is always this fixed value. The client reads PasscodeSource to learn
        // how the store is actually protected.
        onboardingParams.put("Passcode", "1234");
        if(params.optBoolean("EncryptDatabase", false)) {
            // A new random key is generated on each call, so calling getResultData twice gives two
            // different keys.
            onboardingParams.put("OfflineKey",this.generateOfflineStoreEncryptionKey());
        }
        else {
            onboardingParams.put("OfflineKey", "");
        }
        onboardingParams.put("PasscodeSource", AppConfig.getInstance().getPasscodeSource());
        return onboardingParams;
    }

    private void cleanUpAndReturnToWelcomeScreen() {
        clientCleanup();
        AppConfig.getInstance().getCallback().setOnboardingStage("Welcome");
        showWelcomeScreen();
    }

    private String generateOfflineStoreEncryptionKey() {
        SecureRandom random = new SecureRandom();
        // 256 bits is 32 bytes. Base64 of 32 bytes is 44 characters with one "=" of padding, and
        // NO_WRAP keeps it on one line.
        int keyLengthInBytes = 256/8;
        byte[] key = new byte[keyLengthInBytes];
        random.nextBytes(key);
        int flags = Base64.NO_WRAP;
        return Base64.encodeToString(key, flags);
    }

    private void clientCleanup() {
        AppConfig.getInstance().clearPasscodeCache();
        // Deletes the whole secure key value store, not just its entries, so the next passcode
        // setup starts from an empty store.
        SecureStoreHandler.getInstance(AppConfig.getInstance().getApplicationContext()).getSecureKeyValueStore().deleteStore(AppConfig.getInstance().getApplicationContext());
        AppConfig.getInstance().resetAuxStore();
        try {
            // A failed key deletion is logged but does not stop the rest of the reset.
            EncryptionUtil.delete("mdkcredentials");
        } catch (EncryptionError encryptionError) {
            SharedLoggerManager.mdcError("MDK Client Reset failed", encryptionError);
        }
        OkHttpClientConfigurator okHttpClientConfigurator = new OkHttpClientConfigurator(AppConfig.getInstance().getApplicationContext());
        okHttpClientConfigurator.resetOkHttpClientForManagment();
        // Clearing the source makes any later branch read a fresh value from AppConfig rather than
        // one from an earlier attempt.
        AppConfig.getInstance().setPasscodeSource(null);
    }

    /**
     * Shared between onCreate, the 300 branch and showWelcomeScreen, and it must be set before
     * showWelcomeScreen runs.
     */
    protected ActivationSettings activationSettings;
    /**
     * Rebuilt on each call to showWelcomeScreen, then written to the launch screen intent.
     */
    protected LaunchScreenSettings settings;
    /**
     * Parsed onboarding parameters that every step reads for its options, e.g. SkipEula,
     * EncryptDatabase and the launch screen labels.
     */
    protected JSONObject params;
}
