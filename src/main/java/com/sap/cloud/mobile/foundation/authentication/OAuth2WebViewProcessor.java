/*
 * Runs the OAuth 2.0 authorization code flow in a web view. authenticate() first needs a
 * foreground activity and the UI callback's permission. It then starts WebViewActivity with the
 * authorization URI and blocks the calling thread on a latch until the view is dismissed. The
 * listener watches each URL load: on the redirect URL it records either the code or an error and
 * closes the view, and dismissal releases the latch. A recorded code is exchanged for a token
 * through requestToken.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

public class OAuth2WebViewProcessor extends OAuth2Processor {
    /**
     * Stays null unless a constructor receives one; it is placed on WebViewAuth while the web view
     * runs.
     */
    private CertificateProvider certificateProvider = null;
    private IBackPress iBackPress;

    public OAuth2WebViewProcessor(OAuth2Configuration configuration) {
        super(configuration);
    }

    public OAuth2WebViewProcessor(OAuth2Configuration configuration, CertificateProvider certificateProvider, OkHttpClient httpClient) {
        super(configuration, httpClient);
        this.certificateProvider = certificateProvider;
    }

    public OAuth2WebViewProcessor(OAuth2Configuration configuration, IBackPress iBackPress) {
        super(configuration);
        this.iBackPress = iBackPress;
    }

    public OAuth2WebViewProcessor(OAuth2Configuration configuration, OkHttpClient httpClient) {
        super(configuration, httpClient);
    }

    public OAuth2WebViewProcessor(OAuth2Configuration configuration, CertificateProvider certificateProvider) {
        this(configuration);
        this.certificateProvider = certificateProvider;
    }

    public OAuth2WebViewProcessor(OAuth2Configuration configuration, CertificateProvider certificateProvider, IBackPress iBackPress) {
        this(configuration);
        this.certificateProvider = certificateProvider;
        this.iBackPress = iBackPress;
    }

    @Override
    public OAuth2Token authenticate() throws IOException {
        ThreadSafety.checkWorker();

        // A count of one, released by the listener's onDismiss whether the view closed after a
        // redirect or the user left it.
        final CountDownLatch latch = new CountDownLatch(1);
        Activity currentActivity = AppLifecycleCallbackHandler.getInstance().getActivity();

        if(currentActivity == null || !AppLifecycleCallbackHandler.getInstance().isInForeground()) {
            sLogger.warn("Foreground activity is not available; Cannot show UI to authenticate.");
            throw new IOException("No foreground activity to show UI");
        } else if(!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            sLogger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
            throw new IOException("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
        }

        // One-element arrays let the anonymous listener, which can capture only effectively final
        // locals, hand the code or error back to this waiting thread.
        final String[] code = new String[1];
        final OAuth2Exception[] error = new OAuth2Exception[1];

        // Set before the web view starts so the provider is in place while it runs; the finally
        // block below resets it to null.
        WebViewAuth.setCertificateProvider(certificateProvider);

        // construct a listener to interact with the web view
        WebViewActivity.WebViewListener oAuth2WebViewListener = new WebViewActivity.WebViewListener() {
            @Override
            public void onNavigationStart(Uri uri) {
                // this web view listener doesn't follow navigation (only for completion)
            }

            @Override
            public boolean shouldOverrideUrlLoading(Uri uri) {
                // without a URI there is no redirect to check
                if (uri == null) {
                    return false;
                }

                // Prefix match, so a redirect whose query carries code=abc stores abc and closes
                // the view. A redirect with neither code nor error leaves both unset and keeps the
                // view open.
                if (uri.toString().startsWith(oauth2Configuration.getRedirectUrl())) {
                    sLogger.debug("OAuth2 redirect URI found");
                    code[0] = uri.getQueryParameter("code");
                    if (code[0] != null) {
                        closeWebView();
                    } else {
                        String errorCode = uri.getQueryParameter("error");
                        if (errorCode != null) {
                            sLogger.error("Authorization failed with error {}", errorCode);
                            String errorDescription = uri.getQueryParameter("error_description");
                            String errorUri = uri.getQueryParameter("error_uri");
                            String state = uri.getQueryParameter("state");
                            error[0] = new OAuth2Exception(errorCode, errorDescription, errorUri, state);
                            closeWebView();
                        }
                    }
                }
                // Both paths return false, so the web view is never told to skip a URL; closing
                // happens only through closeWebView.
                return false;
            }

            @Override
            public void onDismiss() {
                latch.countDown();
            }
        };

        currentActivity.startActivity(
                WebViewActivity.createStartIntent(currentActivity, getAuthenticationUri(), oAuth2WebViewListener, iBackPress));

        try {
            // Blocks with no timeout, so the thread waits for as long as the web view stays open.
            latch.await();
        } catch(InterruptedException e) {
            sLogger.error("Interrupted while waiting for WebView: " + e.getMessage(), e);
            // Re-mark interrupted status to let handle it on other levels
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for WebView", e);
        } finally {
            // Clears the provider whether the wait ended normally or by interruption.
            WebViewAuth.setCertificateProvider(null);
        }
        // An error reported in the redirect wins. A dismissal that recorded neither a code nor an
        // error is treated as the user cancelling.
        if (error[0] != null) {
            throw error[0];
        } else if (code[0] == null) {
            sLogger.error("Authorization flow canceled by user");
            throw new IOException("Authorization flow canceled by user");
        }

        return requestToken(code[0]);
    }

    @Override
    public void cancelAuthentication() {
        closeWebView();
    }

    private void closeWebView() {
        Activity currentActivity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if(currentActivity != null) {
            // Tell the webview to finish and then remove it from the foreground
            if(currentActivity instanceof WebViewActivity) ((WebViewActivity) currentActivity).finishWebview();
            currentActivity.startActivity(WebViewActivity.createFinishIntent(currentActivity));
        } else {
            sLogger.warn("Foreground activity is not available.");
        }
    }
}
