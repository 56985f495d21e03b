package com.sap.cloud.mobile.foundation.authentication;

/**
 * Lets the app decide whether the SDK may show its own UI to authenticate.
 */
public interface AuthenticationUiCallback {
    /**
     * @return true if the SDK may show its own authentication UI now
     */
    boolean allowShowingUiToAuthenticate();
}
