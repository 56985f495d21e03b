/*
 * Runs SAML authentication by opening WebViewActivity at the configured auth URL and blocking the
 * calling thread until that activity is dismissed. A listener sent in the start intent checks each
 * page start, and when the page URL equals the configured finish URL it records success and closes
 * the web view. The dismiss that follows releases the latch. authenticate throws IOException in
 * four cases: there is no foreground activity, the UI callback refuses, the wait is interrupted,
 * or the view is dismissed before the finish URL loads. The certificate provider is published to
 * WebViewAuth only for the length of the wait.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.net.Uri;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The WebView based SAMLProcessor that is used for SAML Authentication.
 * When the authenticate() method is called, the WebView with the appropriate
 * URLs will be displayed in a new activity and will allow the user to enter
 * their username and password
 */
public class SamlWebViewProcessor implements SamlProcessor {

    private static Logger sLogger = LoggerFactory.getLogger(SamlWebViewProcessor.class);
    private SamlConfiguration samlConfiguration;
    private CertificateProvider certificateProvider;
    /**
     * Passed into the start intent; when non-null, back presses in the web view go to it instead
     * of the default back handling.
     */
    private IBackPress iBackPress;

    public SamlWebViewProcessor (SamlConfiguration samlConfiguration) {
        this.samlConfiguration = samlConfiguration;
    }

    public SamlWebViewProcessor (SamlConfiguration samlConfiguration, IBackPress iBackPress) {
        this(samlConfiguration);
        this.iBackPress = iBackPress;
    }

    public SamlWebViewProcessor (SamlConfiguration samlConfiguration, CertificateProvider certificateProvider) {
        this(samlConfiguration);
        this.certificateProvider = certificateProvider;
    }

    /**
     * Certificate provider and back-press handler stay null here, so client certificate requests
     * get the WebView's default handling.
     */
    public SamlWebViewProcessor (SettingsParameters settings) {
        samlConfiguration = new SamlConfiguration.Builder(settings).build();
    }

    public SamlWebViewProcessor() {
        samlConfiguration = new SamlConfiguration.Builder().build();
    }

    public SamlWebViewProcessor (SettingsParameters settings, CertificateProvider certificateProvider) {
        this(settings);
        this.certificateProvider = certificateProvider;
    }

    /**
     * Single-argument constructor
     * @param certificateProvider the certificate provider
     */
    public SamlWebViewProcessor (CertificateProvider certificateProvider) {
        // Builds the configuration from the settings that SettingsProvider.get() returns at
        // construction time.
        this(SettingsProvider.get(), certificateProvider);
    }
    @Override
    public void authenticate() throws IOException {
        sLogger.debug("SamlWebViewProcessor authenticate");


        // The method blocks on the latch below until the activity is dismissed, so it cannot run
        // on the main thread, which has to start and later destroy the WebView activity.
        ThreadSafety.checkWorker();

        final CountDownLatch latch = new CountDownLatch(1);
        // Single-element array so the anonymous listener can write it; it becomes true only when
        // the finish URL is seen.
        final boolean[] result = {false};

        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if(activity == null || !AppLifecycleCallbackHandler.getInstance().isInForeground()) {
            sLogger.warn("Foreground activity is not available; Cannot show UI to authenticate.");
            throw new IOException("No foreground activity to show UI");
        }

        if(!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            sLogger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
            throw new IOException("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
        }

        // May be null; the activity then falls back to the WebView's default client-certificate
        // handling.
        WebViewAuth.setCertificateProvider(certificateProvider);

        WebViewActivity.WebViewListener listener = new WebViewActivity.WebViewListener() {

            @Override
            public boolean shouldOverrideUrlLoading(Uri uri) {
                // Returning false lets the WebView load every URL itself.
                return false;
            }

            @Override
            public void onNavigationStart(Uri uri) {

                if (uri != null && HttpUrl.parse(samlConfiguration.getFinishUrl()).equals(HttpUrl.parse(uri.toString()))) {
                    sLogger.debug("SAML end URL detected");
                    result[0] = true;
                    // Closing leads to the activity's onDestroy, whose dismiss event releases the
                    // latch with result already true.
                    closeWebView();
                }
            }

            @Override
            public void onDismiss() {
                // The only place the latch is released; it is reached from the activity's
                // onDestroy on success and on cancel alike.
                latch.countDown();
            }

        };


        // Show the Webview Activity
        activity.startActivity(
                WebViewActivity.createStartIntent(
                        activity,
                        samlConfiguration.getAuthUrl(),
                        listener,
                        iBackPress
                ));

        // The finally block clears the provider whether the wait ends normally or by interrupt.
        try {
            // Block this thread until the webview activity finishes
            latch.await();
        } catch (InterruptedException e) {
            sLogger.error("Interrupted while waiting for WebView: " + e.getMessage(),e);
            // Restores the interrupt flag that await cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for WebView",e);
        }
        finally {
            // Remove the certificate provider
            WebViewAuth.setCertificateProvider(null);
        }
        // False here means the activity was dismissed (back, cancel, page close) before the finish
        // URL started loading.
        if (!result[0]) {
            sLogger.error("SAML webview flow cancelled");
            throw new IOException("SAML webview flow cancelled");
        }
    }

    @Override
    public void cancelAuthentication() {
        // Ends a pending authenticate with the cancelled error, unless the finish URL was already
        // seen.
        closeWebView();
    }

    /**
     * When the foreground activity is the WebView activity, its WebView is destroyed first. The
     * finish intent has no URL extra, so with SINGLE_TOP and CLEAR_TOP the running instance
     * receives it in onNewIntent and finishes.
     */
    private void closeWebView() {
        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if (activity != null) {
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).finishWebview();
            }
            activity.startActivity(WebViewActivity.createFinishIntent(activity));
        } else {
            // No activity means no intent is sent and a waiting authenticate is not released here.
            sLogger.warn("Foreground activity is not available.");
        }
    }
}
