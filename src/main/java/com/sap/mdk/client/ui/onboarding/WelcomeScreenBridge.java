package com.sap.mdk.client.ui.onboarding;

import android.content.Context;
import android.content.Intent;

import com.sap.mdk.client.foundation.SecureStoreHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeScreenBridge {

    private static final String STATUS = "RestoreStatus";
    private static final String NO_OP = "RestoreNotNeeded";
    private static final String NO_OP_VERIFY = "VerifyPasscodeRestoreNotNeeded";
    /**
     * Static, so it is shared by all bridge instances. It keeps a second passcode screen from
     * being launched while one is already shown.
     */
    private static boolean _isEnterPasscodeScreenDisplaying = false;

    private JSONObject _onboardingParams = new JSONObject();
    private final Context _context;


    /**
     * A constructor
     * @param context the application context for the managed client
     */
    public WelcomeScreenBridge(Context context) {
        _context = context;
        // The first context supplied wins; later bridges do not replace it.
        if(AppConfig.getInstance().getApplicationContext() == null) {
            AppConfig.getInstance().setApplicationContext(context);
        }
    }

    /**
     * Flag to indicate passcode screen is showing
     * @return a boolean
     */
    public static boolean isEnterPasscodeScreenDisplaying() {
        return WelcomeScreenBridge._isEnterPasscodeScreenDisplaying;
    }

    /**
     * Set a flag to indicate the passcode screen is showing
     * @param isDisplaying true if passcode screen should show
     */
    public static void setIsEnterPasscodeScreenDisplaying(boolean isDisplaying) {
        WelcomeScreenBridge._isEnterPasscodeScreenDisplaying = isDisplaying;
    }

    /**
     * Interface method required by client framework
     *
     * @param onboardingScreenParameters the onboarding parameters
     * @param callback                   the callback to provide onboarding status change
     */
    public void create(JSONObject onboardingScreenParameters, IWelcomeScreenCallback callback) {
        AppConfig.getInstance().setCallback(callback);
        _onboardingParams = onboardingScreenParameters;

        String connectionInfoToastMessage = onboardingScreenParameters.optString("connectionInfoToastMessage", "");
        if(!connectionInfoToastMessage.equals("")) {
            AppConfig.getInstance().setConnectionInfoToastMessage(connectionInfoToastMessage);
        }

        JSONObject cacheSettings = onboardingScreenParameters.optJSONObject("CacheSettings");

        if(cacheSettings != null) {
            AppConfig.getInstance().setCacheSettings(cacheSettings);
        }
    }

    /**
     * Interface method required by client framework
     *
     * @param context the application context for the managed client
     */
    public void onLoaded(Context context) {
        if (_onboardingParams.optBoolean("IsOnboarding", false)) {
            Intent mainIntent = new Intent(context, WelcomeScreenActivity.class);
            // Passed as a JSON string; WelcomeScreenActivity parses it back in onCreate.
            mainIntent.putExtra("OnboardingParams", _onboardingParams.toString());
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }

    /**
     * Interface method required by client framework
     */
    public void unlockScreen() {
        unlockScreen(false, false);
    }

    private void unlockScreen(boolean isVerify, boolean allowCancel) {
        // While the user is changing the passcode, an open store is closed first so the passcode screen is shown.
        if (AppConfig.getInstance().isUserChangingPasscode() && SecureStoreHandler.getInstance(_context).getSecureKeyValueStore().isOpen()) {
            SecureStoreHandler.getInstance(_context).getSecureKeyValueStore().close();
        }

        // The passcode screen opens only when the store is closed and no passcode screen is
        // showing. Otherwise the callback gets a "restore not needed" status right away.
        if (!SecureStoreHandler.getInstance(_context).getSecureKeyValueStore().isOpen() && !isEnterPasscodeScreenDisplaying()) {
            Intent passcodeIntent = new Intent(_context, PasscodeScreenActivity.class);
            passcodeIntent.putExtra("passcodeVerify", isVerify);
            passcodeIntent.putExtra("AllowCancel", allowCancel);
            // Needed because _context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            passcodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set before startActivity, so a call arriving meanwhile takes the no-op branch.
            setIsEnterPasscodeScreenDisplaying(true);
            _context.startActivity(passcodeIntent);
        } else {
            Map<String, String> results = new HashMap<>();
            results.put(STATUS, isVerify? NO_OP_VERIFY : NO_OP);
            AppConfig.getInstance().getCallback().finishedRestoringWithParams(results);
        }
    }

    /**
     * Interface method required by client framework
     *
     */
    public void lockScreen() {
        SecureStoreHandler.getInstance(_context).getSecureKeyValueStore().close();
    }

    /**
     * Interface method required by client framework
     * @param params the host application can use this param to pass information from the client
     */
    public void verifyPasscode(JSONObject params) {
        // Defaults to cancellable here, while the public unlockScreen() always passes false.
        boolean allowCancel = params.optBoolean("AllowCancel", true);
        // Closing the store first makes unlockScreen show the passcode screen, unless one is
        // already showing.
        lockScreen();
        unlockScreen(true, allowCancel);
    }

    /**
     * Interface method required by client framework
     * goes to PasscodeScreenActivity
     *
     * @param onboardingScreenParameters the onboarding parameters
     */
    public void restoreOnRelaunch(JSONObject onboardingScreenParameters) {
        // With no PasscodeSource given, "0" is assumed.
        String passcodeSource = onboardingScreenParameters.optString("PasscodeSource", "0");
        AppConfig.getInstance().setPasscodeSource(passcodeSource);
        AppConfig.getInstance().isOnboarding(false);

        Intent startActivityIntent = new Intent(_context, PasscodeScreenActivity.class);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIntent.putExtra("OnboardingParams", onboardingScreenParameters.toString());
        _context.startActivity(startActivityIntent);
    }

    /**
     * Interface method required by client framework
     */
    public void changeUserPasscode() {
        Intent startActivityIntent = new Intent(_context, MDKChangePasscodeActivity.class);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set before the activity starts, so unlockScreen closes an open store while the change is
        // in progress.
        AppConfig.getInstance().setUserChangingPasscode(true);
        _context.startActivity(startActivityIntent);
    }

}
