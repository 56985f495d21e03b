/*
 * Holds a user name and password pair, created only through getBasic and read back by the getters.
 * Neither value is checked for null or empty.
 */
package com.sap.cloud.mobile.odata;

/**
 * A user name and password for HTTP basic authentication.
 */
public class LoginCredentials {
    private final String username_;
    private final String password_;

    private LoginCredentials(String username, String password) {
        username_ = username;
        password_ = password;
    }

    public static LoginCredentials getBasic(String username, String password) {
        return new LoginCredentials(username, password);
    }

    public String getUsername() { return username_; }

    public String getPassword() { return password_; }
}
