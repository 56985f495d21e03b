package com.sap.cloud.mobile.onboarding.passcode;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Defines the policy by which passcode needs to be validated. This helps defining passcode strength to protect data stored on the device.
 */

public class PasscodePolicy implements Serializable {

    /**
     * validate() tests minUniqueChars against the literal -1, so this value and that check must
     * stay equal or the unique-character rule will stop being skipped.
     */
    public final static int PASSCODE_POLICY_NO_LIMIT = -1;

    public static final boolean PASSCODE_POLICY_DEFAULT_SKIP_ENABLED = false;
    public static final boolean PASSCODE_POLICY_DEFAULT_HAS_DIGIT = false;
    public static final boolean PASSCODE_POLICY_DEFAULT_HAS_LOWER = false;
    public static final boolean PASSCODE_POLICY_DEFAULT_HAS_UPPER = false;
    public static final boolean PASSCODE_POLICY_DEFAULT_HAS_SPECIAL = false;
    public static final boolean PASSCODE_POLICY_DEFAULT_ALLOWS_FINGERPRINT = true;
    public static final boolean PASSCODE_POLICY_DEFAULT_IS_DIGITS_ONLY = false;
    public static final boolean PASSCODE_POLICY_DEFAULT_IS_LOCALIZING_DIGITS_TO_LATIN = false;

    /**
     * With no other setter called, a passcode needs at least 8 chars and nothing else, because
     * every group flag defaults to false.
     */
    public static final int PASSCODE_POLICY_DEFAULT_MIN_LENGTH = 8;
    /**
     * With the default of no limit, validate() skips checkUniqueChars entirely.
     */
    public static final int PASSCODE_POLICY_DEFAULT_MIN_UNIQUE_CHARS = PASSCODE_POLICY_NO_LIMIT;
    // default is unlimited
    public static final int PASSCODE_POLICY_DEFAULT_RETRY_LIMIT = PASSCODE_POLICY_NO_LIMIT;

    /**
     * Every field starts at its default constant. SetPasscodeActivity stores the whole object
     * through Serializable in saved instance state.
     */
    private boolean skipEnabled = PASSCODE_POLICY_DEFAULT_SKIP_ENABLED;
    private int minLength = PASSCODE_POLICY_DEFAULT_MIN_LENGTH;
    private boolean hasDigit = PASSCODE_POLICY_DEFAULT_HAS_DIGIT;
    private boolean hasUpper = PASSCODE_POLICY_DEFAULT_HAS_UPPER;
    private boolean hasLower = PASSCODE_POLICY_DEFAULT_HAS_LOWER;
    private boolean hasSpecial = PASSCODE_POLICY_DEFAULT_HAS_SPECIAL;
    private int minUniqueChars = PASSCODE_POLICY_DEFAULT_MIN_UNIQUE_CHARS;
    private int retryLimit = PASSCODE_POLICY_DEFAULT_RETRY_LIMIT;
    private boolean allowsFingerprint = PASSCODE_POLICY_DEFAULT_ALLOWS_FINGERPRINT;
    private boolean isDigitsOnly = PASSCODE_POLICY_DEFAULT_IS_DIGITS_ONLY;
    private boolean isLocalizingDigitsToLatin = PASSCODE_POLICY_DEFAULT_IS_LOCALIZING_DIGITS_TO_LATIN;

    /**
     * Returns if the skip function is enabled.
     *
     * @return True if skip function enabled; False otherwise.
     */
    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    /**
     * Sets if skip function is enabled.
     *
     * @param skipEnabled True if skip enabled; False otherwise.
     */
    public final void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    /**
     * Returns the minimum length allowed for a valid passcode.
     *
     * @return The minimum length allowed for a valid passcode.
     */
    public final int getMinLength() {
        return minLength;
    }

