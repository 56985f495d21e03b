// Stand-in for the chart library's bar renderer (the library is not served); written from the project's callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each set's bars in its colour; a highlighted bar gets a dark translucent cover. */
public class BarChartRenderer extends DataRenderer {
    protected BarDataProvider mChart;
    protected BarBuffer[] mBarBuffers;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        // Always black at alpha 90 in this stub; the library takes the cover's colour and alpha
        // from the highlighted set.
        mHighlightPaint.setColor(Color.BLACK);
        mHighlightPaint.setAlpha(90);
    }

    @Override
    public void initBuffers() {
        BarData data = mChart.getBarData();
        mBarBuffers = new BarBuffer[data.getDataSetCount()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            mBarBuffers[i] = new BarBuffer(data.getDataSetByIndex(i).getEntryCount() * 4, mBarBuffers.length, false);
        }
    }

    @Override
    public void drawData(Canvas canvas) {
        BarData data = mChart.getBarData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            BarBuffer buffer = mBarBuffers[i];
            buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
            buffer.setBarWidth(data.getBarWidth());
            buffer.feed(set);
            float[] bars = toPixels(buffer.buffer.clone());
            // One colour per set, and hidden sets are drawn too; the library skips invisible sets
            // and may colour each bar from the set's colour list.
            mRenderPaint.setColor(set.getColor());
            for (int j = 0; j < bars.length; j += 4) {
                drawBar(canvas, bars, j, mRenderPaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas canvas, Highlight[] highlights) {
        BarData data = mChart.getBarData();
        for (Highlight highlight : highlights) {
            IBarDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            BarEntry entry = set == null ? null : getHighlightedEntry(set, highlight);
            if (entry == null) {
                continue;
            }
            float halfWidth = data.getBarWidth() / 2f;
            float[] bar = {entry.getX() - halfWidth, Math.max(entry.getY(), 0f), entry.getX() + halfWidth,
                    Math.min(entry.getY(), 0f)};
            drawBar(canvas, toPixels(bar), 0, mHighlightPaint);
        }
    }

    /** The entry a highlight stands for: the one at its x. */
    protected BarEntry getHighlightedEntry(IBarDataSet set, Highlight highlight) {
        return set.getEntryForXValue(highlight.getX());
    }

    /** Turns bars given as left, top, right, bottom in values into pixels, in place. */
    protected float[] toPixels(float[] bars) {
        // Always the left axis here; the library uses the set's axis dependency.
        mChart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(bars);
        return bars;
    }

    private void drawBar(Canvas canvas, float[] bars, int j, Paint paint) {
        canvas.drawRect(Math.min(bars[j], bars[j + 2]), Math.min(bars[j + 1], bars[j + 3]),
                Math.max(bars[j], bars[j + 2]), Math.max(bars[j + 1], bars[j + 3]), paint);
    }
}
