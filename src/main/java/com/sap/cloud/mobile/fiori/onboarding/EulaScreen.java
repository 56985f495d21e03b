/*
 * EULA screen with a title, a web view, and agree and reject buttons. initialize stores the
 * settings and applies the texts. setWebViewClientAndLoad later shows the progress bar and loads
 * the stored settings' EULA URL, so initialize must run first for a custom URL to be used. Button
 * clicks go to listeners supplied by the host.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.sap.cloud.mobile.fiori.onboarding.ext.EulaScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

public class EulaScreen extends FrameLayout implements BaseScreen<EulaScreenSettings> {

    private final TextView eulaTitle;
    private final WebView eulaWebView;
    private final Button rejectButton;
    private final Button confirmButton;
    private final ProgressBar progressBar;

    // Default settings; the web view loads their EULA URL.
    private EulaScreenSettings eulaScreenSettings = new EulaScreenSettings.Builder().build();

    public EulaScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_eula_screen, this);

        eulaTitle = findViewById(R.id.eula_title);
        eulaWebView = findViewById(R.id.eula_webview);
        rejectButton = findViewById(R.id.eula_reject);
        confirmButton = findViewById(R.id.eula_confirm);
        progressBar = findViewById(R.id.progress_bar);
    }


    public EulaScreen (@NonNull Context context) {
        this(context, null);
    }

    public EulaScreen (@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EulaScreen (@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Sets texts and the title visibility, and keeps the settings, whose EULA URL
     * setWebViewClientAndLoad loads. No page is loaded here.
     */
    public void initialize(@NonNull EulaScreenSettings settings) {
        eulaScreenSettings = settings;

        if (settings.getTitle() != null) {
            eulaTitle.setText(settings.getTitle());
        }
        // GONE, unlike INVISIBLE, releases the title's space in the layout when it is hidden.
        eulaTitle.setVisibility(settings.isTitleVisible() ? VISIBLE : GONE);

        if (settings.getAgreeButtonText() != null) {
            confirmButton.setText(settings.getAgreeButtonText());
        }

        if (settings.getRejectButtonText() != null) {
            rejectButton.setText(settings.getRejectButtonText());
        }
    }

    @VisibleForTesting
    public void setAgreeClickListener(View.OnClickListener onClickListener) {
        confirmButton.setOnClickListener(onClickListener);
    }

    @VisibleForTesting
    public void setRejectClickListener(View.OnClickListener onClickListener) {
        rejectButton.setOnClickListener(onClickListener);
    }

    @VisibleForTesting
    public void setWebViewClientAndLoad(@NonNull WebViewClient webViewClient) {
        // The bar is shown before loading, and this class never hides it again.
        // showProgressBar(false) must be called when loading ends, for example from the supplied
        // client.
        showProgressBar(true);
        eulaWebView.setWebViewClient(webViewClient);
        // Loads whatever URL the settings held at the time of this call. A later initialize stores
        // new settings but does not reload the page.
        eulaWebView.loadUrl(eulaScreenSettings.getEulaUrl());
    }

    @VisibleForTesting
    public void showProgressBar(boolean visible) {
        // GONE takes the bar out of the layout entirely while it is hidden.
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }
}
