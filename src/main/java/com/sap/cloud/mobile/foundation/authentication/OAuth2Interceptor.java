package com.sap.cloud.mobile.foundation.authentication;

import com.sap.cloud.mobile.foundation.networking.HttpException;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor for OAuth2.
 *
 * The interceptor will intercept all request calls checking for a OAuth2Token
 * for the request.  If one exists it adds the Authorization header to the outgoing request.
 *
 * If a 401 bearer challenge (or a 400 with authentication status 1000) is intercepted,
 * it will begin the OAuth2Processor flow and try to authenticate with the challenged server.
 */
public class OAuth2Interceptor implements Interceptor {

    private static Logger sLogger = LoggerFactory.getLogger(OAuth2Interceptor.class);

    OAuth2Processor oauth2Processor;

    OAuth2TokenStore tokenStore;

    // The flowLock serializes the authentication flow.
    private final ReentrantLock flowLock = new ReentrantLock();
    /**
     * volatile so that getAuthenticatingCall() on other threads sees the call currently holding
     * the flow lock.
     */
    private volatile Call authenticatingCall;
    /**
     * Calls are added and removed outside the lock by many threads, so a concurrent queue is used.
     */
    private ConcurrentLinkedQueue<Call> queuedCalls = new ConcurrentLinkedQueue<>();

    public OAuth2Interceptor(OAuth2Processor oauth2Processor, OAuth2TokenStore tokenStore) {
        this.oauth2Processor = oauth2Processor;
        this.tokenStore = tokenStore;
    }

    /**
     * Constructs OAuth2 interceptor with an instance of the processor.
     *
     * @param oauth2Processor The OAuth2 processor.
     */
    public OAuth2Interceptor(OAuth2Processor oauth2Processor) {
        this(oauth2Processor, new OAuth2TokenInMemoryStore());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        OAuth2Token tokenToUse = null;
        Request originalRequest = chain.request();
        Request requestToUse = originalRequest;

        /*
         Try to add the Authorization header with an access token for the called host.
         If the outgoing request already has an Authorization header the user
         is replaying a Request and is trying to override the access token.
        */
        if (originalRequest.tag(OAuth2Processor.Tag.class) == null) {
            tokenToUse = tokenStore.getToken(originalRequest.url().toString());
            // A stored token with an empty access token counts as no token, and no header is
            // added.
            if (tokenToUse != null && !tokenToUse.getAccessToken().isEmpty()) {
                // An existing Authorization header is kept, so a replayed request can override the
                // stored token.
                if (originalRequest.header("Authorization") != null) {
                    sLogger.debug("Authorization header already present");
                } else {
                    requestToUse = updateAuthorizationHeader(originalRequest, tokenToUse);
                }
            }
        }

        Response response = chain.proceed(requestToUse);

        /*
           If the response is a challenge response, begin flow.
           If the response is from a tagged request, the request was from a
           flow operation such as refresh or init token.
        */
        if (isChallenge(response) && response.request().tag(OAuth2Processor.Tag.class) == null) {
            // The challenged response is closed so its connection is released before the request
            // is sent again.
            if (response.body() != null) response.body().close();
            // The request is replayed only once. A second challenge is returned to the caller
            // unchanged.
            requestToUse = updateAuthorizationHeader(originalRequest, performFlow(tokenToUse, originalRequest.url().toString(), chain.call()));
            response = chain.proceed(requestToUse);
        }

        return response;
    }

