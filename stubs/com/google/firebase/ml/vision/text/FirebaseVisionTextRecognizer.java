// Stand-in for Firebase ML Vision's text recognizer (an ML service, not served). It reads the machine-readable
// text of a frame: every barcode or QR code that ZXing finds in the bitmap becomes one block with one line
// holding one element, whose corners bound the code's result points.
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionTextRecognizer {

    /**
     * Firebase ML Vision recognises printed text and completes its task later. This stub reads
     * only barcodes with ZXing and returns a task that is already complete; a frame with no code
     * gives an empty block list.
     */
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
        for (Result result : results) {
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
            for (ResultPoint point : result.getResultPoints()) {
                left = Math.min(left, (int) point.getX());
                top = Math.min(top, (int) point.getY());
                right = Math.max(right, (int) point.getX());
                bottom = Math.max(bottom, (int) point.getY());
            }
            Point[] corners = {new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
            FirebaseVisionText.Element element = new FirebaseVisionText.Element(result.getText(), corners);
            blocks.add(new FirebaseVisionText.TextBlock(Collections.singletonList(
                    new FirebaseVisionText.Line(Collections.singletonList(element)))));
        }
        return Tasks.forResult(new FirebaseVisionText(blocks));
    }
}
