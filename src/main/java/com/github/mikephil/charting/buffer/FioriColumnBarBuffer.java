/*
 * Converts the entries of one bar data set into a flat list of rectangles (left, top, right,
 * bottom) for drawing, growing them in step with the chart's X and Y animation phases. Each entry
 * gives one rectangle, or one per stack value when stacks are enabled and the entry has Y values.
 * Positive stack values pile up from zero, while negative ones fill a band that starts at minus
 * the negative sum.
 */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

@Deprecated
public class FioriColumnBarBuffer extends BarBuffer {
    public FioriColumnBarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size, dataSetCount, containsStacks);
    }

    @Override
    public void feed(IBarDataSet data) {
        // During an X animation only a share of the entries is emitted: with 10 entries and phaseX
        // 0.55, size is 5.5 and j runs 0..5, so 6 bars are added.
        float size = data.getEntryCount() * this.phaseX;
        float barWidthHalf = this.mBarWidth / 2.0f;
        for (int j = 0; j < size; j++) {
            BarEntry e = data.getEntryForIndex(j);
            if (e == null) {
                continue;
            }
            float x = e.getX();
            float y = e.getY();
            float[] vals = e.getYVals();
            if (!this.mContainsStacks || vals == null) {
                // bar starts half a bar width right of x
                float left = x + barWidthHalf;
                float right = x + barWidthHalf + this.mBarWidth;
                float top;
                float bottom;
                // When inverted, top and bottom swap roles so the bar grows the other way from the
                // zero line.
                if (this.mInverted) {
                    bottom = y >= 0.0f ? y : 0.0f;
                    top = y <= 0.0f ? y : 0.0f;
                } else {
                    top = y >= 0.0f ? y : 0.0f;
                    bottom = y <= 0.0f ? y : 0.0f;
                }
                // Only the side away from zero is scaled, so during a Y animation the bar grows
                // out of the baseline.
                if (top > 0.0f) {
                    top *= this.phaseY;
                } else {
                    bottom *= this.phaseY;
                }
                addBar(left, top, right, bottom);
            } else {
                float posY = 0.0f;
                // Negative segments are laid out upward from the lowest point. For vals {2, -1, 3,
                // -4} and a negative sum of 5 this gives [0,2], [-5,-4], [2,5] and [-4,0].
                float negY = -e.getNegativeSum();
                for (int k = 0; k < vals.length; k++) {
                    float value = vals[k];
                    float yStart;
                    float yEnd;
                    // A zero value while either pile is still at zero becomes a zero-height
                    // rectangle at 0 and does not move either running total.
                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                        yStart = value;
                        yEnd = value;
                    } else if (value >= 0.0f) {
                        yStart = posY;
                        yEnd = value + posY;
                        posY = yEnd;
                    } else {
                        yStart = negY;
                        yEnd = Math.abs(value) + negY;
                        negY = yEnd;
                    }
                    // Unlike single bars, stacked segments are centred on x.
                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float top;
                    float bottom;
                    if (this.mInverted) {
                        bottom = yStart >= yEnd ? yStart : yEnd;
                        top = yStart <= yEnd ? yStart : yEnd;
                    } else {
                        top = yStart >= yEnd ? yStart : yEnd;
                        bottom = yStart <= yEnd ? yStart : yEnd;
                    }
                    addBar(left, top * this.phaseY, right, bottom * this.phaseY);
                }
            }
        }
        // Rewinds the buffer's write index so the next feed starts filling from the beginning.
        reset();
    }
}
