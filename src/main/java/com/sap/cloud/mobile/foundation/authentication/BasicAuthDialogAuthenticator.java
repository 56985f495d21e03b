package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is <strong>internal for Foundation SDK only</strong>. It may be changed or removed in release updates and
 * is not suitable for public use.
 * <n/>
 * Implements the OkHttp Authenticator interface to show a basic auth dialog
 * when a basic auth challenge is received.
 */
public class BasicAuthDialogAuthenticator implements Authenticator {
  private static Logger sLogger = LoggerFactory.getLogger(BasicAuthDialogAuthenticator.class);
  /**
   * Serializes credential lookups, so concurrent challenges show at most one dialog at a time. A
   * waiting thread can then find the credentials the previous one stored.
   */
  private final ReentrantLock flowLock = new ReentrantLock();

  private boolean allowInsecureBasicAuth = false;
  private BasicAuthCredentialStore basicAuthCredentialStore = null;

  public BasicAuthDialogAuthenticator() {
    this.basicAuthCredentialStore = new BasicAuthInMemoryStore();
  }

  public BasicAuthDialogAuthenticator(BasicAuthCredentialStore basicAuthCredentialStore) {
    this.basicAuthCredentialStore = basicAuthCredentialStore == null ?
      new BasicAuthInMemoryStore() : basicAuthCredentialStore;
  }

  public BasicAuthDialogAuthenticator(BasicAuthCredentialStore basicAuthCredentialStore,
                                      boolean allowInsecureBasicAuth) {
    this.basicAuthCredentialStore = basicAuthCredentialStore == null ?
      new BasicAuthInMemoryStore() : basicAuthCredentialStore;
    this.allowInsecureBasicAuth = allowInsecureBasicAuth;
    if (this.allowInsecureBasicAuth) {
      sLogger.warn("BasicAuthDialogAuthenticator was constructed with the option allowInsecureBasicAuth set to true.");
    }
  }

  /**
   * Returns {username, password}, or an empty array when no credentials are available. Callers
   * check for length 2.
   */
  String[] getBasicAuthCredentials(String baseUrl, String realm, boolean useStoredCredentials) {
    String[] credential = new String[]{};
    flowLock.lock();
    try {
      // Stored credentials are used only on a first challenge. A retry after a rejected attempt
      // goes straight to the dialog, so rejected credentials are not sent again.
      if (useStoredCredentials) {
        String[] storedCredential = basicAuthCredentialStore.getCredential(baseUrl, realm);
        // Stored arrays of any other length are ignored, and the user is asked instead.
        if ((storedCredential != null) && (storedCredential.length == 2))
          return storedCredential;
      }
      try {
        if (AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
          // The dialog needs a visible activity to start from.
          if (AppLifecycleCallbackHandler.getInstance().isInForeground()) {
            credential = showBasicAuthDialog();
            if (credential.length == 2) {
              // Store the credentials entered in the dialog
              basicAuthCredentialStore.storeCredential(baseUrl, realm, credential);
            }
          } else {
            sLogger.debug("Not showing basic auth dialog because the app is not in the foreground.");
          }
        } else {
          sLogger.debug("Not showing basic auth dialog because authenticationUiCallback returned false.");
        }
      } catch (InterruptedException e) {
        sLogger.warn("InterruptedException while getting basic auth credentials: {}", e.getMessage());
        // let interrupt flag continue.
        Thread.currentThread().interrupt();
      }
    } finally {
      flowLock.unlock();
    }

    return credential;
  }

  /**
   * Show the basic authentication dialog
   *
   * @return credential
   */
  private String[] showBasicAuthDialog() throws InterruptedException {
    // The latch will keep the auth request paused until the BasicAuthActivity is finished and
    // calls the callback method, which counts down the latch.
    final CountDownLatch latch = new CountDownLatch(1);
    // Written on the callback's thread. The countDown/await pair makes these writes visible here
    // after await returns.
    String[] result = new String[2];
    Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
    if (activity == null) {
      sLogger.warn("Foreground activity is not available; BasicAuthDialogAuthenticator cannot show UI to authenticate.");
      return new String[]{};
    }
    Intent intent = BasicAuthActivity.createStartIntent(activity, new BasicAuthActivity.Callback() {
      @Override
      public void credentials(String username, String password) {
        result[0] = username;
        result[1] = password;
        latch.countDown();
      }
    });
    activity.startActivity(intent);
    // Blocks without a timeout until the activity reports. This must not run on the main thread,
    // because the in-process callback runs there from the dialog and could then never count down.
    latch.await();
    // Cancelling reports a null username.
    if (result[0] == null) { // If no username set, credentials were not entered
      return new String[]{};
    }
    return result;
  }

