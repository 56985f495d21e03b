package com.sap.cloud.mobile.onboarding.passcode;

/**
 * Thrown specifically when the passcode fails to meet the policy.
 */
public class PasscodeValidationFailedToMeetPolicy extends PasscodeValidationException {
    /**
     * A distinct type from a mismatch, so a catch can tell a policy violation apart.
     */
    public PasscodeValidationFailedToMeetPolicy(String message, Throwable cause) {
        super(message, cause);
    }
}
