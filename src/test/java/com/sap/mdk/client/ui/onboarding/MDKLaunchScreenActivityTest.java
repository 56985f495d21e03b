/*
 * Tests MDKLaunchScreenActivity and the choices its handler offers. launch() saves the settings
 * into the intent and takes the activity through setup. The first test gives no connection
 * settings and checks the paging info, the footnote links, the hidden sign-in button and the demo
 * exit. The second test points the connection at a MockWebServer with overrides on. It then
 * presses sign in, declines the dialog and checks the QR reader request, the button being disabled
 * and re-enabled, and the completed sign-in through the confirm screen and the web page. tearDown
 * stops the onboarding state and shuts the server down when one was started.
 */
package com.sap.mdk.client.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.launchscreen.LaunchScreenSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmActivity;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

/** The client's launch screen and its handler's sign-in choices. */
@RunWith(RobolectricTestRunner.class)
public class MDKLaunchScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the second test creates a server, so tearDown checks for null first.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        OnboardingTests.stop();
        if (server != null) {
            server.shutdown();
        }
    }

    private ActivityController<MDKLaunchScreenActivity> launch(LaunchScreenSettings settings) {
        Intent intent = new Intent(app, MDKLaunchScreenActivity.class);
        settings.saveToIntent(intent);
        return Robolectric.buildActivity(MDKLaunchScreenActivity.class, intent).setup();
    }

    @Test
    public void pagesFootnoteAndDemoWithoutSignIn() throws Exception {
        OnboardingTests.start();
        // Only EnableOverrides is given, with no connection settings, so there is nothing to sign
        // in to.
        AppConfig.getInstance().processOnboardingParams(new JSONObject().put("EnableOverrides", "false"));
        LaunchScreenSettings settings = new LaunchScreenSettings();
        settings.setLaunchScreenHeadline("My App");
        // Two titles and two descriptions are expected to become two flipper pages, which flip
        // automatically.
        settings.setLaunchScreenTitles(new String[]{"Work offline", "Scan codes"});
        settings.setLaunchScreenDescriptions(new String[]{"Data stays with you.", "Any barcode."});
        settings.setLaunchScreenUrlTermsOfService("https://example.com/terms");
        settings.setLaunchScreenUrlPrivacy("https://example.com/privacy");
        ActivityController<MDKLaunchScreenActivity> launch = launch(settings);

        ViewFlipper flipper = launch.get().findViewById(R.id.launchscreen_viewflipper);
        assertEquals(2, flipper.getChildCount());
        assertTrue(flipper.isFlipping());
        assertEquals("Scan codes", ((TextView) flipper.getChildAt(1).findViewById(R.id.launch_info_title)).getText().toString());
        // The range 0 to 100 covers the footnote text. The test expects the terms link before the
        // privacy link.
        URLSpan[] links = ((Spanned) ((TextView) launch.get().findViewById(R.id.launchscreen_footnote)).getText()).getSpans(0, 100, URLSpan.class);
        assertEquals("https://example.com/terms", links[0].getURL());
        assertEquals("https://example.com/privacy", links[1].getURL());
        // No valid connection settings and no overrides: nothing to sign in to.
        assertEquals(View.GONE, launch.get().findViewById(R.id.launchscreen_button_primary).getVisibility());

        // The demo button ends the screen with RESULT_OK and a DEMO extra set to true, without any
        // sign-in.
        launch.get().findViewById(R.id.launchscreen_button_demo).performClick();
        FoundationTests.await(() -> launch.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(launch.get()).getResultCode());
        assertTrue(shadowOf(launch.get()).getResultIntent().getBooleanExtra("DEMO", false));
    }

    @Test
    public void withOverridesSignInOffersScanningANewQrCode() throws Exception {
        OnboardingTests.start();
        // An empty password policy object makes the settings request answer with a body instead of
        // failing.
        server = OnboardingTests.server(new JSONObject());
        // The connection settings point every endpoint at the local server, with overrides
        // switched on.
        AppConfig.getInstance().processOnboardingParams(OnboardingTests.connection(server).put("EnableOverrides", "true"));
        LaunchScreenSettings settings = new LaunchScreenSettings();
        settings.setWelcomeScreenType(OnboardingType.STANDARD_ONBOARDING);
        ActivityController<MDKLaunchScreenActivity> launch = launch(settings);

        // Pressing sign in is expected to report the CloudLogin stage and show a dialog. await
        // polls until that dialog is showing.
        launch.get().findViewById(R.id.launchscreen_button_primary).performClick();
        FoundationTests.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[setOnboardingStage CloudLogin]", OnboardingTests.calls.toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the queued main-thread work lets the negative choice start the reader before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The reader is started for a result with the launch screen's request code, and it names
        // the client's action handler class so that the scanned code is handled by the client.
        ShadowActivity.IntentForResult reader = shadowOf(launch.get()).getNextStartedActivityForResult();
        assertEquals(QRCodeReaderActivity.class.getName(), reader.intent.getComponent().getClassName());
        assertEquals(MDKLaunchScreenActivity.REQ_QRCODE_READER_ACTIVITY, reader.requestCode);
        assertEquals(MDKWelcomeScreenActionHandlerImpl.class.getName(), reader.intent.getStringExtra("ActionHandler"));
        // The button stays disabled while the reader is open, so sign-in cannot be started twice.
        assertFalse(launch.get().findViewById(R.id.launchscreen_button_primary).isEnabled());
        // Scanning cancelled: the launch screen can be used again.
        shadowOf(launch.get()).receiveResult(reader.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launch.get().findViewById(R.id.launchscreen_button_primary).isEnabled());
        assertFalse(launch.get().isFinishing());

        // A scanned code confirmed: the launch screen signs in and ends, and the confirm screen closes too.
        ActivityController<QRCodeConfirmActivity> confirm = Robolectric.buildActivity(QRCodeConfirmActivity.class,
                new Intent(reader.intent).setClass(app, QRCodeConfirmActivity.class)).setup();
        // Continuing on the confirm screen starts the sign-in. The web page step then answers the
        // redirect with a code, which the server's token endpoint exchanges.
        confirm.get().findViewById(R.id.qr_confirm_continue).performClick();
        OnboardingTests.signInOnTheWebPage();
        FoundationTests.await(() -> launch.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(launch.get()).getResultCode());
        // The sign-in thread finishes the confirm screen after it posted the launch screen's result.
        FoundationTests.await(() -> confirm.get().isFinishing());
    }
}
