package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor for handling CSRF tokens.
 *
 * This interceptor provides automatic management of CSRF tokens.
 * It will retrieve, store, and present
 * CSRF tokens for required methods for all configured services.
 *
 * Usage example:
 * <pre>
 * {@code
 *   OkHttpClient.Builder builder = new OkHttpClient.Builder();
 *   builder.addInterceptor(new CsrfTokenInterceptor("https://server.example/sap/opu/odata/sap/ZZZ"));
 *   ClientProvider.set(builder.build());
 * }
 * </pre>
 */
public class CsrfTokenInterceptor implements Interceptor {
    private static final String X_CSRF_TOKEN = "X-CSRF-Token";
    private static Logger sLogger = LoggerFactory.getLogger(CsrfTokenInterceptor.class);
    private CsrfTokenUrlProvider urlProvider;
    private CsrfTokenStore store;

    /**
     * Constructor, which sets up the default implementations of the utilities used by the interceptor.
     * @param serviceUrl OData service URL
     */
    public CsrfTokenInterceptor(String serviceUrl) {
        this(serviceUrl, new DefaultCsrfTokenStore());
    }

    /**
     * Constructor, which allows a custom CSRF token store with the default CSRF token URL provider.
     *
     * @param serviceUrl URL of the OData Service
     * @param csrfTokenStore storage container for CSRF tokens
     */
    public CsrfTokenInterceptor(String serviceUrl, CsrfTokenStore csrfTokenStore) {
        this(new DefaultCsrfTokenUrlProvider(serviceUrl), csrfTokenStore);
    }

    /**
     * Constructor, which allows custom CSRF token URL Provider with a Default Token Store.
     * @param csrfTokenUrlProvider object to generate token endpoint for given request URL
     */
    public CsrfTokenInterceptor(CsrfTokenUrlProvider csrfTokenUrlProvider) {
        this(csrfTokenUrlProvider, new DefaultCsrfTokenStore());
    }

    /**
     * Constructor, which allows custom CSRF token URL Provider and Token Store.
     * @param csrfTokenUrlProvider object to generate token endpoint for given request URL
     * @param csrfTokenStore object that handles the storage of the CSRF tokens.
     */
    public CsrfTokenInterceptor(CsrfTokenUrlProvider csrfTokenUrlProvider, CsrfTokenStore csrfTokenStore) {
        urlProvider = csrfTokenUrlProvider;
        store = csrfTokenStore;
    }

    /**
     * OkHttp3 Interceptor interface implementation, which handles CSRF Tokens for services that have been configured.
     * (Required) protected operations (methods other than GET and HEAD) will have a
     * stored CSRF token added to the request or a CSRF token will be retrieved and added.
     * If the token has expired, this interceptor will retrieve a new CSRF token and
     * then proceed with the request. If the response contains a received CSRF token,
     * it will be stored for future use.
     * @param chain the interceptor chain
     * @return response
     * @throws IOException on request failed
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Handle CSRF token in the request
        String url = request.url().toString();
        // A null token URL means the request belongs to no configured service. Nothing is added,
        // and tokens in its response are not stored.
        String csrfTokenUrl = urlProvider.getTokenUrl(url);
        if (csrfTokenUrl != null) {
            String csrfToken = store.getToken(csrfTokenUrl);
            if (csrfToken == null || csrfToken.isEmpty()) { // No stored CSRF token
                // With no stored token, a GET or HEAD asks for one with "Fetch". A protected
                // request goes out without a token and relies on the 403 challenge handled below.
                if (!isProtectedMethod(request.method())) { // Update CSRF token when non-protected operation
                    sLogger.debug("Requesting CSRF token with request.");
                    // header() replaces any X-CSRF-Token the caller already set.
                    request = chain.request().newBuilder()
                            .header(X_CSRF_TOKEN, "Fetch")
                            .build();
                }
            } else if (isProtectedMethod(request.method())) { // Include CSRF token for protected operation
                sLogger.debug("Adding stored CSRF token to request.");
                request = chain.request().newBuilder()
                        .header(X_CSRF_TOKEN, csrfToken)
                        .build();
            }
        } else {
            sLogger.debug("No CSRF token URL found for request: {}", url);
        }

        // Handle CSRF token received in the response
        Response response = chain.proceed(request);
        String receivedToken = response.header(X_CSRF_TOKEN);
        if (receivedToken != null) {
            // Anything except a 403 with "Required" counts as a token to keep. For example, a 200
            // carrying a token stores it, and a 403 "Required" triggers a fetch and retry.
            if (!receivedToken.equalsIgnoreCase("required") || response.code() != 403) {
                // Store received CSRF token for future use
                if (csrfTokenUrl != null) {
                    sLogger.debug("CSRF token received for request: {}", url);
                    store.setToken(receivedToken, csrfTokenUrl);
                } else {
                    sLogger.debug("Unable to handle token received from request: {}", url);
                }
            } else {
                // Request new token and proceed with request
                sLogger.debug("CSRF token challenge detected.");
                if (csrfTokenUrl != null) { // Request new token and retry
                    response.close();
                    String newToken = requestToken(csrfTokenUrl, chain);
                    sLogger.debug("Proceeding with new CSRF token.");
                    // The request is retried once with the new token. The retried response is
                    // returned as is, and any token in it is not stored here.
                    response = chain.proceed(request.newBuilder()
                            .header(X_CSRF_TOKEN, newToken)
                            .build());
                } else {
                    sLogger.error("No CSRF URL found for request: {}", url);
                }
            }
        }

        return response;
    }

    /**
     * Utility method for determining if a protected operation has been requested.
     *
     * @param requestType HTTP verb
     * @return boolean, which represents if a protected operation has been requested or not.
     */
    private boolean isProtectedMethod(String requestType) {
        // Every method other than GET and HEAD counts as protected, ignoring case. That includes
        // POST, PUT, PATCH, DELETE and OPTIONS.
        return !requestType.equalsIgnoreCase("get") &&
                !requestType.equalsIgnoreCase("head");
    }

