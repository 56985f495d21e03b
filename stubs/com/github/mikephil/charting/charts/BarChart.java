// Stand-in for the chart library's bar chart (the library is not served); written from the project's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

/** Bars standing on the x axis; the x range takes in half a bar beyond the first and last bar. */
public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mXAxis.setSpaceMin(0.5f);
        mXAxis.setSpaceMax(0.5f);
    }

    @Override
    protected void calcMinMax() {
        float halfBar = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - halfBar, mData.getXMax() + halfBar);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    /** Groups the sets' bars side by side from fromX (see {@link BarData#groupBars}). */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        getBarData().groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    /** The entry's bar in view pixels. */
    public RectF getBarBounds(BarEntry entry) {
        float halfBar = mData.getBarWidth() / 2f;
        RectF bounds = new RectF(entry.getX() - halfBar, Math.max(entry.getY(), 0f), entry.getX() + halfBar,
                Math.min(entry.getY(), 0f));
        getTransformer(YAxis.AxisDependency.LEFT).rectValueToPixel(bounds);
        return bounds;
    }
}
