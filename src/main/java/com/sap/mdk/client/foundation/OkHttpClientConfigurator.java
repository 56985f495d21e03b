package com.sap.mdk.client.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;

import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler;
import com.sap.cloud.mobile.foundation.authentication.CertificateProvider;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Configuration;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Interceptor;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.authentication.OAuth2TokenInMemoryStore;
import com.sap.cloud.mobile.foundation.authentication.OAuth2TokenStore;
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebViewProcessor;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.logging.LogService;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;
import com.sap.cloud.mobile.foundation.networking.WebkitCookieJar;

import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds the client's OkHttpClient from the connection settings: mobile services headers, the
 * OAuth2 bearer token (signing in again in a web view when the server asks) and the web view's
 * cookies.
 */
public class OkHttpClientConfigurator {
    /** The application version the client reports to the mobile services. */
    static final String APPLICATION_VERSION = "1.0";

    private final Context context;

    public OkHttpClientConfigurator(Context context) {
        this.context = context;
    }

    /**
     * @param deviceId           the device id sent to the mobile services
     * @param token              the token for the CpmsURL server, or null to sign in on the first challenge
     * @param connectionSettings ApplicationID, ClientID, CpmsURL, AuthorizationEndpointURL, RedirectURL, TokenEndpointURL
     * @param allowCertificates  whether the sign-in web view may answer client certificate requests
     * @return the client
     */
    public OkHttpClient createOkHttpClientWithAppHeader(String deviceId, OAuth2Token token, Map<String, String> connectionSettings, boolean allowCertificates) {
        OAuth2TokenStore tokenStore = new OAuth2TokenInMemoryStore();
        if (token != null) {
            tokenStore.storeToken(token, connectionSettings.get("CpmsURL"));
        }
        OAuth2WebViewProcessor processor = new OAuth2WebViewProcessor(createOAuth2Configuration(context, connectionSettings),
                allowCertificates ? createCertificateProvider(context) : null);
        return new OkHttpClient.Builder()
                .addInterceptor(new AppHeadersInterceptor(connectionSettings.get("ApplicationID"), deviceId, APPLICATION_VERSION))
                .addInterceptor(new OAuth2Interceptor(processor, tokenStore))
                .cookieJar(new WebkitCookieJar())
                .build();
    }

    /**
     * Sets the mobile services up on the client ClientProvider holds (see MobileServices.start: the
     * client's log files, which SharedLoggerManager writes, are uploaded with the first session) and
     * keeps it, with the backend's settings, as the management client in OkHttpClientHandler.
     *
     * @param okHttpClient  the client, already set in ClientProvider
     * @param cpmsHost      the backend's host (and path) without "https://"
     * @param applicationId the application id
     */
    public void configureOkHttpClientForManagement(OkHttpClient okHttpClient, String cpmsHost, String applicationId) {
        String deviceId = null;
        for (Interceptor interceptor : okHttpClient.interceptors()) {
            if (interceptor instanceof AppHeadersInterceptor) {
                deviceId = ((AppHeadersInterceptor) interceptor).getDeviceId();
            }
        }
        SettingsParameters settings = new SettingsParameters("https://" + cpmsHost, applicationId, deviceId, APPLICATION_VERSION);
        MobileServices.start((Application) context.getApplicationContext(), okHttpClient, settings, LogService.class);
        OkHttpClientHandler.getInstance(context).setManagement(ClientProvider.get(), settings);
    }

    /**
     * Forgets the management client and the settings retrieved with it.
     */
    public void resetOkHttpClientForManagment() {
        OkHttpClientHandler handler = OkHttpClientHandler.getInstance(context);
        handler.setManagement(null, null);
        handler.setSettings(null);
    }

    /**
     * @throws IllegalArgumentException if the settings do not make a valid configuration
     */
    static OAuth2Configuration createOAuth2Configuration(Context context, Map<String, String> connectionSettings) {
        return new OAuth2Configuration.Builder(context)
                .clientId(connectionSettings.get("ClientID"))
                .authUrl(connectionSettings.get("AuthorizationEndpointURL"))
                .redirectUrl(connectionSettings.get("RedirectURL"))
                .tokenUrl(connectionSettings.get("TokenEndpointURL"))
                .build();
    }

    /**
     * Answers a server's client certificate request with a certificate the user picks from the
     * system key chain.
     */
    static CertificateProvider createCertificateProvider(Context context) {
        Context applicationContext = context.getApplicationContext();
        return request -> {
            Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
            if (activity == null) {
                request.ignore();
                return;
            }
            KeyChain.choosePrivateKeyAlias(activity, alias -> {
                if (alias == null) {
                    request.ignore();
                    return;
                }
                try {
                    request.proceed(KeyChain.getPrivateKey(applicationContext, alias), KeyChain.getCertificateChain(applicationContext, alias));
                } catch (KeyChainException e) {
                    SharedLoggerManager.mdcError(Constants.EXCEPTION, "KeyChain", e.getMessage());
                    request.ignore();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    request.ignore();
                }
            }, request.getKeyTypes(), request.getPrincipals(), request.getHost(), request.getPort(), null);
        };
    }
}
