/*
 * Launch screen for onboarding that shows a progress bar and disables its primary and demo buttons
 * while work runs, and hides the primary button when the connection settings are invalid and
 * overrides are off. MDKWelcomeScreenActionHandlerImpl turns the indicators on and off through
 * setInProgressIndicators. It also starts the QR code reader with REQ_QRCODE_READER_ACTIVITY, and
 * a failed result for that request resets the indicators here. The views are looked up in
 * onCreate, so the other methods rely on onCreate having run first.
 */
package com.sap.mdk.client.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.launchscreen.LaunchScreenActivity;
import com.sap.cloud.mobile.onboarding.launchscreen.LaunchScreenSettings;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;
import com.sap.mdk.client.ui.common.CommonUtil;
import com.sap.mdk.client.ui.common.LocaleManager;

import java.util.Map;

public class MDKLaunchScreenActivity extends LaunchScreenActivity {
    /**
     * Request code that the welcome screen handler uses to start the QR code reader;
     * onActivityResult matches on it.
     */
    public static final int REQ_QRCODE_READER_ACTIVITY = 1000;
    LaunchScreenSettings settings;
    ProgressBar progressBar;
    Button primaryButton;
    Button demoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new LaunchScreenSettings(getIntent());
        progressBar = findViewById(R.id.progress_bar);
        primaryButton = findViewById(R.id.launchscreen_button_primary);
        demoButton = findViewById(R.id.launchscreen_button_demo);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The activity is built on the context returned by LocaleManager.setLocale instead of the
        // raw base context.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the launch screen.
    }

    public OnboardingType getWelcomeScreenType() {
        return settings.getWelcomeScreenType();
    }

    /**
     * true shows the progress bar and disables both buttons; false hides the bar (INVISIBLE, so it
     * keeps its layout space) and enables them again. Each view is changed only when its current
     * state differs.
     */
    public void setInProgressIndicators(boolean flag) {
        int vis = flag ? View.VISIBLE : View.INVISIBLE;
        boolean enable = !flag;
        if(progressBar.getVisibility() != vis) {
            progressBar.setVisibility(vis);
        }
        if(primaryButton.isEnabled() != enable) {
            primaryButton.setEnabled(enable);
        }
        if(demoButton.isEnabled() != enable) {
            demoButton.setEnabled(enable);
        }
    }

    /**
     * Prefers the first child of the content frame, which is the inflated layout, and falls back
     * to the window's decor root when the content frame is absent or empty.
     */
    private View getRootView() {
        View parentView = null;
        ViewGroup view = findViewById(android.R.id.content);
        if(view != null) {
            parentView = view.getChildAt(0);
        }
        if (parentView == null) {
            parentView = getWindow().getDecorView().getRootView();
        }
        return parentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.showConnectionInfoToast(getRootView(), getApplicationContext());

        // Hide the primary button when the connection settings are invalid and overrides are disabled
        Map<String,String> connectionSettingsMap = AppConfig.getInstance().getConnectionSettings();
        // Only the literal string "false" counts here: a missing EnableOverrides key gives null,
        // so an invalid configuration with no such key still shows the button.
        if ( !AppConfig.getInstance().isConnectionSettingsValid() && ("false".equals(connectionSettingsMap.get("EnableOverrides")))) {
            primaryButton.setVisibility(View.GONE);
        } else {
            primaryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_QRCODE_READER_ACTIVITY) {
            if (resultCode != RESULT_OK) {
                // The QR code scan did not succeed, so reset the progress indicators
                setInProgressIndicators(false);
            }
        }
        // Runs for every request code, so the base launch screen still handles the result after
        // the reset.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
