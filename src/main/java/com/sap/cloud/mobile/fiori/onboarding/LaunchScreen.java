package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.sap.cloud.mobile.fiori.onboarding.ext.LaunchScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.LaunchScreenSettings.LaunchScreenInfoViewSettings;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.util.List;

/**
 * Screen with a headline, a view flipper of info views, a primary and a demo button and a
 * footnote linking the terms of service and the privacy statement.
 *
 * <p>{@link LaunchScreenSettings} allows you to customize this screen.</p>
 *
 * <p><b>TermsOfUse/Privacy Statement</b>
 * <p>The footnote is the {@code launchscreen_footnote} string resource, filled with the terms of
 * service URL and the privacy URL.</p>
 * <pre><code>
 * {@literal<string name="launchscreen_footnote">}
 *       {@literal<a href="%s">Terms of Use</a>} | {@literal<a href="%s">Privacy Statement</a>}
 * {@literal</string>}
 * </code></pre>
 */
public class LaunchScreen extends FrameLayout implements BaseScreen<LaunchScreenSettings> {

    private TextView headlineLabel;
    private ViewFlipper viewFlipper;
    private Button primaryButton;
    private Button demoButton;
    private TextView footnoteLabel;
    private ProgressBar progressBar;

    public LaunchScreen(Context context) {
        this (context, null);
    }

