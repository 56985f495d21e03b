/*
 * Drives a one-time-passcode login in a web view and blocks the worker thread until it ends.
 * authenticate() needs a foreground activity and the UI callback's permission. It registers itself
 * for OTP results, opens the authorization endpoint in WebViewActivity and waits on the shared
 * static lock until the listener's onDismiss signals. While the view runs, a sapauthenticator link
 * is handed to an external authenticator app, or to its store listing when that app is missing. A
 * passcode that comes back through onOtpResult is then submitted to the endpoint in a new web
 * view. Loading the finish URL marks success and closes the view; a dismissal without it makes
 * authenticate() throw.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtpWebViewProcessor implements OtpProcessor, OtpResultListener {
    private static Logger sLogger = LoggerFactory.getLogger(OtpWebViewProcessor.class);
    // The SAP Authenticator package name is not to be changed unless the Authenticator would change.
    private static final String SAP_AUTHENTICATOR_PACKAGE_NAME = "com.sap.csi.authenticator";
    private static final String SAP_AUTHENTICATOR_CLASS_NAME = "com.sap.csi.authenticator.ui.CustomSchemeLauncherActivity";

    /**
     * Static, so every instance waits and notifies on the same monitor; wait() releases it, which
     * lets onDismiss take it to call notifyAll.
     */
    private static Object sLock = new Object();

    OtpConfiguration otpConfiguration;
    /**
     * Reset at the start of each authenticate() and set by onDismiss; the wait loop reads it to
     * tell a real dismissal from a spurious wakeup.
     */
    private boolean webViewFlowFinishNotified;
    /**
     * Volatile so a close requested on one thread is seen by closeWebView on another, keeping the
     * view from being closed twice.
     */
    private volatile boolean hasWebViewClosed;
    private IBackPress iBackPress;

    public OtpWebViewProcessor(OtpConfiguration configuration) {
        this.otpConfiguration = configuration;
    }

    public OtpWebViewProcessor(OtpConfiguration configuration, IBackPress iBackPress) {
        this(configuration);
        this.iBackPress = iBackPress;
    }

    /**
     * Authenticate using the OTP custom scheme URI.
     * <p>
     * This method cannot be called on the main thread as it will need its own event loop to continue its operation.
     * Note that this method will <code>wait()</code> on the worker thread for an
     * OTP response from the app's login pages.
     *
     * @throws IOException if the OTP flow cannot be shown, is interrupted or is cancelled
     */
    @Override
    public void authenticate() throws IOException {
        ThreadSafety.checkWorker();
        sLogger.debug("OtpWebViewProcessor authenticate");
        // Cleared before the view opens so a dismissal left over from an earlier flow does not end
        // this wait at once.
        webViewFlowFinishNotified = false;

        Activity currentActivity = AppLifecycleCallbackHandler.getInstance().getActivity();

        if (currentActivity == null || !AppLifecycleCallbackHandler.getInstance().isInForeground()) {
            sLogger.warn("Foreground activity is not available; Cannot show UI to authenticate.");
            throw new IOException("No foreground activity to show UI");
        } else if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            sLogger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
            throw new IOException("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
        }

        // construct a listener to interact with the web view
        final OtpWebViewListener otpWebViewListener = new OtpWebViewListener();

        synchronized (sLock) {
            // Registered before the view is shown so OtpResponseActivity can pass OTP results to
            // onOtpResult during the flow; the finally block clears it.
            OtpResponseActivity.registerOtpResultListener(this);

            showWebView(currentActivity, otpWebViewListener);

            try {
                // The loop re-checks the flag after every wakeup, so only onDismiss setting it
                // ends the wait.
                while (!webViewFlowFinishNotified) {
                    sLock.wait();
                }
            } catch (InterruptedException e) {
                sLogger.error("Interrupted while waiting for WebView: " + e.getMessage(), e);
                // Re-mark interrupted status to let handle it on other levels
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for WebView", e);
            } finally {
                // Runs after both normal completion and interruption; if the finish URL already
                // closed the view, closeWebView only logs.
                closeWebView();
                OtpResponseActivity.clearOtpResultListner();
            }
        }

        // The view was dismissed without the finish URL loading, for example because the user
        // backed out, so the flow counts as cancelled.
        if (!otpWebViewListener.isOtpFinished()) {
            sLogger.error("OTP webview flow cancelled");
            throw new IOException("OTP webview flow cancelled");
        }
    }

    private void showWebView(final Activity currentActivity, final OtpWebViewListener otpWebViewListener) {
        // Reset for each new view so closeWebView will close this one.
        hasWebViewClosed = false;
        Uri uri = Uri.parse(otpConfiguration.getAuthorizationEndpointUrl());

        // appendQueryParameter adds redirecttooriginalurl=false after any query the configured
        // endpoint already has.
        currentActivity.startActivity(
                WebViewActivity.createStartIntent(currentActivity, uri.buildUpon().appendQueryParameter("redirecttooriginalurl", "false").build().toString(), otpWebViewListener, iBackPress));
    }

    private void startSAPAuthenticator(Uri uri) {
        sLogger.debug("Checking for SAP Authenticator");
        Activity currentActivity = AppLifecycleCallbackHandler.getInstance().getActivity();
        final PackageManager packageManager = currentActivity.getPackageManager();

        Intent authenticatorIntent = new Intent(Intent.ACTION_VIEW, uri);
        authenticatorIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Naming the package and activity class makes the intent explicit, so only that
        // authenticator activity can receive the link.
        authenticatorIntent.setClassName(SAP_AUTHENTICATOR_PACKAGE_NAME, SAP_AUTHENTICATOR_CLASS_NAME);

        // An empty match list means the authenticator activity is not installed, so the store
        // listing is opened instead.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(authenticatorIntent, 0);
        boolean isIntentSafe = activities.isEmpty() ? false : true;

        // Start an activity if it's safe
        if (isIntentSafe) {
            sLogger.debug("Starting SAP Authenticator");
            currentActivity.startActivity(authenticatorIntent);
        } else {
            sLogger.error("SAP Authenticator not found.");

            // Launch Play Store
            sLogger.debug("Opening Play Store for SAP Authenticator");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.sap.csi.authenticator"));
            currentActivity.startActivity(marketIntent);
        }
    }

    @Override
    public void cancelAuthentication() {
        closeWebView();
    }

    @Override
    public void onOtpResult(Uri uri) {
        Activity currentActivity = AppLifecycleCallbackHandler.getInstance().getActivity();

        if (currentActivity != null) {
            // parse the otp response
            String username = uri.getQueryParameter("username_paramvalue");
            String passcode = uri.getQueryParameter("passcode_paramvalue");

            // With no passcode there is nothing to submit, so the view is closed. Because the
            // finish URL never loaded, authenticate() reports cancellation once the dismissal
            // arrives.
            if (passcode != null) {
                // Rebuilds the endpoint URI with passcode, redirecttooriginalurl=false and, when
                // present, username as query parameters. The result is opened in a new web view.
                Uri.Builder builder = Uri.parse(otpConfiguration.getAuthorizationEndpointUrl()).buildUpon()
                        .appendQueryParameter("passcode", passcode)
                        .appendQueryParameter("redirecttooriginalurl", "false");

                if (username != null) {
                    builder.appendQueryParameter("username", username);
                }

                currentActivity.startActivity(WebViewActivity.createStartIntent(currentActivity, builder.build().toString()));
            } else {
                sLogger.error("passcode_paramvalue was null on OTP result.  Cancelling Authentication.");
                cancelAuthentication();
            }
        } else {
            sLogger.error("onOtpResult called when there is no active WebView.");
        }
    }

    private class OtpWebViewListener implements WebViewActivity.WebViewListener {
        private boolean otpFinished = false;

        public OtpWebViewListener() {
            // empty constructor
        }

        @Override
        public void onNavigationStart(Uri uri) {
            // Not needed, however this method must be implemented.
        }

        @Override
        public boolean shouldOverrideUrlLoading(Uri uri) {
            boolean result = false;

            // Requires the whole URL to equal the finish URL exactly, unlike the case-insensitive
            // prefix test for the authenticator scheme below.
            if (uri.toString().equals(otpConfiguration.getFinishEndpointUrl())) {
                sLogger.debug("OTP finish URL detected");
                this.otpFinished = true;
                closeWebView();
                result = true;
            } else if (uri.toString().toLowerCase(Locale.getDefault()).startsWith("sapauthenticator://")) {
                startSAPAuthenticator(uri);
                result = true;
            }

            return result;
        }

        @Override
        public void onDismiss() {
            // Set before notifyAll so the woken worker finds the flag true and leaves its wait
            // loop.
            webViewFlowFinishNotified = true;
            synchronized (sLock) {
                sLock.notifyAll();
            }
        }

        public boolean isOtpFinished() {
            return otpFinished;
        }
    }

    private void closeWebView() {
        // Prevents a double close: the finish URL closes the view, and the finally block in
        // authenticate() would otherwise close it again.
        if (!hasWebViewClosed) { // Check if webview dismissal has been triggered before closing it.
            hasWebViewClosed = true;
            Activity currentActivity = AppLifecycleCallbackHandler.getInstance().getActivity();
            if(currentActivity != null) {
                // Tell the webview to finish and then remove it from the foreground
                if(currentActivity instanceof WebViewActivity) ((WebViewActivity) currentActivity).finishWebview();
                currentActivity.startActivity(WebViewActivity.createFinishIntent(currentActivity));
            } else {
                sLogger.warn("Foreground activity is not available.");
            }
        } else {
            sLogger.debug("WebView is already closed.");
        }
    }
}
