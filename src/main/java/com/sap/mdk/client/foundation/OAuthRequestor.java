package com.sap.mdk.client.foundation;

import android.content.Context;
import android.provider.Settings;

import com.sap.cloud.mobile.foundation.authentication.IBackPress;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebViewProcessor;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;

import java.io.IOException;
import java.util.Map;

/**
 * Signs the user in to the mobile services with the OAuth2 authorization code flow in a web view,
 * keeps the token in the secure store and publishes the client that sends it.
 */
public class OAuthRequestor {
    private static final OAuthRequestor sInstance = new OAuthRequestor();

    private IBackPress iBackPress;

    private OAuthRequestor() {
    }

    public static OAuthRequestor getInstance() {
        return sInstance;
    }

    /**
     * @param iBackPress handles the back key in the sign-in web view
     */
    public void implementOAuthBackPress(IBackPress iBackPress) {
        this.iBackPress = iBackPress;
    }

    /**
     * Runs the sign-in; must be called on a worker thread. On success the token is stored under
     * {@link Constants#OAUTH_TOKEN} in the secure key value store, ClientProvider holds a client
     * sending it and OkHttpClientHandler the management client.
     *
     * @param context            a context
     * @param connectionSettings ApplicationID, ClientID, CpmsURL, AuthorizationEndpointURL, RedirectURL, TokenEndpointURL
     * @param allowCertificates  whether the sign-in web view may answer client certificate requests
     * @return true when the user signed in
     */
    public boolean generateOAuth2Token(Context context, Map<String, String> connectionSettings, boolean allowCertificates) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        OkHttpClientConfigurator configurator = new OkHttpClientConfigurator(context);
        try {
            // The token request goes through ClientProvider's client.
            ClientProvider.set(configurator.createOkHttpClientWithAppHeader(deviceId, null, connectionSettings, allowCertificates));
            OAuth2Token token = new OAuth2WebViewProcessor(OkHttpClientConfigurator.createOAuth2Configuration(context, connectionSettings),
                    allowCertificates ? OkHttpClientConfigurator.createCertificateProvider(context) : null, iBackPress).authenticate();
            if (token.getAccessToken().isEmpty()) {
                SharedLoggerManager.mdcError(Constants.CPMS_LOGIN_ACCESS_TOKEN_EXCEPTION);
                return false;
            }
            SecureKeyValueStore store = SecureStoreHandler.getInstance(context).getSecureKeyValueStore();
            if (!store.isOpen()) {
                store.open(null);
            }
            store.put(Constants.OAUTH_TOKEN, token);
            ClientProvider.set(configurator.createOkHttpClientWithAppHeader(deviceId, token, connectionSettings, allowCertificates));
            configurator.configureOkHttpClientForManagement(ClientProvider.get(), connectionSettings.get("CpmsURL").substring(8),
                    connectionSettings.get("ApplicationID"));
            return true;
        } catch (IOException | OpenFailureException | IllegalArgumentException | IllegalStateException e) {
            SharedLoggerManager.mdcError(Constants.EXCEPTION, Constants.CPMS_LOGIN_EXCEPTION, e.getMessage());
            return false;
        }
    }
}
