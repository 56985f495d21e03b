package com.sap.cloud.mobile.foundation.authentication;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import okhttp3.HttpUrl;

/**
 * The OTP challenge header and the passcode pages of the mobile services backend: the web view
 * opens the authorization endpoint, and the flow is complete when it navigates to the finish
 * endpoint.
 */
public class OtpConfiguration {
    private final String challengeHeaderName;
    private final String challengeHeaderValue;
    private final String authorizationEndpointUrl;
    private final String finishEndpointUrl;

    private OtpConfiguration(String challengeHeaderName, String challengeHeaderValue, String authorizationEndpointUrl, String finishEndpointUrl) {
        this.challengeHeaderName = challengeHeaderName;
        this.challengeHeaderValue = challengeHeaderValue;
        this.authorizationEndpointUrl = authorizationEndpointUrl;
        this.finishEndpointUrl = finishEndpointUrl;
    }

    public String getChallengeHeaderName() {
        return challengeHeaderName;
    }

    public String getChallengeHeaderValue() {
        return challengeHeaderValue;
    }

    public String getAuthorizationEndpointUrl() {
        return authorizationEndpointUrl;
    }

    public String getFinishEndpointUrl() {
        return finishEndpointUrl;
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
        public OtpConfiguration build() {
            if (settings == null) {
                throw new IllegalStateException("SettingsParameters are required.");
            }
            HttpUrl otpUrl = HttpUrl.parse(settings.getBackendUrl()).newBuilder().addPathSegments("mobileservices/auth/otp").build();
            return new OtpConfiguration("x-smp-authentication", "otp-challenge", otpUrl.toString(),
                    otpUrl.newBuilder().addPathSegment("finish").build().toString());
        }
    }
}
