/*
 * Drives onboarding from the welcome screen. startStandardOnboarding clears web view cookies,
 * requires an https CPMS URL that answers a ping, reports the "CloudLogin" stage, and then either
 * asks the user to continue or scan a new QR code (when overrides are enabled) or goes straight to
 * initiateAuth. initiateAuth requests an OAuth token and posts a close task to the main thread.
 * That task sets the result on the activity of the static onboardingFragment, finishes it on
 * success, and resets the launch screen indicators. onboardingFragment must therefore be set
 * before initiateAuth runs.
 */
package com.sap.mdk.client.ui.onboarding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.launchscreen.WelcomeScreenActionHandler;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmActivity;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;
import com.sap.mdk.client.foundation.OAuthRequestor;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.NetworkUtil;

import java.util.Map;

public class MDKWelcomeScreenActionHandlerImpl implements WelcomeScreenActionHandler {

    /**
     * Same values as Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    private static final int RESULT_OK = -1;
    private static final int RESULT_CANCELLED = 0;

    /**
     * Static, so it outlives this handler instance and carries the fragment from the launch screen
     * into later calls, including the ones made from QRCodeConfirmActivity.
     */
    private static Fragment onboardingFragment;

    @Override
    public void startStandardOnboarding(final Fragment fragment) throws InterruptedException {

        // remove all the cookies present in the web view.
        CookieManager.getInstance().removeAllCookies(null);

        if (!checkNetworkConnectivity(fragment)) {
            return;
        }

        // report the onboarding stage to the callback
        AppConfig.getInstance().getCallback().setOnboardingStage("CloudLogin");

        // Past this point the launch screen and the QR confirm screen take separate paths; any
        // other activity does nothing.
        if (null == fragment || null == fragment.getActivity()) {
            return;
        }
        final Activity activity = fragment.getActivity();
        if (activity instanceof MDKLaunchScreenActivity) {
            onboardingFragment = fragment;
            MDKLaunchScreenActivity mdkLaunchScreenActivity = (MDKLaunchScreenActivity) activity;
            if (mdkLaunchScreenActivity.getWelcomeScreenType() == OnboardingType.STANDARD_ONBOARDING) {
                Map<String,String> connectionSettings = AppConfig.getInstance().getConnectionSettings();
                // Overrides on means the user picks between reusing the current app or scanning a
                // new QR code; otherwise authentication starts at once.
                if ("true".equals(connectionSettings.get("EnableOverrides"))) {
                    displayDialogToContinueOrScanNewQR(fragment);
                } else {
                    initiateAuth();
                }
            }
        } else if (activity instanceof QRCodeConfirmActivity) {
            Object welcomeScreenType = activity.getIntent().getExtras().get("WELCOME_SCREEN_TYPE");
            // Standard onboarding reached through the QR confirm screen: initiateAuth captures the
            // fragment stored earlier when it posts the close task, so the result goes to that
            // activity. Only after that is the reference cleared and the confirm screen finished.
            if (OnboardingType.STANDARD_ONBOARDING.name().equals(welcomeScreenType)) {
                initiateAuth();
                onboardingFragment = null;
                activity.runOnUiThread(activity::finish);
            } else {
                onboardingFragment = fragment;
                initiateAuth();
            }
        }
    }

    protected boolean checkNetworkConnectivity(final Fragment fragment) {
	    String cpmsURL = AppConfig.getInstance().getConnectionSettings().get("CpmsURL");

        // Only an https CPMS URL is reachable
        if (null == cpmsURL || !cpmsURL.startsWith("https")) {
            return false;
        }

        return NetworkUtil.pingTest(AppConfig.getInstance().getConnectionSettings().get("CpmsURL"), fragment.getActivity());
    }

    protected boolean checkSuccessfulCloudLogin() {
        // Registered before token generation so that a back press inside the OAuth web view shows
        // the cancel confirmation.
        OAuthRequestor.getInstance().implementOAuthBackPress(new MDKOAuthWebViewBackPressImpl());

        return OAuthRequestor.getInstance().generateOAuth2Token(AppConfig.getInstance().getApplicationContext(),
                AppConfig.getInstance().getConnectionSettings(), AppConfig.getInstance().isCertificatesAllowedForCPmsLogin());
    }

    protected Intent returnOnboardingCustomizationIntent () {
        return OnboardingCustomizationBridge.intent;
    }

    /**
     * Posted to the main looper by initiateAuth. It does nothing when the fragment is null or
     * detached, so the indicators then stay as they are. setResult comes before finish so the
     * caller receives the result.
     */
    class MDKWelcomeScreenActivityCloseTask implements Runnable {

        private Fragment fragment;
        private int resultCode;
        private Intent data;

        public MDKWelcomeScreenActivityCloseTask(Fragment fragment, int resultCode, Intent data) {
            this.fragment = fragment;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public void run() {
            if (fragment != null) {
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.setResult(resultCode, data);
                    if (resultCode == RESULT_OK) {
                        // only for the successful onboarding case the activity is finished here directly
                        activity.finish();
                    } else {
                        // if onboarding fails, then send onboarding stage "Welcome"
                        if (activity instanceof QRCodeConfirmActivity) {
                            // close the QR code confirm activity to go back to the Welcome screen
                            activity.finish();
                        }
                        // Sent on every failure, whichever activity received the result.
                        AppConfig.getInstance().getCallback().setOnboardingStage("Welcome");
                    }
                    setInProgressStatus(activity, false);
                }
            }
        }
    }

