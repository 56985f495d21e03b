package com.sap.mdk.client.foundation;

import android.content.Context;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Keeps the client and settings for the mobile services (management) backend, and the settings
 * object retrieved from it.
 */
public class OkHttpClientHandler {
    private static OkHttpClientHandler sInstance;

    private OkHttpClient okHttpClientForManagement;
    private SettingsParameters settingsParameters;
    private JSONObject settings;

    private OkHttpClientHandler() {
    }

    public static synchronized OkHttpClientHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpClientHandler();
        }
        return sInstance;
    }

    /**
     * @return the client for the mobile services backend, or null before it is configured
     */
    public synchronized OkHttpClient getOkHttpClientHandlerForManagement() {
        return okHttpClientForManagement;
    }

    public synchronized SettingsParameters getSettingsParameters() {
        return settingsParameters;
    }

    synchronized void setManagement(OkHttpClient okHttpClient, SettingsParameters settingsParameters) {
        this.okHttpClientForManagement = okHttpClient;
        this.settingsParameters = settingsParameters;
    }

    /**
     * @return the application settings retrieved from the mobile services backend, or null
     */
    public synchronized JSONObject getSettings() {
        return settings;
    }

    public synchronized void setSettings(JSONObject settings) {
        this.settings = settings;
    }
}
