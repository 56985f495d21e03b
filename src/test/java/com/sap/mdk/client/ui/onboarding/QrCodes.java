package com.sap.mdk.client.ui.onboarding;

import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;

import org.robolectric.Shadows;

/**
 * The camera of the QR code tests: it shows the reader a preview frame with a QR code.
 */
public final class QrCodes {
    private QrCodes() {
    }

    /** Shows the reader a camera frame (NV21) with the QR code of the text. */
    public static void show(QRCodeReaderActivity reader, String text) throws Exception {
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(size.width, size.height), Math.min(size.width, size.height));
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y) ? 0 : 255);
            }
        }
        reader.onPreviewFrame(frame, null);
        Thread.sleep(200);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
