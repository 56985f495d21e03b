package com.sap.cloud.mobile.onboarding.fingerprint;

/**
 * Checked exception for fingerprint failures, built from a message or by wrapping another
 * exception as its cause.
 */
public class FingerprintException extends Exception {

    public FingerprintException(String message) {
        super(message);
    }

    public FingerprintException(Exception e) {
        super(e);
    }
}
