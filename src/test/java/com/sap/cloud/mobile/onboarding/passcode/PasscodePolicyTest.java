/*
 * Checks PasscodePolicy.validate on character arrays under two policies, and what the policy's
 * toString lists.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Passcode policy rules. */
public class PasscodePolicyTest {

    private static boolean valid(PasscodePolicy policy, String passcode) {
        return policy.validate(passcode.toCharArray());
    }

    @Test
    public void groupsLengthAndUniqueCharacters() {
        PasscodePolicy policy = new PasscodePolicy();
        policy.setMinLength(6);
        policy.setHasUpper(true);
        policy.setHasDigit(true);
        policy.setHasSpecial(true);
        policy.setMinUniqueChars(5);
        // "Abc12!" meets every rule: six characters, upper A, digits, special !, six distinct
        // characters. Each rejected case breaks one rule: five characters, no upper, no digit, no
        // special, or only three distinct.
        assertTrue(valid(policy, "Abc12!"));
        assertFalse(valid(policy, "Ab12!"));
        assertFalse(valid(policy, "abc12!"));
        assertFalse(valid(policy, "Abcde!"));
        assertFalse(valid(policy, "Abc123"));
        assertFalse(valid(policy, "AA11!!"));
        assertTrue(policy.toString().contains("minUniqueChars=5"));
    }

    @Test
    public void digitsOnlyIgnoresGroups() {
        PasscodePolicy policy = new PasscodePolicy();
        policy.setMinLength(4);
        policy.setIsDigitsOnly(true);
        policy.setHasUpper(true);
        policy.setMinUniqueChars(4);
        // "1111" passes although it has no upper case and only one distinct character, so
        // digits-only leaves out the upper-case and distinct-character rules. "111a" fails on its
        // letter, and "111" is below length four.
        assertTrue(valid(policy, "1111"));
        assertFalse(valid(policy, "111a"));
        assertFalse(valid(policy, "111"));
        assertFalse(policy.toString().contains("minUniqueChars"));
    }
}
