// Stand-in for the chart library's bar buffer (the library is not served); written from the project's callers.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Four values per bar (left, top, right, bottom), the bar centred on its entry's x and reaching from 0 to y. */
public class BarBuffer extends AbstractBuffer<IBarDataSet> {
    protected float mBarWidth = 1f;
    protected boolean mContainsStacks;
    /** Bars hang down from 0 (values grow downward); never set here. */
    protected boolean mInverted;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size);
        mContainsStacks = containsStacks;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    protected void addBar(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    @Override
    public void feed(IBarDataSet data) {
        float size = data.getEntryCount() * phaseX;
        for (int i = 0; i < size; i++) {
            BarEntry entry = data.getEntryForIndex(i);
            float y = entry.getY() * phaseY;
            addBar(entry.getX() - mBarWidth / 2f, Math.max(y, 0f), entry.getX() + mBarWidth / 2f, Math.min(y, 0f));
        }
        reset();
    }
}
