/*
 * Inflates the welcome layout and finds its widgets. It hands them, through a LaunchScreenView, to
 * a LaunchScreenPresenter built from the starting Intent's settings. The package-visible fields
 * and helpers are what the view side uses: page inflation and lookups, footnote HTML, flipper
 * animations, the action handler and an Intent copy. Button clicks and activity results go
 * straight to the presenter. The headless task fragment is found by tag or added once, and is held
 * only weakly.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

import java.lang.ref.WeakReference;

/**
 * The welcome screen: headline, pages of image, title and description, the primary (sign in)
 * and demo buttons and the footnote links, as the {@link LaunchScreenSettings} of the starting
 * Intent say. The buttons run the {@link WelcomeScreenActionHandler} the settings name (else the
 * one registered for the activity as meta-data "action_handler"); the activity ends with the
 * result they give.
 */
public class LaunchScreenActivity extends AppCompatActivity {
    private static final String TAG_TASK = "LaunchScreenTask";

    TextView headlineLabel;
    Button primaryButton;
    Button demoButton;
    ViewFlipper viewFlipper;
    TextView footnoteLabel;
    ProgressBar progressBar;
    LaunchScreenPresenter presenter;
    /**
     * A weak reference does not keep the fragment alive, so whoever reads it must handle get()
     * returning null.
     */
    WeakReference<ActionHandlerTaskFragment> actionHandlerTaskFragment;
    /**
     * The flipper page inflated last, which the page setters fill.
     */
    private View page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen);
        headlineLabel = findViewById(R.id.launchscreen_headline);
        viewFlipper = findViewById(R.id.launchscreen_viewflipper);
        primaryButton = findViewById(R.id.launchscreen_button_primary);
        demoButton = findViewById(R.id.launchscreen_button_demo);
        footnoteLabel = findViewById(R.id.launchscreen_footnote);
        progressBar = findViewById(R.id.progress_bar);

        // Looking up by tag lets a recreated activity reuse the attached fragment. commitNow makes
        // it attached before the presenter is built and configured.
        ActionHandlerTaskFragment fragment = (ActionHandlerTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK);
        if (fragment == null) {
            fragment = new ActionHandlerTaskFragment();
            getSupportFragmentManager().beginTransaction().add(fragment, TAG_TASK).commitNow();
        }
        actionHandlerTaskFragment = new WeakReference<>(fragment);

        presenter = new LaunchScreenPresenter(new LaunchScreenView(this), new LaunchScreenSettings(getIntent()));
        primaryButton.setOnClickListener(view -> presenter.onPrimaryTriggered());
        demoButton.setOnClickListener(view -> presenter.onDemoTriggered());
        // Called after the listeners are set, so the configured buttons are already wired when
        // they appear.
        presenter.applyConfiguration();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is dropped: every result, whatever started it, reaches the presenter
        // with only its result code and data.
        presenter.onActivityResult(resultCode, data);
    }

    View getInflatedContentView() {
        // attachToRoot is false, so the page is not added to the flipper here; the caller adds it.
        // Each call replaces page, so the three getters below read the most recently inflated page
        // and must follow this call.
        page = getLayoutInflater().inflate(R.layout.launch_info_view, viewFlipper, false);
        return page;
    }

    ImageView getLaunchScreenImageView() {
        return page.findViewById(R.id.launch_info_image);
    }

    TextView getLaunchScreenTitleLabel() {
        return page.findViewById(R.id.launch_info_title);
    }

    TextView getLaunchScreenDescriptionLabel() {
        return page.findViewById(R.id.launch_info_description);
    }

    /**
     * The footnote resource names the terms of service first and the privacy statement second.
     */
    CharSequence getLinkableUrl(String privacy, String terms) {
        // Argument order matters: terms fills the first placeholder and privacy the second, the
        // reverse of the parameter order. Html.fromHtml turns the links into spans that the
        // LinkMovementMethod below makes clickable.
        return Html.fromHtml(getString(R.string.launchscreen_footnote, terms, privacy));
    }

    MovementMethod getLinkedMovementInstance() {
        return LinkMovementMethod.getInstance();
    }

    /**
     * Only loads and returns a new animation; the caller is the one that sets it on the flipper.
     */
    Animation setViewFlipperInRightAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
    }

    Animation setViewFlipperOutLeftAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
    }

    ActionHandler getActionHandler() {
        // A handler class named in the settings wins, else the one registered under
        // "action_handler"; a handler is resolved on every call.
        String className = presenter.settings.getActionHandler();
        return className != null
                ? ActionHandlerHelper.initializeActionHandler(WelcomeScreenActionHandler.class, className)
                : ActionHandlerHelper.initializeActionHandler(this, "action_handler", WelcomeScreenActionHandler.class);
    }

    Intent getCopyIntent() {
        // A copy, so the caller can add extras or change the target without altering this
        // activity's own Intent.
        return new Intent(getIntent());
    }
}
