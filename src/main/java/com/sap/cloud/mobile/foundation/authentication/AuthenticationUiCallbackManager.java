package com.sap.cloud.mobile.foundation.authentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static class that holds a single authentication UI callback which provides callbacks to
 * determine if the SDK is allowed to show its own UI to authenticate (for any authentication
 * flow). This callback gives the integrating app its only method of influencing when the SDK
 * may show its own authentication UI.
 */
public class AuthenticationUiCallbackManager {
  private static Logger sLogger = LoggerFactory.getLogger(AuthenticationUiCallbackManager.class);
  /**
   * A null value selects the default callback, which always allows UI.
   */
  private static AuthenticationUiCallback sAuthenticationUiCallback = null;
  private static AuthenticationUiCallback sDefaultAuthenticationUiCallback = new AuthenticationUiCallback() {
    @Override
    public boolean allowShowingUiToAuthenticate() {
      return true;
    }
  };

  private AuthenticationUiCallbackManager() { }

  /**
   * Always returns a non-null callback, so callers need no null check.
   */
  private static AuthenticationUiCallback getAuthenticationUiCallback() {
    if (sAuthenticationUiCallback != null) {
      sLogger.debug("getAuthenticationUiCallback returning a custom callback.");
      return sAuthenticationUiCallback;
    } else {
      sLogger.debug("getAuthenticationUiCallback returning the default callback.");
      return sDefaultAuthenticationUiCallback;
    }
  }

  /**
   * Sets the instance of AuthenticationUiCallback to use.  This callback is used by all
   * authentication flows in the SDK to determine if the SDK itself is allowed to show its own UI
   * to authenticate.
   *
   * @param authenticationUiCallback Callback instance to use, or null to reset to the default behavior.
   */
  public static void setAuthenticationUiCallback(AuthenticationUiCallback authenticationUiCallback) {
    sLogger.debug("setAuthenticationUiCallback called.  Is callback null? " + (authenticationUiCallback == null));
    // Replaces any earlier callback, because only one is held at a time. Passing null restores the
    // default.
    AuthenticationUiCallbackManager.sAuthenticationUiCallback = authenticationUiCallback;
  }

  /**
   * Used internally by the SDK to determine if an authentication flow in the SDK is allowed to
   * show its own UI to authenticate.  Implementations of AuthenticationUiCallback provide a way
   * for the integrating app to influence this.
   *
   * @return True if the SDK itself is allowed to show UI to authenticate.
   */
  public static boolean allowShowingUiToAuthenticate() {
    // The callback is asked on every call, so its answer may change between authentication
    // attempts.
    return getAuthenticationUiCallback().allowShowingUiToAuthenticate();
  }
}
