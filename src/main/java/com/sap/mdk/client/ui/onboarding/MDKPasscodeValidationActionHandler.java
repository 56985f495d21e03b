package com.sap.mdk.client.ui.onboarding;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.passcode.PasscodeValidationActionHandler;
import com.sap.cloud.mobile.onboarding.passcode.PasscodeValidationException;

/**
 * Implementation of {@link PasscodeValidationActionHandler} to add
 * custom passcode validation requirements
 */
public class MDKPasscodeValidationActionHandler implements PasscodeValidationActionHandler {
    /**
     * Validates the passcode or throws a {@link PasscodeValidationException}.
     * Override the validate method with a custom implementation to add restrictions on
     * the passcode
     *
     * @param fragment current parent {@link Fragment}.
     * @param passcode the passcode to be validated.
     */
    @Override
    public void validate(Fragment fragment, final char[] passcode) throws PasscodeValidationException {

    }
}
