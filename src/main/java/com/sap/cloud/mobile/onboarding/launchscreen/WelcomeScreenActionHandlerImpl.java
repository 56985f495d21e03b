package com.sap.cloud.mobile.onboarding.launchscreen;

import androidx.fragment.app.Fragment;

/**
 * Default implementation of the {@link WelcomeScreenActionHandler}; none of its actions are implemented.
 */
public class WelcomeScreenActionHandlerImpl implements WelcomeScreenActionHandler {

    private static final String TAG = "WelcomeScreenAHandler";

    /**
     * Starts the standard onboarding. This method is invoked when the user hits the primary button on the welcome screen.
     *
     * @param fragment The fragment running the task
     * @throws InterruptedException if the background task is interrupted
     */
    @Override
    public void startStandardOnboarding(Fragment fragment) throws InterruptedException {
        // Every action here throws UnsupportedOperationException. An app must override each action
        // its screens trigger, or pressing that button makes the task's execute() throw.
        throw new UnsupportedOperationException("startStandardOnboarding not implemented");
    }

    /**
     * Starts demo mode. This method is invoked when the user hits the demo button on the welcome screen.
     *
     * @param fragment The fragment running the task
     * @throws InterruptedException if the background task is interrupted
     */
    @Override
    public void startDemoMode(Fragment fragment) throws InterruptedException {
        throw new UnsupportedOperationException("createDemoMode not implemented");
    }

    /**
     * Starts the onboarding with the discovery service, using the email address of the user.
     *
     * @param fragment The fragment running the task
     * @param email email address of the user
     * @throws InterruptedException if the background task is interrupted
     */
    @Override
    public void startOnboardingWithDiscoveryServiceEmail(Fragment fragment, String email) throws InterruptedException {
        // Inherited from ActivationActionHandler and reached through activation by email address.
        // It likewise throws unless overridden.
        throw new UnsupportedOperationException("startOnboardingWithDiscoveryServiceEmail not implemented");
    }
}
