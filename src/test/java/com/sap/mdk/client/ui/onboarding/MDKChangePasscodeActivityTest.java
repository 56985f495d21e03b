/*
 * Drives the passcode change that WelcomeScreenBridge.changeUserPasscode starts, through real
 * activities. startChange onboards with "abcd" and skip allowed, opens the store and asks for the
 * change. It then follows each started activity in turn (host, change screen, set screen),
 * entering the old passcode on the way, and waits until the set screen's skip button shows.
 * finishChange hands results back in the reverse order of starting. The outcome is read from the
 * callback calls recorded by OnboardingTests and from the alias's encryption state.
 */
package com.sap.mdk.client.ui.onboarding;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.EncryptionState;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.passcode.ChangePasscodeActivity;
import com.sap.cloud.mobile.onboarding.passcode.ConfirmPasscodeActivity;
import com.sap.cloud.mobile.onboarding.passcode.SetPasscodeActivity;
import com.sap.mdk.client.foundation.SecureStoreHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The passcode change the script side starts with WelcomeScreenBridge.changeUserPasscode. */
@RunWith(RobolectricTestRunner.class)
public class MDKChangePasscodeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controllers are kept in fields so that finishChange can pass each result back up the
     * chain.
     */
    private ActivityController<MDKChangePasscodeActivity> host;
    private ActivityController<ChangePasscodeActivity> change;
    private ActivityController<SetPasscodeActivity> set;

    @After
    public void tearDown() throws Exception {
        OnboardingTests.stop();
    }

    /** The signed-in app asks for a change; the current passcode is entered and the new one is asked for. */
    private void startChange() throws Exception {
        OnboardingTests.start();
        // Skip is enabled in this policy; the skip button that startChange waits for and the
        // second test presses depends on it.
        OnboardingTests.onboarded("abcd", OnboardingTests.policy(3, true));
        SecureStoreHandler.getInstance(app).getSecureKeyValueStore().open(EncryptionUtil.getEncryptionKey("mdkcredentials", "abcd".toCharArray()));
        new WelcomeScreenBridge(app).changeUserPasscode();
        host = OnboardingTests.next(MDKChangePasscodeActivity.class);
        change = OnboardingTests.next(ChangePasscodeActivity.class);
        OnboardingTests.enter(change.get(), "abcd");
        set = OnboardingTests.next(SetPasscodeActivity.class);
        // The visible skip button is used as the sign that the set screen is ready for input.
        FoundationTests.await(() -> set.get().findViewById(R.id.skip_button).isShown());
    }

    private void finishChange() {
        // The set screen's result goes to the change screen first, then the change screen's result
        // goes to the host, mirroring how they were started.
        OnboardingTests.returnResult(change.get(), set);
        OnboardingTests.returnResult(host.get(), change);
    }

    @Test
    public void newPasscodeReplacesTheOldOneWithBothReports() throws Exception {
        startChange();
        // The new passcode is entered once on the set screen and again on the confirm screen.
        OnboardingTests.enter(set.get(), "efgh");
        ActivityController<ConfirmPasscodeActivity> confirm = OnboardingTests.next(ConfirmPasscodeActivity.class);
        OnboardingTests.enter(confirm.get(), "efgh");
        FoundationTests.await(() -> confirm.get().isFinishing());
        // The confirm screen's result must reach the set screen before the rest of the chain
        // unwinds.
        OnboardingTests.returnResult(set.get(), confirm);
        finishChange();

        // Two reports are expected, in this order. Their maps print with sorted keys because the
        // recorder copies them into a TreeMap.
        assertEquals(List.of("finishedRestoringWithParams {PasscodeSource=1, RestoreStatus=PasscodeChanged}",
                "finishedRestoringWithParams {PasscodeSource=1, RestoreStatus=PasscodeSourceChanged}"), OnboardingTests.calls);
        // The test fails if deriving the key with the new passcode throws.
        EncryptionUtil.getEncryptionKey("mdkcredentials", "efgh".toCharArray());
        // The change flag must be cleared once the flow ends.
        assertEquals(false, AppConfig.getInstance().isUserChangingPasscode());
    }

    @Test
    public void skippingTheNewPasscodeRemovesIt() throws Exception {
        startChange();
        set.get().findViewById(R.id.skip_button).performClick();
        FoundationTests.await(() -> set.get().isFinishing());
        finishChange();

        // Skipping produces one report, with PasscodeSource 0, and leaves the alias with no
        // passcode.
        assertEquals(List.of("finishedRestoringWithParams {PasscodeSource=0, RestoreStatus=UserSkippedPasscode}"), OnboardingTests.calls);
        assertEquals(EncryptionState.NO_PASSCODE, EncryptionUtil.getState("mdkcredentials"));
    }
}
