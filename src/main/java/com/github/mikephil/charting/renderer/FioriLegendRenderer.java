/*
 * Renders a chart legend in one of two layouts chosen by the legend's orientation. The horizontal
 * layout is a flow of form-plus-label entries that wraps at precomputed break points. The vertical
 * layout is a table in which each labelled row can carry a summary value and either a selected
 * range change or a selected y value, with headers drawn above the first row. renderLegend picks
 * the origin and walks the entries, passing drawForm, drawLabel and the column helpers x positions
 * built from the same sums of widths and gaps, so columns line up across rows. Two paints are
 * shared by every helper; each helper backs up color, typeface and text size, applies its own,
 * draws, then restores them. Right-to-left layout uses one mirror matrix that setRtlOrientation
 * rebuilds at the start of renderLegend and every helper applies through getMappedXY, so the
 * helpers depend on that call having run first.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.FioriLegend;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.FioriSelectedDataRange;
import com.github.mikephil.charting.data.FioriSelectedDataSet;
import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FioriLegendRenderer extends LegendRenderer {

    /**
     * Sample text measured by getLegendHeaderTextHeight, so the header height comes from a fixed
     * string rather than from whatever text is being drawn.
     */
    public static final String HEIGHT_BOUNDING_STRING = "AyDEMO";
    /**
     * The constant string replaced when dataset has no value for the summary
     */
    public static final String SUMMARY_FILL_STRING = "--";
    /**
     * Gap in dp added to the summary column width in getMaxSummaryTextWidth, and used as the gap
     * before the value column when a summary is shown.
     */
    private static final int LABEL_TO_SUMMARY_VALUE_GAP = 24;
    /**
     * Vertical gap in dp between the header line and the first legend row; it is also added above
     * the horizontal layout and returned by getExtraSpacing.
     */
    private static final int VERTICAL_GAP_LABEL_SUMMARY = 16;
    /**
     * Gap in dp between the label column and the summary column, and before the value column when
     * no summary is shown; since both gaps are 24, the value column sits exactly one summary width
     * right of the summary column.
     */
    private static final int SPACE_BEFORE_VALUE_GAP = 24;
    /**
     * Horizontal gap in dp between a range change value and its percentage; the triangle starts at
     * the middle of this gap and the percentage at its end.
     */
    public static final int GAP_BETWEEN_RANGE_VALUE_AND_PERCENTAGE = 25;
    /**
     * When null, values are formatted with FioriSelectedDataSet.getDecimalFormattedData or
     * String.valueOf, and range changes are drawn in black rather than in the positive or negative
     * color.
     */
    private FioriLegendValueFormatter legendValueFormatter = null;
    /**
     * Takes precedence over selectedMultiValueData: when both are set, only the range header and
     * the range change column are drawn.
     */
    private FioriSelectedDataRange selectedDataRange = null;
    private FioriSelectedDataSet selectedMultiValueData = null;
    private float legendHeaderTextPixelSize = 0f;

    /**
     * To get the color for the legend header text
     * @return color for the legend header text
     */
    private int getLegendHeaderTextColor() {
        return legendHeaderTextColor;
    }

    /**
     * To set the color for the legend header text
     * @param legendHeaderTextColor color for the legend header text
     */
    public void setLegendHeaderTextColor(int legendHeaderTextColor) {
        this.legendHeaderTextColor = legendHeaderTextColor;
    }

    private int legendHeaderTextColor = 0;

    /**
     * To get the color for the legend label text
     * @return color for the legend label text
     */
    private int getLegendLabelTextColor() {
        return legendLabelTextColor;
    }

    /**
     * To set the color for the legend label text
     * @param legendLabelTextColor color for the legend label text
     */
    public void setLegendLabelTextColor(int legendLabelTextColor) {
        this.legendLabelTextColor = legendLabelTextColor;
    }

    private float legendLabelTextPixelSize = 0f;
    private int legendLabelTextColor = 0;

    /**
     * To get the text size of the legend label text
     * @return text size of the legend label text
     */
    private float getLegendLabelTextPixelSize() {
        return legendLabelTextPixelSize;
    }

    /**
     * To set the text size of the legend label text
     * @param legendLabelTextPixelSize text size of the legend label text
     */
    public void setLegendLabelTextPixelSize(float legendLabelTextPixelSize) {
        this.legendLabelTextPixelSize = legendLabelTextPixelSize;
    }

    /**
     * To get the text size of the selected data values in legend header
     * @return text size of the selected data values in legend header
     */
    private float getLegendSelectedDataTextPixelSize() {
        return legendSelectedDataTextPixelSize;
    }

    /**
     * To set the text size of the selected data values in legend header
     * @param legendSelectedDataTextPixelSize text size of the selected data values in legend header
     */
    public void setLegendSelectedDataTextPixelSize(float legendSelectedDataTextPixelSize) {
        this.legendSelectedDataTextPixelSize = legendSelectedDataTextPixelSize;
    }

    private float legendSelectedDataTextPixelSize = 0f;

    /**
     * To get the color for the selected data text in legend header
     * @return color for the selected data text in legend header
     */
    private int getLegendSelectedDataColor() {
        return legendSelectedDataColor;
    }

    /**
     * To set the color for the selected data text in legend header
     * @param legendSelectedDataColor color for the selected data text in legend header
     */
    public void setLegendSelectedDataColor(int legendSelectedDataColor) {
        this.legendSelectedDataColor = legendSelectedDataColor;
    }

    private int legendSelectedDataColor = 0;
    /**
     * Second paint, copied from the label paint at construction, used for headers and value text
     * so they can be restyled without changing how labels are drawn.
     */
    private Paint mLegendRangeLabelPaint;
    private float mLegendLetterSpacing = 0f;
    private int summaryTextColor = 0;
    /**
     * Summary column width for the current render. It is reset to 0 on each vertical render and
     * filled from getMaxSummaryTextWidth only when the summary is enabled; it shifts the value
     * column right.
     */
    private float maxSummaryWidth;
    /**
     * Identity in left-to-right layout; in right-to-left layout it is a horizontal mirror about
     * the canvas center, applied to every draw position through getMappedXY.
     */
    private Matrix rtlMatrix = new Matrix();
    /**
     * Used for range change text and its triangle only when a legend value formatter is set:
     * positiveColor for a change of zero or more, negativeColor below zero.
     */
    private int positiveColor = 0;
    private int negativeColor = 0;
    /**
     * Reused by drawForm for line forms and reset before each use, so no path is allocated per
     * entry.
     */
    private Path mLineFormPath = new Path();

    /**
     * To set the Positive color of a selected data range values
     * @param positiveColor Positive color of a selected data range values
     */
    public void setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
    }

    /**
     * To set the Negative color of a selected data range values
     * @param negativeColor Negative color of a selected data range values
     */
    public void setNegativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
    }

    /**
     * To get the legend header text size
     * @return Legend header text size
     */
    private float getLegendHeaderTextPixelSize() {
        return this.legendHeaderTextPixelSize;
    }

    /**
     * To set the legend header text size
     * @param headerTextPixelSize Legend header text size
     */
    public void setLegendHeaderTextPixelSize(float headerTextPixelSize) {
        legendHeaderTextPixelSize = headerTextPixelSize;
    }

    /**
     * Applied by every text helper and by the measuring helpers, so measured widths match the
     * drawn text.
     */
    public void setLegendTextLetterSpacing(float mLegendLetterSpacing) {
        this.mLegendLetterSpacing = mLegendLetterSpacing;
    }

    /**
     * To get the summary values text color
     * @return summary values text color
     */
    private int getSummaryTextColor() {
        return summaryTextColor;
    }

    /**
     * To set the summary values text color
     * @param summaryColor summary values text color
     */
    public void setSummaryTextColor(int summaryColor) {
        this.summaryTextColor = summaryColor;
    }

    /**
     * The base label paint is copied before either paint changes, so both start with the same
     * size, color and typeface. Left alignment is only the starting state; setRtlOrientation
     * switches it on each render.
     */
    public FioriLegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler, legend);
        mLegendRangeLabelPaint = new Paint(mLegendLabelPaint);
        mLegendRangeLabelPaint.setTextAlign(Paint.Align.LEFT);
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * To set the appropriate orientation of the elements when the layout direction is RTL
     *
     * @param clipWidth Width of the canvas
     */
    private void setRtlOrientation(float clipWidth) {
        // Reset first so a mirror from an earlier render is never applied twice.
        rtlMatrix.reset();
        if (mLegend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT) {
            // A scale of -1 about x = clipWidth/2 maps x to clipWidth - x; on a 1080 px canvas, x
            // = 100 becomes 980.
            rtlMatrix.postScale(-1f, 1.0f, clipWidth / 2f, 0.0f);
            // Text is right aligned here because the mirrored x marks where the text must end.
            getLabelPaint().setTextAlign(Paint.Align.RIGHT);
            mLegendRangeLabelPaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            getLabelPaint().setTextAlign(Paint.Align.LEFT);
            mLegendRangeLabelPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Maps a layout point through rtlMatrix. y always comes back unchanged because the matrix only
     * scales x, and in left-to-right layout the point is returned as given.
     */
    private PointF getMappedXY(float x, float y) {
        float[] pts = new float[2];
        pts[0] = x;
        pts[1] = y;
        rtlMatrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * To get the height of the legend header text
     *
     * @return height of the legend header text
     */
    public float getLegendHeaderTextHeight() {
        // Measured with whatever size mLegendLabelPaint holds at call time. bounds.top lies above
        // the baseline and is negative, so bottom minus top is the full ink height of the sample.
        Rect bounds = new Rect();
        mLegendLabelPaint.getTextBounds(HEIGHT_BOUNDING_STRING, 0, HEIGHT_BOUNDING_STRING.length(), bounds);
        return (bounds.bottom - bounds.top);

    }

    /**
     * To get the extra spacing between the chart  and  the legend specified between legend
     *
     * @return legend spacing value between chart and the legend
     */
    public static float getExtraSpacing() {
        // Converted to pixels on each call, so the value follows the display density.
        return Utils.convertDpToPixel(VERTICAL_GAP_LABEL_SUMMARY);
    }

    /**
     * Draws the given text in bold below the given position, using the given size and color.
     */
    private void drawTextOnHeader(Canvas c, float posX, float posY, String text, float textSize, int color) {

        // The range paint's style is backed up and restored after drawing so later value text is
        // unaffected by the bold header style.
        int colorBackup = mLegendRangeLabelPaint.getColor();
        Typeface tfBackup = mLegendRangeLabelPaint.getTypeface();
        float textSizeBackup = mLegendRangeLabelPaint.getTextSize();

        mLegendRangeLabelPaint.setTextSize(textSize);
        mLegendRangeLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mLegendRangeLabelPaint.setColor(color);

        // y is shifted down by the header text height, measured with the label paint, so posY
        // marks the top of the text rather than its baseline.
        c.drawText(text, posX, posY + getLegendHeaderTextHeight(), mLegendRangeLabelPaint);

        mLegendRangeLabelPaint.setColor(colorBackup);
        mLegendRangeLabelPaint.setTextSize(textSizeBackup);
        mLegendRangeLabelPaint.setTypeface(tfBackup);
    }

    /**
     * Returns at once when the legend is disabled. Otherwise the alignment settings pick the
     * origin x, the orientation picks the layout, and vertical alignment picks the first y. The
     * vertical branch casts mLegend to FioriLegend.
     */
    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled()) {
            return;
        }

        // Must run before any drawing, because every helper maps its coordinates through the
        // matrix this rebuilds.
        setRtlOrientation(c.getWidth());
        final Typeface tf = mLegend.getTypeface();

        // The typeface is replaced only when the legend has one; size and color are set every time
        // below.
        if (tf != null) {
            mLegendLabelPaint.setTextSize(mLegend.getTextSize());
            mLegendLabelPaint.setTypeface(tf);
            mLegendRangeLabelPaint.setTextSize(mLegend.getTextSize());
            mLegendRangeLabelPaint.setTypeface(tf);
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        mLegendRangeLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendRangeLabelPaint.setColor(mLegend.getTextColor());

        // The row pitch used for line breaks and vertical rows is this height plus the spacing,
        // and the spacing includes the legend's y entry space converted to pixels.
        final float labelLineHeight = Utils.getLineHeight(mLegendLabelPaint, legendFontMetrics);
        final float labelLineSpacing = Utils.getLineSpacing(mLegendLabelPaint, legendFontMetrics) +
                Utils.convertDpToPixel(mLegend.getYEntrySpace());

        // Kept at zero, so forms, labels and values share the row's y.
        final float formYOffset = 0;

        LegendEntry[] entries = mLegend.getEntries();

        float formToTextSpace = Utils.convertDpToPixel(mLegend.getFormToTextSpace());
        float xEntrySpace = Utils.convertDpToPixel(mLegend.getXEntrySpace());

        final Legend.LegendOrientation orientation = mLegend.getOrientation();
        final Legend.LegendHorizontalAlignment horizontalAlignment = mLegend.getHorizontalAlignment();
        final Legend.LegendVerticalAlignment verticalAlignment = mLegend.getVerticalAlignment();
        final float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        final float stackSpace = Utils.convertDpToPixel(mLegend.getStackSpace());
        final float spaceBeforeValue = Utils.convertDpToPixel(SPACE_BEFORE_VALUE_GAP);
        final float yoffset = mLegend.getYOffset();
        final float xoffset = mLegend.getXOffset();

        float originPosX = 0f;

        // Vertical legends are measured from the chart edges and horizontal ones from the content
        // area, while TOP_LEFT uses the x offset alone. RIGHT subtracts the needed width so the
        // legend ends xoffset before the edge: chart width 1000, xoffset 10 and needed width 200
        // give an origin of 790. CENTER uses the midpoint, and in the horizontal layout each line
        // is later shifted left by half its width.
        switch (horizontalAlignment) {
            case LEFT:

                if (orientation == Legend.LegendOrientation.VERTICAL) {
                    originPosX = xoffset;
                } else {
                    originPosX = mViewPortHandler.contentLeft() + xoffset;
                }

                break;
            case RIGHT:

                if (orientation == Legend.LegendOrientation.VERTICAL) {
                    originPosX = mViewPortHandler.getChartWidth() - xoffset - mLegend.mNeededWidth;
                } else {
                    originPosX = mViewPortHandler.contentRight() - xoffset - mLegend.mNeededWidth;
                }
                break;

            case TOP_LEFT:

                originPosX =  xoffset;
                break;
            case CENTER:

                if (orientation == Legend.LegendOrientation.VERTICAL) {
                    originPosX = mViewPortHandler.getChartWidth() / 2f;
                    originPosX += xoffset;
                } else {
                    originPosX = mViewPortHandler.contentLeft()
                            + (mViewPortHandler.contentWidth() / 2f)
                            + xoffset;
                }
                break;
        }

        float posX, posY;

        switch (orientation) {
            case HORIZONTAL: {
                List<FSize> calculatedLineSizes = mLegend.getCalculatedLineSizes();
                List<FSize> calculatedLabelSizes = mLegend.getCalculatedLabelSizes();
                List<Boolean> calculatedLabelBreakPoints = mLegend.getCalculatedLabelBreakPoints();

                // posY is the top of the legend block. BOTTOM places the block's needed height
                // above the y offset from the chart bottom, and CENTER centers the block and then
                // adds the offset.
                switch (verticalAlignment) {
                    case TOP:

                        posY = yoffset;

                        break;

                    case BOTTOM:

                        posY = mViewPortHandler.getChartHeight() - yoffset - mLegend.mNeededHeight;
                        break;

                    case CENTER:

                        posY = (mViewPortHandler.getChartHeight() - mLegend.mNeededHeight) / 2f + yoffset;
                        break;
                    default:
                        posY = 0f;
                }

                // The same gap that separates the vertical header from its rows is added here, so
                // both layouts start lower by it.
                posY += Utils.convertDpToPixel(VERTICAL_GAP_LABEL_SUMMARY);

                posX = originPosX;
                int lineIndex = 0;

                for (int i = 0, count = entries.length; i < count; i++) {

                    LegendEntry e = entries[i];
                    boolean drawingForm = e.form != Legend.LegendForm.NONE;

                    float formSize2 = Float.isNaN(e.formSize)
                            ? formSize
                            : Utils.convertDpToPixel(e.formSize);

                    // Break points come from the legend's last size calculation; entries beyond
                    // that list never wrap.
                    if (i < calculatedLabelBreakPoints.size()) {

                        // A break moves down one row pitch and back to the origin before the entry
                        // is drawn.
                        if (calculatedLabelBreakPoints.get(i)) {

                            posY += labelLineHeight + labelLineSpacing;
                            posX = originPosX;
                        }
                    }

                    // Runs only at the start of a line, while posX still equals the origin. It
                    // shifts left by half the line's width so the line is centered: a 300 px line
                    // at origin 540 starts at 390. lineIndex advances once per line, so each line
                    // uses its own width.
                    if (posX == originPosX && horizontalAlignment == Legend.LegendHorizontalAlignment.CENTER
                            && lineIndex < calculatedLineSizes.size()) {

                        posX -= calculatedLineSizes.get(lineIndex).width / 2f;
                        lineIndex++;
                    }

                    // Entries without a label are grouped forms. Only their form is drawn,
                    // followed by stack space, so the next form sits beside it.
                    boolean isStacked = e.label == null;

                    if (drawingForm) {

                        drawForm(c, posX, posY + formYOffset, e, mLegend);
                        posX += formSize2;
                    }

                    if (!isStacked) {

                        if (drawingForm) {

                            posX += formToTextSpace;
                        }

                        drawLabel(c, posX, posY + formYOffset, e);
                        // Advances by the label width measured during the legend's size
                        // calculation, not by re-measuring here, plus the x entry space.
                        posX += calculatedLabelSizes.get(i).width + xEntrySpace;

                    } else {
                        posX += stackSpace;
                    }
                }

                break;
            }
            case VERTICAL: {

                // width of the forms stacked so far
                float stack = 0f;

                // TOP starts at the chart top for CENTER and TOP_LEFT alignment, otherwise at the
                // content top. BOTTOM places the needed height above the y offset from the chart
                // bottom or the content bottom.
                switch (verticalAlignment) {
                    case TOP:
                        posY = (horizontalAlignment == Legend.LegendHorizontalAlignment.CENTER
                                || horizontalAlignment == Legend.LegendHorizontalAlignment.TOP_LEFT
                                ? 0.f : mViewPortHandler.contentTop()) + yoffset;
                        break;

                    case BOTTOM:
                        posY = (horizontalAlignment == Legend.LegendHorizontalAlignment.CENTER
                                ? mViewPortHandler.getChartHeight() : mViewPortHandler.contentBottom())
                                - (mLegend.mNeededHeight + yoffset);
                        break;

                    case CENTER:
                        posY = mViewPortHandler.getChartHeight() / 2f - mLegend.mNeededHeight / 2f + mLegend.getYOffset();
                        break;
                    default:
                        posY = 0f;
                }

                boolean wasStacked = false;
                // The widest label among all entries sets the label column width, so every summary
                // and value column starts at the same x on every row.
                final Rect labelTextBounds = getLabelTextBounds();
                final float left2Right = labelTextBounds.width();
                final float gapBetnForm2Label = formToTextSpace ;
                float formWidthWithFormSpace ;
                float formSpace;
                float  rangeXposition;
                float  formX;

                // Only the first entry's form size feeds the column positions; rows with
                // differently sized forms still put their columns at this offset.
                formWidthWithFormSpace = Float.isNaN(entries[0].formSize)
                        ? formSize
                        : Utils.convertDpToPixel(entries[0].formSize);

                // Reset on each render so a disabled summary adds no width in front of the value
                // column.
                maxSummaryWidth = 0;

                //to draw summary header
                if (((FioriLegend) mLegend).isSummaryEnabled()) {
                    // Summary column x = origin + form width + widest label + form-to-text space +
                    // 24 dp. With origin 0, form 24 px, label 100 px, gap 12 px and 24 dp taken as
                    // 24 px, it is 160.
                    maxSummaryWidth = getMaxSummaryTextWidth();
                    formSpace = originPosX + formWidthWithFormSpace + left2Right + gapBetnForm2Label + spaceBeforeValue;
                    drawSummaryHeader(c, formSpace, posY);
                }

                // Both branches yield 24 dp. With the numbers above and a summary width of 80 px,
                // the value column lands at 0 + 80 + 24 + 100 + 12 + 24 = 240, one summary width
                // right of the summary column.
                float rangeValueGap = (maxSummaryWidth > 0) ?
                        Utils.convertDpToPixel(LABEL_TO_SUMMARY_VALUE_GAP) :
                        Utils.convertDpToPixel(Float.valueOf(SPACE_BEFORE_VALUE_GAP));

                // Rows begin one gap below the header y, while the headers are drawn at posY
                // raised by the legend's space after header.
                float labelPosY = posY + Utils.convertDpToPixel(VERTICAL_GAP_LABEL_SUMMARY);

                // At most one value column is drawn. A selected range wins over selected
                // multi-value data, and with neither set there is no value header or column.
                if (selectedDataRange != null) {

                    float  rangeLowerX = selectedDataRange.getLeftX();
                    float  rangeUpperX = selectedDataRange.getRightX();

                    rangeXposition = originPosX  + maxSummaryWidth + formWidthWithFormSpace + left2Right + gapBetnForm2Label + rangeValueGap;
                    drawXValRangeHeader(c, rangeXposition, posY, rangeLowerX, rangeUpperX);

                } else if (selectedMultiValueData != null) {

                    drawXValHeader(c, originPosX + maxSummaryWidth + formWidthWithFormSpace + left2Right + gapBetnForm2Label + rangeValueGap, posY);

                }

                // Each labelled entry becomes one row: its form, label, optional summary value and
                // optional value column, then a step of one row pitch. Values are looked up by the
                // entry index i, which also counts unlabelled entries. Unlabelled entries only
                // widen stack, so the next form is drawn further right on the same y.
                for (int i = 0; i < entries.length; i++) {

                    final LegendEntry e = entries[i];
                    boolean drawingForm = e.form != Legend.LegendForm.NONE;
                    float entryFormSize = Float.isNaN(e.formSize)
                            ? formSize
                            : Utils.convertDpToPixel(e.formSize);

                    if (drawingForm) {
                        // Forms stack to the right of earlier grouped forms on the same y; stack
                        // is 0 for the first entry and after each labelled entry.
                        formX = originPosX + stack;
                        drawForm(c, formX, labelPosY + formYOffset, e, mLegend);
                        posX = formX + entryFormSize;
                    }
                    else {
                        // Without a form, the label starts at the origin.
                        posX = originPosX;
                    }

                    // grouped forms have null labels
                    if (e.label != null) {

                        // A form outside a group is followed by the form-to-text space; once a
                        // group has been seen, the label starts at the origin instead.
                        if (drawingForm && !wasStacked) {

                            posX += gapBetnForm2Label;

                        } else if (wasStacked) {

                            posX = originPosX;
                        }

                        // wasStacked is never cleared inside the loop, so after the first grouped
                        // entry every later labelled entry takes this branch.
                        if (wasStacked) {

                            // The label moves down one row, so it sits below the forms drawn at
                            // the previous y.
                            labelPosY += labelLineHeight + labelLineSpacing;
                            drawLabel(c, posX, labelPosY + formYOffset, e);
                            if (((FioriLegend) mLegend).isSummaryEnabled()) {
                                // The summary x matches the header x computed before the loop, so
                                // each value sits under its header.
                                drawSummaryValue(c, originPosX + formWidthWithFormSpace + left2Right + gapBetnForm2Label + spaceBeforeValue, labelPosY, e);
                            }
                            if (selectedDataRange != null) {
                                // Same x as the value header, so the column stays aligned.
                                // labelPosY is the row top, and each helper turns it into a
                                // baseline itself.
                                drawRangeChangeWithLabel(c, originPosX + maxSummaryWidth + formWidthWithFormSpace + left2Right + gapBetnForm2Label + rangeValueGap, labelPosY, i);
                            } else if (selectedMultiValueData != null) {
                                drawYValWithLabel(c, originPosX + maxSummaryWidth + formWidthWithFormSpace + left2Right + gapBetnForm2Label + rangeValueGap, labelPosY + formYOffset, i);
                            }
                        } else {

                            drawLabel(c, posX, labelPosY + formYOffset, e);
                            if (((FioriLegend) mLegend).isSummaryEnabled()) {
                                drawSummaryValue(c, originPosX + formWidthWithFormSpace + left2Right + gapBetnForm2Label + spaceBeforeValue, labelPosY, e);
                            }
                            if (selectedDataRange != null) {
                                drawRangeChangeWithLabel(c, originPosX + maxSummaryWidth + formWidthWithFormSpace + left2Right + gapBetnForm2Label + rangeValueGap, labelPosY, i);
                            } else if (selectedMultiValueData != null) {
                                drawYValWithLabel(c, originPosX + maxSummaryWidth + formWidthWithFormSpace + left2Right + gapBetnForm2Label + rangeValueGap, labelPosY + formYOffset, i);
                            }
                        }

                        // Steps to the next row and clears the stack so the next form starts at
                        // the origin.
                        labelPosY += labelLineHeight + labelLineSpacing;
                        stack = 0f;

                    } else {
                        // Grouped entries only widen the stack and leave labelPosY unchanged, so
                        // the group stays on one line.
                        stack += entryFormSize + stackSpace;
                        wasStacked = true;
                    }
                }

                break;
            }
        }
    }

    /**
     * Draws nothing when the entry's form color is COLOR_NONE, COLOR_SKIP or 0. A DEFAULT form
     * takes the legend's form, and a NaN size or line width falls back to the legend's value in
     * dp. The canvas state is saved and restored around the drawing.
     */
    protected void drawForm(Canvas c, float x, float y, LegendEntry e, Legend legend) {

        // Mapped before the color check; in right-to-left layout the mapped x is the form's right
        // edge.
        PointF pair = getMappedXY(x, y);

        float posX = pair.x;
        float posY = pair.y;

        if ( (e.formColor == ColorTemplate.COLOR_NONE) ||
                (e.formColor == ColorTemplate.COLOR_SKIP) || (e.formColor == 0)) {
            return;
        }

        int formColor = e.formColor;
        int save = c.save();

        Legend.LegendForm form = e.form;

        if (form == Legend.LegendForm.DEFAULT) {
            form = legend.getForm();
        }

        mLegendFormPaint.setColor(formColor);

        float formSize = Utils.convertDpToPixel(Float.isNaN(e.formSize)
                ? legend.getFormSize()
                : e.formSize);
        float half = formSize / 2f;
        // Left edge of the form: in RTL the mirrored x is the right edge, so the form spans
        // [posX - formSize, posX].
        float formLeft = mLegend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT
                ? posX - formSize : posX;
        // Centers the form half the label ascent below the row top. Ascent is negative, so an
        // ascent of -20 puts the center 10 px below posY; using label metrics lines forms up with
        // labels.
        float yPos = posY + (0 - getLabelFontMetrics().ascent) * 0.5f;

        switch (form) {
            case DEFAULT:
            case CIRCLE:

                mLegendFormPaint.setStyle(Paint.Style.FILL);
                // In right-to-left layout the circle extends left of the mapped x, so it keeps the
                // same side of the label that the mirror gives it.
                if(mLegend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT){
                    c.drawCircle(posX - half, yPos, half, mLegendFormPaint);
                }
                else
                    c.drawCircle(posX + half, yPos, half, mLegendFormPaint);

                break;

            case SQUARE:

                mLegendFormPaint.setStyle(Paint.Style.FILL);
                // The square spans formSize on both axes, centered on yPos.
                c.drawRect(formLeft, yPos - half, formLeft + formSize, yPos + half, mLegendFormPaint);

                break;

            case LINE: {

                final float formLineWidth = Utils.convertDpToPixel(Float.isNaN(e.formLineWidth)
                        ? legend.getFormLineWidth()
                        : e.formLineWidth);
                // The entry's own dash effect wins; otherwise the legend's is used.
                final DashPathEffect formLineDashEffect = e.formLineDashEffect == null
                        ? legend.getFormLineDashEffect()
                        : e.formLineDashEffect;

                mLegendFormPaint.setStyle(Paint.Style.STROKE);
                mLegendFormPaint.setStrokeWidth(formLineWidth);
                mLegendFormPaint.setPathEffect(formLineDashEffect);

                mLineFormPath.reset();
                // The line spans the form width at the centered y.
                mLineFormPath.moveTo(formLeft, yPos);
                mLineFormPath.lineTo(formLeft + formSize, yPos);

                c.drawPath(mLineFormPath, mLegendFormPaint);

                break;
            }
        }

        c.restoreToCount(save);
    }

    /**
     * Draws the range change for the data set at index, then a small up or down triangle, then the
     * percentage difference in half-size text to its right. With a formatter, the change and the
     * percentage are formatted by it and colored positive or negative; without one, default
     * decimal formatting or String.valueOf is used and the color is black.
     */
    private void drawRangeChangeWithLabel(Canvas c, float posX, float posY, int index) {

        float defaultPercentatgeDifference = selectedDataRange.getDifferentFor(index);
        String xVal1;
        int color;
        String defaultDecimalFormattedVal = null;

        if (legendValueFormatter != null) {

            xVal1 = legendValueFormatter.formatRangeValue(defaultPercentatgeDifference);
            color = defaultPercentatgeDifference < 0 ? negativeColor : positiveColor;
            // A literal percent sign is appended in both branches.
            defaultDecimalFormattedVal = legendValueFormatter.formatYValue(selectedDataRange.getPercentatgeDifference(index)) + "%";

        } else {

            xVal1 = FioriSelectedDataSet.getDecimalFormattedData(defaultPercentatgeDifference);
            color = Color.BLACK;
            defaultDecimalFormattedVal = String.valueOf(selectedDataRange.getPercentatgeDifference(index)) + "%";
        }

        int colorBackup = mLegendRangeLabelPaint.getColor();
        Typeface tfBackup = mLegendRangeLabelPaint.getTypeface();
        float textSizeMillis = mLegendRangeLabelPaint.getTextSize();
        mLegendRangeLabelPaint.setColor(color);
        // The selected data size is applied before measuring, so the bounds and the layout below
        // use the drawn size.
        mLegendRangeLabelPaint.setTextSize(getLegendSelectedDataTextPixelSize());
        Rect bounds = new Rect();
        mLegendRangeLabelPaint.getTextBounds(xVal1, 0, xVal1.length(), bounds);

        Paint.FontMetrics fontMetrics = mLegendRangeLabelPaint.getFontMetrics();
        // Half the gap between the label's ascent and this text's ascent. With a label ascent of
        // -20 and a value ascent of -30 it is 5, which lifts the taller value so it is centered on
        // the label's ascent band.
        double diffBetnTextChyperHt = Math.abs(getLabelFontMetrics().ascent - fontMetrics.ascent) / 2f;

        // Baseline at posY plus the text's ink height, so the ink top sits near posY.
        float textPosY = posY + (bounds.bottom - bounds.top);

        PointF pair = getMappedXY(posX, textPosY - (float) diffBetnTextChyperHt);

        c.drawText(xVal1, pair.x, pair.y, mLegendRangeLabelPaint);
        // The triangle size comes from the value text height; half of it is passed on as the
        // triangle height.
        float xValBoundingTextHt = Utils.calcTextHeight(mLegendRangeLabelPaint, xVal1);
        float xValBoundingTextWt = Utils.calcTextWidth(mLegendRangeLabelPaint, xVal1);
        float triangleBase = xValBoundingTextHt;
        float gapBetnValueAndPercentage = Utils.convertDpToPixel(GAP_BETWEEN_RANGE_VALUE_AND_PERCENTAGE);

        // Halved for the triangle and the percentage, so a selected data size of 40 gives 20. The
        // triangle is drawn with this paint and its current color.
        mLegendRangeLabelPaint.setTextSize(mLegendRangeLabelPaint.getTextSize() / 2f);

        //drawing the up or down triangle
        posX = posX + xValBoundingTextWt;
        // Raising posY by half the value text height lifts the half-size percentage so its
        // baseline sits about mid-height of the value text.
        posY = posY - triangleBase / 2f;

        pair = getMappedXY(posX + gapBetnValueAndPercentage / 2f, posY + (bounds.bottom - bounds.top) - (float) diffBetnTextChyperHt);

        // A negative change draws a downward triangle; zero or more draws an upward one.
        if (defaultPercentatgeDifference < 0) {

            downTriangle(c, mLegendRangeLabelPaint, pair.x, pair.y, triangleBase / 2f);

        } else {

            upTriangle(c, mLegendRangeLabelPaint, pair.x, pair.y, triangleBase / 2f);
        }

        //drawing percentage
        pair = getMappedXY(posX + gapBetnValueAndPercentage, posY + (bounds.bottom - bounds.top) - (float) diffBetnTextChyperHt);
        c.drawText(defaultDecimalFormattedVal, pair.x, pair.y, mLegendRangeLabelPaint);
        // Restores the range paint, including the halved size, so the next row starts from the
        // original style.
        mLegendRangeLabelPaint.setColor(colorBackup);
        mLegendRangeLabelPaint.setTypeface(tfBackup);
        mLegendRangeLabelPaint.setTextSize(textSizeMillis);
    }

    /**
     * Draws an equilateral triangle of height triangleBase whose lowest point is at posY and whose
     * top edge runs from posX to posX + 2·triangleBase/√3. A height of 10 gives a width of about
     * 11.55, and the paint's style decides fill or outline.
     */
    private void downTriangle(Canvas c, Paint paint, float posX, float posY, float triangleBase) {

        Path path = new Path();
        float sqrtOf3 = (float) Math.sqrt(3);

        path.moveTo(posX + triangleBase / sqrtOf3, posY);
        path.lineTo(posX, posY - triangleBase);
        path.lineTo(posX + 2 * triangleBase / sqrtOf3, posY - triangleBase);

        c.drawPath(path, paint);
    }

    /**
     * Counterpart of downTriangle: the base lies on posY from posX to posX + 2·triangleBase/√3,
     * with the apex triangleBase above its middle.
     */
    private void upTriangle(Canvas c, Paint paint, float posX, float posY, float triangleBase) {

        Path path = new Path();
        float sqrtOf3 = (float) Math.sqrt(3);
        path.moveTo(posX, posY);
        path.lineTo(posX + 2 * triangleBase / sqrtOf3, posY);
        path.lineTo(posX + triangleBase / sqrtOf3, posY - triangleBase);

        c.drawPath(path, paint);

    }

    /**
     * Looks up the summary by the entry's label and draws "--" when the map holds no value for it.
     * The text uses the summary color at the selected data size with the legend typeface.
     */
    private void drawSummaryValue(Canvas c, float posX, float posY, LegendEntry entry) {

        String summaryVal = (String) ((FioriLegend) mLegend).getLegendSummaryValues().get(entry.label);
        String str = (summaryVal == null) ? SUMMARY_FILL_STRING : summaryVal;

        final int backupColor = mLegendRangeLabelPaint.getColor();
        Typeface tfBackup = mLegendRangeLabelPaint.getTypeface();
        float textSizeBackup = mLegendRangeLabelPaint.getTextSize();

        mLegendRangeLabelPaint.setTextSize(getLegendSelectedDataTextPixelSize());
        mLegendRangeLabelPaint.setColor(getSummaryTextColor());
        mLegendRangeLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendRangeLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        final Paint.FontMetrics fontMetrics = mLegendRangeLabelPaint.getFontMetrics();
        double diffBetnTextChyperHt = Math.abs(getLabelFontMetrics().ascent - fontMetrics.ascent) / 2f;

        // The baseline is the row top minus this text's ascent, lifted by half the ascent gap to
        // the label font, as in the other value columns.
        PointF pair = getMappedXY(posX, posY - fontMetrics.ascent - (float) diffBetnTextChyperHt);
        c.drawText(str, pair.x, pair.y, mLegendRangeLabelPaint);

        mLegendRangeLabelPaint.setColor(backupColor);
        mLegendRangeLabelPaint.setTypeface(tfBackup);
        mLegendRangeLabelPaint.setTextSize(textSizeBackup);
    }

    /**
     * Draws the y value of the selected data set at index. It is formatted by the legend value
     * formatter when one is set, otherwise by the default decimal formatting, and drawn in the
     * selected data color and size.
     */
    private void drawYValWithLabel(Canvas c, float posX, float posY, int index) {

        String xVal1;

        if (legendValueFormatter != null) {
            xVal1 = legendValueFormatter.formatYValue(selectedMultiValueData.getYvalueForDataSetIndex(index));
        }
        else {
            xVal1 = FioriSelectedDataSet.getDecimalFormattedData(selectedMultiValueData.getYvalueForDataSetIndex(index));
        }
        int colorBackup = mLegendRangeLabelPaint.getColor();
        Typeface tfBackup = mLegendRangeLabelPaint.getTypeface();
        float textSizeBackup = mLegendRangeLabelPaint.getTextSize();

        mLegendRangeLabelPaint.setTextSize(getLegendSelectedDataTextPixelSize());
        mLegendRangeLabelPaint.setColor(getLegendSelectedDataColor());
        mLegendRangeLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendRangeLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        final Paint.FontMetrics fontMetrics = mLegendRangeLabelPaint.getFontMetrics();
        double diffBetnTextChyperHt = Math.abs(getLabelFontMetrics().ascent - fontMetrics.ascent) / 2f;

        PointF pair = getMappedXY(posX, posY - fontMetrics.ascent - (float) diffBetnTextChyperHt);
        c.drawText(xVal1, pair.x, pair.y, mLegendRangeLabelPaint);

        mLegendRangeLabelPaint.setColor(colorBackup);
        mLegendRangeLabelPaint.setTypeface(tfBackup);
        mLegendRangeLabelPaint.setTextSize(textSizeBackup);

    }

    /**
     * Draws the selected range as "lower - upper" above the value column, at header size and
     * color. With a formatter in right-to-left layout the bounds are swapped before formatting;
     * without a formatter the lower bound stays first.
     */
    private void drawXValRangeHeader(Canvas c, float posX, float posY, float rangeLowerX, float rangeUpperX) {

        String xVal;
        int colorBackup = mLegendRangeLabelPaint.getColor();
        Typeface tfBackup = mLegendRangeLabelPaint.getTypeface();
        float textSizeBackup = mLegendRangeLabelPaint.getTextSize();

        mLegendRangeLabelPaint.setTextSize(getLegendHeaderTextPixelSize());
        mLegendRangeLabelPaint.setColor(getLegendHeaderTextColor());
        mLegendRangeLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendRangeLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        if (mLegend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT) {
            xVal = legendValueFormatter != null ? legendValueFormatter.formatXValue(rangeUpperX) + " - " + legendValueFormatter.formatXValue(rangeLowerX)
                    : String.valueOf(rangeLowerX) + " - " + String.valueOf(rangeUpperX);
        }
        else {
            xVal = legendValueFormatter != null ? legendValueFormatter.formatXValue(rangeLowerX) + " - " + legendValueFormatter.formatXValue(rangeUpperX)
                    : String.valueOf(rangeLowerX) + " - " + String.valueOf(rangeUpperX);
        }

        final Paint.FontMetrics fontMetrics = mLegendRangeLabelPaint.getFontMetrics();

        // The baseline puts the text top at posY raised by the legend's space after header, which
        // lifts the header above the rows that start one gap lower.
        PointF pair = getMappedXY(posX, posY - fontMetrics.ascent - ((FioriLegend) mLegend).getSpaceAfterHeader());
        c.drawText(xVal, pair.x, pair.y, mLegendRangeLabelPaint);

        mLegendRangeLabelPaint.setColor(colorBackup);
        mLegendRangeLabelPaint.setTypeface(tfBackup);
        mLegendRangeLabelPaint.setTextSize(textSizeBackup);
    }

    /**
     * Draws the legend's summary header above the summary column in the summary color at header
     * size, on the label paint. A null header draws nothing, but the paint is still restored.
     */
    private void drawSummaryHeader(Canvas c, float posX, float posY) {

        int colorBackup = mLegendLabelPaint.getColor();
        Typeface tfBackup = mLegendLabelPaint.getTypeface();
        float textSizeBackup = mLegendLabelPaint.getTextSize();

        mLegendLabelPaint.setTextSize(getLegendHeaderTextPixelSize());
        mLegendLabelPaint.setColor(getSummaryTextColor());
        mLegendLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        final Paint.FontMetrics fontMetrics = mLegendLabelPaint.getFontMetrics();

        String label = ((FioriLegend) mLegend).getLegendSummaryHeader();

        if (label != null) {
            PointF pair = getMappedXY(posX, posY - fontMetrics.ascent - ((FioriLegend) mLegend).getSpaceAfterHeader());
            c.drawText(label, pair.x, pair.y, mLegendLabelPaint);
        }

        mLegendLabelPaint.setColor(colorBackup);
        mLegendLabelPaint.setTypeface(tfBackup);
        mLegendLabelPaint.setTextSize(textSizeBackup);
    }

    /**
     * Draws the selected x value as the value column header when multi-value data is selected,
     * using header size and color on the label paint.
     */
    private void drawXValHeader(Canvas c, float posX, float posY) {

        String xVal;
        int colorBackup = mLegendLabelPaint.getColor();
        Typeface tfBackup = mLegendLabelPaint.getTypeface();
        float textSizeBackup = mLegendLabelPaint.getTextSize();

        mLegendLabelPaint.setTextSize(getLegendHeaderTextPixelSize());
        mLegendLabelPaint.setColor(getLegendHeaderTextColor());
        mLegendLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        final Paint.FontMetrics fontMetrics = mLegendLabelPaint.getFontMetrics();

        xVal = legendValueFormatter != null ? legendValueFormatter.formatXValue(selectedMultiValueData.getXValue())
                : FioriSelectedDataSet.getDecimalFormattedData(selectedMultiValueData.getXValue());

        PointF pair = getMappedXY(posX, posY - fontMetrics.ascent - ((FioriLegend) mLegend).getSpaceAfterHeader());
        c.drawText(xVal, pair.x, pair.y, mLegendLabelPaint);

        mLegendLabelPaint.setColor(colorBackup);
        mLegendLabelPaint.setTypeface(tfBackup);
        mLegendLabelPaint.setTextSize(textSizeBackup);
    }

    /**
     * Measures text at header size with the legend typeface and letter spacing, then restores
     * color, typeface and size; getMaxSummaryTextWidth uses it for the summary header width.
     */
    private Rect getXValHeaderTextBounds(String xVal) {

        int colorBackup = mLegendRangeLabelPaint.getColor();
        Typeface tfBackup = mLegendRangeLabelPaint.getTypeface();
        float textSizeBackup = mLegendRangeLabelPaint.getTextSize();

        mLegendRangeLabelPaint.setTextSize(getLegendHeaderTextPixelSize());
        mLegendRangeLabelPaint.setColor(getLegendHeaderTextColor());
        mLegendRangeLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendRangeLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        Rect bounds = new Rect();
        mLegendRangeLabelPaint.getTextBounds(xVal, 0, xVal.length(),bounds);

        mLegendRangeLabelPaint.setColor(colorBackup);
        mLegendRangeLabelPaint.setTypeface(tfBackup);
        mLegendRangeLabelPaint.setTextSize(textSizeBackup);

        return bounds;
    }

    /**
     * draws the label to the screen at the given x and y position.
     */
    private void drawLabel(Canvas c, float x, float y, LegendEntry entry) {

        String label = entry.label;

        int colorBackup = mLegendLabelPaint.getColor();
        Typeface tfBackup = mLegendLabelPaint.getTypeface();
        float textSizeBackup = mLegendLabelPaint.getTextSize();

        // Label size and color override the legend text size set in renderLegend, but only for
        // this draw.
        mLegendLabelPaint.setTextSize(getLegendLabelTextPixelSize());
        mLegendLabelPaint.setColor(getLegendLabelTextColor());
        mLegendLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        // Row top minus ascent gives the baseline, so y names the top of the text. drawLabel sets
        // no typeface, so the one set in renderLegend applies.
        PointF pair = getMappedXY(x, y - mLegendLabelPaint.getFontMetrics().ascent);
        c.drawText(label, pair.x, pair.y, mLegendLabelPaint);

        mLegendLabelPaint.setColor(colorBackup);
        mLegendLabelPaint.setTypeface(tfBackup);
        mLegendLabelPaint.setTextSize(textSizeBackup);
    }

    private Rect getLabelTextBounds() {

        LegendEntry[] entries = mLegend.getEntries();
        int maxLength = 0;
        String LongestString = "";

        // The label with the most characters is chosen, skipping null labels; on a tie the first
        // one found stays, since only a strictly longer label replaces it.
        for (int i = 0; i < entries.length; i++) {

            // stacked entries have no label
            if (entries[i].label != null && maxLength < entries[i].label.length()) {
                maxLength = entries[i].label.length();
                LongestString = entries[i].label;
            }
        }

        Rect bounds = new Rect();
        int colorBackup = mLegendLabelPaint.getColor();
        Typeface tfBackup = mLegendLabelPaint.getTypeface();
        float textSizeBackup = mLegendLabelPaint.getTextSize();

        mLegendLabelPaint.setTextSize(getLegendLabelTextPixelSize());
        mLegendLabelPaint.setColor(getLegendLabelTextColor());
        mLegendLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        mLegendLabelPaint.getTextBounds(LongestString, 0, LongestString.length(),bounds);
        mLegendLabelPaint.setColor(colorBackup);
        mLegendLabelPaint.setTypeface(tfBackup);
        mLegendLabelPaint.setTextSize(textSizeBackup);

        return bounds;
    }

    /**
     * Returns metrics at the label text size, the reference that the value helpers align to and
     * that drawForm centers on; the paint's color, typeface and size are restored afterwards.
     */
    private Paint.FontMetrics getLabelFontMetrics() {

        int colorBackup = mLegendLabelPaint.getColor();
        Typeface tfBackup = mLegendLabelPaint.getTypeface();
        float textSizeBackup = mLegendLabelPaint.getTextSize();

        mLegendLabelPaint.setTextSize(getLegendLabelTextPixelSize());
        mLegendLabelPaint.setColor(getLegendLabelTextColor());
        mLegendLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        Paint.FontMetrics fontMetrics = mLegendLabelPaint.getFontMetrics();

        mLegendLabelPaint.setColor(colorBackup);
        mLegendLabelPaint.setTypeface(tfBackup);
        mLegendLabelPaint.setTextSize(textSizeBackup);

        return fontMetrics;
    }

    /**
     * Measures a summary value at the selected data size, the same size drawSummaryValue draws it
     * at.
     */
    private Rect getSummaryValTextBounds(String summaryval) {

        Rect bounds = new Rect();
        final int backupColor = mLegendRangeLabelPaint.getColor();
        Typeface tfBackup = mLegendRangeLabelPaint.getTypeface();
        float textSizeBackup = mLegendRangeLabelPaint.getTextSize();

        mLegendRangeLabelPaint.setTextSize(getLegendSelectedDataTextPixelSize());
        mLegendRangeLabelPaint.setColor(getLegendSelectedDataColor());
        mLegendRangeLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendRangeLabelPaint.setLetterSpacing(mLegendLetterSpacing);

        mLegendRangeLabelPaint.getTextBounds(summaryval, 0, summaryval.length(),bounds);

        mLegendRangeLabelPaint.setColor(backupColor);
        mLegendRangeLabelPaint.setTypeface(tfBackup);
        mLegendRangeLabelPaint.setTextSize(textSizeBackup);

        return bounds;
    }

    /**
     * To get the widest of the summary header and summary values, plus the gap before the next column
     * @return summary column width, or 0 when the summary is disabled
     */
    public float getMaxSummaryTextWidth() {
        float summaryHdrWidth = 0;

        if (((FioriLegend) mLegend).isSummaryEnabled()) {
            // The header is measured at header size and each value at selected data size, and the
            // widest one wins: a header of 60 px with values of 50 and 70 px gives 70 plus 24 dp.
            String label = ((FioriLegend) mLegend).getLegendSummaryHeader();

            // get maximum label/summary width
            summaryHdrWidth = getXValHeaderTextBounds(label).width();

            // Only values present in the map are measured; rows that fall back to "--" are not.
            Set<Map.Entry<String, String>> entrySet = ((FioriLegend) mLegend).getLegendSummaryValues().entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String summaryval = entry.getValue();
                summaryHdrWidth = Math.max(summaryHdrWidth, getSummaryValTextBounds(summaryval).width());
            }

            summaryHdrWidth += Utils.convertDpToPixel(LABEL_TO_SUMMARY_VALUE_GAP);
        }

        return summaryHdrWidth;
    }

    /**
     * To set the selected dataset
     *
     * @param selectedMultiValueData Multiselected data values
     */
    public void setSelectedMultiValueData(FioriSelectedDataSet selectedMultiValueData) {

        // Used only while no data range is set.
        this.selectedMultiValueData = selectedMultiValueData;
    }

    /**
     * To set the selected dataset value formatter
     *
     * @param legendValueFormatter custom formatter for the selected values
     */
    public void setLegendValueFormatter(FioriLegendValueFormatter legendValueFormatter) {
        // Shared by the headers, range changes and y values; null selects the default formatting.
        this.legendValueFormatter = legendValueFormatter;
    }

    /**
     * To get the paint used for the selected values in the legend
     *
     * @return paint used for the selected values in the legend
     */
    public Paint getLegendRangeLabelPaint() {
        // Returns the same paint object the renderer draws with, so changes by the caller carry
        // into later renders, although each helper restores color, typeface and size after its own
        // drawing.
        return mLegendRangeLabelPaint;
    }

    /**
     * To set the selected data range
     *
     * @param selectedDataRange selected data range
     */
    public void setSelectedDataRange(FioriSelectedDataRange selectedDataRange) {

        // Read on every render; setting it to null removes the range column and lets selected
        // multi-value data show instead.
        this.selectedDataRange = selectedDataRange;
    }


}
