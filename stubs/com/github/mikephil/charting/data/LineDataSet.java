// Stand-in for the chart library's line data set (the library is not served); written from the project's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/** A line through its entries, optionally with a circle on each; a highlight draws a vertical line. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float mLineWidth = Utils.convertDpToPixel(1f);
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    /**
     * Circles start in the set's own color in this stub, unlike the library, which gives them a
     * separate default color.
     */
    private int mCircleColor = getColor();
    private float mHighlightLineWidth = Utils.convertDpToPixel(0.5f);
    private boolean mDrawHorizontalHighlightIndicator = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Any width is taken here, unlike the library, which clamps the dp value to 0 to 10 before
     * converting it.
     */
    public void setLineWidth(float dp) {
        mLineWidth = Utils.convertDpToPixel(dp);
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void setHighlightLineWidth(float dp) {
        mHighlightLineWidth = Utils.convertDpToPixel(dp);
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlightIndicator;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }
}