    /**
     * Sets the minimum length allowed for a valid passcode.
     *
     * @param minLength The minimum length allowed for a valid passcode.
     */
    public final void setMinLength(int minLength) {
        // No range check is done. A value of 0 or less lets an empty passcode pass the length test
        // in validate().
        this.minLength = minLength;
    }

    /**
     * Returns whether the passcode needs to contain at least one digit in order to be valid.
     *
     * @return True if there must be a digit in the passcode; False otherwise.
     */
    public final boolean hasDigit() {
        return this.hasDigit;
    }

    /**
     * Sets whether the passcode needs to contain at least one digit in order to be valid.
     *
     * @param hasDigit True if there must be a digit in the passcode; False otherwise.
     */
    public final void setHasDigit(boolean hasDigit) {
        this.hasDigit = hasDigit;
    }

    /**
     * Returns whether the passcode needs to contain at least one uppercase character in order to be valid.
     *
     * @return True if there must be an uppercase character in the passcode; False otherwise.
     */
    public final boolean hasUpper() {
        return this.hasUpper;
    }

    /**
     * Sets whether the passcode needs to contain at least one uppercase character in order to be valid.
     *
     * @param hasUpper True if there must be an uppercase character in the passcode; False otherwise.
     */
    public final void setHasUpper(boolean hasUpper) {
        this.hasUpper = hasUpper;
    }

    /**
     * Returns whether the passcode needs to contain at least one lowercase character in order to be valid.
     *
     * @return True if there must be a lowercase character in the passcode; False otherwise.
     */
    public final boolean hasLower() {
        return this.hasLower;
    }

    /**
     * Sets whether the passcode needs to contain at least one lowercase character in order to be valid.
     *
     * @param hasLower True if there must be a lowercase character in the passcode; False otherwise.
     */
    public final void setHasLower(boolean hasLower) {
        this.hasLower = hasLower;
    }

    /**
     * Returns whether the passcode needs to contain at least one special symbol (including space) in order to be valid.
     *
     * @return True if there must be a special symbol in the passcode; False otherwise.
     */
    public final boolean hasSpecial() {
        return this.hasSpecial;
    }

    /**
     * Sets whether the passcode needs to contain at least one special symbol (including space) in order to be valid.
     *
     * @param hasSpecial True if there must be a special symbol in the passcode; False otherwise.
     */
    public final void setHasSpecial(boolean hasSpecial) {
        this.hasSpecial = hasSpecial;
    }

    /**
     * Returns the minimum number of unique chars needed in the passcode.
     *
     * @return The minimum number of unique chars needed in the passcode.
     */
    public final int getMinUniqueChars() {
        return this.minUniqueChars;
    }

    /**
     * Sets the minimum number of unique chars needed in the passcode.
     *
     * @param minUniqueChars The minimum number of unique chars needed in the passcode.
     */
    public final void setMinUniqueChars(int minUniqueChars) {
        this.minUniqueChars = minUniqueChars;
    }

    /**
     * Returns the number of times the user is allowed to retry on validation failure before the onboarding flow is cancelled.
     * Default is unlimited.
     *
     * @return Number of times the user is allowed to retry on validation failure before the onboarding flow is cancelled.
     */
    public final int getRetryLimit() {
        return this.retryLimit;
    }

    /**
     * Sets the number of times the user is allowed to retry on validation failure before the onboarding flow is cancelled.
     * Default is unlimited.
     *
     * @param retryLimit The number of times the user is allowed to retry on validation failure before the onboarding flow is cancelled.
     */
    public final void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * Returns whether the app allows fingerprint as passcode substitute (if available).
     *
     * @return True if the app allows fingerprint as passcode substitute (if available); False otherwise.
     */
    public final boolean allowsFingerprint() {
        return this.allowsFingerprint;
    }

    /**
     * Sets whether the app allows fingerprint as passcode substitute (if available).
     *
     * @param allowsFingerprint True if the app allows fingerprint as passcode substitute (if available); False otherwise.
     */
    public final void setAllowsFingerprint(boolean allowsFingerprint) {
        this.allowsFingerprint = allowsFingerprint;
    }

