// Stand-in for the chart library's utilities (the library is not served); written from the project's callers.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Unit conversion and text measuring for the charts. {@link #init(Context)} (called by every chart) takes the
 * display density; before it, dp and px are the same.
 */
public final class Utils {
    private static DisplayMetrics sMetrics;

    private Utils() {
    }

    public static void init(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(float dp) {
        return sMetrics == null ? dp : dp * sMetrics.density;
    }

    public static float convertPixelsToDp(float px) {
        return sMetrics == null ? px : px / sMetrics.density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static FSize calcTextSize(Paint paint, String text) {
        return new FSize(paint.measureText(text), calcTextHeight(paint, text));
    }

    /** Height of one line of text: descent minus ascent. */
    public static float getLineHeight(Paint paint, Paint.FontMetrics metrics) {
        paint.getFontMetrics(metrics);
        return metrics.descent - metrics.ascent;
    }

    /** The font's own room above the ascent and below the descent. */
    public static float getLineSpacing(Paint paint, Paint.FontMetrics metrics) {
        paint.getFontMetrics(metrics);
        return metrics.ascent - metrics.top + metrics.bottom - metrics.descent;
    }

    /** Bounding box of a width x height rectangle turned by the given degrees. */
    public static FSize getSizeOfRotatedRectangleByDegrees(float width, float height, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        return new FSize((float) (width * cos + height * sin), (float) (width * sin + height * cos));
    }

    /**
     * Draws text so that the point (x, y) falls on the given fraction of its box: anchor (0, 0) is the top left
     * corner, (0.5, 1) the middle of the bottom edge. A non-zero angle turns the text around (x, y).
     */
    public static void drawXAxisValue(Canvas canvas, String text, float x, float y, Paint paint, MPPointF anchor,
                                      float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        float left = -paint.measureText(text) * anchor.x;
        float baseline = -(metrics.descent - metrics.ascent) * anchor.y - metrics.ascent;
        if (angleDegrees != 0f) {
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angleDegrees);
            canvas.drawText(text, left, baseline, paint);
            canvas.restore();
        } else {
            canvas.drawText(text, x + left, y + baseline, paint);
        }
        paint.setTextAlign(align);
    }

    /** The number rounded to one significant digit: 0.0234 gives 0.02, 76 gives 80. */
    public static float roundToNextSignificant(double number) {
        if (number == 0 || Double.isNaN(number) || Double.isInfinite(number)) {
            return 0;
        }
        double magnitude = Math.pow(10, 1 - (int) Math.ceil(Math.log10(Math.abs(number))));
        return (float) (Math.round(number * magnitude) / magnitude);
    }

    /** The next double above the value (guards loops against rounding); infinity stays. */
    public static double nextUp(double value) {
        return value == Double.POSITIVE_INFINITY ? value : Math.nextUp(value);
    }
}