    public LaunchScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The touch delegate gets the application context, not the view's context.
     */
    public LaunchScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_launch_screen, this);

        headlineLabel = findViewById(R.id.launchscreen_headline);
        viewFlipper = findViewById(R.id.launchscreen_viewflipper);
        primaryButton = findViewById(R.id.launchscreen_button_primary);
        demoButton = findViewById(R.id.launchscreen_button_demo);
        footnoteLabel = findViewById(R.id.launchscreen_footnote);
        progressBar = findViewById(R.id.progress_bar);

        //Enlarge touchable area of designated button
        ButtonHelper.addTouchableDelegate(primaryButton, context.getApplicationContext());

    }

    /**
     * Sets the headline on the screen.
     * @param headline The headline text.
     */
    @VisibleForTesting
    public void setHeadline(String headline) {
        headlineLabel.setText(headline);
    }

    /**
     * Sets the text on the primary button.
     * @param buttonText
     */
    @VisibleForTesting
    public void setPrimaryButtonText(String buttonText) {
        primaryButton.setText(buttonText);
    }


    /**
     * Sets the text on the secondary button.
     * @param buttonText
     */
    public void setDemoButtonText(String buttonText) {
        demoButton.setText(buttonText);
    }

    /**
     * Sets an onClickListener on the primary button.
     * @param onClickListener
     */
    @VisibleForTesting
    public void setPrimaryButtonOnClickListener(OnClickListener onClickListener) {
        primaryButton.setOnClickListener(onClickListener);
    }

    /**
     * Sets an onClickListener on the demo button.
     * @param onClickListener
     */
    @VisibleForTesting
    public void setDemoButtonOnClickListener(OnClickListener onClickListener) {
        demoButton.setOnClickListener(onClickListener);
    }

    /**
     * Removes all views from the view flipper(animation).
     */
    public void clearLaunchInfoViews() {
        viewFlipper.removeAllViews();
    }

    /**
     * Adds a view to the view flipper(animation)
     *
     * @param launchInfoView
     */
    @VisibleForTesting
    public void addLaunchInfoView(LaunchInfoView launchInfoView) {
        viewFlipper.addView(launchInfoView);
    }

    /**
     * Sets the TermsOfService URL and Privacy URL on the screen.
     *
     * @param termsOfServiceUrl
     * @param privacyUrl
     */
    @VisibleForTesting
    public void setFootnoteUrls(String termsOfServiceUrl, String privacyUrl) {
        // The movement method is required for the anchors in the footnote to react to taps.
        footnoteLabel.setText(getLinkableUrl(termsOfServiceUrl, privacyUrl));
        footnoteLabel.setMovementMethod(getLinkedMovementInstance());
    }

    /**
     * Starts the view flipping.
     *
     * @param flipIntervalInMilliseconds
     */
    @VisibleForTesting
    public void setViewFlipper(int flipIntervalInMilliseconds) {
        // Animations are set before startFlipping, so the first flip already slides. Each call
        // loads fresh animation instances.
        viewFlipper.setInAnimation(setViewFlipperInRightAnimation());
        viewFlipper.setOutAnimation(setViewFlipperOutLeftAnimation());
        viewFlipper.setFlipInterval(flipIntervalInMilliseconds);
        viewFlipper.startFlipping();
    }

    /**
     * Disable primary action button if an action is performed.
     * @param finished Current state.
     */
    @VisibleForTesting
    public void setPrimaryActionEnabled(boolean finished) {
        // Despite the name, true enables the button and false disables it.
        primaryButton.setEnabled(finished);
    }

    /**
     * Disable demo action button if an action is performed.
     *
     * May also be called to disable the button permanently.
     *
     * @param finished Current state.
     */
    public void setDemoActionEnabled(boolean finished) {
        demoButton.setEnabled(finished);
    }

    /**
     * Change visibility of demo button.
     * 
     * @param visible button's visibility
     */
    public void setDemoButtonVisibility(boolean visible) {
        demoButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public TextView getHeadlineView() {
        return headlineLabel;
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public Button getPrimaryButton() {
        return primaryButton;
    }

    public Button getDemoButton() {
        return demoButton;
    }

    public TextView getFootnoteView() {
        return footnoteLabel;
    }


    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Returns the created link to the given urls which will appear in linkable textview.
     *
     * @param termsOfServiceUrl
     * @param privacyUrl
     * @return filled textview link.
     */
    private Spanned getLinkableUrl(String termsOfServiceUrl, String privacyUrl) {
        // The two %s placeholders are filled in order, terms of service first and privacy second.
        // A null URL is inserted as the text "null".
        return Html.fromHtml(getContext().getResources().getString(R.string.launchscreen_footnote, termsOfServiceUrl, privacyUrl));

    }

    private LinkMovementMethod getLinkedMovementInstance() {
        // getInstance returns a shared movement method, cast here to its concrete type.
        return (LinkMovementMethod) LinkMovementMethod.getInstance();
    }

    private Animation setViewFlipperInRightAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
    }

    private Animation setViewFlipperOutLeftAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
    }

    /**
     * The URLs and headline are set on every call, even when the footer is hidden. A null headline
     * shows an empty label.
     */
    public void initialize(@NonNull LaunchScreenSettings settings) {
        if (settings.getDemoButtonText() != null) {
            demoButton.setText(settings.getDemoButtonText());
        }

        if (settings.getPrimaryButtonText() != null) {
            primaryButton.setText(settings.getPrimaryButtonText());
        }

        footnoteLabel.setVisibility(settings.isFooterVisible() ? View.VISIBLE : View.INVISIBLE);
        demoButton.setVisibility(settings.isDemoButtonVisible() ? View.VISIBLE : View.INVISIBLE);

        setFootnoteUrls(settings.getUrlTermsOfService(), settings.getUrlPrivacy());
        setHeadline(settings.getHeaderLineLabel());

        // Cleared first, so that calling initialize again replaces the info views rather than
        // appending to them.
        clearLaunchInfoViews();
        List<LaunchScreenInfoViewSettings> infoViewSettingsList = settings.getInfoViewSettings();

        // The list must not be null. An empty list leaves the flipper with no views.
        for (LaunchScreenInfoViewSettings infoViewSettings : infoViewSettingsList) {
            LaunchInfoView launchInfoView = new LaunchInfoView(getContext());

            int imageResId = infoViewSettings.getImageResId();
            // -1 means no image. The image view is then GONE, so the title and description move up
            // into its space.
            if (imageResId != -1) {
                launchInfoView.setImage(imageResId);
            } else {
                launchInfoView.getImageView().setVisibility(View.GONE);
            }

            launchInfoView.setTitle(infoViewSettings.getTitle());
            launchInfoView.setDescription(infoViewSettings.getDescription());
            addLaunchInfoView(launchInfoView);
        }

        // Flipping starts only with at least two views and an interval of 0 or more. A single view
        // stays still, and -1 turns flipping off.
        if (settings.getFlipIntervalInMilliseconds() > -1 && infoViewSettingsList.size() > 1) {
            setViewFlipper(settings.getFlipIntervalInMilliseconds());
        }
    }

}