    /**
     * Runs one authentication flow at a time. tokenToUse is the token the failed request carried,
     * or null if it had none.
     */
    private OAuth2Token performFlow(OAuth2Token tokenToUse, String url, Call request) throws IOException {
        // The call is visible in getQueuedCalls() while it waits for the lock, and leaves the
        // queue once it owns the flow.
        queuedCalls.add(request);
        flowLock.lock();
        queuedCalls.remove(request);
        authenticatingCall = request;
        try {
            // Did someone else do the flow for us while we were waiting for other requests?
            OAuth2Token token = tokenStore.getToken(url);
            // A stored token that differs from the one sent means another call finished a flow
            // while this one waited, so it is reused without a new request.
            if (token != null && !token.equals(tokenToUse))
                // If a new token exists, use it and return.
                return token;
            else if (token != null) {
                // Only the code response type supports refreshing a token
                if (token.getRefreshToken() != null && oauth2Processor.oauth2Configuration.getResponseType().equalsIgnoreCase(OAuth2Configuration.CODE_RESPONSE_TYPE)) {
                    sLogger.debug("Refreshing the access token");
                    try {
                        token = oauth2Processor.refresh(token);
                        tokenStore.storeToken(token, url);
                        return token;
                    } catch (IOException ioe) {
                        Throwable throwable = ioe.getCause();
                        if (throwable instanceof HttpException) {
                            HttpException httpException = (HttpException) throwable;
                            if (httpException.code() != 400 && httpException.code() != 401) {
                                // Not a code we process, pass back exception
                                throw ioe;
                            } else {
                                // Otherwise fall through to delete token and re-process
                                sLogger.debug("Refreshing OAuth2 token failed trying to authenticate again.", ioe);
                            }
                        } else {
                            // Not an HTTP exception, pass back exception
                            throw ioe;
                        }
                    }
                } else {
                    sLogger.debug("Refresh for token not supported. Removing token.");
                }
                // Deleted before authenticate() so that a stale token is not sent again if
                // authentication fails.
                tokenStore.deleteToken(url);
            }
            // Otherwise start the authentication flow
            sLogger.debug("Starting authorization flow.");

            // The lock is still held here, so other challenged calls wait in the queue until this
            // finishes.
            token = oauth2Processor.authenticate();
            if (token != null) {
                sLogger.debug("OAuth2 authentication finished.  Replaying request.");
                tokenStore.storeToken(token, url);
                return token;
            } else {
                sLogger.debug("Failed to get OAuth2 token.");
                throw new IOException("Failed to get OAuth2 token.");
            }
        } finally {
            // Cleared and unlocked in finally, so an exception does not leave the flow locked or
            // the call reported as authenticating.
            authenticatingCall = null;
            flowLock.unlock();
        }
    }

    private Request updateAuthorizationHeader(Request request, OAuth2Token tokenInfo) throws IOException {
        if (tokenInfo == null) {
            throw new IOException("Access Token missing for OAuth2 Token");
        } else {
            sLogger.debug("Returning request with bearer token");
            return request.newBuilder().header("Authorization", "Bearer " + tokenInfo.getAccessToken()).build();
        }
    }

    /**
     * A 400 counts only with status header value exactly "1000". A 401 counts only if
     * WWW-Authenticate mentions bearer, case-insensitively. A 401 without that header is not a
     * challenge.
     */
    private boolean isChallenge(Response response) {

        /*
         Only look for challenges with the bearer scheme
         or the authentication status header.
        */
        if (response.code() == 400) {
            String authStatusHeader = response.header("x-smp-authentication-status");
            if (authStatusHeader != null && authStatusHeader.equals("1000")) {
                return true;
            }
        }

        if (response.code() == 401) {
            String authenticateHeader = response.header("www-authenticate");
            if (authenticateHeader != null) {
                return authenticateHeader.toLowerCase(Locale.getDefault()).contains("bearer");
            }
        }

        return false;
    }

    /**
     * @return The `Call` that the interceptor is authenticating the OAuth2 token with.
     */
    public Call getAuthenticatingCall() {
        return authenticatingCall;
    }

    /**
     * @return An ordered `Collection` of calls that are queued up waiting for the OAuth2 token.  These will proceed after
     *          the interceptor obtains the token.
     */
    public Collection<Call> getQueuedCalls() {
        // This is a read-only live view of the queue, not a snapshot.
        return Collections.unmodifiableCollection(queuedCalls);
    }
}
