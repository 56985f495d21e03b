/*
 * Carries out the presenter's view calls on a LaunchScreenActivity. Label, image and button
 * methods write to the activity's widgets, and the flipper methods add pages and start the timed
 * slide animation. The task methods wrap the action handler in background tasks run by the
 * activity's task fragment. That fragment is looked up anew on each call and may be absent, in
 * which case task creation returns null and start or stop do nothing. stopWelcomeScreen and
 * navigateToActivation leave the screen through the activity result mechanism.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.sap.cloud.mobile.onboarding.activation.ActivationSettings;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

/**
 * The Android view corresponding to the application's WelcomeScreenView
 */
final class LaunchScreenView implements LaunchScreenPresenter.LaunchScreenView {

    /**
     * The Welcome Screen Activity managing the UI lifecycle.
     * Initialized in constructor.
     */
    private LaunchScreenActivity launchScreenActivity;

    @Override
    public void setHeadlineLabel(String label) {
        launchScreenActivity.headlineLabel.setText(label);
    }

    @Override
    public void setPrimaryButtonLabel(String label) {
        launchScreenActivity.primaryButton.setText(label);
    }

    @Override
    public void setDemoButtonLabel(String label) {
        launchScreenActivity.demoButton.setText(label);
    }

    @Override
    public void populateViewFlipper() {
        // Each call appends one more inflated page, so n calls give the flipper n pages to cycle
        // through.
        launchScreenActivity.viewFlipper.addView(launchScreenActivity.getInflatedContentView());
    }

    @Override
    public void setImageResource(int image) {
        launchScreenActivity.getLaunchScreenImageView().setImageResource(image);
    }

    @Override
    public void setTitleLabel(String title) {
        launchScreenActivity.getLaunchScreenTitleLabel().setText(title);
    }

    @Override
    public void setDescriptionLabel(String description) {
        launchScreenActivity.getLaunchScreenDescriptionLabel().setText(description);
    }

    @Override
    public void setImageHide() {
        // GONE removes the image from layout so the remaining content can take its space, unlike
        // the INVISIBLE used for the footnote and buttons.
        launchScreenActivity.getLaunchScreenImageView().setVisibility(View.GONE);
    }

    @Override
    public void setImageVisible() {
        launchScreenActivity.getLaunchScreenImageView().setVisibility(View.VISIBLE);
    }

    @Override
    public void setFootnoteUrls(String privacyPolicy, String termsOfService) {
        // The movement method set next is what lets link spans in a TextView respond to taps;
        // without it the links would show but not open.
        launchScreenActivity.footnoteLabel.setText(launchScreenActivity.getLinkableUrl(privacyPolicy, termsOfService));

        launchScreenActivity.footnoteLabel.setMovementMethod(launchScreenActivity.getLinkedMovementInstance());
    }

    @Override
    public void hideFootnote() {
        launchScreenActivity.footnoteLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setViewFlipper(int animationInterval) {
        //start flipper Animation
        launchScreenActivity.viewFlipper.setInAnimation(launchScreenActivity.setViewFlipperInRightAnimation());
        // The animations are set before startFlipping so the first flip already uses them; the
        // interval is in milliseconds, so 4000 flips every four seconds.
        launchScreenActivity.viewFlipper.setOutAnimation(launchScreenActivity.setViewFlipperOutLeftAnimation());
        launchScreenActivity.viewFlipper.setFlipInterval(animationInterval);
        launchScreenActivity.viewFlipper.startFlipping();
    }

    /**
     * Called from the presenter to create the standard onboarding task.
     * Returns null if the task fragment is not available.
     */
    @Override
    public ActionHandlerTask createCustomOnboarding() {
        // Returns null when the fragment is gone, so callers must check the result before passing
        // it to startTask.
        ActionHandlerTaskFragment fragment = launchScreenActivity.actionHandlerTaskFragment.get();
        if (fragment != null) {
            WelcomeScreenActionHandlerStandardOnboardingTask task = new WelcomeScreenActionHandlerStandardOnboardingTask(fragment);
            // Each new task gets the activity's current action handler, which execute later casts
            // to WelcomeScreenActionHandler.
            task.setActionHandler(launchScreenActivity.getActionHandler());
            return task;
        }
        return null;
    }

    @Override
    public ActionHandlerTask createDemoMode() {
        ActionHandlerTaskFragment fragment = launchScreenActivity.actionHandlerTaskFragment.get();
        if (fragment != null) {
            WelcomeScreenActionHandlerStartDemoTask task = new WelcomeScreenActionHandlerStartDemoTask(fragment);
            task.setActionHandler(launchScreenActivity.getActionHandler());
            return task;
        }
        return null;
    }

    @Override
    public void startTask(ActionHandlerTask task) {
        // With no fragment the task is dropped without notice and never runs.
        ActionHandlerTaskFragment fragment = launchScreenActivity.actionHandlerTaskFragment.get();
        if (fragment != null) {
            fragment.start(task);
        }
    }

    @Override
    public void stopTask() {
        ActionHandlerTaskFragment fragment = launchScreenActivity.actionHandlerTaskFragment.get();
        if (fragment != null) {
            // Interrupts the running background task
            fragment.interrupt();
        }
    }

    @Override
    public void stopWelcomeScreen(int resultCode, Intent data) {
        // The result must be set before finish so the calling activity receives it.
        launchScreenActivity.setResult(resultCode, data);
        launchScreenActivity.finish();
    }

    @Override
    public void setPrimaryActionEnabled(boolean flag) {
        launchScreenActivity.primaryButton.setEnabled(flag);
    }

    @Override
    public void setDemoActionEnabled(boolean flag) {
        launchScreenActivity.demoButton.setEnabled(flag);
    }

    @Override
    public void setDemoButtonHidden(boolean hidden) {
        // INVISIBLE keeps the button's space in the layout, so the other controls do not shift.
        launchScreenActivity.demoButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setProgressBarHidden(boolean hidden) {
        launchScreenActivity.progressBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void navigateToActivation(OnboardingType onboardingType) {
        // The Intent from getCopyIntent is retargeted and receives the activation settings, so any
        // extras it already holds also reach the activation screen.
        Intent intent = launchScreenActivity.getCopyIntent();
        intent.setComponent(new ComponentName(launchScreenActivity.getPackageName(), "com.sap.cloud.mobile.onboarding.activation.ActivationActivity"));
        ActivationSettings activationSettings = new ActivationSettings();
        // Only the handler's class name goes into the settings, because Intent extras carry
        // strings rather than objects; getActionHandler must not return null here.
        activationSettings.setActionHandler(launchScreenActivity.getActionHandler().getClass().getName());
        activationSettings.setActivationType(onboardingType);
        activationSettings.saveToIntent(intent);
        // Request code of the activation screen
        launchScreenActivity.startActivityForResult(intent, 150);
    }

    /**
     * Package-private; every method uses the activity passed in, so it must be given before any
     * presenter call.
     */
    LaunchScreenView(LaunchScreenActivity launchScreenActivity) {
        this.launchScreenActivity = launchScreenActivity;
    }

}
