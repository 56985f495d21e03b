/*
 * Checks two behaviours of the simple property cell adapter on Robolectric. With AlternateInput
 * 'Barcode', the action button launches the QR code reader, and the scanned text becomes both the
 * cell's value and the value reported to the recorder. With KeyboardType 'Number', the field gets
 * a signed decimal input type and takes no further characters that would make the value malformed.
 * scan() feeds the reader a generated camera frame and waits for it to finish.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.text.InputType;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.mdk.client.ui.fiori.activityHandler.ActivityHandler;
import com.sap.mdk.client.ui.fiori.formCell.FormCellContainerTest.Recorder;
import com.sap.mdk.client.ui.fiori.formCell.models.SimplePropertyModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimplePropertyAdapterTest {
    /** Shows the reader a camera preview frame (NV21) with the QR code of the text and waits for its decoder. */
    static void scan(QRCodeReaderActivity reader, String text) throws Exception {
        // Uses the preview size of the Robolectric camera, so the frame matches what the reader
        // expects.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        // The QR code is drawn as a square that fits the shorter side of the preview.
        int side = Math.min(size.width, size.height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a full-size luma plane followed by a half-size chroma plane. A 320x240
        // preview therefore needs 320*240*3/2 = 115200 bytes, and only the first 76800 of them are
        // luma.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only luma is written: 0 (black) where the matrix has a module, 255 (white)
                // everywhere else. The chroma bytes stay 0.
                frame[y * size.width + x] = (byte) (x < side && y < side && matrix.get(x, y) ? 0 : 255);
            }
        }
        reader.onPreviewFrame(frame, null);
        // Polls for up to five seconds, idling the main looper each time so the decoder's posted
        // result can run. It stops as soon as the reader finishes.
        for (long end = System.currentTimeMillis() + 5000; !reader.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scannedBarcodeBecomesTheFieldsValue() throws Exception {
        // The reader needs the camera permission in order to start the preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        Recorder recorder = new Recorder();
        SimplePropertyFormCell cell = new SimplePropertyFormCell(page);
        AdapterFactory.fillCell(cell, new SimplePropertyModel(
                new JSONObject("{_Name:'Serial', AlternateInput:'Barcode'}"), recorder));

        cell.findViewById(R.id.SimplePropertyFormCellActionButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Checks that the alternate input launched the QR reader and not some other activity.
        assertEquals(QRCodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, started.intent).setup().get();
        scan(reader, "SN-4711");
        // Hands the reader's result to ActivityHandler, the same path a real activity result
        // takes.
        ActivityHandler.onActivityResult(started.requestCode, shadowOf(reader).getResultCode(),
                shadowOf(reader).getResultIntent(), page);

        assertEquals("SN-4711", cell.getValue().toString());
        // The scanned text is reported exactly once.
        assertEquals(List.of("SN-4711"), recorder.values);
    }

    @Test
    public void numberFieldTakesOneSignedDecimalOnly() throws Exception {
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        SimplePropertyFormCell cell = new SimplePropertyFormCell(page);
        AdapterFactory.fillCell(cell, new SimplePropertyModel(
                new JSONObject("{_Name:'Qty', KeyboardType:'Number'}"), new Recorder()));
        // KeyboardType 'Number' should produce a numeric input type that allows a sign and a
        // decimal point.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                cell.getValueView().getInputType());

        cell.getValueView().setText("-12.5");
        // A second decimal point and a letter are expected to be refused, so the value stays
        // "-12.5".
        cell.getValueView().append(".3");
        cell.getValueView().append("x");
        assertEquals("-12.5", cell.getValue().toString());
    }
}