    private void startQRScanActivity(final Fragment fragment) {
        // Copying the current intent keeps its onboarding extras; only the target component and
        // the action handler are replaced.
        final Intent serviceIntent = new Intent(fragment.getActivity().getIntent());

        // Target the QR code reader activity
        ComponentName cName = new ComponentName(fragment.getActivity().getPackageName(),
            QRCodeReaderActivity.class.getName());
        serviceIntent.setComponent(cName);

        // Register this class as the action handler in the QR code reader settings of the intent
        QRCodeReaderSettings qrCodeSettings = new QRCodeReaderSettings(serviceIntent);

        // Makes the QR reader call back into this class when the scan completes.
        qrCodeSettings.setActionHandler(this.getClass().getName());
        qrCodeSettings.saveToIntent(serviceIntent);

        // A non-OK result for this request code re-enables the launch screen buttons in
        // MDKLaunchScreenActivity.onActivityResult.
        fragment.getActivity().startActivityForResult(serviceIntent, MDKLaunchScreenActivity.REQ_QRCODE_READER_ACTIVITY);
    }

    @Override
    public void startOnboardingWithDiscoveryServiceEmail(final Fragment fragment, final String email)
            throws InterruptedException {
    }

    /**
     * Called from a dialog button on the UI thread, so the blocking token request runs on a new
     * thread and the close task is posted back to the main looper.
     */
    protected void getOauthToken() {
        Runnable runnable = () -> {
            initiateAuth();
            // set onboardingFragment null so previous Fragment can be garbage collected
            onboardingFragment = null;
        };

        // Start thread that initiates authentication
        Thread authThread = new Thread(runnable);
        authThread.start();
    }

    /**
     * checkSuccessfulCloudLogin blocks the calling thread; a false result maps to
     * RESULT_CANCELLED.
     */
    protected void initiateAuth() {
        int resultCode = RESULT_CANCELLED;
        if (checkSuccessfulCloudLogin()) {
            resultCode = RESULT_OK;
        }

        // set demo mode to be false explicitly
        Intent data = new Intent();
        // Set for every login attempt; startDemoMode is the only place that sets DEMO to true.
        data.putExtra("DEMO", false);

        // run on the UI thread
        new Handler(Looper.getMainLooper()).post(new MDKWelcomeScreenActivityCloseTask(onboardingFragment,
                resultCode, data));
    }

    protected void displayDialogToContinueOrScanNewQR(Fragment fragment) {
        // Reads extras that OnboardingCustomizationBridge.config filled in. Before config runs,
        // the intent is empty, so each value is null and the fallbacks below are used, with an
        // empty message.
        String SELECT_OPTION = returnOnboardingCustomizationIntent().getStringExtra("SELECT_OPTION");
        String USER_CHOICE = returnOnboardingCustomizationIntent().getStringExtra("USER_CHOICE");
        String CONTINUE_WITH_SAME_APP = returnOnboardingCustomizationIntent().getStringExtra("CONTINUE_WITH_SAME_APP");
        String SCAN_NEW_QR_CODE = returnOnboardingCustomizationIntent().getStringExtra("SCAN_NEW_QR_CODE");

        final String default_select_option = fragment.getString(R.string.select_option_string);
        final String default_continue_with_same = fragment.getString(R.string.continue_with_same_string);
        final String default_scan_new_qr_code = fragment.getString(R.string.scan_new_qr_code_string);

        // Built on the caller's thread but shown through a handler on the activity's main looper.
        Runnable runnable = () -> {
            // display dialog prompt
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(SELECT_OPTION == null ? default_select_option : SELECT_OPTION)
                    .setMessage(USER_CHOICE == null ? "" : USER_CHOICE)
                    .setPositiveButton(CONTINUE_WITH_SAME_APP == null ? default_continue_with_same : CONTINUE_WITH_SAME_APP,
                            (dialog, id) -> {
                                // "Continue" button was pressed
                                setInProgressStatus(fragment.getActivity(), true);
                                // Both buttons turn the in-progress indicators on first; a failed
                                // login or scan turns them off again.
                                getOauthToken();
                            })
                    .setNegativeButton(SCAN_NEW_QR_CODE == null ? default_scan_new_qr_code : SCAN_NEW_QR_CODE,
                            (dialog, id) -> {
                                // scan a new QR code to onboard the app
                                setInProgressStatus(fragment.getActivity(), true);
                                startQRScanActivity(fragment);
                            }).show();
        };

        // run on the UI thread
        new Handler(fragment.getActivity().getMainLooper()).post(runnable);
    }

    /**
     * Ends onboarding with RESULT_OK and DEMO set to true, skipping the network check and
     * authentication.
     */
    @Override
    public void startDemoMode(final Fragment fragment) {
        Intent data = new Intent();
        data.putExtra("DEMO", true);
        fragment.getActivity().setResult(RESULT_OK, data);
        fragment.getActivity().finish();
    }

    /**
     * Only the launch screen has indicators; a null activity or any other activity is ignored.
     */
    private void setInProgressStatus(Activity activity, boolean status) {
        if (null == activity) return;
        if (activity instanceof MDKLaunchScreenActivity) {
            MDKLaunchScreenActivity mdkLaunchScreenActivity = (MDKLaunchScreenActivity) activity;
            mdkLaunchScreenActivity.setInProgressIndicators(status);
        }
    }
}
