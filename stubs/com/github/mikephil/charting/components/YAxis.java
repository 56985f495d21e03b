// Stand-in for the chart library's y axis (the library is not served); written from the project's callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

/** A value axis on the left or right side, with a zero line. Its range keeps 10 % of room beyond the data. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private static final float SPACE_PERCENT = 10f;
    private final AxisDependency mAxisDependency;
    private float mMinWidth;
    private boolean mDrawZeroLine;
    private int mZeroLineColor = Color.GRAY;
    private float mZeroLineWidth = Utils.convertDpToPixel(1f);

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            range = Math.abs(dataMax) == 0f ? 1f : Math.abs(dataMax);
        }
        super.calculate(dataMin - range * SPACE_PERCENT / 100f, dataMax + range * SPACE_PERCENT / 100f);
    }

    /** Values grow upward. */
    public boolean isInverted() {
        return false;
    }

    /** Labels outside the content need room beside it. */
    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled();
    }

    public float getRequiredWidthSpace(Paint paint) {
        paint.setTextSize(mTextSize);
        float width = Utils.calcTextWidth(paint, getLongestLabel(paint)) + getXOffset() * 2f;
        return Math.max(width, mMinWidth);
    }

    public float getRequiredHeightSpace(Paint paint) {
        paint.setTextSize(mTextSize);
        return Utils.calcTextHeight(paint, "A") + getYOffset() * 2f;
    }

    public void setMinWidth(float dp) {
        mMinWidth = Utils.convertDpToPixel(dp);
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public int getZeroLineColor() {
        return mZeroLineColor;
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }

    /** In pixels. */
    public float getZeroLineWidth() {
        return mZeroLineWidth;
    }

    public void setZeroLineWidth(float dp) {
        mZeroLineWidth = Utils.convertDpToPixel(dp);
    }
}
