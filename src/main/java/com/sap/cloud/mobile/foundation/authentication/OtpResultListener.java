package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;

/**
 * Receives the URI an authenticator app returns with the passcode.
 */
public interface OtpResultListener {
    void onOtpResult(Uri uri);
}
