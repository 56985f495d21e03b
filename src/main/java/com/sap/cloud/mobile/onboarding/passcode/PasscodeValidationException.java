package com.sap.cloud.mobile.onboarding.passcode;

/**
 * Thrown when passcode validation failed.
 */
public class PasscodeValidationException extends Exception {
    /**
     * Base type, so one catch covers both mismatch and policy failures.
     */
    public PasscodeValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
