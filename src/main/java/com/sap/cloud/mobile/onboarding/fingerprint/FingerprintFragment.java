/*
 * Fragment that holds the Cipher used for fingerprint authentication. FingerprintActivity reads
 * the cipher from here when building its crypto objects.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.os.Bundle;
import android.util.Log;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

import javax.crypto.Cipher;

public class FingerprintFragment extends ActionHandlerTaskFragment {

    private static final String TAG = "FingerprintFragment";
    /**
     * Until setCipher is called this is null, so biometric authentication then runs without a
     * crypto object.
     */
    private Cipher cipher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    Cipher getCipher() {
        return cipher;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }
}
