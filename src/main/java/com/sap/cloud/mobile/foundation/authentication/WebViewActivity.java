/*
 * Hosts a WebView that loads a start URL and reports its navigation through a binder
 * (IWebViewObserver) carried in a nested bundle of the start intent. onCreate reads the URL and
 * binder, wires back/forward buttons, enables JavaScript and DOM storage, and installs a client
 * that forwards each override check and page start to that binder. onDestroy sends dismiss unless
 * the activity is only being recreated for a configuration change. A later intent delivered to the
 * running instance either loads its URL or finishes the activity. Pages can also close it through
 * an injected window.close hook. HTTP auth challenges get a credentials dialog, and client
 * certificate requests go to the CertificateProvider held by WebViewAuth when one is set.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.foundation.R;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity to display a web view for user to enter credentials
 */
public class WebViewActivity extends AppCompatActivity {

    private static Logger sLogger = LoggerFactory.getLogger(WebViewActivity.class);

    private static final String EXTRA_URL = "url";

    private static final String EXTRA_RESPONSE = "response";

    /**
     * Key of the nested bundle holding the listener binder; onCreate finishes at once when it is
     * absent.
     */
    private static final String EXTRA_BUNDLE = "bundle";
    /**
     * Name the bridge object is exposed under; the injected script calls it by this name, so both
     * must match.
     */
    private static final String SCRIPT_OBJECT_NAME = "sapWindow";
    /**
     * If the page's window is already closed, the script calls the bridge right away. Otherwise it
     * wraps window.close so a page-initiated close also calls sapWindow.close, which finishes the
     * activity.
     */
    private static final String SCRIPT_EXTEND_CLOSE = "(function() { if (window.closed) { sapWindow.close()}var originalWindowClose = window.close;window.close = function() {originalWindowClose();sapWindow.close();}; })()";
    /**
     * Static, so the handler from the most recent four-argument createStartIntent call applies to
     * every instance's back press.
     */
    private static IBackPress mIBackPress;
    private WebView webView;
    private Button preBtn;
    private Button nextBtn;

    // The url to use to start the webview
    private String startUrl = null;

    /**
     * Implemented by the caller and reached only through the WebViewResponse binder stub, never
     * directly by the activity.
     */
    interface WebViewListener {


        /**
         * Returning true stops the WebView from loading the URL, following WebViewClient
         * semantics.
         */
        boolean shouldOverrideUrlLoading(Uri uri);

        void onNavigationStart(Uri uri);

        void onDismiss();
    }

    // Binder saved in onCreate
    private IBinder callback;

