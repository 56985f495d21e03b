/*
 * Drives the launch screen through the LaunchScreenView interface. applyConfiguration copies into
 * the view the optional button and headline texts, one page for each index of the image, title and
 * description arrays, the footnote URLs and whether the demo button shows, and it ends with the
 * actions enabled. The primary and demo actions disable both actions and show the progress bar,
 * then pass a task created by the view to view.startTask. Primary does this only for standard
 * onboarding and otherwise navigates to activation. A RESULT_OK that comes back closes the screen.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import android.app.Activity;
import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

/**
 * MVP presenter of the launch screen: fills it from the {@link LaunchScreenSettings} and starts the
 * onboarding the primary button stands for, or the demo mode.
 */
public class LaunchScreenPresenter {

    private final LaunchScreenView view;
    final LaunchScreenSettings settings;

    LaunchScreenPresenter(LaunchScreenView view, LaunchScreenSettings settings) {
        this.view = view;
        this.settings = settings;
    }

    /**
     * One flipper page per entry of the images, titles and descriptions (image 0: none); the pages
     * flip when there is more than one. The footnote shows when both URLs are given.
     */
    void applyConfiguration() {
        // A null text leaves the view's current label as it is.
        if (settings.getLaunchScreenHeadline() != null) {
            view.setHeadlineLabel(settings.getLaunchScreenHeadline());
        }
        if (settings.getLaunchScreenPrimaryButton() != null) {
            view.setPrimaryButtonLabel(settings.getLaunchScreenPrimaryButton());
        }
        if (settings.getLaunchScreenDemoButton() != null) {
            view.setDemoButtonLabel(settings.getLaunchScreenDemoButton());
        }
        int[] images = settings.getLaunchScreenImages();
        String[] titles = settings.getLaunchScreenTitles();
        String[] descriptions = settings.getLaunchScreenDescriptions();
        // The page count is the length of the longest array, with null counted as zero. Example: 2
        // images, 3 titles and no descriptions give 3 pages, and page index 2 gets a title while
        // its image is hidden because 2 is past the end of the image array.
        int pages = Math.max(images != null ? images.length : 0,
                Math.max(titles != null ? titles.length : 0, descriptions != null ? descriptions.length : 0));
        // Each iteration calls populateViewFlipper first and then sets the image and texts for
        // index i.
        for (int i = 0; i < pages; i++) {
            view.populateViewFlipper();
            // A resource id of 0 also hides the image, so 0 marks a page without a picture.
            if (images != null && i < images.length && images[i] != 0) {
                view.setImageVisible();
                view.setImageResource(images[i]);
            } else {
                view.setImageHide();
            }
            if (titles != null && i < titles.length) {
                view.setTitleLabel(titles[i]);
            }
            if (descriptions != null && i < descriptions.length) {
                view.setDescriptionLabel(descriptions[i]);
            }
        }
        // With one page or none, nothing flips, and the animation interval from the settings is
        // not passed.
        if (pages > 1) {
            view.setViewFlipper(settings.getLaunchScreenAnimationInterval());
        }
        // Both URLs are required. With only one of them the footnote is hidden.
        if (settings.getLaunchScreenUrlPrivacy() != null && settings.getLaunchScreenUrlTermsOfService() != null) {
            view.setFootnoteUrls(settings.getLaunchScreenUrlPrivacy(), settings.getLaunchScreenUrlTermsOfService());
        } else {
            view.hideFootnote();
        }
        view.setDemoButtonHidden(!settings.isDemoAvailable());
        // Ends with both actions enabled and the progress bar hidden, the same state that a
        // finished task restores.
        onBackgroundProcessFinished();
    }

    void onPrimaryTriggered() {
        OnboardingType type = settings.getWelcomeScreenType();
        // Only standard onboarding runs a task here, so only this branch locks the actions. Any
        // other type, including null, goes to activation with the type passed along.
        if (type == OnboardingType.STANDARD_ONBOARDING) {
            onBackgroundProcessStarted();
            view.startTask(view.createCustomOnboarding());
        } else {
            view.navigateToActivation(type);
        }
    }

    void onDemoTriggered() {
        onBackgroundProcessStarted();
        view.startTask(view.createDemoMode());
    }

    /**
     * A result of the activation screen or the QR code reader: RESULT_OK ends the launch screen.
     */
    void onActivityResult(int resultCode, Intent data) {
        // Any other result code, such as a cancel, is ignored and the launch screen stays.
        if (resultCode == Activity.RESULT_OK) {
            view.stopWelcomeScreen(resultCode, data);
        }
    }

    /**
     * Both actions stay disabled until onBackgroundProcessFinished enables them again.
     */
    private void onBackgroundProcessStarted() {
        view.setPrimaryActionEnabled(false);
        view.setDemoActionEnabled(false);
        view.setProgressBarHidden(false);
    }

    /**
     * This is package-visible, unlike the start helper, so code outside this class can call it
     * when a task ends. Its three steps reverse those of onBackgroundProcessStarted.
     */
    void onBackgroundProcessFinished() {
        view.setPrimaryActionEnabled(true);
        view.setDemoActionEnabled(true);
        view.setProgressBarHidden(true);
    }

    /**
     * MVP view of the launch screen.
     */
    interface LaunchScreenView {
        void setHeadlineLabel(String label);

        void setPrimaryButtonLabel(String label);

        void setDemoButtonLabel(String label);

        void populateViewFlipper();

        void setImageResource(int image);

        void setTitleLabel(String title);

        void setDescriptionLabel(String description);

        void setImageHide();

        void setImageVisible();

        void setFootnoteUrls(String privacyPolicy, String termsOfService);

        void hideFootnote();

        void setViewFlipper(int animationInterval);

        ActionHandlerTask createCustomOnboarding();

        ActionHandlerTask createDemoMode();

        void startTask(ActionHandlerTask task);

        void stopTask();

        void stopWelcomeScreen(int resultCode, Intent data);

        void setPrimaryActionEnabled(boolean flag);

        void setDemoActionEnabled(boolean flag);

        void setDemoButtonHidden(boolean hidden);

        void setProgressBarHidden(boolean hidden);

        void navigateToActivation(OnboardingType onboardingType);
    }
}
