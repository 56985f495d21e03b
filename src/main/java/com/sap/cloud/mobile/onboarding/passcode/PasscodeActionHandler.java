package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * The app's handler of the passcode screens; its methods are called off the main thread.
 */
public interface PasscodeActionHandler extends ActionHandler {

    /**
     * Uses the passcode the user entered as the mode says.
     *
     * @throws PasscodeValidationException if it cannot be used, e.g. {@link PasscodeValidationFailedToMatchException}
     */
    void shouldTryPasscode(char[] passcode, PasscodeInputMode mode, Fragment fragment) throws PasscodeValidationException;

    /**
     * The user asked for a reset on the enter passcode screen.
     */
    void shouldResetPasscode(Fragment fragment);

    /**
     * The user skipped setting a passcode.
     */
    void didSkipPasscodeSetup(Fragment fragment);

    /**
     * @return the policy a new passcode must meet
     */
    PasscodePolicy getPasscodePolicy(Fragment fragment);
}
