/*
 * Holds one OAuth 2.0 token response as read-only data. The nested Builder fills it in one of two
 * ways: it can read the JSON object of a token endpoint response field by field, or it can take
 * values through chained setters. build() then passes the values to the private constructor. Only
 * the access token is required; the refresh token may stay null, the expiry defaults to 0, the
 * scopes to an empty set and the type to an empty string. Two tokens are equal, and hash alike,
 * when their access tokens match.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * OAuth 2.0 access token.
 */
public class OAuth2Token implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessToken;

    private final String refreshToken;

    /**
     * Lifetime exactly as delivered in expires_in, not turned into a point in time, so 3600 stays
     * 3600.
     */
    private final int expiry;

    private final Set<String> scopes;

    private final String type;

    private static final String TOKEN_RESPONSE_PARAMETER_ACCESS_TOKEN = "access_token";
    private static final String TOKEN_RESPONSE_PARAMETER_REFRESH_TOKEN = "refresh_token";
    private static final String TOKEN_RESPONSE_PARAMETER_EXPIRES_IN = "expires_in";
    private static final String TOKEN_RESPONSE_PARAMETER_SCOPES = "scopes";
    private static final String TOKEN_RESPONSE_PARAMETER_TOKEN_TYPE = "token_type";

    private OAuth2Token(String accessToken, String refreshToken, int expiry, Set<String> scopes, String type) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiry = expiry;
        // The wrapper is a view of the passed set rather than a copy, so it blocks changes made
        // through this object only.
        this.scopes = Collections.unmodifiableSet(scopes);
        this.type = type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiry() {
        return expiry;
    }

    public Set<String> getScopes() {
        return Collections.unmodifiableSet(scopes);
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        OAuth2Token otherToken = (OAuth2Token)obj;
        // Only the access token decides equality, so tokens that differ just in refresh token,
        // expiry or scopes count as equal.
        return Objects.equals(accessToken, otherToken.getAccessToken());
    }

    @Override
    public int hashCode() {
        // Hashes the access token alone to stay consistent with equals; a null token hashes to 0.
        return accessToken != null ? accessToken.hashCode() : 0;
    }

    public static class Builder {
        private String builderAccessToken = null;

        private String builderRefreshToken = null;

        private int builderExpiry;

        private Set<String> builderScopes = new HashSet<>();

        private String builderType = "";

        /**
         * Create the Builder with the token properties piped in from the InputStream of an HTTP(S) Response
         *
         * @param in InputStream of an HTTP(S) response
         * @throws IOException if failing to parse the InputStream
         */
        public Builder(InputStream in) throws IOException {
            // Decodes the stream with the platform default charset and expects a single JSON
            // object. Names it does not recognize are skipped. If a known name appears twice, the
            // later value overwrites the earlier one.
            JsonReader reader = new JsonReader(
                    new InputStreamReader(in, Charset.defaultCharset()));
            try {
                String name;
                reader.beginObject();
                while (reader.hasNext()) {
                    name = reader.nextName();
                    switch (name) {
                        case TOKEN_RESPONSE_PARAMETER_ACCESS_TOKEN:
                            builderAccessToken = reader.nextString();
                            break;
                        case TOKEN_RESPONSE_PARAMETER_REFRESH_TOKEN:
                            builderRefreshToken = reader.nextString();
                            break;
                        case TOKEN_RESPONSE_PARAMETER_EXPIRES_IN:
                            // Accepts a value that fits an int; anything else makes the reader
                            // throw, so no Builder is created.
                            builderExpiry = reader.nextInt();
                            break;
                        case TOKEN_RESPONSE_PARAMETER_SCOPES:
                            // Replaces any earlier scope set with a fresh one, so an empty array
                            // yields an empty set and duplicate entries collapse into one.
                            reader.beginArray();
                            Set<String> scopes = new HashSet<>();
                            while (reader.hasNext()) {
                                scopes.add(reader.nextString());
                            }
                            reader.endArray();
                            builderScopes = scopes;
                            break;
                        case TOKEN_RESPONSE_PARAMETER_TOKEN_TYPE:
                            builderType = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
            } finally {
                // Closing the reader also closes the wrapped reader and the stream, and the
                // finally block makes this happen even when parsing fails.
                reader.close();
            }
        }

        public Builder() {
            // empty constructor
        }

        public Builder accessToken(String accessToken) {
            this.builderAccessToken = accessToken;
            return this;
        }

        public Builder refreshToken(String refreshToken) {
            this.builderRefreshToken = refreshToken;
            return this;
        }

        public Builder expiry(int expiry) {
            this.builderExpiry = expiry;
            return this;
        }

        public Builder scopes(Set<String> scopes) {
            // Wraps rather than copies, so later changes to the passed set show through; a null
            // set makes this call throw.
            this.builderScopes = Collections.unmodifiableSet(scopes);
            return this;
        }

        public Builder type(String type) {
            this.builderType = type;
            return this;
        }

        public OAuth2Token build() {
            // Fails when neither the parsed stream nor accessToken() supplied an access token; all
            // other fields may keep their defaults.
            if (null == builderAccessToken) {
                throw new IllegalStateException("builderAccessToken == null");
            }
            return new OAuth2Token(builderAccessToken, builderRefreshToken, builderExpiry, builderScopes, builderType);
        }
    }
}