    /**
     * Returns whether only numeric inputs are accepted on the passcode screen.
     *
     * @return True if only numeric inputs are accepted; False otherwise.
     */
    final public boolean isDigitsOnly() {
        return this.isDigitsOnly;
    }

    /**
     * Indicates if only numeric inputs are accepted on the passcode screen; In this case, only the minLength is enforced.
     *
     * @param isDigitsOnly Only numeric inputs are accepted on the passcode screen.
     */
    public final void setIsDigitsOnly(boolean isDigitsOnly) {
        // When true, validate() enforces only minLength plus all-digits. Group flags and
        // minUniqueChars are ignored.
        this.isDigitsOnly = isDigitsOnly;
    }

    /**
     * Indicates if digits entered are localized to latin on the passcode screen.
     */
    public final boolean isLocalizingDigitsToLatin() {
        return this.isLocalizingDigitsToLatin;
    }

    /**
     * Sets if digits entered are localized to latin on the passcode screen.
     *
     * @param isLocalizingDigitsToLatin Indicates if digits entered are localized to latin on the passcode screen.
     */
    public final void setIsLocalizingDigitsToLatin(boolean isLocalizingDigitsToLatin) {
        this.isLocalizingDigitsToLatin = isLocalizingDigitsToLatin;
    }

    /**
     * Validate the passcode to ensure it meets the passcode policy configured.
     *
     * @param attempt The passcode entered by the user.
     * @return True if passcode meets the configured policy; False otherwise.
     */
    public final boolean validate(char[] attempt) {
        // Length is checked first, so it applies in digits-only mode too. A null attempt throws
        // NullPointerException here.
        if (attempt.length < this.minLength) {
            return false;
        }

        // Returns early, so hasDigit, hasUpper, hasLower, hasSpecial and minUniqueChars have no
        // effect in digits-only mode.
        if (this.isDigitsOnly()) {
            return checkDigitOnly(attempt);
        }

        // Each group check runs only when its flag is set. The first unmet requirement returns
        // false.
        if (this.hasDigit && !this.checkDigit(attempt)) {
            return false;
        }

        if (this.hasUpper && !this.checkUpper(attempt)) {
            return false;
        }

        if (this.hasLower && !this.checkLower(attempt)) {
            return false;
        }

        if (this.hasSpecial && !this.checkSpecial(attempt)) {
            return false;
        }

        // Only -1 skips the unique check. Any other value runs it, and 0 or a negative number
        // always passes since a set size is never below 0. Example: "aabb" with minUniqueChars 3
        // fails with 2 unique chars.
        return minUniqueChars == -1 || checkUniqueChars(attempt);
    }

    /**
     * Checks if passcode meets numerical character requirement.
     *
     * @param attempt passcode attempt.
     * @return True passcode meets numerical character requirement; False otherwise.
     */
    final boolean checkDigit(char[] attempt) {
        // Character.isDigit accepts any Unicode decimal digit, not just 0-9. An empty array yields
        // false.
        boolean metRequirement = false;
        for (int i = 0; i < attempt.length; ++i) {
            if (Character.isDigit(attempt[i])) {
                metRequirement = true;
                break;
            }
        }
        return metRequirement;
    }

    /**
     * Checks if passcode meets numerical-only requirement.
     *
     * @param attempt passcode attempt.
     * @return True passcode meets numerical-only requirement; False otherwise.
     */
    final boolean checkDigitOnly(char[] attempt) {
        // An empty array yields true because there is no char to reject. validate() relies on
        // minLength to refuse empty input.
        boolean metRequirement = false;
        for (int i = 0; i < attempt.length; i++) {
            char c = attempt[i];
            if (!Character.isDigit(c)) {
                return metRequirement;
            }
        }
        metRequirement = true;
        return metRequirement;
    }

