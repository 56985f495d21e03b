package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuth2Processor is the base class for all OAuth2 processors.
 */
public abstract class OAuth2Processor {

    protected static final String TOKEN_REQUEST_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String TOKEN_REQUEST_HTTP_BODY_GRANT_TYPE = "authorization_code";
    /**
     * Example: client ID "c" and code "x" give "client_id=c&code=x&grant_type=authorization_code".
     */
    private static final String TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED = "client_id=%s&code=%s&grant_type=%s";

    protected static Logger sLogger = LoggerFactory.getLogger(OAuth2Processor.class);
    OAuth2Configuration oauth2Configuration;
    private OkHttpClient client;

    /**
     * Constructs OAuth2 processor using the default client for REST calls.
     *
     * @param oauth2Configuration The configuration.
     */
    public OAuth2Processor(OAuth2Configuration oauth2Configuration) {
        this.oauth2Configuration = oauth2Configuration;
    }

    /**
     * Constructs OAuth2 processor with specified client to be used for REST calls
     *
     * @param oauth2Configuration The configuration.
     * @param client The OkHttpClient to be used.
     */
    public OAuth2Processor(OAuth2Configuration oauth2Configuration, OkHttpClient client) {
        this.oauth2Configuration = oauth2Configuration;
        this.client = client;
    }

    /**
     * Initiates OAuth2 authentication.
     * @return An OAuth2Token
     * @throws IOException
     */
    public abstract OAuth2Token authenticate() throws IOException;

    /**
     * Cancels an in-progress OAuth2 authentication.
     */
    public abstract void cancelAuthentication();

    /**
     * Refreshes an OAuth2Token.
     *
     * An OAuth2 token will be issued a refresh token if it was requested.  The
     * refresh token will be stored in the OAuth2Token and can be retrieved
     * with {@link OAuth2Token#getRefreshToken()}. Use this refresh token
     * and a {@link OAuth2Processor} to refresh the access token.
     *
     * @param token An OAuth2Token.
     * @return A new OAuth2Token.
     * @throws IOException
     */
    public OAuth2Token refresh(OAuth2Token token) throws IOException {
        // A refresh needs a non-empty refresh token and the code response type. Otherwise it fails
        // before any network call.
        if (token.getRefreshToken() == null ||
                token.getRefreshToken().isEmpty() ||
                !oauth2Configuration.getResponseType().equalsIgnoreCase(OAuth2Configuration.CODE_RESPONSE_TYPE)) {
            throw new IOException("Refresh token not valid.");
        }

        RequestBody requestBody = RequestBody.create(
                MediaType.parse(TOKEN_REQUEST_CONTENT_TYPE),
                "grant_type=refresh_token&refresh_token=" +
                        Uri.encode(token.getRefreshToken()) +
                        "&client_id=" +
                        Uri.encode(oauth2Configuration.getClientId()));


        final Request request = new Request
                .Builder()
                .method("POST", requestBody)
                .url(oauth2Configuration.getTokenUrl())
                .tag(OAuth2Processor.Tag.class, new OAuth2Processor.Tag())
                .build();

        Response response = getOKHttpClient().newCall(request).execute();
        // Only 200 is accepted here, while requestToken accepts any 2xx.
        if (response.code() != 200) {
            sLogger.debug("Unexpected code on token refresh request: " + response.code() + ".  Throwing HttpException.");
            // OAuth2Interceptor reads the wrapped HttpException's code to decide between
            // re-authenticating and propagating.
            throw failedTokenRequest(response);
        }

        sLogger.debug("OAuth2Token refresh request returned with code 200");
        return new OAuth2Token.Builder(response.body().byteStream()).build();
    }

    protected OkHttpClient getOKHttpClient() {
        // Without an explicit client, ClientProvider.get() is consulted on every request.
        return client == null ? ClientProvider.get() : client;
    }


    protected OAuth2Token requestToken(String authCode) throws IOException {
        // redirect_uri goes onto the token URL's query string, not into the form body.
        String tokenUrl = Uri.parse(oauth2Configuration.getTokenUrl()).buildUpon()
                .appendQueryParameter("redirect_uri", oauth2Configuration.getRedirectUrl()).toString();
        RequestBody body = RequestBody.create(
                MediaType.parse(TOKEN_REQUEST_CONTENT_TYPE),
                String.format(TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED, Uri.encode(oauth2Configuration.getClientId()), Uri.encode(authCode), TOKEN_REQUEST_HTTP_BODY_GRANT_TYPE));

        final Request request = new Request.Builder()
                .url(tokenUrl)
                .post(body)
                .tag(Tag.class, new Tag())
                .build();

        Response response = getOKHttpClient().newCall(request).execute();
        if (response.isSuccessful()) {
            return new OAuth2Token.Builder(response.body().byteStream()).build();
        }
        if(sLogger.isErrorEnabled()) {
            sLogger.error("Token request failed with HTTP code: " + response.code() + " . " + response.body().string());
        }
        throw failedTokenRequest(response);
    }

    /**
     * The failure of a token request: the HttpException, made before the response is closed,
     * keeps its status as the cause.
     */
    static IOException failedTokenRequest(Response response) {
        HttpException httpException = new HttpException(response);
        response.close();
        return new IOException(httpException);
    }

    protected String getAuthenticationUri() {

        Uri.Builder builder = Uri.parse(oauth2Configuration.getAuthUrl()).buildUpon()
                .appendQueryParameter("client_id", oauth2Configuration.getClientId())
                .appendQueryParameter("response_type", oauth2Configuration.getResponseType())
                .appendQueryParameter("redirect_uri", oauth2Configuration.getRedirectUrl());
        // Scope and state are omitted from the URI when empty, not sent as empty parameters.
        if (!oauth2Configuration.getScope().isEmpty()) {
            builder.appendQueryParameter("scope", oauth2Configuration.getScope());
        }
        if (!oauth2Configuration.getState().isEmpty()) {
            builder.appendQueryParameter("state", oauth2Configuration.getState());
        }

        return builder.build().toString();

    }

    /**
     * Marker class. Its presence as a request tag tells OAuth2Interceptor that the request belongs
     * to a token flow.
     */
    static class Tag {
    }
}
