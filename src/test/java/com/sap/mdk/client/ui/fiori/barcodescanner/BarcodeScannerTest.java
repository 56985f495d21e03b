/*
 * Checks BarcodeScanner as seen from the script side. check reports camera permission through the
 * callback and asks for it when it is missing. create starts the QR reader for a result, with the
 * confirm screen skipped and every barcode format. The reader's scan is stored as a pending
 * barcode, and onReceiveScanningResult hands it to the callback on the first successful result
 * under the scanner's request code. The shared AppConfig state holding the callback and barcode is
 * reset after each test.
 */
package com.sap.mdk.client.ui.fiori.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.mdk.client.ui.onboarding.QrCodes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The script side's barcode scanner, the camera check and the scan result. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {
    /**
     * Callback calls are recorded as text, in order, so one list assertion checks both their kind
     * and their count.
     */
    private final List<String> results = new ArrayList<>();
    private final IBarcodeScannerCallback callback = new IBarcodeScannerCallback() {
        @Override
        public void finishedScanningWithResults(String result) {
            results.add("scanned " + result);
        }

        @Override
        public void finishedScanningWithErrors(String errors) {
            results.add("scan error " + errors);
        }

        @Override
        public void finishedCheckingWithResults(Boolean result) {
            results.add("camera " + result);
        }

        @Override
        public void finishedCheckingWithErrors(String errors) {
            results.add("check error " + errors);
        }
    };

    /** The device has a camera. */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void tearDown() {
        // The callback and barcode live on a shared singleton and would otherwise leak into later
        // tests.
        AppConfig.getInstance().setCallback(null);
        AppConfig.getInstance().setBarcode(null);
    }

    @Test
    public void scanReachesTheScriptOnce() throws Exception {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With the permission granted, check answers "camera true" without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScanner scanner = new BarcodeScanner(page);
        scanner.check(new JSONObject(), callback);
        scanner.create(new JSONObject(), callback);

        // The reader was started for a result under the scanner's request code.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BarcodeScanner.REQUEST_CODE, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("QRCodeSkipConfirmScreen", false));
        assertEquals(Barcode.ALL_FORMATS, started.intent.getIntExtra("ReaderBarcodeFormat", -1));
        // Starts the reader with exactly the intent the scanner built.
        ActivityController<QRCodeReaderActivity> reader = Robolectric.buildActivity(QRCodeReaderActivity.class, started.intent).setup();
        QrCodes.show(reader.get(), "4006381333931");
        // The reader finishes as soon as it has a code, since the confirm screen is skipped.
        assertTrue(reader.get().isFinishing());
        // The code is held as the pending barcode until a result comes in.
        assertEquals("4006381333931", QRCodeReaderActionHandlerImpl.pendingBarcode().displayValue);

        // The page hands every scan result to the scanner (ActivityHandler); a later scan of a form cell is not the script's.
        BarcodeScanner.onReceiveScanningResult(BarcodeScanner.REQUEST_CODE, shadowOf(reader.get()).getResultCode(), null, page);
        // A second OK result under the same code reaches no callback.
        BarcodeScanner.onReceiveScanningResult(BarcodeScanner.REQUEST_CODE, Activity.RESULT_OK, null, page);
        assertEquals(List.of("camera true", "scanned 4006381333931"), results);
    }

    @Test
    public void deniedCameraIsReported() {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Without the permission, check asks the page for the camera permission.
        new BarcodeScanner(page).check(new JSONObject(), callback);
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // The denied answer is reported to the script as "camera false".
        BarcodeScanner.onRequestPermissionsResult(BarcodeScanner.REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED}, page);
        assertEquals(List.of("camera false"), results);
    }
}
