/*
 * Runs the action handler's standard onboarding on the task fragment in execute. Then, in after,
 * it tells the presenter of the fragment's LaunchScreenActivity that the background work is done.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Simple run action task that invokes the
 * {@link WelcomeScreenActionHandler#startStandardOnboarding(Fragment)} method.
 *
 */

class WelcomeScreenActionHandlerStandardOnboardingTask extends AbstractActionHandlerTask {

    public WelcomeScreenActionHandlerStandardOnboardingTask(Fragment fragment) {
        super(fragment);
    }

    /**
     * The stored handler must implement WelcomeScreenActionHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    public void execute() throws InterruptedException  {
        ((WelcomeScreenActionHandler)actionHandler).startStandardOnboarding(fragment);
    }

    @Override
    public void after() {
        // Assumes the fragment is attached to a LaunchScreenActivity when after runs.
        LaunchScreenActivity activity = (LaunchScreenActivity)fragment.getActivity();
        activity.presenter.onBackgroundProcessFinished();
    }
}
