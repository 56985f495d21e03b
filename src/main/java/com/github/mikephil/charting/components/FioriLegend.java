package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Legend with a summary column: a header and one summary text per data set label. A vertical legend also keeps
 * a header row above its entries, where the summary header and the selected x value are drawn.
 */
public class FioriLegend extends Legend {
    /**
     * Height of the header row in dp; the legend renderer starts the entries this far below the legend's top.
     */
    private static final float HEADER_ROW = 16f;
    /**
     * Gap in dp between the summary column and the next one, as in the legend renderer.
     */
    private static final float SUMMARY_GAP = 24f;
    private final Map<String, String> mSummaryValues = new HashMap<>();
    private String mSummaryHeader;
    private float mSpaceBeforeHeader;
    private float mSpaceAfterHeader;

    /**
     * The Fiori legend lists its entries one below the other.
     */
    public FioriLegend() {
        setOrientation(LegendOrientation.VERTICAL);
    }

    /**
     * The summary column shows once it has a header.
     */
    public boolean isSummaryEnabled() {
        return mSummaryHeader != null;
    }

    public Map<String, String> getLegendSummaryValues() {
        return mSummaryValues;
    }

    public String getLegendSummaryHeader() {
        return mSummaryHeader;
    }

    /**
     * Summary texts by data set label (labels without a text are left out) and the column's header.
     */
    public void setSummaryInfo(HashMap<String, String> summaryByLabel, String header) {
        mSummaryValues.clear();
        for (Map.Entry<String, String> summary : summaryByLabel.entrySet()) {
            if (summary.getValue() != null) {
                mSummaryValues.put(summary.getKey(), summary.getValue());
            }
        }
        mSummaryHeader = header;
    }

    /**
     * Space above the header row, in dp.
     */
    public void setSpaceBeforeHeader(int dp) {
        mSpaceBeforeHeader = dp;
    }

    /**
     * Space between the header texts and the entries, in dp.
     */
    public void setSpaceAfterHeader(int dp) {
        mSpaceAfterHeader = dp;
    }

    /**
     * In pixels.
     */
    public float getSpaceAfterHeader() {
        return Utils.convertDpToPixel(mSpaceAfterHeader);
    }

    /**
     * A vertical legend also needs the header row with its spaces, and the summary column's width.
     */
    @Override
    public void calculateDimensions(Paint labelPaint, ViewPortHandler viewPortHandler) {
        super.calculateDimensions(labelPaint, viewPortHandler);
        if (getOrientation() != LegendOrientation.VERTICAL) {
            return;
        }
        mNeededHeight += Utils.convertDpToPixel(HEADER_ROW + mSpaceBeforeHeader + mSpaceAfterHeader);
        if (isSummaryEnabled()) {
            float summaryWidth = Utils.calcTextWidth(labelPaint, mSummaryHeader);
            for (String summary : mSummaryValues.values()) {
                summaryWidth = Math.max(summaryWidth, Utils.calcTextWidth(labelPaint, summary));
            }
            mNeededWidth += summaryWidth + Utils.convertDpToPixel(SUMMARY_GAP);
        }
    }
}
