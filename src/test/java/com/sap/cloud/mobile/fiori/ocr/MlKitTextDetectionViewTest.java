/*
 * Builds a white frame holding one QR code per text in a grid and hands it to an
 * MlKitTextDetectionView whose reported image size equals the frame. It then checks that the
 * detected texts come back as a topology of two rows and two columns, and that neighbours can be
 * walked along a row and down a column. The topology and the request for the next frame both
 * arrive through callbacks that collect into lists. The main looper is idled before the lists are
 * read, so anything the view posted has run by then.
 */
package com.sap.cloud.mobile.fiori.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Size;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MlKitTextDetectionViewTest {
    /**
     * Side of each QR code in pixels. Each grid slot is twice this wide, so a code sits in the
     * middle of its slot with CELL / 2 of white on every side.
     */
    private static final int CELL = 120;

    /** A white frame with one QR code per text, in a grid of the given columns. */
    private static Bitmap frame(String[] texts, int columns) throws Exception {
        // Ceiling division: 4 texts in 2 columns give (4 + 1) / 2 = 2 rows, and 3 texts would also
        // give 2.
        int rows = (texts.length + columns - 1) / columns;
        // With CELL 120 and 2 columns the frame is 480 px wide; 2 rows make it 480 px high as
        // well.
        int width = columns * CELL * 2;
        int height = rows * CELL * 2;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int i = 0; i < texts.length; i++) {
            // Encoding at CELL by CELL makes each matrix position map to exactly one pixel of the
            // square drawn below.
            BitMatrix code = new QRCodeWriter().encode(texts[i], BarcodeFormat.QR_CODE, CELL, CELL);
            // Slot column times slot width plus the half-cell margin. For index 3 in 2 columns:
            // column 1 gives left = 240 + 60 = 300, and row 1 gives top = 300.
            int left = (i % columns) * CELL * 2 + CELL / 2;
            int top = (i / columns) * CELL * 2 + CELL / 2;
            for (int y = 0; y < CELL; y++) {
                for (int x = 0; x < CELL; x++) {
                    if (code.get(x, y)) {
                        // Row-major index: the row times the frame width, plus the column.
                        pixels[(top + y) * width + left + x] = 0xFF000000;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void frameTextBecomesRowsAndColumns() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Filling two columns puts "Name" and "Qty" on the first row and "Bolt" and "12" on the
        // second. So Name's right neighbour is Qty and the element below it is Bolt.
        Bitmap frame = frame(new String[]{"Name", "Qty", "Bolt", "12"}, 2);
        // The camera is configured for frames of this size.
        MlKitTextDetectionView view = new MlKitTextDetectionView(activity) {
            @Override
            protected Size getImageSize() {
                return new Size(frame.getWidth(), frame.getHeight());
            }
        };
        List<TextBlockTopology> found = new ArrayList<>();
        List<Boolean> nextRequested = new ArrayList<>();
        view.setTopologyDetectionObserver(found::add);
        // The second argument is called with a boolean, and the test expects exactly one call with
        // true.
        view.onImageReadyForDetection(frame, nextRequested::add);
        shadowOf(Looper.getMainLooper()).idle();

        TextBlockTopology topology = found.get(0);
        assertEquals(List.of(true), nextRequested);
        assertEquals(2, topology.getRows().size());
        assertEquals(2, topology.getCols().size());
        FioriOcrObservation.Element name = null;
        for (FioriOcrObservation.Element element : topology.getElements()) {
            if (element.getText().equals("Name")) {
                name = element;
            }
        }
        assertEquals("Qty", topology.getNextElementInRow(name).getText());
        assertEquals("Bolt", topology.getNextElementInColumn(name).getText());
        // Name opens its row, so there is no previous element in the row.
        assertTrue(topology.getPrevElementInRow(name) == null);
    }
}
