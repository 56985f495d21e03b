package com.sap.cloud.mobile.foundation.authentication;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import okhttp3.HttpUrl;

/**
 * The SAML challenge header and the login pages of the mobile services backend: the web view
 * opens the auth URL, and the flow is complete when it starts loading the finish URL.
 */
public class SamlConfiguration {
    private final String challengeHeaderName;
    private final String challengeHeaderValue;
    private final String authUrl;
    private final String finishUrl;

    private SamlConfiguration(String challengeHeaderName, String challengeHeaderValue, String authUrl, String finishUrl) {
        this.challengeHeaderName = challengeHeaderName;
        this.challengeHeaderValue = challengeHeaderValue;
        this.authUrl = authUrl;
        this.finishUrl = finishUrl;
    }

    public String getChallengeHeaderName() {
        return challengeHeaderName;
    }

    public String getChallengeHeaderValue() {
        return challengeHeaderValue;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getFinishUrl() {
        return finishUrl;
    }

    public static class Builder {
        private final SettingsParameters settings;

        /**
         * Uses the backend of {@link SettingsProvider#get()}.
         */
        public Builder() {
            this(SettingsProvider.get());
        }

        public Builder(SettingsParameters settings) {
            this.settings = settings;
        }

        /**
         * @throws IllegalStateException when there are no settings
         */
        public SamlConfiguration build() {
            if (settings == null) {
                throw new IllegalStateException("SettingsParameters are required.");
            }
            HttpUrl authUrl = HttpUrl.parse(settings.getBackendUrl()).newBuilder().addPathSegment("SAMLAuthLauncher").build();
            HttpUrl finishUrl = authUrl.newBuilder().addQueryParameter("finishEndpointParam", "someUnusedValue").build();
            return new SamlConfiguration("com.sap.cloud.security.login", "login-request", authUrl.toString(), finishUrl.toString());
        }
    }
}
