/*
 * Runs the action handler's demo mode on the task fragment in execute, then reports completion to
 * the presenter of the fragment's LaunchScreenActivity in after.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Simple run action task that invokes the
 * {@link WelcomeScreenActionHandler#startDemoMode(Fragment)} method.
 *
 */

class WelcomeScreenActionHandlerStartDemoTask extends AbstractActionHandlerTask {

    public WelcomeScreenActionHandlerStartDemoTask(Fragment fragment) {
        super(fragment);
    }

    /**
     * The stored handler must implement WelcomeScreenActionHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    public void execute() throws InterruptedException  {
        ((WelcomeScreenActionHandler)actionHandler).startDemoMode(fragment);
    }

    @Override
    public void after() {
        // Assumes the fragment is attached to a LaunchScreenActivity when after runs.
        LaunchScreenActivity activity = (LaunchScreenActivity)fragment.getActivity();
        activity.presenter.onBackgroundProcessFinished();
    }
}
