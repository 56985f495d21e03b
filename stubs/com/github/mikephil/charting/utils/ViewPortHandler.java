// Stand-in for the chart library's view port (the library is not served); written from the project's callers.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * The chart's size, the content rectangle inside the offsets, and the touch matrix (zoom and pan). The touch
 * matrix works in content space: x from the content's left edge, y upward from its bottom edge (negative).
 */
public class ViewPortHandler {
    protected final Matrix mMatrixTouch = new Matrix();
    protected RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;
    protected float mMinScaleX = 1f;
    protected float mMaxScaleX = Float.MAX_VALUE;
    protected float mMinScaleY = 1f;
    protected float mMaxScaleY = Float.MAX_VALUE;
    protected float mScaleX = 1f;
    protected float mScaleY = 1f;
    protected float mTransX;
    protected float mTransY;
    /** How far the content may be dragged past its edges. */
    protected float mTransOffsetX;
    protected float mTransOffsetY;
    protected final float[] matrixBuffer = new float[9];

    /** New chart size; the offsets to each side are kept. */
    public void setChartDimens(float width, float height) {
        float left = offsetLeft();
        float top = offsetTop();
        float right = offsetRight();
        float bottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public float getScaleX() {
        return mScaleX;
    }

    /** True when x lies within the content's width (one pixel of rounding allowed). */
    public boolean isInBoundsX(float x) {
        return x >= mContentRect.left - 1f && x <= mContentRect.right + 1f;
    }

    public boolean isInBoundsY(float y) {
        return y >= mContentRect.top - 1f && y <= mContentRect.bottom + 1f;
    }

    /**
     * Scales the matrix by the factors around the view pixel (x, y), on top of its current zoom.
     */
    public Matrix postScale(Matrix matrix, float scaleX, float scaleY, float x, float y) {
        matrix.postScale(scaleX, scaleY, x - mContentRect.left, y - mContentRect.bottom);
        return matrix;
    }

    /** Writes into {@code out} the touch matrix zoomed by the factors around the view pixel (x, y). */
    public Matrix zoom(float scaleX, float scaleY, float x, float y, Matrix out) {
        out.set(mMatrixTouch);
        return postScale(out, scaleX, scaleY, x, y);
    }

    /** Writes an unzoomed, unpanned matrix into {@code out}. */
    public void resetZoom(Matrix out) {
        out.reset();
    }

    /**
     * Makes the new matrix the touch matrix, kept within the scale limits and the content's edges, and hands the
     * result back in it.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        limitTransAndScale(newMatrix, mContentRect);
        if (newMatrix != mMatrixTouch) {
            mMatrixTouch.set(newMatrix);
        }
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }

    /**
     * Clamps the scale to its limits and the translation so the zoomed content covers the content rectangle:
     * x in [-width * (scaleX - 1), 0], y in [0, height * (scaleY - 1)].
     */
    public void limitTransAndScale(Matrix matrix, RectF content) {
        matrix.getValues(matrixBuffer);
        mScaleX = Math.min(Math.max(mMinScaleX, matrixBuffer[Matrix.MSCALE_X]), mMaxScaleX);
        mScaleY = Math.min(Math.max(mMinScaleY, matrixBuffer[Matrix.MSCALE_Y]), mMaxScaleY);
        float width = content == null ? 0f : content.width();
        float height = content == null ? 0f : content.height();
        float maxTransX = -width * (mScaleX - 1f);
        mTransX = Math.min(Math.max(matrixBuffer[Matrix.MTRANS_X], maxTransX - mTransOffsetX), mTransOffsetX);
        float maxTransY = height * (mScaleY - 1f);
        mTransY = Math.max(Math.min(matrixBuffer[Matrix.MTRANS_Y], maxTransY + mTransOffsetY), -mTransOffsetY);
        matrixBuffer[Matrix.MTRANS_X] = mTransX;
        matrixBuffer[Matrix.MSCALE_X] = mScaleX;
        matrixBuffer[Matrix.MTRANS_Y] = mTransY;
        matrixBuffer[Matrix.MSCALE_Y] = mScaleY;
        matrix.setValues(matrixBuffer);
    }
}
