package com.sap.cloud.mobile.foundation.authentication;

/**
 * Handles the back key in the authentication web view in place of closing it.
 */
public interface IBackPress {
    void onBackPress();
}
