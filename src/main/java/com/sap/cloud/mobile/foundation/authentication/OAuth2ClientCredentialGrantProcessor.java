package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Processor for managing OAuth2 token lifecycle using the Client Credential Grant flow.
 */
public class OAuth2ClientCredentialGrantProcessor extends OAuth2Processor {

    /**
     * Formatted with the grant type below, this gives the body "grant_type=client_credentials".
     */
    private static final String TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED = "grant_type=%s";
    private static final String TOKEN_REQUEST_CLIENT_CREDENTIALS_TYPE = "client_credentials";


    /**
     * Constructs OAuth2 processor using the default client
     * for REST calls.
     *
     * @param oauth2Configuration The configuration.
     */
    public OAuth2ClientCredentialGrantProcessor(OAuth2Configuration oauth2Configuration) {
        super(oauth2Configuration);
    }

    /**
     * Constructs OAuth2 processor with specified client to be used
     * for REST calls.
     *
     * @param oauth2Configuration The configuration.
     * @param client The OkHttpClient to be used.
     */
    public OAuth2ClientCredentialGrantProcessor(OAuth2Configuration oauth2Configuration, OkHttpClient client) {
        super(oauth2Configuration, client);
    }

    /**
     * See OAuth2Processor.cancelAuthentication.
     */
    public void cancelAuthentication() {
        // no UI so nothing to cancel
    }

    /**
     * See OAuth2Processor.authenticate.
     */
    public OAuth2Token authenticate() throws IOException {
        ThreadSafety.checkWorker();

        // The body carries only the grant type. The client identity travels in the Basic
        // Authorization header set below.
        RequestBody body = RequestBody.create(
                MediaType.parse(TOKEN_REQUEST_CONTENT_TYPE),
                String.format(TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED, TOKEN_REQUEST_CLIENT_CREDENTIALS_TYPE));

        Request request = new Request.Builder()
                .url(oauth2Configuration.getTokenUrl())
                .post(body)
                .header("Authorization", Credentials.basic(oauth2Configuration.getClientId(), oauth2Configuration.getSecret()))
                .tag(Tag.class, new Tag())
                .build();

        // execute() is synchronous and blocks the calling thread until the token endpoint answers.
        Response response = getOKHttpClient().newCall(request).execute();
        if (response.isSuccessful()) {
            return new OAuth2Token.Builder(response.body().byteStream()).build();
        }

        if(sLogger.isErrorEnabled()) {
            sLogger.error("Token request failed with HTTP code {} and body: {}", response.code(), response.body().string());
        }

        // The HttpException is kept as the cause, so callers can read the HTTP status from the
        // IOException.
        throw failedTokenRequest(response);
    }

}
