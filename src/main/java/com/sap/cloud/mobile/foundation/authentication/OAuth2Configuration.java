package com.sap.cloud.mobile.foundation.authentication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * OAuth2Configuration stores the server and client configuration needed for
 * performing OAuth authorization. This configuration allows the client to
 * manage the life cycle of an OAuth token, allowing the user to only
 * authenticate when challenged to do so. In addition, the configuration
 * allows the client to sign requests with an OAuth token.
 */
public class OAuth2Configuration implements Serializable {

    /**
     * Authorization response type returning authorization code.
     */
    public static final String CODE_RESPONSE_TYPE = "code";

    /**
     * Authorization response type returning authorization grant.
     */
    public static final String GRANT_RESPONSE_TYPE = "grant";

    /**
     * Keep this fixed. Changing it makes configurations serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1001L;
    private final String authUrl;
    private final String clientId;
    private final String responseType;
    private final String state;
    private final String scope;
    private final String redirectUrl;
    private final String tokenUrl;
    private final String secret;

    private OAuth2Configuration(String authUrl, String tokenUrl, String clientId, String responseType, String state, String scope, String redirectUrl, String secret) {
        this.authUrl = authUrl;
        this.tokenUrl = tokenUrl;
        this.clientId = clientId;
        this.responseType = responseType;
        this.state = state;
        this.scope = scope;
        this.redirectUrl = redirectUrl;
        this.secret = secret;
    }

    /**
     * @return The authentication URL
     */
    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * @return The token URL
     */
    public String getTokenUrl() {
        return tokenUrl;
    }

    /**
     * @return The client ID
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @return The response type
     */
    public String getResponseType() {
        return responseType;
    }

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @return The scope
     */
    public String getScope() {
        return scope;
    }

    /**
     * @return The redirect URL
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * @return The secret used for the grant response type.
     */
    public String getSecret() {
        return secret;
    }

    /**
     * Builds the OAuth2Configuration object
     */
    public static class Builder {

        private static Logger sLogger = LoggerFactory.getLogger(Builder.class);
        /**
         * Fields start empty rather than null, because build() calls isEmpty() and equals() on
         * them. Passing null to a setter makes build() throw NullPointerException for the fields
         * it checks.
         */
        private String builderAuthUrl = "";
        private String builderTokenUrl = "";
        private String builderClientId = "";
        /**
         * Without responseType(), the builder defaults to the code flow, which requires an auth
         * URL and a redirect URL.
         */
        private String builderResponseType = CODE_RESPONSE_TYPE;
        private String builderState = "";
        private String builderScope = "";
        private String builderRedirectUrl = "";
        private String builderSecret = "";
        private Context builderContext;
        /**
         * The scheme is read from the manifest once per process and shared by every builder. An
         * empty result is cached too, so later builders with a context do not retry.
         */
        private volatile static String sDefaultCustomScheme = null;

        /**
         * Constructor.
         */
        public Builder() {
        }

        /**
         * Constructor
         *
         * @param context Application context
         */
        public Builder(Context context) {
            builderContext = context;
        }

        /**
         * Sets the authentication URL builderAuthUrl.
         *
         * @param authUrl the authentication URL.
         * @return The builder.
         */
        public Builder authUrl(String authUrl) {
            builderAuthUrl = authUrl;
            return this;
        }

        /**
         * Sets the token URL builderTokenUrl.
         *
         * @param tokenUrl the token URL
         * @return The builder.
         */
        public Builder tokenUrl(String tokenUrl) {
            builderTokenUrl = tokenUrl;
            return this;
        }

        /**
         * Sets client ID.
         *
         * @param clientId the OAuth2 client ID
         * @return The builder.
         */
        public Builder clientId(String clientId) {
            builderClientId = clientId;
            return this;
        }

        /**
         * Sets response type builderResponseType.
         *
         * @param responseType the type of response to return from the authorization request.
         *                     Use OAuthConfiguration.CODE_RESPONSE_TYPE for code authorization or
         *                     OAuthConfiguration.GRANT_RESPONSE_TYPE for grant authorization.
         * @return The builder.
         */
        public Builder responseType(String responseType) {
            builderResponseType = responseType;
            return this;
        }

        /**
         * Sets state builderState.
         *
         * @param state the state to manage the OAuth2 token.
         * @return The builder.
         */
        public Builder state(String state) {
            builderState = state;
            return this;
        }

        /**
         * Sets the scope builderScope.
         *
         * @param scope the scope to manage the OAuth2 token.
         * @return The builder.
         */
        public Builder scope(String scope) {
            builderScope = scope;
            return this;
        }

        /**
         * Sets the redirect URL builderRedirectUrl.
         *
         * @param redirectUrl the URL to process the authorization response.
         * @return The builder.
         */
        public Builder redirectUrl(String redirectUrl) {
            builderRedirectUrl = redirectUrl;
            return this;
        }

        /**
         * Sets the secret builderSecret.
         *
         * @param secret the secret to create credentials in the Authorization header for
         *               the token request.
         * @return The builder.
         */
        public Builder secret(String secret) {
            builderSecret = secret;
            return this;
        }

