/*
 * Exercises the QR code reader screen under Robolectric, from the form cell that starts it,
 * through validation of the decoded text, to the confirm screen. setUp grants the camera
 * permission and names RecordingHandler under "action_handler" in the reader's activity meta-data,
 * so decoded codes are passed to it. The handler's static list is the shared record that the tests
 * wait on and check. Codes come in either as generated NV21 preview frames through feed or as a
 * PNG served by the shadow content resolver. The validation result arrives asynchronously, so each
 * path polls the list and then idles the main looper before asserting on dialogs, results and
 * started activities.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmActivity;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderActivityTest {
    /** The validator registered for the reader in these tests: accepts barcodes that start with "OK". */
    public static class RecordingHandler implements QRCodeReaderActionHandler {
        /**
         * Static, so it is shared by all tests in the class and must be cleared in setUp. feed
         * treats the first entry as the sign that decoding and validation have run.
         */
        static final List<String> validated = new ArrayList<>();

        @Override
        public void validateBarcode(Fragment fragment, Barcode barcode) throws BarcodeValidationException {
            // The value is recorded before the check, so a rejected value such as "not a
            // registration" still appears in the list.
            validated.add(barcode.displayValue);
            // "OK-4711" passes. "not a registration" throws, and the reader then shows the
            // invalid-code dialog instead of finishing.
            if (!barcode.displayValue.startsWith("OK")) {
                throw new BarcodeValidationException("rejected");
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Without this clear, a value left by an earlier test would end feed's wait at once and
        // break the list assertions.
        RecordingHandler.validated.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reads the reader's manifest entry with its meta-data and replaces the meta-data with a
        // bundle naming RecordingHandler. It then writes the entry back through the shadow package
        // manager, so an activity created afterwards sees this handler name.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), QRCodeReaderActivity.class), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("action_handler", RecordingHandler.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
    }

    /** A camera preview frame (NV21: luminance plane, then chroma) showing the QR code of the text. */
    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        // The code is drawn as a square the size of the shorter side, so it always fits. For
        // example, a 640 by 480 frame gets a 480 by 480 matrix in its top-left corner.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(width, height), Math.min(width, height));
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes. A 640 by
        // 480 frame therefore needs 307200 * 3 / 2 = 460800 bytes. The chroma part is left at
        // zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luminance plane is drawn. Dark modules become 0, and every other pixel,
                // including those right of or below the square, becomes 255. As a byte, 255 is
                // stored as -1.
                frame[y * width + x] = (byte) (x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static void feed(QRCodeReaderActivity reader, String text) throws Exception {
        // Uses the preview size the camera reports, so the frame has the dimensions the reader's
        // preview callback receives from a real camera.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        // Hands the frame straight to the reader's preview callback, with no camera object.
        reader.onPreviewFrame(frameWithQrCode(text, size.width, size.height), null);
        // Polls for up to 5 seconds until the handler has recorded a value. If none arrives, feed
        // returns anyway and the caller's assertions fail.
        long end = System.currentTimeMillis() + 5000;
        while (RecordingHandler.validated.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The extra pause gives the work after validation time to post to the main looper, and
        // idle then runs it. Without the pause, the finish, dialog or result may not have happened
        // yet.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanButtonOfTextCellReadsAndValidatesBarcode() throws Exception {
        // A plain host activity holds the form cell, so the intent the cell starts can be read
        // from the host's shadow.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SimplePropertyFormCell cell = new SimplePropertyFormCell(host);
        // With the BARCODE action type, the cell's action button starts the reader for a result
        // with request code 100.
        cell.setSecondaryActionType(SimplePropertyFormCell.SecondaryActionType.BARCODE);
        cell.findViewById(com.sap.cloud.mobile.fiori.R.id.SimplePropertyFormCellActionButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(QRCodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());

        // The reader is built from the exact intent the cell sent, so any extras the cell added
        // reach it.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, started.intent).setup().get();
        // "OK-4711" passes the handler, so the reader must finish with RESULT_OK.
        feed(reader, "OK-4711");
        assertEquals(List.of("OK-4711"), RecordingHandler.validated);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
    }

    @Test
    public void rejectedBarcodeShowsInvalidDialogAndKeepsScanning() throws Exception {
        // Only the OK button label is set. After this, saveToIntent adds exactly one extra to the
        // empty intent.
        QRCodeReaderSettings settings = new QRCodeReaderSettings();
        settings.setOkButtonString("Try again");
        Intent intent = new Intent();
        settings.saveToIntent(intent);
        assertEquals(1, intent.getExtras().size());
        ActivityController<QRCodeReaderActivity> controller = Robolectric.buildActivity(QRCodeReaderActivity.class, intent).setup();
        // The rejected code must leave the reader open. It must also show a dialog whose positive
        // button carries the label from the settings.
        feed(controller.get(), "not a registration");
        assertFalse(controller.get().isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clicking the button and idling dismisses the dialog. The list is then cleared, so the
        // next feed waits for a new validation instead of returning at once on the old entry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordingHandler.validated.clear();
        // A second, valid code shows that scanning resumed after the dialog and that this time the
        // reader finishes.
        feed(controller.get(), "OK-again");
        assertEquals(List.of("OK-again"), RecordingHandler.validated);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aValidationEndingAfterTheUserClosedTheScreenStartsNoConfirmation() throws Exception {
        // An empty intent carries no settings, so the reader runs with its defaults.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, new Intent()).setup().get();
        // The result of the validation reaches the main thread only after the user has left.
        reader.finish();
        // finish runs before the frame arrives, so validation completes while the reader is
        // already finishing. The handler still sees the code, but no next activity may be started.
        feed(reader, "OK-late");
        assertEquals(List.of("OK-late"), RecordingHandler.validated);
        assertEquals(null, shadowOf(reader).getNextStartedActivity());
    }

    /** A picture from the photo library is read like a camera frame; the confirm step shows the code and continues. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoLibraryPictureIsReadAndConfirmed() throws Exception {
        // Draws a 200 by 200 code pixel by pixel into a bitmap. The NATIVE graphics mode supplies
        // real pixels and real PNG encoding.
        BitMatrix matrix = new QRCodeWriter().encode("OK-picture", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes the bitmap as PNG at quality 100. The shadow content resolver then serves these
        // bytes for the content URI, as the photo library would.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/qr.png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        ActivityController<QRCodeReaderActivity> reader = Robolectric.buildActivity(QRCodeReaderActivity.class, new Intent()).setup();
        // The photo library button must start an ACTION_GET_CONTENT picker. Its result is
        // delivered back with the URI as data, as a picker returns it.
        reader.get().findViewById(R.id.photolibrary).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(reader.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(reader.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Same wait as in feed, because the picture is also decoded and validated asynchronously.
        long end = System.currentTimeMillis() + 5000;
        while (RecordingHandler.validated.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("OK-picture"), RecordingHandler.validated);
        assertTrue(reader.get().isFinishing());

        // The reader starts the confirm screen with FLAG_ACTIVITY_FORWARD_RESULT, so the confirm
        // screen's result goes to whoever started the reader. The reader itself is already
        // finishing.
        Intent confirmIntent = shadowOf(reader.get()).getNextStartedActivity();
        assertTrue((confirmIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        QRCodeConfirmActivity confirm = Robolectric.buildActivity(QRCodeConfirmActivity.class, confirmIntent).setup().get();
        // The confirm screen shows the decoded text. Its continue button sets RESULT_OK and
        // finishes.
        assertEquals("OK-picture", ((TextView) confirm.findViewById(R.id.qr_confirm_path)).getText().toString());
        confirm.findViewById(R.id.qr_confirm_continue).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
    }
}
