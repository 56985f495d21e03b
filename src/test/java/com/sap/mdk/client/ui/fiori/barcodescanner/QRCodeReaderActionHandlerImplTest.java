/*
 * Drives QR-code onboarding under Robolectric. It starts at the welcome bridge and steps through
 * the launch, activation, QR reader and confirm screens, then the web sign-in, and finally hands
 * each screen's result back up the chain. OnboardingTestAccess supplies the local MockWebServer,
 * hands over each activity the flow starts, in the order they start, and records the bridge
 * callbacks the flow makes. A code whose endpoints sit on a host outside the whitelist is rejected
 * with a dialog. A second code pointing at the local server is accepted, stored in AppConfig and
 * confirmed. tearDown stops the harness and the server after every test.
 */
package com.sap.mdk.client.ui.fiori.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.activation.ActivationActivity;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmActivity;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.mdk.client.ui.onboarding.MDKLaunchScreenActivity;
import com.sap.mdk.client.ui.onboarding.OnboardingTestAccess;
import com.sap.mdk.client.ui.onboarding.QrCodes;
import com.sap.mdk.client.ui.onboarding.WelcomeScreenActivity;
import com.sap.mdk.client.ui.onboarding.WelcomeScreenBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

/** Onboarding with a QR code from the activation screen, to the signed-in launch screen result. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderActionHandlerImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        // Runs even when the test fails early; server stays null if the failure came before it was
        // created, hence the check below.
        OnboardingTestAccess.stop();
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void scannedCodeGivesTheConnectionSettingsAndSignsIn() throws Exception {
        OnboardingTestAccess.start();
        server = OnboardingTestAccess.server(new JSONObject());
        // Granted up front so the reader activity built below can use the camera without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // No connection settings yet, overrides allowed, the local server's domain whitelisted.
        WelcomeScreenBridge bridge = new WelcomeScreenBridge(app);
        bridge.create(new JSONObject().put("IsOnboarding", true).put("EnableOverrides", "true")
                .put("URLWhitelist", new JSONArray().put("0.0.1")), new com.tns.gen.com.sap.mdk.client.ui.onboarding.IWelcomeScreenCallback());
        bridge.onLoaded(app);
        // Each next call takes the following activity the flow started, so these calls must follow
        // the flow's order: welcome, launch, then activation after the primary button.
        ActivityController<WelcomeScreenActivity> welcome = OnboardingTestAccess.next(WelcomeScreenActivity.class);
        ActivityController<MDKLaunchScreenActivity> launch = OnboardingTestAccess.next(MDKLaunchScreenActivity.class);
        launch.get().findViewById(R.id.launchscreen_button_primary).performClick();
        ActivityController<ActivationActivity> activation = OnboardingTestAccess.next(ActivationActivity.class);
        activation.get().findViewById(R.id.activationscreen_button_choose_qrcode_scan).performClick();
        // The reader is built by hand from the started intent; that same intent is the request key
        // later passed to receiveResult on the activation screen.
        Intent readerIntent = OnboardingTestAccess.started(QRCodeReaderActivity.class);
        ActivityController<QRCodeReaderActivity> reader = Robolectric.buildActivity(QRCodeReaderActivity.class, readerIntent).setup();
        // Gives the reader a caller, so its result has an activation screen to go back to.
        shadowOf(reader.get()).setCallingActivity(new ComponentName(app, ActivationActivity.class));

        String base = "https://127.0.0.1:" + server.getPort();
        // Every endpoint here is on evil.example, so the reader must refuse the code, show a
        // dialog and stay open.
        QrCodes.show(reader.get(), "https://evil.example?AppId=a&ClientId=c&SapCloudPlatformEndpoint=https://evil.example"
                + "&AuthorizationEndpointUrl=https://evil.example/a&RedirectUrl=mdkclient://oauth2redirect&TokenUrl=https://evil.example/t");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Idling lets the dismissal finish before the next code is shown to the same reader.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // All endpoints point at the local server on its random port, so the later sign-in talks
        // to it.
        String code = "https://mobile.example/qr?AppId=app1&ClientId=client1&SapCloudPlatformEndpoint=" + base
                + "&AuthorizationEndpointUrl=" + base + "/oauth2/authorize&RedirectUrl=mdkclient://oauth2redirect&TokenUrl=" + base + "/oauth2/token";
        QrCodes.show(reader.get(), code);
        assertTrue(reader.get().isFinishing());
        assertTrue(com.sap.mdk.client.ui.onboarding.AppConfig.getInstance().isConnectionSettingsValid());
        // EnableOverrides came from the settings given to the bridge, so the stored connection
        // settings carry it over rather than taking it from the code.
        assertEquals("true", com.sap.mdk.client.ui.onboarding.AppConfig.getInstance().getConnectionSettings().get("EnableOverrides"));

        ActivityController<QRCodeConfirmActivity> confirm = OnboardingTestAccess.next(QRCodeConfirmActivity.class);
        // The confirm screen shows the whole scanned code, unchanged.
        assertEquals(code, ((TextView) confirm.get().findViewById(R.id.qr_confirm_path)).getText().toString());
        confirm.get().findViewById(R.id.qr_confirm_continue).performClick();
        OnboardingTestAccess.signInOnTheWebPage();
        // Sign-in completes asynchronously, so the test waits for the confirm screen to finish
        // instead of checking at once.
        FoundationTests.await(() -> confirm.get().isFinishing());

        // The confirm screen's result goes to the activation screen (in place of the reader's), then to the launch screen.
        shadowOf(activation.get()).receiveResult(readerIntent, shadowOf(confirm.get()).getResultCode(), shadowOf(confirm.get()).getResultIntent());
        OnboardingTestAccess.returnResult(launch.get(), activation);
        assertEquals(Activity.RESULT_OK, shadowOf(launch.get()).getResultCode());
        // Defaulting to true means the check passes only when the intent explicitly carries DEMO
        // as false, that is a real sign-in rather than a demo.
        assertFalse(shadowOf(launch.get()).getResultIntent().getBooleanExtra("DEMO", true));
        OnboardingTestAccess.returnResult(welcome.get(), launch);
        // The recorded bridge calls must appear in exactly this order, with the scanned code
        // passed through unchanged.
        assertEquals("[setOnboardingStage Welcome, qrCodeScanComplete " + code + ", setOnboardingStage CloudLogin, setOnboardingStage InApplication]",
                OnboardingTestAccess.calls().toString());
    }
}
