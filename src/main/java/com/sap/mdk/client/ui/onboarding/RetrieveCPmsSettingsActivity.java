/*
 * Screen shown while application settings are fetched from "mobileservices/settingsExchange" with
 * the management OkHttpClient; the outcome goes back to PasscodeScreenActivity as a result code.
 * The client is taken in onCreate, and a fetch starts on every onResume. Both callbacks reprocess
 * the passcode policy and finish the activity: success stores the settings and returns RESULT_OK,
 * and failure clears them, shows an error text and returns -3, which the caller reports as
 * Relaunched.
 */
package com.sap.mdk.client.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.foundation.settings.Settings;
import com.sap.mdk.client.foundation.OkHttpClientHandler;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.LocaleManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class RetrieveCPmsSettingsActivity extends AppCompatActivity {

    /**
     * Initialized when the instance is constructed, using the application context already stored
     * in AppConfig.
     */
    private OkHttpClientHandler _handler = OkHttpClientHandler.getInstance(AppConfig.getInstance().getApplicationContext());
    private OkHttpClient _okHttpClientForManagement;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.retrieving_cpms_info);
        _okHttpClientForManagement = _handler.getOkHttpClientHandlerForManagement();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to this screen starts another fetch.
        super.onResume();

        // Set OkHttpClient timeouts when it is not in onboarding
        loadSettings();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while settings are being retrieved.
    }

    public void loadSettings() {
        OkHttpClient clientForSettings = _okHttpClientForManagement;

        // With no management client, nothing is loaded and the activity stays open without a
        // result.
        if (clientForSettings != null) {
            if (!AppConfig.getInstance().isOnboarding()) {
                // Outside onboarding, a copy of the client with a 2-second connect timeout is
                // used; newBuilder leaves the shared client unchanged.
                clientForSettings = clientForSettings.newBuilder().connectTimeout(2, TimeUnit.SECONDS).build();
            }
            Settings settings = new Settings(clientForSettings, _handler.getSettingsParameters());

            final Intent intent = new Intent();
            settings.load(Settings.SettingTarget.APPLICATION, "mobileservices/settingsExchange", new Settings.CallbackListener() {
                @Override
                public void onSuccess(JSONObject settingsObject) {
                    // Keep the retrieved settings
                    _handler.setSettings(settingsObject);

                    // The result is set before finish(), so the caller receives RESULT_OK in its
                    // onActivityResult.
                    setResult(RESULT_OK, intent);

                    // Apply the passcode policy from the retrieved settings
                    AppConfig.getInstance().processPasscodePolicy();
                    finish();
                }

                @Override
                public void onError(Throwable throwable) {
                    TextView textView = findViewById(R.id.textviewcpms);
                    // The error text is set immediately before finish(), so it may be visible only
                    // briefly.
                    textView.setText(getString(R.string.onboarding_retrieve_cpms_settings_failed));

                    // Settings are cleared so that processPasscodePolicy below works without any
                    // retrieved values.
                    _handler.setSettings(null);

                    setResult(-3, intent);

                    // Reapply the passcode policy without retrieved settings
                    AppConfig.getInstance().processPasscodePolicy();
                    finish();
                }
            });
        }
    }
}
