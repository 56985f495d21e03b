package com.sap.cloud.mobile.onboarding.passcode;

/**
 * Thrown specifically when the passcode failed to match, carrying the number of tries remaining.
 */
public class PasscodeValidationFailedToMatchException extends PasscodeValidationException {
    private int triesRemaining;

    /**
     * triesRemaining is stored as given, without any range check.
     */
    public PasscodeValidationFailedToMatchException(String message, int triesRemaining, Throwable cause) {
        super(message, cause);
        this.triesRemaining = triesRemaining;
    }

    /**
     * Returns the number of tries remaining.
     * @return the number of tries remaining.
     */
    public int getTriesRemaining() {
        return triesRemaining;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Appends the count to the base text, e.g. "...: message, tries remaining: 2".
        sb.append(super.toString()).append(", tries remaining: ").append(triesRemaining);
        return sb.toString();
    }
}