    /**
     * The listener is wrapped in a binder stub inside the EXTRA_BUNDLE bundle, which onCreate
     * requires before it builds the UI.
     */
    static Intent createStartIntent(Context context, String url, WebViewListener listener) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.getExtras().putBinder(EXTRA_RESPONSE, new WebViewResponse(listener));

        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_RESPONSE, new WebViewResponse(listener));
        intent.putExtra(EXTRA_BUNDLE, extras);
        return intent;
    }

    /**
     * Carries no listener bundle, so a fresh instance started from it finishes immediately. An
     * instance already on top receives it in onNewIntent and loads the URL.
     */
    static Intent createStartIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    /**
     * Same as the three-argument form, and also stores the back-press handler in the static field.
     */
    static Intent createStartIntent(Context context, String url, WebViewListener listener, IBackPress iBackPress) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.getExtras().putBinder(EXTRA_RESPONSE, new WebViewResponse(listener));

        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_RESPONSE, new WebViewResponse(listener));
        intent.putExtra(EXTRA_BUNDLE, extras);
        mIBackPress = iBackPress;
        return intent;
    }

    /**
     * Carries no extras at all, which is what makes onNewIntent finish the running instance;
     * CLEAR_TOP also removes activities above it.
     */
    static Intent createFinishIntent(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The intent extras supply the URL and the listener binder, on a first start and when the
        // activity is recreated (for example on rotation), as the saved state does not hold them.
        if (savedInstanceState == null || !savedInstanceState.containsKey(EXTRA_BUNDLE)) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            // Read before the bundle check, so startUrl may be set even on the path that finishes.
            startUrl = savedInstanceState.getString(EXTRA_URL);
            if (!savedInstanceState.containsKey(EXTRA_BUNDLE)) {
                // Without the listener binder there is nobody to report navigation or dismiss to,
                // so the activity closes.
                finish();
                return;
            }
            setContentView(R.layout.activity_webview);
            webView = findViewById(R.id.webview);
            nextBtn = (Button) findViewById(R.id.btnNext);
            preBtn = (Button) findViewById(R.id.btnPre);
            preBtn.setOnClickListener(v -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            });
            nextBtn.setOnClickListener(view -> {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            });

            // Kept for every forwarded event and for the dismiss in onDestroy.
            callback = savedInstanceState.getBundle(EXTRA_BUNDLE).getBinder(EXTRA_RESPONSE);
            webView.setWebViewClient(new WebViewActivityClient());

            WebSettings webSettings = webView.getSettings();
            // JavaScript is needed for both the injected close hook and the bridge call.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Registered before loadUrl so the first page can already reach the bridge.
            webView.addJavascriptInterface(new JavaScriptInterface(), SCRIPT_OBJECT_NAME);

            webView.loadUrl(startUrl);
        } else {
            // Neither saved state nor intent extras exist, so there is no URL to load.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle savedInstanceState = intent.getExtras();
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_URL)) {
            // A URL extra reloads the existing WebView in place; the finish intent has none and
            // ends the activity.
            webView.loadUrl(intent.getExtras().getString(EXTRA_URL));
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If the webview activity is destroyed before it gets a chance to respond
        // We need to tell the listener that the activity is dismissed. A configuration change
        // is no dismiss: the recreated activity keeps the same listener.
        if(callback != null && !isChangingConfigurations()) {
            // For an in-process binder, asInterface returns the WebViewResponse stub itself, so
            // this call runs the listener's onDismiss directly on the main thread.
            IWebViewObserver responder = IWebViewObserver.Stub.asInterface(callback);
            try {
                responder.onDismiss();
            } catch (RemoteException e) {
                sLogger.error("Failed to send dismiss event",e);
            }
        }
    }

    /**
     * Destroy is posted to the main looper because the WebView must be touched on its UI thread
     * and callers may be on another thread.
     */
    void finishWebview() {
        if (webView != null) {
            new Handler(Looper.getMainLooper()).post(() -> webView.destroy());
        }
    }

    @Override
    public void onBackPressed() {
        // When a handler is set, the default back behavior is skipped, so the activity stays open
        // unless the handler closes it.
        if (mIBackPress != null) {
            mIBackPress.onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Exposed to pages as sapWindow; finishing here goes through onDestroy, which sends dismiss.
     */
    private class JavaScriptInterface {
        @JavascriptInterface
        public void close() {
            WebViewActivity.this.finish();
        }
    }

    private class WebViewActivityClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // If the remote call fails, ret stays false and the WebView loads the URL itself.
            IWebViewObserver responder = IWebViewObserver.Stub.asInterface(callback);
            boolean ret = false;
            try {
                ret =  responder.shouldOverrideUrlLoading(Uri.parse(url));
            } catch (RemoteException e) {
                sLogger.error("Failed to send navigation event",e);
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start reaches the listener, which is where the SAML processor detects its
            // finish URL.
            IWebViewObserver responder = IWebViewObserver.Stub.asInterface(callback);
            try {
                responder.onNavigationStart(Uri.parse(url));
            } catch (RemoteException e) {
                sLogger.error("Failed to send navigation event",e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Button states follow the history after each load, and the script is injected again
            // because every new page has a fresh window object.
            setNavigationEnable();
            view.evaluateJavascript(SCRIPT_EXTEND_CLOSE, null);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            sLogger.debug("onReceivedHttpAuthRequest for host {} and realm {}", host, realm);
            final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            LayoutInflater mInflater = getLayoutInflater();
            final View dialogView = mInflater.inflate(R.layout.dialog_credentials, null);
            builder.setView(dialogView)
                    .setTitle(R.string.authentication_required)
                    .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            EditText username = dialogView.findViewById(R.id.username);
                            EditText password = dialogView.findViewById(R.id.password);
                            String user = username.getText().toString().trim();
                            String pass = password.getText().toString();
                            handler.proceed(user, pass);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

        }

        @Override
        public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
            sLogger.debug("onReceivedClientCertRequest");

            // Static provider that SamlWebViewProcessor sets for the length of authenticate and
            // clears afterwards.
            CertificateProvider certificateProvider = WebViewAuth.getCertificateProvider();
            if (certificateProvider != null) {
                sLogger.debug("Calling certificate provider");
                // Adapts the provider's answer to the WebView request, which stays pending until
                // the provider calls proceed or ignore.
                CertificateRequestCallback callback = new CertificateRequestCallback() {

                    @Override
                    public void proceed(PrivateKey privateKey, X509Certificate[] certificateChain) {
                        sLogger.debug("Proceeding with certificate.");
                        request.proceed(privateKey,certificateChain);
                    }

                    @Override
                    public void ignore() {
                        sLogger.debug("Certificate request ignored.");
                        request.ignore();
                    }
                };

                CertificateRequest certRequest = new CertificateRequest(callback,request.getKeyTypes(), request.getPrincipals(), request.getHost(), request.getPort());
                certificateProvider.onCertificateRequest(certRequest);
            } else {
                sLogger.debug("Using default webview handling");
                // The base WebViewClient cancels the client certificate request.
                super.onReceivedClientCertRequest(view, request);
            }
        }
    }

    /**
     * Binder stub whose methods call straight into the wrapped listener, so in-process events
     * arrive on the thread that raised them.
     */
    private static class WebViewResponse extends IWebViewObserver.Stub {
        public final WebViewListener listener;

        private WebViewResponse(WebViewListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(Uri uri) {
            return listener.shouldOverrideUrlLoading(uri);
        }

        @Override
        public void onNavigationStart(Uri uri) {
            listener.onNavigationStart(uri);
        }

        @Override
        public void onDismiss() {
            listener.onDismiss();
        }
    }

    /**
     * Back and forward buttons are enabled only when the WebView history allows that direction.
     */
    private void setNavigationEnable() {
        if (webView.canGoBack()) {
            preBtn.setEnabled(true);
        } else {
            preBtn.setEnabled(false);
        }

        if (webView.canGoForward()) {
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(false);
        }
    }
}
