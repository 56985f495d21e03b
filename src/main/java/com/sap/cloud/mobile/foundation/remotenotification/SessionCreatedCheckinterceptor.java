package com.sap.cloud.mobile.foundation.remotenotification;

import com.sap.cloud.mobile.foundation.common.SDKApplicationState;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * SessionCreatedCheckinterceptor checks if a user is login successfully with a ssoSession and POST login data did not trigger multiple factor authentication.
 * See also {@link SessionCreatedCheckinterceptor#isContainSession}.
 *
 */

public class SessionCreatedCheckinterceptor implements Interceptor {
    private static Object sync = new Object();
    private String samlChallengeHeaderName = "com.sap.cloud.security.login";
    private String samlChallengeHeaderValue = "login-request";

    private String otpChallengeHeaderName = "x-smp-authentication";
    private String otpChallengeHeaderValue = "otp-challenge";

    /**
     * true, if a request carried a cookie header.
     */
    private AtomicBoolean isContainSession = new AtomicBoolean(false);

    @Override
    public Response intercept(Chain chain) throws IOException {

        // Any request carrying a Cookie header sets this flag. Nothing in this class ever clears
        // it, so it stays true for the life of the interceptor.
        if (chain.request().headers().get("Cookie") != null) {
            isContainSession.compareAndSet(false, true);
        }
        // The request is sent first, because the session state is derived from the response
        // headers.
        Response response = chain.proceed(chain.request());

        // The lock is static, so state changes from every instance of this interceptor are
        // serialized against each other.
        synchronized (sync) {
            // A successful response without a SAML or OTP challenge means the session was created
            if (response.isSuccessful() && !isSamlChallenge(response) && !isOTPChallenge(response)) {
                SDKApplicationState.get().setApplicationState(SDKApplicationState.SDKEventType.SESSION_CREATED);
            } else if (isContainSession.get()) {
                SDKApplicationState.get().setApplicationState(SDKApplicationState.SDKEventType.SESSION_START);
            }

            return response;
        }
    }


    private boolean isSamlChallenge(Response response) {
        String loginHeader  = response.header(samlChallengeHeaderName);
        return loginHeader != null && loginHeader.equals(samlChallengeHeaderValue);
    }

    private boolean isOTPChallenge(Response response) {
        String loginHeader  = response.header(otpChallengeHeaderName);
        return loginHeader != null && loginHeader.equals(otpChallengeHeaderValue);
    }
}