        /**
         * Builds an OAuth2Configuration object
         *
         * @return OAuth2Configuration
         * @throws IllegalArgumentException If values are not within constraints.
         */
        public OAuth2Configuration build() {
            // If the redirectUrl is empty, construct the URI from the scheme in the
            // Android manifest and the host name in the authUrl.
            if (builderRedirectUrl.isEmpty()) {
                // If this builder has no context, an empty scheme is cached. Later builders do not
                // look at the manifest again.
                if (sDefaultCustomScheme == null) {
                    sDefaultCustomScheme = getSchemeFromAndroidManifest();
                    sLogger.debug("OAuth2Configuration builder got scheme from manifest: {}", sDefaultCustomScheme);
                }
                // getSchemeFromAndroidManifest never returns null, so this check only rules out
                // the empty case.
                if (!sDefaultCustomScheme.isEmpty()) {
                    HttpUrl httpUrl = HttpUrl.parse(builderAuthUrl);
                    // HttpUrl.parse returns null for a malformed or non-http(s) auth URL. The
                    // redirect URL then stays empty, and the code response type fails below.
                    if (httpUrl != null) {
                        builderRedirectUrl = sDefaultCustomScheme + "://" + httpUrl.host();
                    }
                }
            }

            // Validation runs after the redirect URL is derived, so a derived value is checked by
            // the same rules as an explicit one.
            if (!builderResponseType.equalsIgnoreCase(CODE_RESPONSE_TYPE) && !builderResponseType.equalsIgnoreCase(GRANT_RESPONSE_TYPE)) {
                throw new IllegalArgumentException("Invalid response type.");
            }
            if (builderClientId.isEmpty()) {
                throw new IllegalArgumentException("Client ID is required.");
            }
            if (builderTokenUrl.isEmpty()) {
                throw new IllegalArgumentException("Token URL is required.");
            }
            if (!URLUtil.isNetworkUrl(builderTokenUrl)) {
                throw new IllegalArgumentException("Invalid token URL.");
            }
            // The grant type authenticates with client ID and secret, so an empty secret is
            // rejected here rather than at token time.
            if (builderResponseType.equalsIgnoreCase(GRANT_RESPONSE_TYPE) && builderSecret.isEmpty()) {
                throw new IllegalArgumentException("Secret required for grant response type.");
            }
            // Only the code flow opens an authorization page and receives a redirect, so only it
            // needs both URLs.
            if (builderResponseType.equalsIgnoreCase(CODE_RESPONSE_TYPE)) {
                if (builderAuthUrl.isEmpty()) {
                    throw new IllegalArgumentException("Auth URL required for code response type.");
                }
                if (builderRedirectUrl.isEmpty()) {
                    throw new IllegalArgumentException("Redirect URL required for code response type.");
                }
            }
            // An auth URL is optional for the grant type, but one that is given must still be an
            // http(s) URL.
            if (!builderAuthUrl.isEmpty() && !URLUtil.isNetworkUrl(builderAuthUrl)) {
                throw new IllegalArgumentException("Invalid auth URL.");
            }
            // A non-empty redirect url must have a scheme.
            if (!builderRedirectUrl.isEmpty() &&
                    (Uri.parse(builderRedirectUrl).getScheme() == null)) {
                throw new IllegalArgumentException("Invalid redirect URL.");
            }

            sLogger.debug("OAuth2Configuration builder using redirect URI {}", builderRedirectUrl);
            return new OAuth2Configuration(builderAuthUrl, builderTokenUrl, builderClientId, builderResponseType, builderState, builderScope, builderRedirectUrl, builderSecret);
        }

        /**
         * Returns the empty string, never null, on every failure path. build() relies on this.
         */
        private String getSchemeFromAndroidManifest() {
            if (builderContext == null) {
                // Issue warning message to Android log
                sLogger.warn("OAuth2Configuration builder returning empty scheme because builderContext is null.");
                return "";
            }
            AssetManager assets = null;
            try {
                // May only be used if builderContext is non-null
                Context defaultCtx = builderContext.createPackageContext(builderContext.getPackageName(), 0);
                assets = defaultCtx.getAssets();
            } catch (PackageManager.NameNotFoundException e) {
                sLogger.error("getSchemeFromAndroidManifest encountered NameNotFoundException: " + e.getMessage(), e);
                // fall-through with assets == null
            }

            if (assets == null) {
                // Issue warning message to Android log
                sLogger.warn("OAuth2Configuration builder returning empty scheme");
                return "";
            }

            return getSchemeFromAssetManager(assets);
        }

        private String getSchemeFromAssetManager(AssetManager assets) {
            // The parser is closed by try-with-resources on every exit, including the early return
            // of a scheme.
            try (XmlResourceParser manifestParser = assets.openXmlResourceParser(0, "AndroidManifest.xml")) {
                int tagType = manifestParser.getEventType();
                while (tagType != XmlResourceParser.END_DOCUMENT) {
                    // Search for "data" tag with a "scheme" attribute.
                    if (tagType == XmlResourceParser.START_TAG && manifestParser.getName().contains("data")) {
                        for (int i = 0; i < manifestParser.getAttributeCount(); i++) {
                            String name = manifestParser.getAttributeName(i);
                            if (name.equals("scheme")) {
                                String scheme = manifestParser.getAttributeValue(i);
                                return scheme;
                            }
                        }
                    }
                    tagType = manifestParser.next();
                }
                // If reach here then failed to find scheme attribute in Android Manifest resources
                sLogger.error("OAuth2Configuration builder failed to find scheme tag.");

            } catch (IOException e) {
                sLogger.error("getSchemeFromAndroidManifest encountered IOException: " + e.getMessage(), e);

            } catch (XmlPullParserException e) {
                sLogger.error("getSchemeFromAndroidManifest encountered XmlPullParserException: " + e.getMessage(), e);
            }

            // Issue warning message to Android log
            sLogger.warn("OAuth2Configuration builder did not find scheme with asset manager");
            // Parse errors are logged and swallowed, so a broken manifest yields an empty scheme
            // instead of an exception.
            return "";
        }
    }

}