  /**
   * Called when the OkHttp library receives an HTTP response status code 401 (authentication required) when trying
   * to access a resource, or when the OkHttp library receives an HTTP response status code 407 for a proxy.
   *
   * Implementation of the OkHttp Authenticator interface method authenticate().
   *
   * @param route - Details of the connection, including the proxy server if configured
   * @param response - Response status code and headers
   * @return The Request object to retry the connection with, or null if we do not want to retry.
   * @throws IOException
   */
  @Override
  public Request authenticate(Route route, Response response) throws IOException {
    final Request request = response.request();
    HttpUrl url = request.url();
    // Plain-HTTP challenges are refused unless allowInsecureBasicAuth was set in the constructor.
    if (url.scheme().equalsIgnoreCase("http")) {
      if (!allowInsecureBasicAuth) {
        sLogger.error("Ignoring basic auth challenge over insecure (HTTP) connection.");
        return null;
      }
      sLogger.warn("BasicAuthDialogAuthenticator will attempt to handle basic auth challenge over HTTP because it was configured to be insecure.");
    }
    // Generate a base URL string. Ex: 'https://mobile.example'
    HttpUrl.Builder builder = new HttpUrl.Builder();
    builder.scheme(url.scheme()).host(url.host()).port(url.port());
    String baseUrl = builder.build().toString();
    String realm = getRealm(response);
    // Returning null stops the retry, so OkHttp hands the 401/407 response to the caller.
    if (realm == null) return null;
    // priorResponse is null only on the first challenge for this call.
    String[] basicAuthCredentials = getBasicAuthCredentials(baseUrl, realm, response.priorResponse() == null);

    if (basicAuthCredentials.length != 2) {
      return null;
    }

    // Add the credentials to the next request. Use a proxy-authorized request header if the response status code is 407.
    String authorizationHeaderKey = response.code() == HttpURLConnection.HTTP_PROXY_AUTH ?
      "Proxy-Authorization" : "Authorization";
    String value = Credentials.basic(basicAuthCredentials[0], basicAuthCredentials[1]);
    // The header is removed before it is added, so the retry carries one credential header rather
    // than the rejected one plus the new one.
    return request.newBuilder().removeHeader(authorizationHeaderKey).addHeader(authorizationHeaderKey, value).build();
  }

  // Utility method to retrieve realm from www-authenticate (or, for 407, proxy-authenticate) response header
  private String getRealm(Response response) {
    int idx;
    String realmValue = null;

    String authenticateHeader = response.header(response.code() == HttpURLConnection.HTTP_PROXY_AUTH ?
      "proxy-authenticate" : "www-authenticate");
    if (authenticateHeader != null) {
      // Finds the first "basic" and expects realm="..." right after it. For example, Basic
      // realm="corp" gives subStr ` realm="corp"`, which splits on quotes to [" realm=", "corp"],
      // so the realm is "corp". If another parameter comes before realm, lookup fails. realm=""
      // splits to one element and is rejected.
      idx = authenticateHeader.toLowerCase(Locale.getDefault()).indexOf("basic");
      if (idx >= 0) {
        String subStr = authenticateHeader.substring(5 + idx);
        if (subStr.trim().toLowerCase(Locale.getDefault()).startsWith("realm=\"")) {
          String[] split = subStr.split("\"");
          if (split.length >= 2) {
            realmValue = split[1];
          } else {
            sLogger.error("Realm is not in expected format.  www-authenticate header: {}", authenticateHeader);
          }
        } else {
          sLogger.error("Realm is not in the www-authenticate header: {}", authenticateHeader);
        }
      } else {
        sLogger
          .error("Could not get realm: response was not a basic auth challenge.  www-authenticate header: {}",
            authenticateHeader);
      }
    } else {
      sLogger.error("Could not get realm: www-authenticate header in basic auth challenge was null.");
    }

    return realmValue;
  }
}
