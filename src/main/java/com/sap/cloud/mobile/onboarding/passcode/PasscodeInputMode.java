package com.sap.cloud.mobile.onboarding.passcode;

/**
 * What a passcode the user entered is for: a new passcode, a changed one, unlocking, or
 * confirming the current passcode before a change.
 */
public enum PasscodeInputMode {
    CREATE,
    CHANGE,
    MATCH,
    MATCHFORCHANGE
}