    /**
     * Checks if passcode meets uppercase alphabetic character requirement.
     *
     * @param attempt passcode attempt.
     * @return True passcode meets uppercase alphabetic character requirement; False otherwise.
     */
    final boolean checkUpper(char[] attempt) {
        boolean metRequirement = false;
        for (int i = 0; i < attempt.length; ++i) {
            // Chars without case, such as digits and symbols, count for neither the upper nor the
            // lower check.
            if (Character.isUpperCase(attempt[i])) {
                metRequirement = true;
                break;
            }
        }
        return metRequirement;
    }

    /**
     * Checks if passcode meets lowercase alphabetic character requirement.
     *
     * @param attempt passcode attempt.
     * @return True passcode meets lowercase alphabetic character requirement; False otherwise.
     */
    final boolean checkLower(char[] attempt) {
        boolean metRequirement = false;
        for (int i = 0; i < attempt.length; ++i) {
            if (Character.isLowerCase(attempt[i])) {
                metRequirement = true;
                break;
            }
        }
        return metRequirement;
    }

    /**
     * Checks if passcode meets special character requirement.
     *
     * @param attempt passcode attempt.
     * @return True passcode meets special character requirement; False otherwise.
     */
    final boolean checkSpecial(char[] attempt) {
        boolean metRequirement = false;
        for (int i = 0; i < attempt.length; ++i) {
            // Anything that is not a letter or digit counts, including space and punctuation. Each
            // half of a surrogate pair, such as an emoji, counts as well.
            if (!Character.isLetterOrDigit(attempt[i])) {
                metRequirement = true;
                break;
            }
        }
        return metRequirement;
    }

    /**
     * Checks if passcode meets unique character requirement.
     *
     * @param attempt passcode attempt.
     * @return True passcode meets unique character requirement; False otherwise.
     */
    final boolean checkUniqueChars(char[] attempt) {
        // Chars are compared by exact value, so 'a' and 'A' are distinct. Example: "aAaA" gives 2
        // unique chars.
        HashSet<Character> uniqueCharSet = new HashSet<>();
        for (int i = 0; i < attempt.length; ++i) {
            if (!uniqueCharSet.contains(attempt[i])) {
                uniqueCharSet.add(attempt[i]);
            }
        }
        return uniqueCharSet.size() >= this.minUniqueChars;
    }

    /**
     * Get the number of character groups required to be included in the passcode.
     *
     * @return The number of character groups required to be included in the passcode.
     */
    final int getNumberOfRequiredGroups() {
        // Counts the set group flags, giving 0 to 4. isDigitsOnly is not taken into account.
        int requires = 0;
        if (this.hasDigit) {
            requires += 1;
        }
        if (this.hasLower) {
            requires += 1;
        }
        if (this.hasUpper) {
            requires += 1;
        }
        if (this.hasSpecial) {
            requires += 1;
        }
        return requires;
    }

    @Override
    public String toString() {
        // minUniqueChars and the group flags appear only when isDigitsOnly is false, the mode in
        // which validate checks them. allowsFingerprint is never printed.
        StringBuffer buffer = new StringBuffer();
        buffer.append("PasscodePolicy:");
        buffer.append("skipEnabled=").append(skipEnabled);
        buffer.append(",isDigitsOnly=").append(isDigitsOnly);
        if (!isDigitsOnly) {
            buffer.append(",minUniqueChars=").append(minUniqueChars);
            buffer.append(",hasDigit=").append(hasDigit);
            buffer.append(",hasLower=").append(hasLower);
            buffer.append(",hasUpper=").append(hasUpper);
            buffer.append(",hasSpecial=").append(hasSpecial);
        }
        buffer.append(",localizingDigitsToLatin=").append(isLocalizingDigitsToLatin);
        buffer.append(",minLength=").append(minLength);
        buffer.append(",retryLimit=").append(retryLimit);
        return buffer.toString();
    }
}
