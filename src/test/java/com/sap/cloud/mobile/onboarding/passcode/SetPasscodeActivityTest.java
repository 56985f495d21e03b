/*
 * Runs the set passcode screen with handler class names saved in its settings, so the screen
 * creates the handlers itself. The policy handler returns no policy on its first request and a
 * four-character minimum afterwards. When the policy is missing, a dialog appears: retry loads the
 * policy into the instruction label, and cancel finishes with POLICY_CANCELLED. The validator then
 * refuses a passcode made of one repeated digit, showing its message as the field error with no
 * next screen started.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.onboarding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The set passcode screen with an app's handlers. */
@RunWith(RobolectricTestRunner.class)
public class SetPasscodeActivityTest {
    /** Has no policy at first, then one of 4 characters at least. */
    public static class Handler implements PasscodeActionHandler {
        /**
         * Static because the screen makes its own instance from the class name. setPasscode resets
         * it so each test starts with a missing policy.
         */
        static int policyRequests;

        @Override
        public void shouldTryPasscode(char[] passcode, PasscodeInputMode mode, Fragment fragment) {
        }

        @Override
        public void shouldResetPasscode(Fragment fragment) {
        }

        @Override
        public void didSkipPasscodeSetup(Fragment fragment) {
        }

        @Override
        public PasscodePolicy getPasscodePolicy(Fragment fragment) {
            PasscodePolicy policy = new PasscodePolicy();
            policy.setMinLength(4);
            // Post-increment: the first call sees 0 and returns null, while later calls get the
            // policy.
            return policyRequests++ == 0 ? null : policy;
        }
    }

    /** Refuses passcodes of repeated digits. */
    public static class Validator implements PasscodeValidationActionHandler {
        @Override
        public void validate(Fragment fragment, char[] passcode) throws PasscodeValidationException {
            // The pattern matches a digit followed only by repeats of it: "1111" matches, "1211"
            // does not.
            if (new String(passcode).matches("(\\d)\\1*")) {
                throw new PasscodeValidationFailedToMeetPolicy("Too simple", null);
            }
        }
    }

    private static ActivityController<SetPasscodeActivity> setPasscode() {
        Handler.policyRequests = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasscodeActivity.class);
        // The settings are filled using a blank Intent and then written into the launch Intent.
        SetPasscodeSettings settings = new SetPasscodeSettings(new Intent());
        settings.setActionHandler(Handler.class.getName());
        settings.setValidationActionHandler(Validator.class.getName());
        settings.saveToIntent(intent);
        return Robolectric.buildActivity(SetPasscodeActivity.class, intent).setup();
    }

    @Test
    public void missingPolicyOffersRetryThenValidatorRefuses() throws Exception {
        ActivityController<SetPasscodeActivity> set = setPasscode();
        FoundationTests.await(() -> set.get().getDialog().isShowing());
        // Retry asks for the policy again, and this second request returns the four-character
        // minimum that the label then shows.
        set.get().getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FoundationTests.await(() -> set.get().instructionLabel.getText().toString().contains("4"));

        ((EditText) set.get().findViewById(R.id.passcode_field)).setText("1111");
        set.get().findViewById(R.id.done_button).performClick();
        FoundationTests.await(() -> ((TextInputLayout) set.get().findViewById(R.id.inputLayout)).getError() != null);
        assertEquals("Too simple", ((TextInputLayout) set.get().findViewById(R.id.inputLayout)).getError().toString());
        // After the refusal, the screen must not move on to another activity.
        assertNull(shadowOf(set.get()).getNextStartedActivityForResult());
    }

    @Test
    public void cancellingWithoutPolicyEndsTheScreen() throws Exception {
        ActivityController<SetPasscodeActivity> set = setPasscode();
        FoundationTests.await(() -> set.get().getDialog().isShowing());
        // Cancelling the missing-policy dialog ends the screen instead of retrying.
        set.get().getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetPasscodeActivity.POLICY_CANCELLED, shadowOf(set.get()).getResultCode());
        assertTrue(set.get().isFinishing());
    }
}
