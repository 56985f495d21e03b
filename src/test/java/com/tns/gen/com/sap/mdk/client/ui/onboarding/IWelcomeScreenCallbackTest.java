/*
 * Checks that each method of the generated IWelcomeScreenCallback hands its name and first
 * argument to the handler registered for that class with Runtime.register. Every map passed holds
 * one entry, so its toString is fixed and the recorded calls can be compared in order.
 */
package com.tns.gen.com.sap.mdk.client.ui.onboarding;

import static org.junit.Assert.assertEquals;

import com.tns.Runtime;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The script side's welcome screen callback receives each call. */
public class IWelcomeScreenCallbackTest {
    @Test
    public void everyCallReachesTheScript() {
        List<String> calls = new ArrayList<>();
        // The factory receives the new instance and returns the handler every call goes through.
        // This handler records "method firstArgument" and returns null.
        Runtime.register(IWelcomeScreenCallback.class, callback -> (method, args) -> {
            calls.add(method + " " + args[0]);
            return null;
        });
        // The handler is registered before construction, so this instance gets the recording
        // handler.
        IWelcomeScreenCallback callback = new IWelcomeScreenCallback();
        callback.setOnboardingStage("Welcome");
        callback.qrCodeScanComplete("code");
        callback.finishedLoadingRegistrationInfo(Map.of("UserId", "u"));
        callback.finishedOnboardingWithParams(Map.of("Passcode", "1234"));
        callback.finishedRestoringWithParams(Map.of("RestoreStatus", "Restored"));
        assertEquals(List.of("setOnboardingStage Welcome", "qrCodeScanComplete code", "finishedLoadingRegistrationInfo {UserId=u}",
                "finishedOnboardingWithParams {Passcode=1234}", "finishedRestoringWithParams {RestoreStatus=Restored}"), calls);
    }
}
