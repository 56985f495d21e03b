package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

/**
 * A concrete {@link OAuth2Processor} that performs interactive authentication
 * through the custom tabs or the system browser.
 */
public class OAuth2BrowserProcessor extends OAuth2Processor {

    /**
     * The lock serializes authenticate calls. cancelAuthentication uses isLocked to tell whether a
     * flow is in progress.
     */
    ReentrantLock authenticateLock;
    BrowserWhitelist browserWhitelist;

    {
        authenticateLock = new ReentrantLock();
    }

    /**
     * Creates a processor with the specified configuration.
     * <p>
     * It uses the default {@link BrowserWhitelist}.
     *
     * @param oAuth2Configuration the server configuration supplied during construction
     */
    public OAuth2BrowserProcessor(OAuth2Configuration oAuth2Configuration) {
        super(oAuth2Configuration);
        browserWhitelist = BrowserWhitelist.getDefault();
    }

    /**
     * Creates a processor with the specified configuration.
     *
     * @param oAuth2Configuration the server configuration supplied during construction
     * @param browserWhitelist the list of supported browsers
     */
    public OAuth2BrowserProcessor(OAuth2Configuration oAuth2Configuration, BrowserWhitelist browserWhitelist) {
        super(oAuth2Configuration);
        this.browserWhitelist = browserWhitelist;
    }

    /**
     * Creates a processor with the specified configuration and OkHttpClient.
     * <p>
     * It uses the default {@link BrowserWhitelist}.
     *
     * @param oAuth2Configuration the server configuration
     * @param okHttpClient        the OkHttpClient used for network communication
     */
    public OAuth2BrowserProcessor(OAuth2Configuration oAuth2Configuration, OkHttpClient okHttpClient) {
        super(oAuth2Configuration, okHttpClient);
        browserWhitelist = BrowserWhitelist.getDefault();
    }

    /**
     * Creates a processor with the specified configuration and OkHttpClient.
     *
     * @param oAuth2Configuration the server configuration
     * @param okHttpClient        the OkHttpClient used for network communication
     * @param browserWhitelist    the list of supported browsers
     */
    public OAuth2BrowserProcessor(OAuth2Configuration oAuth2Configuration, OkHttpClient okHttpClient, BrowserWhitelist browserWhitelist) {
        super(oAuth2Configuration, okHttpClient);
        this.browserWhitelist = browserWhitelist;
    }

    /**
     * Performs interactive authentication through the system browser.
     * <p>
     * This method must be called from a worker thread.
     *
     * @return the current {@link OAuth2Token}.
     * @throws IOException if there is any related networking error or if the
     *                     authorization could not be completed, see exception error.
     */
    @Override
    public OAuth2Token authenticate() throws IOException {
        // The call blocks on a latch until the browser flow ends, so it must never run on the main
        // thread.
        ThreadSafety.checkWorker();
        authenticateLock.lock();
        try {
            // The activity is used to start the OAuth2AuthorizationActivity.
            Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
            // A foreground activity is needed to start OAuth2AuthorizationActivity and show the
            // login UI.
            if (activity == null || !AppLifecycleCallbackHandler.getInstance().isInForeground()) {
                sLogger.warn("Foreground activity is unavailable; Cannot show UI to authenticate.");
                throw new IOException("No foreground activity to show UI");
            }

            if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
                sLogger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
                throw new IOException("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
            }

            // Check for configuration mistakes early.
            validateRedirectUrl(oauth2Configuration.getRedirectUrl(), activity);

            //Create a countdown latch and a variable to hold the result of the authorization.
            final CountDownLatch latch = new CountDownLatch(1);
            // A single-element array lets the anonymous Handler hand its result back to this
            // thread.
            final Uri[] result = new Uri[1];

            //Create a HandlerThread to handle the OAuth2 result.
            HandlerThread ht = new HandlerThread("OAuth2AuthenticationResultHandler");
            // A separate looper thread is needed because this thread will be blocked on the latch
            // and could not deliver the message itself.
            ht.start();

            /*
             * Create a Messenger to handle the authorization result, unlike a direct reference its Binder interface allows process transitions.
             * In the handleMessage method the authentication result is stored and the countdown latch is released.
             */
            final Messenger messenger = new Messenger(new Handler(ht.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The result is stored before countDown, so the awaiting thread sees it once
                    // the latch opens. Quitting ends the thread after its single message.
                    result[0] = (Uri) msg.obj;
                    latch.countDown();
                    ht.quit();
                }
            });

            Intent intent = OAuth2AuthorizationActivity.createStartIntent(activity,
                    getAuthenticationUri(), messenger, browserWhitelist);
            activity.startActivity(intent);
            try {
                //Wait for the result to be available.
                latch.await();
            } catch (InterruptedException e) {
                sLogger.error("Interrupted while waiting for authentication", e);
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for authentication", e);
            }
            // A null obj is how the activity reports back-navigation or cancelAuthentication.
            if (result[0] == null) {
                sLogger.error("Authorization flow canceled by user");
                throw new IOException("Authorization flow canceled by user");
            }
            Uri uri = result[0];
            // A present "code" wins even when an "error" parameter is also present.
            String code = uri.getQueryParameter("code");
            if (code == null) {
                String error = uri.getQueryParameter("error");
                if (error != null) {
                    sLogger.error("Authorization failed with error {}", error);
                    String errorDescription = uri.getQueryParameter("error_description");
                    String errorUri = uri.getQueryParameter("error_uri");
                    String errorState = uri.getQueryParameter("state");
                    // For example, the browser_unavailable message ends here with error
                    // "browser_unavailable" and a null description, uri and state.
                    throw new OAuth2Exception(error, errorDescription, errorUri,
                            errorState);
                } else {
                    sLogger.error("Could not find code or error query parameter");
                    throw new IOException(
                            "Could not find code or error query parameter");
                }
            }
            return requestToken(code);
        } finally {
            authenticateLock.unlock();
        }
    }

    @Override
    public void cancelAuthentication() {
        // isLocked is also true while another thread holds the lock. Either way a response intent
        // without data is sent, and the waiting flow reports a cancel.
        if (authenticateLock.isLocked()) {
            final Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();

            if (activity != null) {
                activity.startActivity(OAuth2AuthorizationActivity.createResponseIntent(activity, null));
            }
        }
    }

    /**
     * Validates the redirect URL against the Android project configuration. Throws an IOException if the redirect is
     * not properly set within the application.
     *
     * @param redirectUrl the redirect url to check
     * @param context     the android context
     */
    private void validateRedirectUrl(String redirectUrl, Context context) throws IOException {
        Intent intent = new Intent();
        // The query is limited to this app's package and to BROWSABLE, matching how a browser
        // launches the redirect. Without a match, the browser could not return to the app after
        // login.
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(redirectUrl));
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            throw new IOException("The redirect URL " + redirectUrl + " is not handled by the application.  Please check your AndroidManifest.xml.");
        }
    }

}
