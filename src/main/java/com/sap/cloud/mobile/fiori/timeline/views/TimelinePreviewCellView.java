/*
 * Lays out a fixed-height preview timeline cell as a vertical stack: month label, timestamp, a
 * horizontal timeline bar spanning the full cell width, then a headline. The constructors chain
 * into initialize, which reads the preview headline text appearance, loads fixed widths and
 * heights from dimension resources and marks the cell type PREVIEW. onMeasure rebuilds the month,
 * timestamp and headline layouts and measures the headline and bar. onLayout then places the
 * children top to bottom using a running y offset. In RTL the text columns move to the right edge,
 * while the bar always spans the whole width.
 */
package com.sap.cloud.mobile.fiori.timeline.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.fiori.R;

public class TimelinePreviewCellView extends TimelineCellView {

    /**
     * Fixed headline column width used by onLayout; the same dimension is stored in mTitleWidth in
     * onMeasure for wrapping the text.
     */
    protected float mHeadlineWidth;
    protected float mBarPaddingTop;
    protected float mBarPaddingBottom;
    private int mCachedHeadlineTextAppearance;

    public TimelinePreviewCellView(final Context context) {
        this(context, null);
    }

    public TimelinePreviewCellView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.timelineCellViewStyle);
    }

    public TimelinePreviewCellView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineCellView);
    }

    public TimelinePreviewCellView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs from the four-argument constructor after super, so the inherited fields it overwrites
     * keep these preview values. A missing headline appearance attribute yields resource id 0,
     * which is passed on as is.
     */
    protected void initialize(final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        TypedArray cellAttr = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineCellView, defStyleAttr,
                defStyleRes);
        mCachedHeadlineTextAppearance = cellAttr
                .getResourceId(R.styleable.TimelineCellView_timelinePreviewHeadlineTextAppearance, 0);

        setHeadlineTextAppearance(mCachedHeadlineTextAppearance);

        mBarPaddingTop = getResources().getDimension(R.dimen.timeline_bar_padding_top);
        mBarPaddingBottom = getResources().getDimension(R.dimen.timeline_bar_padding_bottom);
        mTimestampWidth = getResources().getDimension(R.dimen.timeline_preview_timestamp_width);
        mHeadlineWidth = getResources().getDimension(R.dimen.timeline_preview_headline_width);
        mHeadlineHeight = getResources().getDimension(R.dimen.timeline_preview_headline_height);

        setCellType(TimelineCellView.TimelineCellType.PREVIEW);
        cellAttr.recycle();
    }

    /**
     * Re-applies PREVIEW after super.recycle(), so a reused cell is laid out as a preview whatever
     * state super.recycle() leaves behind.
     */
    @Override
    public void recycle() {
        super.recycle();
        setCellType(TimelineCellView.TimelineCellType.PREVIEW);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The cell height comes from a resource and not from the content, so a long headline does
        // not make the cell taller.
        final int height = (int) getResources().getDimension(R.dimen.timeline_preview_cell_height);

        configureMonthLayout();
        configureTimestampLayout();
        // Set before configureHeadlineLayout, which wraps the headline to getTitleWidth().
        mTitleWidth = (int) getResources().getDimension(R.dimen.timeline_preview_headline_width);
        configureHeadlineLayout();

        if (shouldLayout(mHeadlineTextView)) {
            measureChildConstrained(mHeadlineTextView, widthMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    heightMeasureSpec, 0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (shouldLayout(mChronologyBar)) {
            // Horizontal orientation must be set before measuring, because
            // TimelineLineView.onMeasure then reports the node size as its width and the bar width
            // as its height.
            mChronologyBar.setLineOrientation(TimelineLineView.LineOrientation.HORIZONTAL);
            measureChildConstrained(mChronologyBar, widthMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    heightMeasureSpec, 0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The width takes the full size offered by the parent spec, or the suggested minimum if
        // that is larger.
        setMeasuredDimension(
                resolveSizeAndState(Math.max(MeasureSpec.getSize(widthMeasureSpec), getSuggestedMinimumWidth()), widthMeasureSpec,
                        MeasureSpec.EXACTLY),
                resolveSizeAndState(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec,
                        MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final boolean isLayoutRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int contentLeft;
        int contentRight;

        final int cellWidth = getWidth();
        int currentY = 0;

        // The month sits at the top in a column of mTimestampWidth, at the start edge or, in RTL,
        // at the right edge.
        if (shouldLayout(mMonthTextView)) {
            int monthViewBottom = (int) mMonthHeight;

            if (isLayoutRtl) {
                contentLeft = (int) (cellWidth - mTimestampWidth);
                contentRight = cellWidth;
                mMonthTextView.layout(contentLeft, currentY, contentRight, monthViewBottom);
            } else {
                contentLeft = 0;
                contentRight = (int) (mTimestampWidth);
                mMonthTextView.layout(contentLeft, currentY, contentRight, monthViewBottom);
            }

            currentY = monthViewBottom;
        }

        // The timestamp starts where the month ended, or at 0 when the month is not laid out.
        if (shouldLayout(mTimestampTextView)) {
            int timestampViewBottom = (int) (currentY + mTimestampHeight);
            if (isLayoutRtl) {
                contentLeft = (int) (cellWidth - mTimestampWidth);
                contentRight = cellWidth;
                mTimestampTextView.layout(contentLeft, currentY, contentRight, timestampViewBottom);
            } else {
                contentLeft = 0;
                contentRight = (int) (mTimestampWidth);
                mTimestampTextView.layout(contentLeft, currentY, contentRight, timestampViewBottom);
            }
            currentY = timestampViewBottom;
        }

        if (shouldLayout(mChronologyBar)) {
            // Example: currentY 40, top padding 8 and a measured bar height of 24 place the bar at
            // 48..72. The bottom padding is then added to give the headline's top.
            final int barTop = currentY + (int) mBarPaddingTop;
            final int barBottom = barTop + mChronologyBar.getMeasuredHeight();
            final int barLeft = 0;
            final int barRight = cellWidth;
            mChronologyBar.layout(barLeft, barTop, barRight, barBottom);
            currentY = barBottom + (int) mBarPaddingBottom;
        }

        // In RTL the headline is right-aligned inside the card margin. Example: a width of 300, a
        // margin of 16 and a headline width of 120 give 164..284; LTR gives 16..136.
        if (shouldLayout(mHeadlineTextView)) {
            int headlineViewBottom = currentY + mHeadlineTextView.getMeasuredHeight();
            if (isLayoutRtl) {
                contentRight = (int) (cellWidth - mCardMargin);
                contentLeft = (int) (contentRight - mHeadlineWidth);
                mHeadlineTextView.layout(contentLeft, currentY, contentRight, headlineViewBottom);
            } else {
                contentLeft = (int) mCardMargin;
                contentRight = (int) (contentLeft + mHeadlineWidth);
                mHeadlineTextView.layout(contentLeft, currentY, contentRight, headlineViewBottom);
            }
        }
    }

    @Override
    protected void configureHeadlineLayout() {
        // Past items get a separate headline colour; every other time state uses the base text
        // colour.
        if (mTimeState == TimelineTimeState.PAST) {
            getHeadlinePaint().setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_headline));
        } else {
            getHeadlinePaint().setColor(ContextCompat.getColor(getContext(), R.color.sap_ui_base_text));
        }

        // A null or empty headline is replaced by "__" so that a layout is still built and
        // measured.
        mHeadlineLayout = obtainStaticLayout(TextUtils.isEmpty(mHeadline) ? "__" : mHeadline,
                getHeadlinePaint(), getTitleWidth(), 2, mHeadlineHeight);

        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);
        // Padding is cleared and the text centred vertically, because onLayout alone decides the
        // headline's position.
        mHeadlineTextView.setPadding(0, 0, 0, 0);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void configureMonthLayout() {
        super.configureMonthLayout();
        // Clears any padding applied by the superclass configuration so the month text starts
        // flush with its column.
        mMonthTextView.setPadding(0, 0, 0, 0);
    }
}
