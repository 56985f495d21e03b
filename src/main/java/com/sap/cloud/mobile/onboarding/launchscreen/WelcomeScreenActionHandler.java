package com.sap.cloud.mobile.onboarding.launchscreen;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.activation.ActivationActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * Interface for actions handled by the welcome screen.
 * This interface provides methods to start the standard onboarding and the demo mode.
 *
 * This interface extends {@link ActivationActionHandler}.
 */
public interface WelcomeScreenActionHandler extends ActivationActionHandler, ActionHandler {

    /**
     * Starts the standard onboarding. This method is invoked when the user hits the primary button on the welcome screen.
     *
     * @param fragment The fragment running the task
     * @throws InterruptedException if the background task is interrupted
     */
    void startStandardOnboarding(Fragment fragment) throws InterruptedException;

    /**
     * Starts demo mode. This method is invoked when the user hits the demo button on the welcome screen.
     *
     * @param fragment The fragment running the task
     *
     * @throws InterruptedException if the background task is interrupted
     */
    void startDemoMode(Fragment fragment) throws InterruptedException;

}
