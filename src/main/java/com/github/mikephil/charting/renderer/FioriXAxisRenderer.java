/*
 * Extends the library's x-axis renderer with label truncation, a mode that shows only the first
 * and last labels, and axis values that always start at zero. computeAxis lets the base class fill
 * the axis entries, through the computeAxisValues override, and then sets an average width per
 * visible label. drawLabels later passes that average to drawLabel, which cuts labels with an
 * ellipsis unless overlap is allowed. In first/last mode the indices of the first and last
 * on-screen entries are stored in fields and read back during the same drawLabels pass. No axis
 * line is drawn.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class FioriXAxisRenderer extends XAxisRenderer {
    private static final int Y_OFFSET_FOR_X_AXIS_LABEL_SPACING = 4;
    private static final String ELLIPSIZE_NORMAL = "\u2026"; // large ellipsis
    private boolean mAllowXlabelOverlap;
    private boolean mAllowOnlyFirstLastLabel;
    private boolean mCenterFirstLastLabel;
    /**
     * Content width divided by the visible label count; stays infinite until computeAxis runs, so
     * no label is cut for being wider than the average before that.
     */
    private float mAverageAllowedLabelLength = Float.POSITIVE_INFINITY;
    /**
     * Both hold indices into the interleaved x/y pixel array, so they are twice the entry index;
     * the MIN/MAX sentinels match no real index.
     */
    private int mFirstVisible = Integer.MIN_VALUE;
    private int mLastVisible = Integer.MAX_VALUE;
    private float mExternalXAxisOffset;

    public FioriXAxisRenderer(final ViewPortHandler viewPortHandler,
                                    final XAxis xAxis, final Transformer trans) {
        super(viewPortHandler, xAxis, trans);
        // Fixes the gap between the content and the x labels at 4 units.
        mXAxis.setYOffset(Y_OFFSET_FOR_X_AXIS_LABEL_SPACING);
        mAllowXlabelOverlap = false;
        mAllowOnlyFirstLastLabel = false;
        mCenterFirstLastLabel = false;
        mExternalXAxisOffset = 0;
    }

    /**
     * Also clears first/last centring, so calling it after setAllowOnlyFirstLastLabel turns that
     * centring off.
     */
    public void setXlabelOverlapEnable(boolean enable) {
        mAllowXlabelOverlap = enable;
        mCenterFirstLastLabel = false;
    }

    public void setAllowOnlyFirstLastLabel(boolean enable, boolean centerFirstLastLabels) {
        mAllowOnlyFirstLastLabel = enable;
        mCenterFirstLastLabel = centerFirstLastLabels;
    }

    public void setExternalXAxisOffset(float externalXAxisOffset) {
        this.mExternalXAxisOffset = externalXAxisOffset;
    }

    /**
     * A value of 0 leaves the paint's current letter spacing unchanged.
     */
    public void setLetterSpacing(float spacePx) {
        if(spacePx != 0) {
            this.mAxisLabelPaint.setLetterSpacing(spacePx);
        }
    }

    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        super.computeAxis(min, max, inverted);
        int numberOfLabelsVisible = numberOfLabelsVisible();
        // If no label is visible the float division gives infinity, so the average never forces a
        // cut; with 5 visible labels over 1000px each label may use 200px.
        mAverageAllowedLabelLength = mViewPortHandler.contentWidth()/numberOfLabelsVisible;
    }

    /**
     * Replace the value of the label with three dots '...' if it is too long to fit into
     * the allowed space
     * @param longString string that holds the label
     * @param maxLength average space allocated for each label
     * @return the label capped with '...' if necessary
     */
    private String resizeStringToFit(final String longString, final float maxLength) {
        if(longString == null) return "";
        FSize originalSize = Utils.calcTextSize(mAxisLabelPaint, longString);
        if(originalSize.width > maxLength) {
            // Uses the mean character width. For example, with a 200px label of 10 characters,
            // 20px each, a 100px limit and a 10px ellipsis, maxChars is (100 - 10) / 20 = 4, and
            // the result keeps 3 characters plus the ellipsis.
            float charSize = originalSize.width / longString.length();
            int maxChars = (int) ((maxLength - Utils.calcTextSize(mAxisLabelPaint,ELLIPSIZE_NORMAL).width) / charSize);
            if(maxChars <= 1) {// If it can't fit even one character, return nothing.
                return "";
            }
            return longString.substring(0, maxChars - 1) + ELLIPSIZE_NORMAL;
        }else {
            return longString;
        }
    }

    private void drawLabel(final Canvas c, final String formattedLabel,
                           final float labelXPos, final float labelYPos,
                           final MPPointF anchor, final float angleDegrees, final float maxLabelLength) {
        float textLength = Utils.calcTextWidth(mAxisLabelPaint, formattedLabel);
        // Cuts only when overlap is off and either the caller gave a positive limit or the text is
        // wider than the average. The limit is the average, or the smaller of the average and the
        // caller's limit when that limit is positive.
        String toDisplay = (!mAllowXlabelOverlap && (maxLabelLength > 0 || textLength > mAverageAllowedLabelLength)) ? resizeStringToFit(formattedLabel, maxLabelLength <= 0 ? mAverageAllowedLabelLength : Math.min(mAverageAllowedLabelLength, maxLabelLength)):formattedLabel;
        Utils.drawXAxisValue(c, toDisplay, labelXPos, labelYPos, mAxisLabelPaint, anchor , angleDegrees);
    }

    /**
     * Counts labels that are both on screen and non-empty; in first/last mode the count is fixed
     * at 2 whatever the entries are.
     */
    private int numberOfLabelsVisible() {
        float[] histArr;
        final boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();
        histArr = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < histArr.length; i += 2) {
            if (centeringEnabled) {
                histArr[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                histArr[i] = mXAxis.mEntries[i / 2];
            }
        }
        // Only the even (x) slots were filled; the odd slots stay 0 and are transformed as y
        // values, which nothing reads.
        mTrans.pointValuesToPixel(histArr);
        int count = 0;
        if(mAllowOnlyFirstLastLabel) {
            count = 2;
        } else {
            for (int i = 0; i < histArr.length; i += 2) {
                float x = histArr[i];
                // The label text always comes from the uncentred entry, even when the pixel
                // position came from the centred one.
                if (!mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2], mXAxis).isEmpty() &&
                        mViewPortHandler.isInBoundsX(x)) {
                    ++count;
                }

            }
        }
        return count;
    }

    /**
     * If no entry is in bounds, the first loop runs to the end, the second loop does not run, and
     * both fields keep their sentinels.
     */
    private void findFistAndLast(float[] histArr) {
        mFirstVisible = Integer.MIN_VALUE;
        mLastVisible = Integer.MAX_VALUE;
        int i;
        for (i = 0; i < histArr.length; i += 2) {
            float x = histArr[i];
            if (mViewPortHandler.isInBoundsX(x)) {
                mFirstVisible = i;
                break;
            }

        }
        // Continues from the first visible index and stops at the last in-bounds index before the
        // first out-of-bounds one. For example, with entries 1 to 3 of 5 visible, indices 2, 4 and
        // 6, it sets mLastVisible to 6. If every later entry is in bounds, mLastVisible keeps its
        // sentinel and the true last entry is caught by the entry-count check in drawLabels.
        for (; i < histArr.length - 2; i += 2) {
            float x = histArr[i + 2];
            if (!mViewPortHandler.isInBoundsX(x)) {
                mLastVisible = i;
                break;
            }

        }
    }

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
        final boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {

            // only fill x values
            if (centeringEnabled) {
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i] = mXAxis.mEntries[i / 2];
            }
        }

        mTrans.pointValuesToPixel(positions);
        // Must run on the transformed positions before the loop, since the loop compares i against
        // these indices.
        if(mAllowOnlyFirstLastLabel) {
            findFistAndLast(positions);
        }

        for (int i = 0; i < positions.length; i += 2) {

            float x = positions[i];

            if (mViewPortHandler.isInBoundsX(x)) {

                String label = mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);
                float DEFAULT_SPACE = 0f;
                float drawAt = x;
                if(mAllowOnlyFirstLastLabel) {
                    // The last-entry test comes before the first-entry test, so a single entry
                    // takes the first-label branch. anchor.x is changed on the caller's object and
                    // keeps its new value for later labels in this pass.
                    if((i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) || i == mLastVisible) { // last label
                        if(this.mCenterFirstLastLabel) {
                            anchor.x = 0.5f;
                        } else {
                            anchor.x = 1f;
                            drawAt = mViewPortHandler.contentRight();
                        }
                    }
                    else if(i == 0 || i == mFirstVisible) { // first label
                        if(this.mCenterFirstLastLabel) {
                            anchor.x = 0.5f;
                        } else {
                            anchor.x = 0f;
                            drawAt = mViewPortHandler.contentLeft();
                        }
                    } else { // intermediate label
                        // Intermediate labels are skipped, so at most the first and last visible
                        // labels are drawn.
                        continue;
                    }
                    drawLabel(c, label, drawAt, pos, anchor, labelRotationAngleDegrees, DEFAULT_SPACE);
                } else {
                    // The last label moves left by half its width only when it is wider than twice
                    // the right offset and would run past the chart width. The first label always
                    // moves right by half its width.
                    if(mXAxis.isAvoidFirstLastClippingEnabled()) {
                        if ((i / 2 == mXAxis.mEntryCount - 1) && mXAxis.mEntryCount > 1) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint,label);
                            if (width > mViewPortHandler.offsetRight() * 2
                                    && drawAt + width > mViewPortHandler.getChartWidth())
                                drawAt -= width / 2;

                        } else if (i == 0) {

                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            drawAt += width / 2;
                        }
                    }
                    float maxLabelLength = DEFAULT_SPACE;
                    // Allows twice the distance to the content edge, so a centred label fits. For
                    // example, with x=980, right=1000 and a 100px label, 50 > 20, so the limit
                    // becomes 40px.
                    if ((i / 2 == mXAxis.mEntryCount - 1) && mXAxis.mEntryCount > 1) {
                        // if label does not fit to screen try to use space avail to the left
                        if(Utils.calcTextWidth(mAxisLabelPaint, label)/2f > mViewPortHandler.getContentRect().right-positions[i]) {
                            maxLabelLength = (mViewPortHandler.getContentRect().right - positions[i]) * 2;
                        }
                    } else if (i == 0 ) {
                        if (Utils.calcTextWidth(mAxisLabelPaint, label)/2f > positions[i]-mViewPortHandler.getContentRect().left){
                            maxLabelLength = (positions[i]-mViewPortHandler.getContentRect().left) * 2;
                        }
                    }

                    drawLabel(c, label, drawAt, pos, anchor, labelRotationAngleDegrees, maxLabelLength);
                }
            }
        }
    }

    /**
     * Left empty so that the x-axis line is never drawn.
     */
    @Override
    public void renderAxisLine(Canvas c) {
        // do not draw axis line
    }

    public float getAverageAllowedLabelLength() {
        return mAverageAllowedLabelLength;
    }

    public Paint getXAxisLabelPaint() {
        return mAxisLabelPaint;
    }

    @Override
    protected void computeAxisValues(float min, float max) {

        int labelCount = mAxis.getLabelCount();
        double range = Math.abs(max - min);

        // A zero label count, an empty or negative range, or an infinite range leaves the axis
        // with no entries and returns before computeSize.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            mAxis.mEntries = new float[0];
            mAxis.mCenteredEntries = new float[0];
            mAxis.mEntryCount = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = Utils.roundToNextSignificant(rawInterval);

        // If granularity is enabled, then do not allow the interval to go below specified granularity.
        // This is used to avoid repeated values when rounding values for display.
        if (mAxis.isGranularityEnabled())
            interval = interval < mAxis.getGranularity() ? mAxis.getGranularity() : interval;

        // Normalize interval
        double intervalMagnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        // For example, an interval of 9 with a magnitude of 1 has significant digit 9, which is
        // above 5, so the interval becomes 10.
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        int n = 0;

        // force label count
        if (mAxis.isForceLabelsEnabled()) {

            // With a forced count, the entries run from min to max in evenly spaced steps; for
            // example, min 0, max 100 and 5 labels give steps of 25.
            interval = (float) range / (float) (labelCount - 1);

            mAxis.mEntryCount = labelCount;

            if (mAxis.mEntries.length < labelCount) {
                // Ensure stops contains at least numStops elements.
                mAxis.mEntries = new float[labelCount];
            }

            float v = min;

            for (int i = 0; i < labelCount; i++) {
                mAxis.mEntries[i] = v;
                v += interval;
            }

            n = labelCount;

            // no forced count
        } else {

            // Counting from zero up to the last multiple of the interval at or below max: with max
            // 47 and interval 10, last is about 40 and n is 5, giving 0, 10, 20, 30, 40. The
            // entries start at zero whatever min is.
            double last = interval == 0.0 ? 0.0 : Utils.nextUp(Math.floor(max / interval) * interval);

            double f;
            int i;

            // entries always start at zero
            if (interval != 0.0) {
                for (f = 0.0; f <= last; f += interval) {
                    ++n;
                }
            }

            mAxis.mEntryCount = n;

            // The entry arrays are reused when they are large enough, so slots beyond mEntryCount
            // may keep old values; readers must stop at mEntryCount.
            if (mAxis.mEntries.length < n) {
                // Ensure stops contains at least numStops elements.
                mAxis.mEntries = new float[n];
            }

            for (f = 0.0, i = 0; i < n; f += interval, ++i) {

                if (f == 0.0)
                    // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
                    f = 0.0;

                mAxis.mEntries[i] = (float) f;
            }
        }

        // set decimals
        if (interval < 1) {
            // For example, an interval of 0.05 gives ceil(1.30) = 2 decimals.
            mAxis.mDecimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            mAxis.mDecimals = 0;
        }

        if (mAxis.isCenterAxisLabelsEnabled()) {

            if (mAxis.mCenteredEntries.length < n) {
                mAxis.mCenteredEntries = new float[n];
            }

            for (int i = 0; i < n; i++) {
                // Centred positions are the entries shifted by the external offset set through
                // setExternalXAxisOffset, not by half an interval.
                mAxis.mCenteredEntries[i] = mAxis.mEntries[i] + mExternalXAxisOffset;
            }
        }

        // Runs after the entries and decimals are set, so the label size is measured from the
        // labels just computed.
        computeSize();
    }
}
