package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the URI an authenticator app opens with the passcode (the app's OTP callback scheme)
 * and hands it to the OTP flow waiting for it.
 */
public class OtpResponseActivity extends Activity {
    private static volatile OtpResultListener sOtpResultListener;

    static void registerOtpResultListener(OtpResultListener otpResultListener) {
        sOtpResultListener = otpResultListener;
    }

    static void clearOtpResultListner() {
        sOtpResultListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OtpResultListener listener = sOtpResultListener;
        if (listener != null && getIntent().getData() != null) {
            listener.onOtpResult(getIntent().getData());
        }
        finish();
    }
}
