/*
 * Drives the onboarding screens on a Robolectric activity. Each screen is initialized with
 * settings made by its builder, mostly after a Parcel round trip, and its views are then checked
 * for the text, visibility and enabled state those settings ask for. Because of the round trip,
 * the on-screen assertions hold only if each settings class writes and reads back every value it
 * carries. The three tests cover launch, EULA, activation and basic authentication; the set, enter
 * and confirm passcode screens; and fingerprint and QR screens plus settings checked without a
 * view.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.BasicAuthenticationScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.ConsentScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.EnableFingerprintScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.EnterPasscodeScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.EulaScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.FingerprintScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.LaunchScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeConfirmSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeReaderSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.SetPasscodeScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The onboarding views a page builds and their settings. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingScreensTest {
    /**
     * JUnit makes a new test instance per test method, so every test gets a freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Round-trips settings through a Parcel with the class's own CREATOR. The returned copy is
     * what the screens see, so a value lost in writeToParcel or createFromParcel shows up as a
     * wrong view state.
     */
    private static <T extends Parcelable> T parcelled(T settings, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without rewinding, createFromParcel
        // would start reading past everything written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void launchEulaActivationAndBasicAuthenticationScreens() {
        LaunchScreen launch = new LaunchScreen(activity);
        // Two info-view entries become the flipper's two children. The first passes -1 where the
        // second passes a drawable id.
        launch.initialize(parcelled(new LaunchScreenSettings.Builder().setHeaderLineLabel("Welcome")
                .setUrlTermsOfService("https://example.com/terms").setUrlPrivacy("https://example.com/privacy")
                .setFlipIntervalInMilliseconds(3000).setDemoButtonVisible(false)
                .addInfoViewSettings(new LaunchScreenSettings.LaunchScreenInfoViewSettings(-1, "One", "First"))
                .addInfoViewSettings(new LaunchScreenSettings.LaunchScreenInfoViewSettings(R.drawable.ic_cancel_black_24dp, "Two", "Second"))
                .build(), LaunchScreenSettings.CREATOR));
        ViewFlipper flipper = launch.getViewFlipper();
        assertEquals(2, flipper.getChildCount());
        // A flip interval was set, and the flipper is expected to be running right after
        // initialize.
        assertTrue(flipper.isFlipping());
        // The entry given -1 instead of a drawable leaves its image view gone.
        assertEquals(View.GONE, ((LaunchInfoView) flipper.getChildAt(0)).getImageView().getVisibility());
        // INVISIBLE rather than GONE, so the hidden demo button still takes its place in the
        // layout.
        assertEquals(View.INVISIBLE, launch.getDemoButton().getVisibility());
        // The footnote is spanned text; the first URLSpan found in it must carry the
        // terms-of-service URL.
        URLSpan[] links = ((Spanned) launch.getFootnoteView().getText()).getSpans(0, 100, URLSpan.class);
        assertEquals("https://example.com/terms", links[0].getURL());

        EulaScreen eula = new EulaScreen(activity);
        eula.initialize(parcelled(new EulaScreenSettings.Builder().setEulaUrl("file:///android_asset/EULAText.html").build(), EulaScreenSettings.CREATOR));
        // The URL is checked only after setWebViewClientAndLoad. The WebView shadow records the
        // last URL loaded instead of fetching it.
        eula.setWebViewClientAndLoad(new WebViewClient());
        assertEquals("file:///android_asset/EULAText.html", shadowOf((WebView) eula.findViewById(R.id.eula_webview)).getLastLoadedUrl());

        ActivationScreen activation = new ActivationScreen(activity);
        // The same activation screen is initialized twice: default settings hide the input layout,
        // and the discovery type then shows it. So initialize applies visibility again on each
        // call.
        activation.initialize(new ActivationScreenSettings.Builder().build());
        assertEquals(View.GONE, activation.findViewById(R.id.inputLayout).getVisibility());
        activation.initialize(parcelled(new ActivationScreenSettings.Builder()
                .setScreenType(ActivationScreenSettings.ActivationScreenType.ACTIVATION_METHOD_DISCOVERY).build(), ActivationScreenSettings.CREATOR));
        assertEquals(View.VISIBLE, activation.findViewById(R.id.inputLayout).getVisibility());
        // With nothing typed into the input yet, the discovery button starts disabled.
        assertFalse(activation.getDiscoveryButton().isEnabled());

        BasicAuthenticationScreen basic = new BasicAuthenticationScreen(activity);
        basic.initialize(parcelled(new BasicAuthenticationScreenSettings.Builder().setTitle("Sign in").setOkButtonText("Go")
                .build(), BasicAuthenticationScreenSettings.CREATOR));
        assertEquals("Sign in", ((TextView) basic.findViewById(R.id.screen_title)).getText().toString());
        assertEquals("Go", basic.getOkButton().getText().toString());
        // A validation error is shown on the user name field as that field's error text.
        basic.showValidationError("Unknown user");
        assertEquals("Unknown user", basic.getUserNameField().getError().toString());
    }

    @Test
    public void passcodeScreens() {
        SetPasscodeScreen set = new SetPasscodeScreen(activity);
        set.initialize(parcelled(new SetPasscodeScreenSettings.Builder().setShowSkipButton(false).build(), SetPasscodeScreenSettings.CREATOR));
        // The minimum length goes into the header instruction, so the instruction text must
        // contain the number 8.
        set.setMinLengthInstruction(8);
        assertTrue(((TextView) set.findViewById(R.id.header_instruction_text)).getText().toString().contains("8"));
        set.setDigitRequiredRuleVisible(false);
        assertEquals(View.GONE, set.findViewById(R.id.digit_layout).getVisibility());
        // The skip button turned off in the settings is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, set.getSkipButton().getVisibility());

        EnterPasscodeScreen enter = new EnterPasscodeScreen(activity);
        enter.initialize(parcelled(new EnterPasscodeScreenSettings.Builder().setTitle("Unlock").build(), EnterPasscodeScreenSettings.CREATOR));
        enter.showRetryLimitReachedError(3);
        // Only the latest count shows: after 3 and then 2, the message names 2 attempts.
        enter.showRetryLimitReachedError(2);
        TextInputLayout inputLayout = enter.findViewById(R.id.inputLayout);
        assertEquals("Wrong passcode. 2 attempts left.", inputLayout.getError().toString());
        // The error view must have a height above zero, so the message takes room under the field.
        assertTrue(inputLayout.findViewById(R.id.textinput_error).getMinimumHeight() > 0);
        // At zero attempts left, the passcode input is disabled.
        enter.showRetryLimitReachedError(0);
        assertFalse(enter.getPassCodeInputField().isEnabled());

        ConfirmPasscodeScreen confirm = new ConfirmPasscodeScreen(activity);
        // The confirm screen can show an error without any initialize call.
        confirm.showErrorMessage("Mismatch");
        assertEquals("Mismatch", ((TextInputLayout) confirm.findViewById(R.id.inputLayout)).getError().toString());
    }

    @Test
    public void fingerprintAndQrCodeScreens() {
        FingerprintScreen fingerprint = new FingerprintScreen(activity);
        fingerprint.initialize(parcelled(new FingerprintScreenSettings.Builder().setTitle("Touch").setPasscodeButtonVisible(false).build(),
                FingerprintScreenSettings.CREATOR));
        fingerprint.showError("Not recognized");
        assertEquals("Touch", ((TextView) fingerprint.findViewById(R.id.confirm_fingerprint_headline_label)).getText().toString());
        // The passcode button turned off in the settings is INVISIBLE.
        assertEquals(View.INVISIBLE, fingerprint.getPasscodeButton().getVisibility());
        // showError makes the error sign visible; the headline still carries the title from the
        // settings.
        assertEquals(View.VISIBLE, fingerprint.findViewById(R.id.error_sign_image).getVisibility());

        QRCodeConfirmScreen confirm = new QRCodeConfirmScreen(activity);
        confirm.initialize(parcelled(new QRCodeConfirmSettings.Builder().setQrCodeConfirmDestinationPath("https://x.example").build(),
                QRCodeConfirmSettings.CREATOR));
        // No headline was set, so the headline is the success label from the app's resources.
        assertEquals(activity.getString(R.string.qr_scan_succeeded_label), confirm.getHeadline().getText().toString());
        assertEquals("https://x.example", confirm.getDestinationPath().getText().toString());

        QRCodeReaderScreen reader = new QRCodeReaderScreen(activity);
        boolean[] clicked = new boolean[1];
        // The listener passed to the setter must be the one that runs when the photo-library view
        // is clicked.
        reader.setPhotoLibraryButtonOnClickListener(view -> clicked[0] = true);
        reader.getPhotoLibrary().performClick();
        assertTrue(clicked[0]);

        // These settings are checked without a screen: each value must come back unchanged from
        // the Parcel round trip.
        assertEquals(9, parcelled(new QRCodeReaderSettings.Builder().setWaitForBarcodeDetectorInSec(9).build(),
                QRCodeReaderSettings.CREATOR).getWaitForBarcodeDetectorInSec());
        assertEquals("Enable", parcelled(new EnableFingerprintScreenSettings.Builder().setEnableButtonText("Enable").build(),
                EnableFingerprintScreenSettings.CREATOR).getEnableButtonText());
        // Default consent settings are built from the activity's resources. Their first content
        // page title must survive parcelling.
        assertEquals(activity.getString(R.string.content_title),
                parcelled(ConsentScreenSettings.getDefaultSettings(activity), ConsentScreenSettings.CREATOR).getContentPages().get(0).title);
    }
}
