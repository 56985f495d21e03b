/*
 * Holds the welcome screen configuration and moves it through Intent extras. The Intent
 * constructor reads each value after the Settings base class has read its own. saveToIntent writes
 * the base values first and then each value under the same key constants, so a save followed by
 * new LaunchScreenSettings(intent) gives back the same settings. Absent values take defaults:
 * activation mail onboarding, demo available, a 4000 ms interval, and null for the texts, URLs and
 * arrays.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.OnboardingType;
import com.sap.cloud.mobile.onboarding.utility.Settings;

import java.util.Arrays;
import java.util.Objects;

/**
 * A {@link Settings} subclass with defaults specific to the Welcome Screen
 */
public class LaunchScreenSettings extends Settings {

    /**
     * Fallback for both the no-argument constructor and an Intent without the interval extra, so
     * either path yields 4000.
     */
    private static final int LAUNCHSCREEN_DEFAULT_ANIMATION_INTERVAL = 4000; // 4 seconds

    private static final OnboardingType DEFAULT_TYPE = OnboardingType.ACTIVATION_MAIL_ONBOARDING;
    private static final boolean DEFAULT_DEMO_MODE = true;
    /**
     * These two keys are public so code outside this package can put the demo flag and welcome
     * screen type into an Intent; the launch screen keys below are package-private.
     */
    public static final String KEY_DEMO_AVAILABLE = "demo";
    public static final String KEY_WELCOME_SCREEN_TYPE = "WELCOME_SCREEN_TYPE";

    static final String KEY_LAUNCHSCREEN_HEADLINE = "KEY_LAUNCHSCREEN_HEADLINE";
    static final String KEY_LAUNCHSCREEN_IMAGES = "KEY_LAUNCHSCREEN_IMAGES";
    static final String KEY_LAUNCHSCREEN_TITLES = "KEY_LAUNCHSCREEN_TITLES";
    static final String KEY_LAUNCHSCREEN_DESCRIPTIONS = "KEY_LAUNCHSCREEN_DESCRIPTIONS";
    static final String KEY_LAUNCHSCREEN_ANIMATION_INTERVAL = "KEY_LAUNCHSCREEN_ANIMATION_INTERVAL";
    static final String KEY_LAUNCHSCREEN_PRIMARY_BUTTON = "KEY_LAUNCHSCREEN_PRIMARY_BUTTON";
    static final String KEY_LAUNCHSCREEN_BUTTON_DEMO = "KEY_LAUNCHSCREEN_BUTTON_DEMO";
    static final String KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE = "KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE";
    static final String KEY_LAUNCHSCREEN_URL_PRIVACY = "KEY_LAUNCHSCREEN_URL_PRIVACY";

    /**
     * Field initializers give the no-argument constructor its defaults; the Intent constructor
     * keeps only the type default when its extra is absent and reassigns every other field.
     */
    private OnboardingType welcomeScreenType = DEFAULT_TYPE;
    private boolean demoAvailable = DEFAULT_DEMO_MODE;
    private String launchScreenHeadline;
    private int[] launchScreenImages;
    private String[] launchScreenTitles;
    private String[] launchScreenDescriptions;
    private int launchScreenAnimationInterval = LAUNCHSCREEN_DEFAULT_ANIMATION_INTERVAL;
    private String launchScreenPrimaryButton;
    private String launchScreenDemoButton;
    private String launchScreenUrlTermsOfService;
    private String launchScreenUrlPrivacy;

    /**
     * Sets all default values
     */
    public LaunchScreenSettings() {
    }

    /**
     * Populate settings values from properties in the given Intent
     *
     * @param intent Intent containing properties with configuration settings
     */
    public LaunchScreenSettings(Intent intent) {
        super(intent);
        Objects.requireNonNull(intent, "Intent was null in LaunchScreenSettings constructor.");
        // An absent type extra leaves the default. A present one must equal an OnboardingType
        // constant name exactly, or valueOf throws IllegalArgumentException. saveToIntent writes
        // toString(), so the round trip holds while that text is the name.
        String welcomeScreenTypePropertyValue = intent.getStringExtra(KEY_WELCOME_SCREEN_TYPE);
        if (welcomeScreenTypePropertyValue != null) {
            welcomeScreenType = OnboardingType.valueOf(welcomeScreenTypePropertyValue);
        }
        // A missing flag falls back to true, matching the field default.
        demoAvailable = intent.getBooleanExtra(KEY_DEMO_AVAILABLE, DEFAULT_DEMO_MODE);
        // Each of these extras is null when absent, so unset texts and arrays stay null and
        // saveToIntent later skips them.
        launchScreenHeadline = intent.getStringExtra(KEY_LAUNCHSCREEN_HEADLINE);
        launchScreenImages = intent.getIntArrayExtra(KEY_LAUNCHSCREEN_IMAGES);
        launchScreenTitles = intent.getStringArrayExtra(KEY_LAUNCHSCREEN_TITLES);
        launchScreenDescriptions = intent.getStringArrayExtra(KEY_LAUNCHSCREEN_DESCRIPTIONS);
        // Example: an Intent with no interval extra gives 4000, and one carrying 2500 gives 2500;
        // no range check is made here.
        int defaultImageInterval = LAUNCHSCREEN_DEFAULT_ANIMATION_INTERVAL;
        launchScreenAnimationInterval = intent.getIntExtra(KEY_LAUNCHSCREEN_ANIMATION_INTERVAL, defaultImageInterval);

        launchScreenPrimaryButton = intent.getStringExtra(KEY_LAUNCHSCREEN_PRIMARY_BUTTON);
        launchScreenDemoButton = intent.getStringExtra(KEY_LAUNCHSCREEN_BUTTON_DEMO);

        launchScreenUrlTermsOfService = intent.getStringExtra(KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE);
        launchScreenUrlPrivacy = intent.getStringExtra(KEY_LAUNCHSCREEN_URL_PRIVACY);
    }

