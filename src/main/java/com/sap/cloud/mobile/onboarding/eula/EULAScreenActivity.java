/*
 * Shows an end-user licence agreement page in a WebView with confirm and reject buttons, and
 * returns the user's choice to the caller as the activity result. onCreate reads
 * EULAScreenSettings from the launching intent, binds the layout widgets and listeners, and gives
 * a presenter an EULAScreenView that drives these widgets. The presenter keeps the buttons
 * disabled until the WebViewClient reports that a page has finished. The presenter state and the
 * WebView page are saved together and restored together, so a recreated activity either resumes
 * enabled or loads the URL again.
 */
package com.sap.cloud.mobile.onboarding.eula;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.onboarding.R;

/**
 * EULA screen activity.
 */
public class EULAScreenActivity extends AppCompatActivity {

    private static final String TAG = "EULAScreenActivity";
    private static final String PRESENTER_STATE = "PresenterState";

    TextView titleText;

    WebView webView;
    ProgressBar progressBar;

    Button confirmButton;
    Button rejectButton;

    DisplayMetrics displayMetrics = null;

    EULAScreenPresenter presenter;

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Back first walks the WebView's own history. Only when there is no page to return to does
        // the presenter reject the agreement, which sets RESULT_CANCELED and finishes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            presenter.onBackTriggered();
        }
    }

    /**
     * Every page the WebView loads uses this client. A finished load enables the buttons only
     * while the presenter is still in IN_LOADURL, so later navigations change nothing.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "web view client finished");
            presenter.onWebViewClientFinished();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String _url) {
            // web links open in an external app, everything else loads in the web view
            if (_url.startsWith("http://") || _url.startsWith("https://")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
                return true;
            }
            return false;
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState");

        // The enum is stored as a Serializable under PRESENTER_STATE, with the web view's page.
        savedInstanceState.putSerializable(PRESENTER_STATE, presenter.getState());
        // The WebView writes into the same bundle. onCreate reads PRESENTER_STATE only when
        // restoring that bundle succeeds.
        webView.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        // Built before setContentView because it only reads intent extras. The asset URL is used
        // when the intent has no URL extra.
        EULAScreenSettings configuration = new EULAScreenSettings(getIntent());

        setContentView(R.layout.activity_eula_screen);

        // A new presenter starts in IN_LOADURL, so applyConfiguration below disables the buttons and
        // loads the URL, unless the page and state of an earlier instance are restored.
        presenter = new EULAScreenPresenter(new EULAScreenView(this));

        // These fields must be assigned before applyConfiguration, because EULAScreenView reaches
        // into them directly.
        confirmButton = (Button) findViewById(
                R.id.eula_confirm);
        rejectButton = (Button) findViewById(
                R.id.eula_reject);
        titleText = (TextView) findViewById(
                R.id.eula_title);
        webView = (WebView) findViewById(
                R.id.eula_webview);
        progressBar = (ProgressBar) findViewById(
                R.id.progress_bar);

        displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "confirm button pressed");
                presenter.onEULAConfirmed();
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "reject button pressed");
                presenter.onEULARejected();
            }
        });

        // set portrait mode if the resources request it
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Webview real work start here
        webView.setWebViewClient(webViewClient);

        // Apply settings after all objects and listeners are initialized
        presenter.setEULAScreenSettings(configuration);
        // restoreState returns null when the bundle holds no page. The presenter then keeps
        // IN_LOADURL and applyConfiguration loads the URL again. Example: a rotation after the
        // page loaded restores ENABLED, so the buttons are enabled at once, and the later
        // onPageFinished does nothing.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            presenter.setState((EULAScreenPresenter.EULAScreenState) savedInstanceState.getSerializable(PRESENTER_STATE));
        }
        presenter.applyConfiguration();

        Log.i(TAG, "onCreate - DONE");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // clean up
        webView.setWebViewClient(null);
        confirmButton.setOnClickListener(null);
        rejectButton.setOnClickListener(null);
        super.onDestroy();
    }

}
