// Stand-in for the chart library's legend (the library is not served); written from the project's callers.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The legend's entries, placement and spacing (spaces in dp), and the size it needs, worked out by
 * {@link #calculateDimensions}: a column of rows when vertical, lines of entries (wrapped at the content width
 * when word wrap is on) when horizontal.
 */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    /** TOP_LEFT: a vertical legend above (or below) the content, starting at the chart's left edge. */
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT, TOP_LEFT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    /** In pixels, set by {@link #calculateDimensions}. */
    public float mNeededWidth;
    public float mNeededHeight;

    private LegendEntry[] mEntries = new LegendEntry[0];
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mFormLineWidth = 3f;
    private float mFormToTextSpace = 5f;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace;
    private float mStackSpace = 3f;
    private boolean mWordWrapEnabled;
    private final List<FSize> mCalculatedLabelSizes = new ArrayList<>();
    private final List<Boolean> mCalculatedLabelBreakPoints = new ArrayList<>();
    private final List<FSize> mCalculatedLineSizes = new ArrayList<>();

    public LegendEntry[] getEntries() {
        return mEntries;
    }

    public void setEntries(List<LegendEntry> entries) {
        mEntries = entries.toArray(new LegendEntry[0]);
    }

    /** Works out {@link #mNeededWidth} and {@link #mNeededHeight} for the entries drawn with the label paint. */
    public void calculateDimensions(Paint labelPaint, ViewPortHandler viewPortHandler) {
        float formSize = Utils.convertDpToPixel(mFormSize);
        float formToText = Utils.convertDpToPixel(mFormToTextSpace);
        float xEntrySpace = Utils.convertDpToPixel(mXEntrySpace);
        float stackSpace = Utils.convertDpToPixel(mStackSpace);
        Paint.FontMetrics metrics = new Paint.FontMetrics();
        float lineHeight = Utils.getLineHeight(labelPaint, metrics);
        float lineSpacing = Utils.getLineSpacing(labelPaint, metrics) + Utils.convertDpToPixel(mYEntrySpace);
        mCalculatedLabelSizes.clear();
        mCalculatedLabelBreakPoints.clear();
        mCalculatedLineSizes.clear();
        if (mOrientation == LegendOrientation.VERTICAL) {
            float width = 0f;
            int rows = 0;
            float stack = 0f;
            for (LegendEntry entry : mEntries) {
                float form = entry.form == LegendForm.NONE ? 0f : formSize;
                FSize size = entry.label == null ? new FSize(0f, 0f) : Utils.calcTextSize(labelPaint, entry.label);
                mCalculatedLabelSizes.add(size);
                if (entry.label == null) {
                    stack += form + stackSpace;
                } else {
                    width = Math.max(width, stack + form + (form > 0f ? formToText : 0f) + size.width);
                    stack = 0f;
                    rows++;
                }
            }
            mNeededWidth = width;
            mNeededHeight = rows == 0 ? 0f : rows * lineHeight + (rows - 1) * lineSpacing;
            return;
        }
        float maxLineWidth = viewPortHandler.contentWidth() * getMaxSizePercent();
        float lineWidth = 0f;
        float widest = 0f;
        for (LegendEntry entry : mEntries) {
            float width = entry.form == LegendForm.NONE ? 0f : formSize;
            FSize size = entry.label == null ? new FSize(0f, 0f) : Utils.calcTextSize(labelPaint, entry.label);
            mCalculatedLabelSizes.add(size);
            width += entry.label == null ? stackSpace : (width > 0f ? formToText : 0f) + size.width;
            boolean breaks = mWordWrapEnabled && lineWidth > 0f && lineWidth + xEntrySpace + width > maxLineWidth;
            mCalculatedLabelBreakPoints.add(breaks);
            if (breaks) {
                mCalculatedLineSizes.add(new FSize(lineWidth, lineHeight));
                lineWidth = width;
            } else {
                lineWidth += (lineWidth > 0f ? xEntrySpace : 0f) + width;
            }
            widest = Math.max(widest, lineWidth);
        }
        mCalculatedLineSizes.add(new FSize(lineWidth, lineHeight));
        int lines = mCalculatedLineSizes.size();
        mNeededWidth = widest;
        mNeededHeight = lines * lineHeight + (lines - 1) * lineSpacing;
    }

    public List<FSize> getCalculatedLabelSizes() {
        return mCalculatedLabelSizes;
    }

    public List<Boolean> getCalculatedLabelBreakPoints() {
        return mCalculatedLabelBreakPoints;
    }

    public List<FSize> getCalculatedLineSizes() {
        return mCalculatedLineSizes;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(LegendOrientation orientation) {
        mOrientation = orientation;
    }

    public LegendDirection getDirection() {
        return mDirection;
    }

    public void setDirection(LegendDirection direction) {
        mDirection = direction;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    /** In dp. */
    public float getFormSize() {
        return mFormSize;
    }

    /** In dp. */
    public float getFormLineWidth() {
        return mFormLineWidth;
    }

    public DashPathEffect getFormLineDashEffect() {
        // Always null in this stub. The library's Legend keeps a dash effect that is null by
        // default and can be changed with a setter.
        return null;
    }

    /** In dp. */
    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }

    /** In dp. */
    public float getStackSpace() {
        return mStackSpace;
    }

    /** In dp. */
    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setXEntrySpace(float dp) {
        mXEntrySpace = dp;
    }

    /** In dp. */
    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    public void setYEntrySpace(float dp) {
        mYEntrySpace = dp;
    }

    /** The share of the chart the legend may take. */
    public float getMaxSizePercent() {
        // Fixed at 0.95 in this stub. The library's Legend uses the same default but lets a setter
        // change the share.
        return 0.95f;
    }

    /** The legend is drawn outside the content, which leaves room for it. */
    public boolean isDrawInsideEnabled() {
        // Always false in this stub. The library's Legend defaults to false too, but a setter can
        // switch on drawing inside the content.
        return false;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }
}
