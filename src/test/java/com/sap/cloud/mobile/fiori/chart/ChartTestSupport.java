/*
 * Helpers shared by the chart tests. layout fixes a view's size with exact measure specs, and draw
 * renders it onto a bitmap-backed canvas and returns Robolectric's recording shadow. texts, text
 * and rects query that recording by drawn string or paint colour. touch and tap send synthetic
 * touch events.
 */
package com.sap.cloud.mobile.fiori.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Lays views out, draws charts on a recording canvas and sends them taps. */
final class ChartTestSupport {
    private ChartTestSupport() {
    }

    /**
     * EXACTLY specs impose the given size whatever the view asks for; layout at 0,0 then sets the
     * bounds that draw reads.
     */
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    static ShadowLegacyCanvas draw(View view) {
        // The bitmap takes the view's laid-out size, so layout must already have run; a zero width
        // or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy canvas shadow records each draw call, which the query helpers read back.
        return Shadow.extract(canvas);
    }

    static List<String> texts(ShadowLegacyCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            // Strings keep the order they were drawn in, which the tests' indexOf and subList
            // checks depend on.
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    static ShadowCanvas.TextHistoryEvent text(ShadowLegacyCanvas canvas, String text) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            // Returns only the first match, so a string drawn twice yields its earliest event.
            if (canvas.getDrawnTextEvent(i).text.equals(text)) {
                return canvas.getDrawnTextEvent(i);
            }
        }
        // The failure message lists every drawn string so the actual output is visible.
        throw new AssertionError(text + " not drawn in " + texts(canvas));
    }

    /** Rectangles drawn in the colour. */
    static List<ShadowCanvas.RectPaintHistoryEvent> rects(ShadowLegacyCanvas canvas, int color) {
        List<ShadowCanvas.RectPaintHistoryEvent> rects = new ArrayList<>();
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            // Compares the full ARGB value, so the same RGB with a different alpha is not counted.
            if (canvas.getDrawnRect(i).paint.getColor() == color) {
                rects.add(canvas.getDrawnRect(i));
            }
        }
        return rects;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap, then a second's pause, so the next tap is not a double tap. */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
