package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * Interface of an object that handles the passcode validation action.
 */
public interface PasscodeValidationActionHandler extends ActionHandler{

    /**
     * Called to validate the passcode the user entered.
     *
     * @param fragment        The Fragment associated with the request.
     * @param passcode        The current passcode that the user entered.
     * @throws PasscodeValidationException Throw when validation fails.
     */
    void validate(Fragment fragment, char[] passcode) throws PasscodeValidationException, InterruptedException;
}
