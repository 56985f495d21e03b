// Stand-in for the chart library's legend renderer (the library is not served); written from the project's
// callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Builds the legend's entries from the data sets and draws them as a column at the chart's top left. */
public class LegendRenderer extends Renderer {
    protected Legend mLegend;
    protected Paint mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint.FontMetrics legendFontMetrics = new Paint.FontMetrics();

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        mLegend = legend;
        mLegendLabelPaint.setTextSize(Utils.convertDpToPixel(9f));
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    public Paint getLabelPaint() {
        return mLegendLabelPaint;
    }

    /** One entry per data set (its label and colour), then the legend's size. */
    public void computeLegend(ChartData<?> data) {
        List<LegendEntry> entries = new ArrayList<>();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            entries.add(new LegendEntry(set.getLabel(), set.getForm(), set.getFormSize(), set.getFormLineWidth(),
                    set.getFormLineDashEffect(), set.getColor()));
        }
        mLegend.setEntries(entries);
        if (mLegend.getTypeface() != null) {
            mLegendLabelPaint.setTypeface(mLegend.getTypeface());
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        mLegend.calculateDimensions(mLegendLabelPaint, mViewPortHandler);
    }

    public void renderLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float lineHeight = Utils.getLineHeight(mLegendLabelPaint, legendFontMetrics);
        float y = mLegend.getYOffset();
        for (LegendEntry entry : mLegend.getEntries()) {
            float x = mLegend.getXOffset();
            drawForm(canvas, x, y, entry, mLegend);
            x += Utils.convertDpToPixel(mLegend.getFormSize() + mLegend.getFormToTextSpace());
            if (entry.label != null) {
                canvas.drawText(entry.label, x, y - legendFontMetrics.ascent, mLegendLabelPaint);
                y += lineHeight;
            }
        }
    }

    /** Draws the entry's form, a square in its colour, with its top left corner at (x, y). */
    protected void drawForm(Canvas canvas, float x, float y, LegendEntry entry, Legend legend) {
        float size = Utils.convertDpToPixel(Float.isNaN(entry.formSize) ? legend.getFormSize() : entry.formSize);
        mLegendFormPaint.setColor(entry.formColor);
        canvas.drawRect(x, y, x + size, y + size, mLegendFormPaint);
    }
}
