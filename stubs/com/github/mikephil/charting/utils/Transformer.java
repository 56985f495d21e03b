// Stand-in for the chart library's value-to-pixel transformer (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Maps chart values to view pixels: values to content space ({@link #mMatrixValueToPx}), then the view port's
 * touch matrix (zoom, pan), then the offset to the content's origin ({@link #mMatrixOffset}).
 */
public class Transformer {
    protected Matrix mMatrixValueToPx = new Matrix();
    protected Matrix mMatrixOffset = new Matrix();
    protected ViewPortHandler mViewPortHandler;
    private final Matrix mCombined = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Scales the x range and the y range onto the content rectangle, y growing upward. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = mViewPortHandler.contentWidth() / deltaX;
        float scaleY = mViewPortHandler.contentHeight() / deltaY;
        if (Float.isInfinite(scaleX) || Float.isNaN(scaleX)) {
            scaleX = 0;
        }
        if (Float.isInfinite(scaleY) || Float.isNaN(scaleY)) {
            scaleY = 0;
        }
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
    }

    /** Moves the origin to the content's bottom left corner, or with an inverted axis to its top left, y downward. */
    public void prepareMatrixOffset(boolean inverted) {
        mMatrixOffset.reset();
        if (inverted) {
            mMatrixOffset.setTranslate(mViewPortHandler.offsetLeft(), -mViewPortHandler.offsetTop());
            mMatrixOffset.postScale(1f, -1f);
        } else {
            mMatrixOffset.postTranslate(mViewPortHandler.offsetLeft(),
                    mViewPortHandler.getChartHeight() - mViewPortHandler.offsetBottom());
        }
    }

    private Matrix valueToPixelMatrix() {
        mCombined.set(mMatrixValueToPx);
        mCombined.postConcat(mViewPortHandler.getMatrixTouch());
        mCombined.postConcat(mMatrixOffset);
        return mCombined;
    }

    /** Turns x, y value pairs into pixel pairs in place. */
    public void pointValuesToPixel(float[] points) {
        valueToPixelMatrix().mapPoints(points);
    }

    public void rectValueToPixel(RectF rect) {
        valueToPixelMatrix().mapRect(rect);
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] point = {x, y};
        pointValuesToPixel(point);
        return new MPPointD(point[0], point[1]);
    }

    /** The values at a view pixel. */
    public MPPointD getValuesByTouchPoint(float x, float y) {
        Matrix inverse = new Matrix();
        valueToPixelMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new MPPointD(point[0], point[1]);
    }
}
