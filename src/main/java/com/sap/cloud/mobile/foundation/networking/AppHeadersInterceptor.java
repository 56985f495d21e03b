package com.sap.cloud.mobile.foundation.networking;

import android.app.Activity;
import android.os.Build;

import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Optional interceptor to set up required headers for SMP.
 * <p>
 * It is required that this interceptor be added unless the backend does not use or
 * does not provide SMP.
 * <p>
 * This interceptor sets the following headers if not already present:
 * <ul>
 *     <li>X-SMP-APPID - SMPApplication ID</li>
 *     <li>X-SMP-DEVICEID - Mobile app ID</li>
 *     <li>X-APP-VERSION - App Version Code</li>
 *     <li>X-API-KEY - APIKey</li>
 *     <li>X-SMP-SDK-VERSION - The SDK version</li>
 *     <li>Accept-Language - Preferred language</li>
 * </ul>
 * <p>
 * Usage example:
 * <pre>
 * {@code
 *  OkHttpClient.Builder builder = new OkHttpClient.Builder();
 *  builder.addInterceptor(new AppHeadersInterceptor(smpApplicationID, smpDeviceID));
 *  ClientProvider.set(builder.build());
 * }
 * </pre>
 * Usage note: Either all applications parameters should be defined here or elsewhere.
 */
public class AppHeadersInterceptor implements Interceptor
{
    private static final String HTTP_HEADER_X_SMP_APPID = "X-SMP-APPID";
    private static final String HTTP_HEADER_X_SMP_DEVICEID = "X-SMP-DEVICEID";
    private static final String HTTP_HEADER_X_SMP_APP_VERSION = "X-APP-VERSION";
    private static final String HTTP_HEADER_X_SMP_SDK_VERSION = "X-SMP-SDK-VERSION";
    private static final String HTTP_HEADER_X_API_KEY = "X-API-KEY";
    private static final String HTTP_HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private static final String VERSION_PREFIX = "SAPCPSDKFORAND-";
    private final String applicationId;
    private final String deviceId;
    private final String applicationVersion;
    private final String apiKey;

    /**
     * Set up headers for SMP with only SMP Application ID.
     *
     * @param applicationId SAP Mobile Service Application ID.
     */
    public AppHeadersInterceptor(String applicationId)
    {
        // The shorter constructors pass null for the omitted values, and null values are never
        // sent as headers.
        this(applicationId, null);
    }

    /**
     * Set up headers for SMP with SMP Application ID and Mobile App device ID.
     *
     * @param applicationId SAP Mobile Service Application ID.
     * @param deviceId Mobile App device ID.
     */
    public AppHeadersInterceptor(String applicationId, String deviceId) {
        this(applicationId, deviceId, null);
    }

    /**
     * Set up headers for SMP, with SMP Application ID, Mobile App device ID, and application version.
     *
     * @param applicationId SAP Mobile Service Application ID.
     * @param deviceId Mobile App device ID.
     * @param applicationVersion Application version that SMP expects.
     */
    public AppHeadersInterceptor(String applicationId, String deviceId, String applicationVersion) {this(applicationId, deviceId, applicationVersion, null); }

    /**
     * Set up headers for SMP, with SMP Application ID, Mobile App device ID, application version and API key.
     *
     * @param applicationId SAP Mobile Service Application ID.
     * @param deviceId Mobile App device ID.
     * @param applicationVersion Application version that SMP expects.
     * @param apiKey The API key or null. This value won't be added if null is provided.
     */
    public AppHeadersInterceptor(String applicationId, String deviceId, String applicationVersion, String apiKey)
    {
        this.applicationId = applicationId;
        this.deviceId = deviceId;
        this.applicationVersion = applicationVersion;
        this.apiKey = apiKey;
    }

    /**
     * Set up headers for SMP, using the available supplied settings.
     *
     * @param settingsParameters object holding information about application. Must not be null.
     */
    public AppHeadersInterceptor(SettingsParameters settingsParameters) {
        // The values are copied once, here. Later changes to the settings do not affect this
        // interceptor. Null settings throw NullPointerException.
        this(settingsParameters.getApplicationId(),
             settingsParameters.getDeviceId(),
             settingsParameters.getApplicationVersion(),
             settingsParameters.getApiKey());
    }

    /**
     * Set up headers for SMP, using the SettingsProvider.
     *
     * @throws NullPointerException if SettingsParameters are not defined.
     */
    public AppHeadersInterceptor() {
        // SettingsProvider is read at construction, so its settings must be set before this
        // constructor is used.
        this(SettingsProvider.get());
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

    public String getAPIKey() {
        return apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        Headers.Builder newHeaders = request.headers().newBuilder();
        // A header already on the request always wins. Each value is added only when that header
        // is absent.
        if (request.header(HTTP_HEADER_X_SMP_APPID) == null) {
            newHeaders.add(HTTP_HEADER_X_SMP_APPID, applicationId);
        }
        if ((deviceId != null) && (request.header(HTTP_HEADER_X_SMP_DEVICEID) == null)) {
            newHeaders.add(HTTP_HEADER_X_SMP_DEVICEID, deviceId);
        }
        if ((applicationVersion != null) && (request.header(HTTP_HEADER_X_SMP_APP_VERSION) == null)) {
            newHeaders.add(HTTP_HEADER_X_SMP_APP_VERSION, applicationVersion);
        }
        if ((apiKey != null) && (request.header(HTTP_HEADER_X_API_KEY) == null)) {
            newHeaders.add(HTTP_HEADER_X_API_KEY, apiKey);
        }
        if (request.header(HTTP_HEADER_X_SMP_SDK_VERSION) == null) {
            // The value is the prefix plus a fixed version, giving "SAPCPSDKFORAND-3.1.3".
            newHeaders.add(HTTP_HEADER_X_SMP_SDK_VERSION, VERSION_PREFIX + "3.1.3");
        }

        // The language comes from the tracked activity. With no activity, for example while in the
        // background, Accept-Language is left off.
        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if (request.header(HTTP_HEADER_ACCEPT_LANGUAGE) == null  && activity != null) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the first entry of the locale list is used. Older versions have only
                // the single configuration locale.
                locale = activity.getResources().getConfiguration().getLocales().get(0);
            } else{
                //noinspection deprecation
                locale = activity.getResources().getConfiguration().locale;
            }

            String language = locale.getLanguage();

            // Example: language "de" and country "DE" give "de-DE, de;q=0.9".
            String AcceptHeader = locale.getCountry().isEmpty() ? language
                    : language + "-" + locale.getCountry() + ", " + language + ";q=0.9";
            newHeaders.add(HTTP_HEADER_ACCEPT_LANGUAGE, AcceptHeader);
        }

        Headers headers = newHeaders.build();
        // The builder only ever adds headers, so a larger size means something was added.
        // Otherwise the original request goes on unchanged.
        if (headers.size() > request.headers().size()) {
            request = request.newBuilder().headers(headers).build();
        }

        return chain.proceed(request);
    }
}