    /**
     * Encode the settings as properties in the given Intent
     *
     * @param intent The Intent in which to save the properties
     */
    @Override
    public void saveToIntent(Intent intent) {
        // The null check runs before the base class writes anything, so a null Intent fails with
        // this message.
        Objects.requireNonNull(intent, "Intent was null in LaunchScreenSettings.saveToIntent");
        super.saveToIntent(intent);
        // Always written: the type can never be null, because the setter rejects null and the
        // constructor only assigns a valueOf result.
        intent.putExtra(KEY_WELCOME_SCREEN_TYPE, welcomeScreenType.toString());
        intent.putExtra(KEY_DEMO_AVAILABLE, demoAvailable);
        // Null fields are skipped rather than stored, so reading this Intent back yields null for
        // them again; any extra already under that key in the Intent is left as it was.
        if (launchScreenHeadline != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_HEADLINE, launchScreenHeadline);
        }
        if (launchScreenImages != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_IMAGES, launchScreenImages);
        }
        if (launchScreenTitles != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_TITLES, launchScreenTitles);
        }
        if (launchScreenDescriptions != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_DESCRIPTIONS, launchScreenDescriptions);
        }
        // Only positive intervals are written. With 0 or -1 the key is left out, and a
        // LaunchScreenSettings built from this Intent reads 4000 instead.
        if (launchScreenAnimationInterval > 0) {
            intent.putExtra(KEY_LAUNCHSCREEN_ANIMATION_INTERVAL, launchScreenAnimationInterval);
        }
        if (launchScreenPrimaryButton != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_PRIMARY_BUTTON, launchScreenPrimaryButton);
        }
        if (launchScreenDemoButton != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_BUTTON_DEMO, launchScreenDemoButton);
        }
        if (launchScreenUrlTermsOfService != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE, launchScreenUrlTermsOfService);
        }
        if (launchScreenUrlPrivacy != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_URL_PRIVACY, launchScreenUrlPrivacy);
        }
    }

    public OnboardingType getWelcomeScreenType() {
        return welcomeScreenType;
    }

    public void setWelcomeScreenType(OnboardingType welcomeScreenType) {
        // Rejecting null keeps the toString call on this field in saveToIntent from failing.
        Objects.requireNonNull(welcomeScreenType, "welcome screen type cannot be null");
        this.welcomeScreenType = welcomeScreenType;
    }

    public boolean isDemoAvailable() {
        return demoAvailable;
    }

    public void setDemoAvailable(boolean demoAvailable) {
        this.demoAvailable = demoAvailable;
    }

    public String getLaunchScreenHeadline() {
        return launchScreenHeadline;
    }

    public void setLaunchScreenHeadline(String launchScreenHeadline) {
        this.launchScreenHeadline = launchScreenHeadline;
    }

    public int[] getLaunchScreenImages() {
        // A copy is returned so callers can edit the result without changing the stored array,
        // while null stays null; the titles and descriptions getters follow the same rule.
        return launchScreenImages != null ? Arrays.copyOf(launchScreenImages, launchScreenImages.length) : null;
    }

    public void setLaunchScreenImages(int[] launchScreenImages) {
        this.launchScreenImages = launchScreenImages;
    }

    public String[] getLaunchScreenTitles() {
        return launchScreenTitles != null ? Arrays.copyOf(launchScreenTitles, launchScreenTitles.length) : null;
    }

    public void setLaunchScreenTitles(String[] launchScreenTitles) {
        this.launchScreenTitles = launchScreenTitles;
    }

    public String[] getLaunchScreenDescriptions() {
        return launchScreenDescriptions != null ? Arrays.copyOf(launchScreenDescriptions, launchScreenDescriptions.length) : null;
    }

    public void setLaunchScreenDescriptions(String[] launchScreenDescriptions) {
        this.launchScreenDescriptions = launchScreenDescriptions;
    }

    public int getLaunchScreenAnimationInterval() {
        return launchScreenAnimationInterval;
    }

    /**
     * Any int is accepted here, but saveToIntent does not save values of zero or below.
     */
    public void setLaunchScreenAnimationInterval(int launchScreenAnimationInterval) {
        this.launchScreenAnimationInterval = launchScreenAnimationInterval;
    }

    public String getLaunchScreenPrimaryButton() {
        return launchScreenPrimaryButton;
    }

    public void setLaunchScreenPrimaryButton(String launchScreenPrimaryButton) {
        this.launchScreenPrimaryButton = launchScreenPrimaryButton;
    }

    public String getLaunchScreenDemoButton() {
        return launchScreenDemoButton;
    }

    public void setLaunchScreenDemoButton(String launchScreenDemoButton) {
        this.launchScreenDemoButton = launchScreenDemoButton;
    }

    public String getLaunchScreenUrlTermsOfService() {
        return launchScreenUrlTermsOfService;
    }

    public void setLaunchScreenUrlTermsOfService(String launchScreenUrlTermsOfService) {
        this.launchScreenUrlTermsOfService = launchScreenUrlTermsOfService;
    }

    public String getLaunchScreenUrlPrivacy() {
        return launchScreenUrlPrivacy;
    }

    public void setLaunchScreenUrlPrivacy(String launchScreenUrlPrivacy) {
        this.launchScreenUrlPrivacy = launchScreenUrlPrivacy;
    }
}
