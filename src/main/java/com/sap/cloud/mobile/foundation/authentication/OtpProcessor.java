package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;

/**
 * Runs a one-time-passcode authentication flow.
 */
public interface OtpProcessor {
    /**
     * Authenticates; returns when the session is established.
     *
     * @throws IOException if the flow fails or is cancelled
     */
    void authenticate() throws IOException;

    void cancelAuthentication();
}