    /**
     * Utility method for requesting a new CSRF token and storing it for future use.
     *
     * @param csrfUrl URL to issue GET request to
     * @param chain Interceptor chain for this request
     * @return New CSRF token
     * @throws IOException on request failed
     */
    private String requestToken(String csrfUrl, Chain chain) throws IOException {
        String token = null;
        // The stale token is removed first. If the fetch fails, the store holds no token for this
        // server.
        store.deleteToken(csrfUrl);
        sLogger.debug("Requesting CSRF token.");
        Request csrfRequest = new Request.Builder()
                .get()
                .url(csrfUrl)
                .header(X_CSRF_TOKEN, "Fetch")
                .build();
        // The fetch goes through the rest of the chain only, so interceptors added before this one
        // do not see it.
        Response csrfResponse = chain.proceed(csrfRequest);
        String receivedToken = csrfResponse.header(X_CSRF_TOKEN);
        csrfResponse.close();
        if (receivedToken != null) {
            token = receivedToken;
            store.setToken(receivedToken, csrfUrl);
        } else {
            sLogger.error("No CSRF token found in response.");
            // Throwing here fails the original call with an IOException.
            throw new IOException("No CSRF token found in response.");
        }
        return token;
    }


    /**
     * Simple default implementation of the
     * {@link CsrfTokenStore}.
     *
     * This implementation allows for a token for each server.
     */
    private static class DefaultCsrfTokenStore implements CsrfTokenStore {
        private HashMap<String, String> store;

        public DefaultCsrfTokenStore() {
            store =  new HashMap<>();
        }

        /**
         * Synchronized because one interceptor instance can serve concurrent calls.
         */
        @Override
        synchronized public void setToken(String token, String url) {
            store.put(getKey(url), token);
        }

        @Override
        synchronized public String getToken(String url) {
            String token = store.get(getKey(url));
            return token;
        }

        @Override
        synchronized public void deleteToken(String url) {
            store.remove(getKey(url));
        }

        synchronized private String getKey(String url) {
            String key = null;
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null) {
                key = httpUrl.host() + ":" + httpUrl.port();
            } else {
                key = "null:null";
            }
            return key;
        }
    }


    /**
     * Simple implementation of a CSRF token URL provider for use with services that don't have a separate
     * token URL.
     */
    private static class DefaultCsrfTokenUrlProvider implements CsrfTokenUrlProvider {
        private HttpUrl rootHttpUrl;
        public DefaultCsrfTokenUrlProvider(String rootUrl) {
            // The root must parse as an http or https URL, because getTokenUrl reads its host and
            // port.
            this.rootHttpUrl = HttpUrl.parse(rootUrl);
        }

        @Override
        public String getTokenUrl(String url) {
            String tokenUrl = null;
            HttpUrl httpUrl = HttpUrl.parse(url);
            // Only host (ignoring case) and port are compared, and the path is ignored. Any
            // request to the same server maps to the root service URL.
            if (httpUrl != null && rootHttpUrl.host().equalsIgnoreCase(httpUrl.host()) && rootHttpUrl.port() == httpUrl.port()) {
                tokenUrl = rootHttpUrl.toString();
            }
            return tokenUrl;
        }
    }
}
