package com.sap.cloud.mobile.foundation.common;

import okhttp3.HttpUrl;

/**
 * The application's parameters for the mobile services: backend URL, application id, device id,
 * application version and API key.
 */
public class SettingsParameters {

    /**
     * The push service the device registers with.
     */
    public enum PushService {
        FCM,
        BAIDU
    }

    private final String backendUrl;
    private final String applicationId;
    private final String deviceId;
    private final String applicationVersion;
    private final String apiKey;
    private final PushService pushService = PushService.FCM;

    /**
     * @param backendUrl         the http(s) URL of the mobile services backend
     * @param applicationId      the application id, not empty
     * @param deviceId           the device id or null
     * @param applicationVersion the application version or null
     * @throws IllegalArgumentException if the URL is not an http(s) URL or the application id is empty
     */
    public SettingsParameters(String backendUrl, String applicationId, String deviceId, String applicationVersion) {
        this(backendUrl, applicationId, deviceId, applicationVersion, null);
    }

    /**
     * @param apiKey the API key or null
     * @see #SettingsParameters(String, String, String, String)
     */
    public SettingsParameters(String backendUrl, String applicationId, String deviceId, String applicationVersion, String apiKey) {
        if (backendUrl == null || HttpUrl.parse(backendUrl) == null) {
            throw new IllegalArgumentException("Invalid backend URL: " + backendUrl);
        }
        if (applicationId == null || applicationId.isEmpty()) {
            throw new IllegalArgumentException("Application id is required.");
        }
        this.backendUrl = backendUrl;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
        this.applicationVersion = applicationVersion;
        this.apiKey = apiKey;
    }

    public String getBackendUrl() {
        return backendUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getApiKey() {
        return apiKey;
    }

    public PushService getPushService() {
        return pushService;
    }
}
