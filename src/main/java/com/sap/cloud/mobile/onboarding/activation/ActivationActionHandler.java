package com.sap.cloud.mobile.onboarding.activation;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * Handler of the activation screen: onboarding through the discovery service.
 */
public interface ActivationActionHandler extends ActionHandler {

    /**
     * Onboards with the configuration the discovery service holds for the user's email address;
     * called off the main thread.
     *
     * @param fragment the fragment running the task
     * @param email    the user's email address
     * @throws InterruptedException if the background task is interrupted
     */
    void startOnboardingWithDiscoveryServiceEmail(Fragment fragment, String email) throws InterruptedException;
}
