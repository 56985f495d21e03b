/*
 * Holds the user's id, user name and roles exactly as given, and renders all three for logging or
 * display.
 */
package com.sap.cloud.mobile.foundation.user;

import java.util.Arrays;

/**
 * The current user of the mobile services: id, user name and roles.
 */
public class UserInfo {
    private final String id;
    private final String userName;
    private final String[] roles;

    public UserInfo(String id, String userName, String[] roles) {
        this.id = id;
        this.userName = userName;
        this.roles = roles;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String[] getRoles() {
        // Returns the same array the constructor received, so a change made through either
        // reference shows in this object.
        return roles;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the roles as "[a, b]", or "null" when roles is null.
        return "UserInfo{id=" + id + ", userName=" + userName + ", roles=" + Arrays.toString(roles) + "}";
    }
}
