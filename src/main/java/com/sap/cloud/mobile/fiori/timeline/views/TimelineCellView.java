package com.sap.cloud.mobile.fiori.timeline.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.indicator.FioriProgressBar;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;
import com.sap.cloud.mobile.fiori.timeline.TimelineCellData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A timeline cell is a view that displays vertically linked items in chronological order.
 * <h2>Anatomy</h2>
 * <ul>
 * <li>Headline: The object or action being represented. Maximum: one line.</li>
 * <li>Description: The text on the object or action being represented. Maximum: two lines.</li>
 * <li>Attribute: The third level of information. Maximum: one line.</li>
 * <li>Bar: The linking chronological information of the feed that indicates the relation of all items in the feed.</li>
 * <li>Timestamp: The time and/or date of the item.</li>
 * </ul>
 * <h2>XML attributes</h2>
 * <table>
 * <caption></caption>
 * <tr>
 * <td>{@link R.styleable#TimelineCellView_timelineAttribute timelineAttribute}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineAttributeTextAppearance timelineAttributeTextAppearance}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineTimestampTextAppearance timelineTimestampTextAppearance}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineMonthTextAppearance timelineMonthTextAppearance}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineTodayColor timelineTodayColor}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineTodayLineColor timelineTodayLineColor}</td>
 * </tr>
 * <tr>
 * <td>{@link R.styleable#TimelineCellView_timelineDateFormat timelineDateFormat}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineTimeFormat timelineTimeFormat}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineDayDateFormat timelineDayDateFormat}</td>
 * <td>{@link R.styleable#TimelineCellView_timelineMonthFormat timelineMonthFormat}</td>
 * </tr>
 * </table>
 */
public class TimelineCellView extends AbstractEntityCell {

    /**
     * The possible type of order of the timeline cell.
     */
    public enum TimelineOrderType {
        /**
         * The cell is the first in the list.
         */
        FIRST,

        /**
         * The cell is in the middle of the list.
         */
        MIDDLE,

        /**
         * The cell is the last in the list.
         */
        LAST,

        /**
         * The cell is coming before a month marker.
         */
        BEFORE_MONTH
    }

    /**
     * The possible state of time of the timeline cell.
     */
    public enum TimelineTimeState {
        /**
         * This cell is in the past.
         */
        PAST,

        /**
         * This cell is in the present.
         */
        TODAY_NO_EVENT,

        /**
         * This cell is in the present.
         */
        TODAY_EVENT,

        /**
         * This cell is in the future.
         */
        FUTURE
    }

    /**
     * The possible type of timestamp of the timeline cell.
     */
    public enum TimelineCellTimestampType {
        /**
         * This cell displays date in a default format.
         */
        DATE,

        /**
         * This cell displays hour:minute.
         */
        TIME,

        /**
         * This cell displays the day and the date with a line break.
         */
        DAY_DATE,

        /**
         * This cell displays a blank timestamp and month.
         */
        DUPLICATE
    }

    /**
     * The possible states of the timeline cell.
     */
    public enum TimelineCellState {
        /**
         * The cell is the first in the timeline.
         */
        START,

        /**
         * The cell is in the past.
         */
        PAST,

        /**
         * The cell is in the past with upcoming state.
         */
        PAST_UPCOMING,

        /**
         * The cell is today.
         */
        TODAY,

        /**
         * The cell is done.
         */
        DONE,

        /**
         * The cell is upcoming.
         */
        UPCOMING,

        /**
         * The cell is at the end of the timeline.
         */
        END,

        /**
         * The cell is coming before a month marker.
         */
        MONTH,

        /**
         * The state of the cell is not specified.
         */
        NOT_SPECIFIED
    }

    /**
     * The possible type of the timeline cell.
     */
    public enum TimelineCellType {
        /**
         * This cell displays all details.
         */
        DETAILED,

        /**
         * This cell just displays a month divider for example.
         */
        MARKER,

        /**
         * This cell displays a preview.
         */
        PREVIEW,

        /**
         * This cell displays a loading status
         */
        LOADING
    }

    /**
     * The attribute, the third level text.
     */
    protected CharSequence mAttribute;

    /**
     * The height of the attribute.
     */
    protected float mAttributeHeight;

    /**
     * The layout of the attribute.
     */
    protected StaticLayout mAttributeLayout;

    /**
     * The {@link TextPaint attribute paint} to measure and draw the attribute.
     *
     * @see #setAttributeTextAppearance(int)
     */
    private TextPaint mAttributePaint;

    /**
     * The resource id of the style for the attribute.
     *
     * @see #setAttributeTextAppearance(int)
     */
    protected int mAttributeTextAppearance;

    /**
     * The TextView to display the attribute.
     *
     * @see #setAttributeTextAppearance(int)
     */
    protected StaticLayoutTextView mAttributeTextView;

    /**
     * The padding at the left of the bar.
     */
    protected float mBarPaddingStart;

    /**
     * The padding at the right of the bar.
     */
    protected float mBarPaddingEnd;

    /**
     * The {@link CardView}.
     */
    protected CardView mCardView;

    /**
     * The padding of the card view.
     */
    protected float mCardPadding;

    /**
     * The margin of the card view.
     */
    protected float mCardMargin;

    /**
     * The chronology bar.
     */
    protected TimelineLineView mChronologyBar;

    /**
     * The type of the timeline cell. Default value is DETAILED
     *
     * @see TimelineCellType#DETAILED
     * @see TimelineCellType#MARKER
     * @see TimelineCellType#PREVIEW
     */
    protected TimelineCellType mCellType;

    /**
     * The format uses to format {@link #mStartDate} as a date with default format.
     *
     * @see #getDateFormat()
     * @see #setDateFormat(DateFormat)
     */
    protected DateFormat mDateFormatter;

    /**
     * The formatter to format {@link #mStartDate} as a date with day character and new line.
     *
     * @see #getDayDateFormat()
     * @see #setDayDateFormat(DateFormat)
     */
    protected DateFormat mDayDateFormatter;

    /**
     * The elevation of the card view.
     */
    private float mElevation;

    /**
     * The end date.
     */
    protected Date mEndDate;

    /**
     * The margin at the top of the first cell of the stripe.
     */
    protected float mFirstCellMarginTop;

    /**
     * Indicates if this cell is in a RTL header.
     */
    protected boolean mIsHeaderRtl;

    /**
     * The margin at the bottom of the last cell of the stripe.
     */
    protected float mLastCellMarginBottom;

    /**
     * The month string.
     *
     * @see #getMonth()
     */
    protected CharSequence mMonth;

    /**
     * The format uses to format {@link #mStartDate} only in order to display the the month (three letters).
     *
     * @see #getMonthFormat()
     * @see #setMonthFormat(DateFormat)
     */
    protected DateFormat mMonthFormatter;

    /**
     * The height of the month.
     */
    protected float mMonthHeight;

    /**
     * The layout of the month.
     */
    protected StaticLayout mMonthLayout;

    /**
     * The padding around the month.
     */
    protected float mMonthPadding;

    /**
     * The {@link TextPaint month paint} to measure and draw the month.
     *
     * @see #setMonthTextAppearance(int)
     */
    private TextPaint mMonthPaint;

    /**
     * The resource id of the style for the month.
     *
     * @see #setMonthTextAppearance(int)
     */
    protected int mMonthTextAppearance;

    /**
     * The TextView to display the month.
     *
     * @see #setMonthTextAppearance(int)
     */
    protected StaticLayoutTextView mMonthTextView;

    /**
     * The order type of this cell.
     *
     * @see TimelineOrderType
     */
    protected TimelineOrderType mOrderType;

    /**
     * The padding at the start of the timeline cell.
     */
    protected float mPaddingStart;

    /**
     * The padding at the end of the timeline cell.
     */
    protected float mPaddingEnd;

    /**
     * The indeterminate {@link FioriProgressBar}.
     */
    private FioriProgressBar mLoadingBar;

    /**
     * The width to draw the TimelineCell header.
     */
    protected int mParentWidth;

    /**
     * The start date.
     *
     * @see #getStartDate()
     */
    protected Date mStartDate;

    /**
     * The state of the timeline cell.
     */
    protected TimelineCellState mState;

    /**
     * The {@link Paint} to draw the line of 'today'.
     */
    protected Paint mTodayLinePaint;

    /**
     * The {@link Paint} to draw the circle of 'today'.
     */
    protected Paint mTodayPaint;

    /**
     * The format uses to format {@link #mStartDate} only in order to display the hour:minute.
     *
     * @see #getTimeFormat()
     * @see #setTimeFormat(DateFormat)
     */
    protected DateFormat mTimeFormatter;

    /**
     * The state of relative time.
     */
    protected TimelineTimeState mTimeState;

    /**
     * The timestamp string.
     *
     * @see #getTimestamp()
     */
    protected CharSequence mTimestamp;

    /**
     * The height of the timestamp.
     */
    protected float mTimestampHeight;

    /**
     * The layout of the timestamp.
     */
    protected StaticLayout mTimestampLayout;

    /**
     * The {@link TextPaint timestamp paint} to measure and draw the timestamp.
     *
     * @see #setTimestampTextAppearance(int)
     */
    private TextPaint mTimestampPaint;

    /**
     * The resource id of the style for the timestamp.
     *
     * @see #setTimestampTextAppearance(int)
     */
    protected int mTimestampTextAppearance;

    /**
     * The TextView to display the timestamp.
     *
     * @see #setTimestampTextAppearance(int)
     */
    protected StaticLayoutTextView mTimestampTextView;

    /**
     * The type of the timestamp. Default value is DATE.
     *
     * @see TimelineCellTimestampType#DATE
     * @see TimelineCellTimestampType#TIME
     * @see TimelineCellTimestampType#DAY_DATE
     */
    protected TimelineCellTimestampType mTimestampType;

    /**
     * The width to draw the timestamp.
     */
    protected float mTimestampWidth;

    /**
     * The cached timeline attribute on XML
     */
    private CharSequence mCachedAttribute;

    /**
     * The cached timeline attribute text appearance on XML
     */
    private int mCachedAttributeTextAppearance;

    /**
     * The cached timeline timestamp text appearance on XML
     */
    private int mCachedTimestampTextAppearance;

    /**
     * The cached timeline month text appearance on XML
     */
    private int mCachedMonthTextAppearance;

    /**
     * The cached timeline today color on XML
     */
    private int mCachedTodayColor;

    /**
     * The cached timeline today line color on XML
     */
    private int mCachedTodayLineColor;

    /**
     * The cached timeline date format on XML
     */
    private String mCachedDateFormat;

    /**
     * The cached timeline time format on XML
     */
    private String mCachedTimeFormat;

    /**
     * The cached timeline dayDate format on XML
     */
    private String mCachedDayDateFormat;

    /**
     * The cached timeline month format on XML
     */
    private String mCachedMonthFormat;

    /*
     * Public methods.
     */

    /**
     * Creates a timeline cell with the given {@link Context}.
     *
     * @param context
     */
    public TimelineCellView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Creates a timeline cell with the given {@link Context} and {@link AttributeSet}.
     *
     * @param context
     * @param attrs
     */
    public TimelineCellView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timelineCellViewStyle);
    }

    /**
     * Creates a timeline cell with the given {@link Context}, {@link AttributeSet}, and an attribute of default style {@code defStyleAttr}.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public TimelineCellView(@NonNull Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineCellView);
    }

    /**
     * Creates a timeline cell with the given {@link Context}, {@link AttributeSet}, an attribute and style {@code defStyleAttr} and {@code defStyleRes}. If the timeline
     * cell specifies styles or text styles in {@code attrs}, the attributes and styles in {@code attrs} take precedence over those in {@code defStyleAttr}. A
     * {@code defStyleAttr} is an attribute in current theme, which contains a reference to a default style in {@code defStyleRes}. The inherit sequence is: styles in
     * {@code attrs} > styles in {@code defStyleAttr} > styles in {@code defStyleRes}.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    public TimelineCellView(@NonNull Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The styled attributes must be read first, because init() applies the cached values.
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        // init() must run before the card is created, because it sets the mElevation used on the
        // next lines.
        init();

        mCardView = new CardView(context, attrs, defStyleAttr);
        mCardView.setElevation(mElevation);
        int color = getResources().getColor(R.color.sap_ui_flat_button_ripple_color, getContext().getTheme());
        // A single empty state set matches every state, so the ripple always uses this one colour.
        int[][] states = new int[][]{
                new int[]{}
        };
        int[] colors = new int[]{
                        color
                };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        RippleDrawable mask = new RippleDrawable(colorStateList, null, null);
        mCardView.setForeground(mask);

        addSystemView(mCardView);

        mChronologyBar = new TimelineLineView(context, attrs, defStyleAttr);
        addSystemView(mChronologyBar);

        mLoadingBar = new FioriProgressBar(context);
        mLoadingBar.setIndeterminate(true);
        mLoadingBar.setIndeterminateDrawable(context.getDrawable(R.drawable.progress_indeterminate_anim_circular_material));
        addSystemView(mLoadingBar);

        // This runs only after every child exists, because setState forwards the state to
        // mChronologyBar.
        setState(TimelineCellState.NOT_SPECIFIED);
        setOrderType(TimelineOrderType.MIDDLE);
    }

    /**
     * Reads the attributes and styles in the style and text appearance.
     **/
    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineCellView, defStyleAttr, defStyleRes);

        mCachedAttribute = typedArray.getText(R.styleable.TimelineCellView_timelineAttribute);

        mCachedAttributeTextAppearance = typedArray.getResourceId(R.styleable.TimelineCellView_timelineAttributeTextAppearance, 0);
        mCachedTimestampTextAppearance = typedArray.getResourceId(R.styleable.TimelineCellView_timelineTimestampTextAppearance, 0);
        mCachedMonthTextAppearance = typedArray.getResourceId(R.styleable.TimelineCellView_timelineMonthTextAppearance, 0);

        // Both today colours default to the same colour resource.
        mCachedTodayColor = typedArray.getInt(R.styleable.TimelineCellView_timelineTodayColor,
                ContextCompat.getColor(getContext(), R.color.timeline_today_circle));
        mCachedTodayLineColor = typedArray.getInt(R.styleable.TimelineCellView_timelineTodayLineColor,
                ContextCompat.getColor(getContext(), R.color.timeline_today_circle));

        mCachedDateFormat = typedArray.getString(R.styleable.TimelineCellView_timelineDateFormat);
        // A missing attribute falls back to a built-in pattern. The cached formats are therefore
        // never null, and recycle() can always reapply them.
        mCachedDateFormat = mCachedDateFormat != null ? mCachedDateFormat : "d";
        mCachedTimeFormat = typedArray.getString(R.styleable.TimelineCellView_timelineTimeFormat);
        mCachedTimeFormat = mCachedTimeFormat != null ? mCachedTimeFormat : "h:mm a";
        mCachedDayDateFormat = typedArray.getString(R.styleable.TimelineCellView_timelineDayDateFormat);
        mCachedDayDateFormat = mCachedDayDateFormat != null ? mCachedDayDateFormat : "EEE\nd";
        mCachedMonthFormat = typedArray.getString(R.styleable.TimelineCellView_timelineMonthFormat);
        mCachedMonthFormat = mCachedMonthFormat != null ? mCachedMonthFormat : "MMM";

        typedArray.recycle();
    }

    /**
     * Initializes the timeline cell with default values.
     **/
    protected void init() {
        setCellType(TimelineCellType.DETAILED);

        // The attribute paint must exist before setAttribute, because it builds the attribute
        // layout.
        setAttributeTextAppearance(mCachedAttributeTextAppearance);
        if (mCachedAttribute != null) {
            setAttribute(mCachedAttribute);
        }

        // The timestamp paint must exist before the format setters below, because each of them
        // rebuilds the timestamp layout.
        setTimestampTextAppearance(mCachedTimestampTextAppearance);
        setDateFormat(mCachedDateFormat);
        setTimeFormat(mCachedTimeFormat);
        setDayDateFormat(mCachedDayDateFormat);
        // On first construction mStartDate is still null, so this only stores the formatter.
        // setDueDate below fills in the month.
        setMonthFormat(mCachedMonthFormat);
        // Sets start and end to the current time so the timestamp and month have text from the
        // start.
        setDueDate(Calendar.getInstance().getTime());
        setMonthTextAppearance(mCachedMonthTextAppearance);
        setTimestampType(TimelineCellTimestampType.DATE);
        // Until this line mTimeState is null. Every configure*Layout then behaves as for FUTURE,
        // because only PAST and the two today states are tested.
        setTimeState(TimelineTimeState.FUTURE);

        // Dimensions are read only after the setters above, so the layouts built during init used
        // a zero mTimestampWidth and zero heights. onMeasure rebuilds every layout with the real
        // sizes.
        mElevation = getResources().getDimension(R.dimen.timeline_elevation);
        mHeadlineHeight = getResources().getDimension(R.dimen.timeline_headline_height);
        mDescriptionHeight = getResources().getDimension(R.dimen.timeline_description_height);
        mAttributeHeight = getResources().getDimension(R.dimen.timeline_attribute_height);
        mTimestampWidth = getResources().getDimension(R.dimen.timeline_timestamp_width);
        mTimestampHeight = getResources().getDimension(R.dimen.timeline_timestamp_height);
        mMonthHeight = getResources().getDimension(R.dimen.timeline_month_height);
        mMonthPadding = getResources().getDimension(R.dimen.timeline_month_padding);

        mPaddingStart = getResources().getDimension(R.dimen.timeline_padding_start);
        mPaddingEnd = getResources().getDimension(R.dimen.timeline_padding_end);
        mBarPaddingStart = getResources().getDimension(R.dimen.timeline_bar_padding_start);
        mBarPaddingEnd = getResources().getDimension(R.dimen.timeline_bar_padding_end);
        mCardPadding = getResources().getDimension(R.dimen.timeline_card_padding);
        mFirstCellMarginTop = getResources().getDimension(R.dimen.timeline_first_cell_margin_top);
        mLastCellMarginBottom = getResources().getDimension(R.dimen.timeline_last_cell_margin_bottom);
        mCardMargin = getResources().getDimension(R.dimen.timeline_card_margin);

        mTodayPaint = new Paint();
        mTodayPaint.setStyle(Paint.Style.FILL);
        mTodayPaint.setAntiAlias(true);
        mTodayPaint.setColor(mCachedTodayColor);

        mTodayLinePaint = new Paint();
        mTodayLinePaint.setStyle(Paint.Style.STROKE);
        mTodayLinePaint.setAntiAlias(true);
        mTodayLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.timeline_line_width));
        mTodayLinePaint.setColor(mCachedTodayLineColor);
    }

    /**
     * Returns the type of the timeline cell.
     *
     * @return
     */
    public TimelineCellType getCellType() {
        return mCellType;
    }

    /**
     * Sets the type of the timeline cell.
     *
     * @param cellType
     */
    public void setCellType(TimelineCellType cellType) {
        // Only stores the value; visibility and measurement follow at the next measure and layout.
        mCellType = cellType;
    }

    /**
     * Clears the timeline cell. Texts are removed and the formats, dates, types and states are reset to their defaults. The text styles are not cleared.
     */
    public void recycle() {
        // The formats are restored before setDueDate(null) so the fresh timestamp and month use
        // the cached patterns. The timestamp type, text appearances and today paints keep their
        // current values.
        setHeadline(null);
        setDescription(null);
        setAttribute(null);
        setTimestamp(null);
        setMonth(null);
        // Resets the formats to the cached ones.
        setDateFormat(mCachedDateFormat);
        setTimeFormat(mCachedTimeFormat);
        setDayDateFormat(mCachedDayDateFormat);
        setMonthFormat(mCachedMonthFormat);
        setDueDate(null);
        setCellType(TimelineCellType.DETAILED);
        setState(TimelineCellState.NOT_SPECIFIED);
        setTimeState(TimelineTimeState.FUTURE);
        setOrderType(TimelineOrderType.MIDDLE);
    }

    /*
     * Overrides methods.
     */

    /**
     * {@inheritDoc} Measures the timeline cell.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The loading bar is hidden on every pass; only the LOADING branch shows it again.
        mLoadingBar.setVisibility(View.GONE);
        int startWidth = 0;
        int startHeight = 0;
        // 1. Measures the element "timestamp" (following the next-sibling pattern)
        configureTimestampLayout();
        if (shouldLayout(mTimestampTextView)) {
            // The timestamp column always has this fixed size, whatever its text.
            measureChildFixed(mTimestampTextView, (int) mTimestampWidth, (int) mTimestampHeight);

            startWidth += (int) mTimestampWidth;
            // The timestamp margin counts toward the side column height, matching the offset
            // onLayout adds to the timestamp top.
            startHeight += (int) (mTimestampHeight + getResources().getDimension(R.dimen.timeline_timestamp_margin));
        }

        // 2. Measures the element "bar" (following the next-sibling pattern).
        mChronologyBar.setVisibility(View.VISIBLE);
        int barHorizontalMargin = (int) (mBarPaddingStart + mBarPaddingEnd);
        // widthUsed reserves the timestamp column and the bar paddings. The -2 and -1 leave the
        // bar's own size to its LayoutParams.
        measureChildConstrained(mChronologyBar, widthMeasureSpec, barHorizontalMargin + startWidth, -2, heightMeasureSpec, 0, -1);
        startWidth += mChronologyBar.getMeasuredWidth() + barHorizontalMargin;
        // The side column height is the taller of the timestamp and the bar, and it is a floor for
        // the final cell height.
        startHeight = Math.max(startHeight, mChronologyBar.getMeasuredHeight());

        int desiredWidth;
        int desiredHeight;
        if (mCellType == TimelineCellType.MARKER || mCellType == TimelineCellType.LOADING) {
            if (mCellType == TimelineCellType.MARKER) {
                mCardView.setVisibility(View.GONE);
                // A FIRST marker has no bar above its month; onLayout skips the bar for it too.
                if (mOrderType == TimelineOrderType.FIRST) {
                    mChronologyBar.setVisibility(View.GONE);
                } else {
                    mChronologyBar.setVisibility(View.VISIBLE);
                }

                configureMonthLayout();

                // Marker height is the top padding, one month line and month padding on both
                // sides, minus the elevation. For example, 8 + 20 + 2 * 6 - 2 = 38. onLayout gives
                // the month view this same height, so the two formulas have to change together.
                desiredHeight = (int) (getResources().getDimension(R.dimen.timeline_padding_top) + mMonthHeight + mMonthPadding * 2
                        - mElevation);
            } else {
                mCardView.setVisibility(View.GONE);
                mChronologyBar.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.VISIBLE);

                // The loading cell has a fixed height; the spinner itself is placed in onLayout.
                desiredHeight = (int) getResources().getDimension(R.dimen.timeline_loading_margin);
            }

            desiredWidth = startWidth;
        } else {
            int today_event_cell_margin = 0;
            if (mTimeState == TimelineTimeState.TODAY_NO_EVENT) {
                mCardView.setVisibility(View.GONE);

                int mTodayCircleSize = (int) getResources().getDimension(R.dimen.timeline_today_circle_size);
                if (mOrderType == TimelineOrderType.FIRST) {
                    // A today row without an event is the circle size plus margin. FIRST adds the
                    // first-cell top margin and LAST adds the last-cell bottom margin. Other cells
                    // add timeline_today_cell_margin on both sides, for example 12 + 2 * 8 = 28.
                    today_event_cell_margin = (int) (mTodayCircleSize + mFirstCellMarginTop);
                } else if (mOrderType == TimelineOrderType.LAST) {
                    today_event_cell_margin = (int) (mTodayCircleSize + mLastCellMarginBottom);
                } else {
                    today_event_cell_margin = (int) (mTodayCircleSize + getResources().getDimension(R.dimen.timeline_today_cell_margin) * 2);
                }

                desiredWidth = startWidth;
                desiredHeight = today_event_cell_margin;
            } else {
                mCardView.setVisibility(View.VISIBLE);
                if (mTimeState == TimelineTimeState.PAST) {
                    mCardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timeline_past_cardview_background));
                } else {
                    mCardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timeline_upcoming_cardview_background));
                }
                // Horizontal and vertical space taken by the card padding.
                int cardHorizontalMargin = (int) (mPaddingStart + mPaddingEnd + mCardPadding * 2);
                int cardVerticalMargin = (int) (mCardPadding * 2);

                // Vertical space outside the card is mCardMargin above and mCardMargin below by
                // default. LAST uses mLastCellMarginBottom for the bottom and BEFORE_MONTH uses
                // mElevation. This must stay in step with the card bottom computed in onLayout.
                int cardMargin = (int) (mCardMargin * 2);
                if (mOrderType == TimelineOrderType.LAST) {
                    cardMargin = (int) (mCardMargin + mLastCellMarginBottom);
                } else if (mOrderType == TimelineOrderType.BEFORE_MONTH) {
                    cardMargin = (int) (mCardMargin + mElevation);
                }
                // startWidth now covers the timestamp, the bar with its paddings, and both cell
                // paddings plus both card paddings. The title width is whatever remains of the
                // width spec.
                startWidth += cardHorizontalMargin;
                // Gets the available title width in a cell.
                mTitleWidth = getRemainedWidth(widthMeasureSpec, startWidth);

                configureHeadlineLayout();
                if (shouldLayout(this.mHeadlineTextView)) {
                    measureChildConstrained(this.mHeadlineTextView, widthMeasureSpec, startWidth, -2, heightMeasureSpec, cardVerticalMargin, -2);
                    desiredWidth = startWidth + this.mHeadlineTextView.getMeasuredWidth();
                    desiredHeight = cardVerticalMargin + this.mHeadlineTextView.getMeasuredHeight();
                } else {
                    desiredHeight = cardVerticalMargin;
                    // Without a headline the card padding is left out of the width. The
                    // description or attribute below can still widen it.
                    desiredWidth = startWidth - cardHorizontalMargin;
                }

                configureDescriptionLayout();
                if (shouldLayout(this.mDescriptionTextView)) {
                    measureChildConstrained(this.mDescriptionTextView, widthMeasureSpec, startWidth, -2, heightMeasureSpec, cardVerticalMargin, -2);
                    desiredWidth = Math.max(desiredWidth, startWidth + this.mDescriptionTextView.getMeasuredWidth());
                    desiredHeight += this.mDescriptionTextView.getMeasuredHeight();
                }

                configureAttributeLayout();
                if (shouldLayout(this.mAttributeTextView)) {
                    measureChildConstrained(this.mAttributeTextView, widthMeasureSpec, startWidth, -2, heightMeasureSpec, cardVerticalMargin, -2);
                    desiredWidth = Math.max(desiredWidth, startWidth + this.mAttributeTextView.getMeasuredWidth());
                    // The attribute margin counted here matches the gap onLayout inserts above the
                    // attribute.
                    desiredHeight += this.mAttributeTextView.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.timeline_attribute_margin);
                }

                // Suppose that the attribute is always at the end.
                desiredHeight = Math.max(startHeight, desiredHeight + cardMargin);
            }
        }
        // The size is never below the suggested minimum, and resolveSizeAndState caps it to the
        // parent's spec.
        this.setMeasuredDimension(resolveSizeAndState(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec, MeasureSpec.EXACTLY),
                resolveSizeAndState(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    /**
     * {@inheritDoc} The layout direction can be LTR or RTL.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = getWidth();
        int height = getHeight();

        int startPadding = (int) mPaddingStart;
        // endPadding starts at width minus mPaddingStart. In RTL the start side is on the right,
        // and items are placed leftward from this edge.
        int endPadding = (int) (width - mPaddingStart);
        if (mCellType == TimelineCellType.MARKER || mCellType == TimelineCellType.LOADING) {
            if (mCellType == TimelineCellType.MARKER) {
                // Position of 'month'.
                if (shouldLayout(mMonthTextView)) {
                    // Same formula as the marker height in onMeasure, so the month view spans the
                    // whole marker cell.
                    int monthHeight = (int) ((getResources().getDimension(R.dimen.timeline_padding_top) + mMonthHeight + mMonthPadding * 2) - mElevation);
                    int monthRight;
                    int monthLeft;
                    if (isRtl) {
                        monthLeft = (int) (endPadding - mTimestampWidth);
                        monthRight = endPadding;
                        endPadding = monthLeft;

                    } else {
                        // For an LTR cell inside an RTL header, the month is placed against
                        // mParentWidth from setIsHeaderRtl instead of this view's width.
                        if (!mIsHeaderRtl) {
                            monthLeft = startPadding;
                            monthRight = (int) (startPadding + mTimestampWidth);
                            startPadding = monthRight;
                        } else {
                            monthRight = (int) (mParentWidth - mPaddingStart);
                            monthLeft = (int) (monthRight - mTimestampWidth);
                            endPadding = monthLeft;
                        }
                    }
                    mMonthTextView.layout(monthLeft, 0, monthRight, monthHeight);
                }

                // Matches onMeasure, which hides the bar for a FIRST marker.
                if (shouldLayout(mChronologyBar) && mOrderType != TimelineOrderType.FIRST) {
                    int chronologyBarMarginRight;
                    int chronologyBarMarginLeft;
                    if (isRtl) {
                        chronologyBarMarginRight = endPadding - (int) mBarPaddingStart;
                        chronologyBarMarginLeft = chronologyBarMarginRight - mChronologyBar.getMeasuredWidth();
                    } else {
                        chronologyBarMarginLeft = startPadding + (int) mBarPaddingStart;
                        chronologyBarMarginRight = chronologyBarMarginLeft + mChronologyBar.getMeasuredWidth();
                    }
                    mChronologyBar.layout(chronologyBarMarginLeft, 0, chronologyBarMarginRight, height);
                }
            } else {
                if (shouldLayout(mLoadingBar)) {
                    int loadingTop = (int) getResources().getDimension(R.dimen.timeline_padding_top);
                    int loadingSize = (int) getResources().getDimension(R.dimen.timeline_loading_size);

                    // The spinner is a square of timeline_loading_size, centred horizontally and
                    // placed below the top padding.
                    mLoadingBar.layout((getWidth() / 2) - (loadingSize / 2), loadingTop, (getWidth() / 2) + (loadingSize / 2), loadingTop + loadingSize);
                }
            }

        } else {
            int right, left;
            int top, bottom;
            int w;
            int h;
            if (shouldLayout(mTimestampTextView)) {
                // Position of 'timestamp', at the start of the cell.
                float timestampMarginTop = mCardMargin;
                // TODAY_NO_EVENT timestamps start right at mCardMargin. Every other state is
                // pushed down by the timestamp margin as well, and onDraw applies the same offset
                // for TODAY_EVENT.
                if (mTimeState != TimelineTimeState.TODAY_NO_EVENT) {
                    timestampMarginTop += getResources().getDimension(R.dimen.timeline_timestamp_margin);
                }
                top = (int) timestampMarginTop;
                bottom = top + mTimestampTextView.getMeasuredHeight();

                if (isRtl) {
                    w = mTimestampTextView.getMeasuredWidth();
                    left = endPadding - w;
                    mTimestampTextView.layout(left, top, endPadding, bottom);
                    endPadding = left;
                } else {
                    w = mTimestampTextView.getMeasuredWidth();
                    right = startPadding + w;
                    mTimestampTextView.layout(startPadding, top, right, bottom);
                    startPadding = right;
                }
            }

            // Position of the chronology bar, next to the timestamp.
            if (shouldLayout(mChronologyBar)) {
                int mChronologyBarMarginRight;
                int mChronologyBarMarginLeft;
                if (isRtl) {
                    mChronologyBarMarginRight = endPadding - (int) mBarPaddingStart;
                    mChronologyBarMarginLeft = mChronologyBarMarginRight - mChronologyBar.getMeasuredWidth();
                    mChronologyBar.layout(mChronologyBarMarginLeft, 0, mChronologyBarMarginRight, height);
                    // Consumes the bar and its end padding so the card starts beyond them; the LTR
                    // branch below does the same from the left.
                    endPadding = mChronologyBarMarginLeft - (int) mBarPaddingEnd;
                } else {
                    mChronologyBarMarginLeft = startPadding + (int) mBarPaddingStart;
                    mChronologyBarMarginRight = mChronologyBarMarginLeft + mChronologyBar.getMeasuredWidth();
                    mChronologyBar.layout(mChronologyBarMarginLeft, 0, mChronologyBarMarginRight, height);
                    startPadding = mChronologyBarMarginRight + (int) mBarPaddingEnd;
                }
            }

            // Position of 'cardView'.
            top = (int) mCardMargin;

            if (shouldLayout(mCardView)) {
                if (isRtl) {
                    // RTL mirror of the card placement: the card runs from mPaddingEnd on the left
                    // to the edge left free by the bar. The bottom follows the same per-order-type
                    // rule as the LTR branch.
                    mCardView.layout((int) mPaddingEnd, top, endPadding, height - (int) (mOrderType == TimelineOrderType.LAST ? mLastCellMarginBottom : mCardMargin)
                            + (int) (mOrderType == TimelineOrderType.BEFORE_MONTH ? mCardMargin - mElevation : +0));
                    endPadding = endPadding - (int) mCardPadding;
                } else {
                    // In LTR the card runs from the end of the bar to width minus mPaddingEnd. Its
                    // bottom gap is mCardMargin, or mLastCellMarginBottom for LAST. BEFORE_MONTH
                    // adds mCardMargin - mElevation back, which leaves a gap of only mElevation.
                    // These gaps must match cardMargin in onMeasure. For example, with mCardMargin
                    // 8 and mElevation 2, a BEFORE_MONTH cell is measured with 8 + 2 = 10 of
                    // vertical margin: 8 above the card and 2 below it.
                    mCardView.layout(startPadding, top, width - (int) mPaddingEnd, height - (int) (mOrderType == TimelineOrderType.LAST ? mLastCellMarginBottom : mCardMargin)
                            + (int) (mOrderType == TimelineOrderType.BEFORE_MONTH ? mCardMargin - mElevation : +0));
                    // Text inside the card starts mCardPadding from its edge, matching the card
                    // padding onMeasure counted on both sides.
                    startPadding = startPadding + (int) mCardPadding;
                }
            }

            // Position of 'headline' within 'cardView'.
            if (isRtl) {
                right = endPadding;
                left = right - this.mTitleWidth;
            } else {
                left = startPadding;
                right = startPadding + this.mTitleWidth;
            }

            if (shouldLayout(this.mHeadlineTextView)) {
                // Raises the text to the card's elevation; at a lower Z it would be drawn beneath
                // the card.
                this.mHeadlineTextView.setElevation(mElevation);
                // The headline is inset by the card padding. The description follows directly
                // below it, and the attribute comes after an extra margin.
                top += (int) mCardPadding;
                h = this.mHeadlineTextView.getMeasuredHeight();
                bottom = top + h;
                this.mHeadlineTextView.layout(left, top, right, bottom);
                top = bottom;
            }

            if (shouldLayout(this.mDescriptionTextView)) {
                this.mDescriptionTextView.setElevation(mElevation);
                h = this.mDescriptionTextView.getMeasuredHeight();
                bottom = top + h;
                this.mDescriptionTextView.layout(left, top, right, bottom);
                top = bottom;
            }

            if (shouldLayout(this.mAttributeTextView)) {
                this.mAttributeTextView.setElevation(mElevation);
                top += (int) getResources().getDimension(R.dimen.timeline_attribute_margin);
                h = this.mAttributeTextView.getMeasuredHeight();
                bottom = top + h;
                this.mAttributeTextView.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the two today states draw anything beyond the children.
        if (mTimeState == TimelineTimeState.TODAY_NO_EVENT || mTimeState == TimelineTimeState.TODAY_EVENT) {
            boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int mRadius = (int) (getResources().getDimension(R.dimen.timeline_today_circle_size) / 2);
            int mTimestampCenterX;

            if (isRtl) {
                mTimestampCenterX = (int) (getWidth() - mPaddingStart - mTimestampWidth / 2);
            } else {
                mTimestampCenterX = (int) (mPaddingStart + mTimestampWidth / 2);
            }
            float top;
            if (mOrderType == TimelineOrderType.FIRST) {
                top = mFirstCellMarginTop;
            } else {
                top = mCardMargin;
            }
            // The today circle is centred on the timestamp column: x is the middle of that column,
            // mirrored in RTL, and y is half a timestamp height below the top margin. The top
            // margin is mFirstCellMarginTop for FIRST and mCardMargin otherwise.
            int mTimestampCenterY = (int) (top + mTimestampHeight / 2);

            if (mTimeState == TimelineTimeState.TODAY_NO_EVENT) {
                canvas.drawCircle(mTimestampCenterX, mTimestampCenterY, mRadius, mTodayPaint);
                if (isRtl) {
                    // The RTL line runs from mPaddingStart to a point 1.5 small node sizes before
                    // the bar, the mirror of the LTR case.
                    canvas.drawLine(mPaddingStart, mTimestampCenterY,
                            getWidth() - mPaddingStart - mTimestampWidth - mBarPaddingStart - getResources().getDimension(R.dimen.timeline_small_node_size) * (float) 1.5,
                            mTimestampCenterY, mTodayLinePaint);
                } else {
                    // The LTR line starts after the timestamp column, the bar start padding and
                    // 1.5 small node sizes, and runs to width minus mPaddingEnd. For example, with
                    // mPaddingStart 16, mTimestampWidth 56, bar padding 8 and node size 8, it
                    // starts at 16 + 56 + 8 + 12 = 92.
                    canvas.drawLine(mPaddingStart + mTimestampWidth + mBarPaddingStart + getResources().getDimension(R.dimen.timeline_small_node_size) * (float) 1.5,
                            mTimestampCenterY,
                            getWidth() - mPaddingEnd, mTimestampCenterY, mTodayLinePaint);
                }
            } else {
                // For TODAY_EVENT the circle is lowered by the timestamp margin. onLayout adds the
                // same offset to the timestamp top in every state except TODAY_NO_EVENT, so the
                // circle stays behind the white timestamp text.
                canvas.drawCircle(mTimestampCenterX, mTimestampCenterY + getResources().getDimension(R.dimen.timeline_timestamp_margin), mRadius, mTodayPaint);
            }
        }
    }

    /**
     * Copies the properties and content from {@code src} into this.
     *
     * @param src
     * @see #bind(TimelineCellData)
     */
    public void copy(TimelineCellView src) {
        // The cell type and timestamp type are set before the formats. The dates are set last so
        // the final timestamp and month use src's formats and type. The formatter objects are
        // shared with src, not cloned.
        setCellType(src.getCellType());
        setState(src.getState());
        setHeadline(src.getHeadline());
        setDescription(src.getDescription());
        setAttribute(src.getAttribute());
        setTimestampType(src.getTimestampType());
        setTimeState(src.getTimeState());
        setOrderType(src.getOrderType());

        setDateFormat(src.getDateFormat());
        setTimeFormat(src.getTimeFormat());
        setDayDateFormat(src.getDayDateFormat());
        setMonthFormat(src.getMonthFormat());
        setDueDate(src.getStartDate(), src.getEndDate());
    }

    /**
     * Binds the properties and content from {@link TimelineCellData}.
     *
     * @param data
     * @see #copy(TimelineCellView)
     */
    public void bind(TimelineCellData data) {
        // Same order as copy(), for the same reason: the dates go last so they are formatted with
        // the bound type and formats.
        setCellType(data.getCellType());
        setState(data.getState());
        setHeadline(data.getHeadline());
        setDescription(data.getDescription());
        setAttribute(data.getAttribute());
        setTimestampType(data.getTimestampType());
        setTimeState(data.getTimeState());
        setOrderType(data.getOrderType());

        setDateFormat(data.getDateFormat());
        setTimeFormat(data.getTimeFormat());
        setDayDateFormat(data.getDayDateFormat());
        setMonthFormat(data.getMonthFormat());
        setDueDate(data.getStartDate(), data.getEndDate());
    }

    /**
     * Only the LTR marker layout in onLayout reads these values.
     */
    public void setIsHeaderRtl(boolean rtl, int parentWidth) {
        mIsHeaderRtl = rtl;
        mParentWidth = parentWidth;
    }

    /*
     * Overrides the set and get methods in AbstractEntityCell.
     */

    @Override
    protected void configureHeadlineLayout() {
        if (mTimeState == TimelineTimeState.PAST) {
            mHeadlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_headline));
        } else {
            mHeadlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.sap_ui_base_text));
        }
        // An empty or null headline is laid out as "__", so the headline always has a one-line
        // layout to measure.
        CharSequence headlineText = (TextUtils.isEmpty(mHeadline)) ? "__" : mHeadline;
        mHeadlineLayout = obtainStaticLayout(headlineText, mHeadlinePaint, getTitleWidth(), 1, mHeadlineHeight);

        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);
        mHeadlineTextView.setPadding(0, 0, 0, 0);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Sets the description for this timeline cell with the given resource id.
     *
     * @param resid
     */
    @Override
    public void setDescription(@StringRes int resid) {
        setDescription(getContext().getText(resid));
    }

    /**
     * {@inheritDoc}
     *
     * @param text
     */
    @Override
    public void setDescription(CharSequence text) {
        // Equal text returns early and skips the relayout.
        if (TextUtils.equals(mDescription, text)) {
            return;
        }
        mDescription = text;
        configureDescriptionLayout();
        mDescriptionTextView.requestLayout();
        mDescriptionTextView.invalidate();
    }

    @Override
    protected void configureDescriptionLayout() {
        if (mTimeState == TimelineTimeState.PAST) {
            mDescriptionPaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_description));
        } else {
            mDescriptionPaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_upcoming_description));
        }
        // The description wraps to at most two lines; the attribute to one.
        mDescriptionLayout = obtainStaticLayout(mDescription, mDescriptionPaint, getTitleWidth(), 2, mDescriptionHeight);

        mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
        mDescriptionTextView.setPadding(0, 0, 0, 0);
        mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);

    }

    /**
     * Returns the third level text.
     *
     * @return
     */
    public CharSequence getAttribute() {
        return mAttribute;
    }

    /**
     * Sets the third level text with the given resource id.
     *
     * @param resid
     */
    public void setAttribute(@StringRes int resid) {
        setAttribute(this.getContext().getText(resid));
    }

    /**
     * Sets the third level text with the given {@link CharSequence}. Nothing changes if the value to set is the same as the current value.
     *
     * @param attribute
     */
    public void setAttribute(CharSequence attribute) {
        if (TextUtils.equals(mAttribute, attribute)) {
            return;
        }

        mAttribute = attribute;
        configureAttributeLayout();
        this.mAttributeTextView.requestLayout();
        this.mAttributeTextView.invalidate();
    }

    protected void configureAttributeLayout() {
        if (mTimeState == TimelineTimeState.PAST) {
            mAttributePaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_attribute));
        } else {
            mAttributePaint.setColor(ContextCompat.getColor(getContext(), R.color.sap_ui_neutral_text));
        }

        mAttributeLayout = obtainStaticLayout(mAttribute, mAttributePaint, getTitleWidth(), 1, mAttributeHeight);

        mAttributeTextView = setTextView(this.mAttributeTextView, this.mAttributeLayout);
        this.mAttributeTextView.setPadding(0, 0, 0, 0);
        this.mAttributeTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Sets the text appearance of the element 'attribute' of the timeline cell.
     *
     * @param resid The resource ID of the text appearance set as the attribute text appearance.
     */
    public void setAttributeTextAppearance(int resid) {
        mAttributeTextAppearance = resid;
        // A new paint is created on every call. The layout is rebuilt only if an attribute is set.
        mAttributePaint = createTextPaint(mAttributeTextAppearance);
        if (mAttribute != null) {
            configureAttributeLayout();
            this.mAttributeTextView.invalidate();
        }
    }

    /**
     * Returns the timestamp string.
     *
     * @return
     */
    public CharSequence getTimestamp() {
        return mTimestamp;
    }

    /**
     * Sets the text of the element 'timestamp' of the timeline cell. If the TimelineCellTimestampType is DUPLICATE, a blank is shown instead.
     *
     * @param timestamp The timestamp to set.
     */
    protected void setTimestamp(CharSequence timestamp) {
        // DUPLICATE always shows a single blank, whatever text is passed; setMonth does the same.
        mTimestamp = mTimestampType == TimelineCellTimestampType.DUPLICATE ? " " : timestamp;
        configureTimestampLayout();

        mTimestampTextView.requestLayout();
        mTimestampTextView.invalidate();
    }

    protected void configureTimestampLayout() {
        // Centre alignment is in effect only while this layout is built and is set back to
        // text-start before returning. configureMonthLayout follows the same pattern.
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        if (mTimeState == TimelineTimeState.TODAY_EVENT || mTimeState == TimelineTimeState.TODAY_NO_EVENT) {
            // Today timestamps use white text because they sit on the today circle drawn in
            // onDraw.
            mTimestampPaint.setColor(Color.WHITE);
        } else if (mTimeState == TimelineTimeState.PAST) {
            mTimestampPaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_timestamp));
        } else {
            mTimestampPaint.setColor(ContextCompat.getColor(getContext(), R.color.sap_ui_base_text));
        }

        // Up to two lines fit DAY_DATE's line break within the fixed column width.
        mTimestampLayout = obtainStaticLayout(mTimestamp, mTimestampPaint, (int) mTimestampWidth, 2, mTimestampHeight);

        mTimestampTextView = setTextView(mTimestampTextView, mTimestampLayout);
        mTimestampTextView.setPadding(0, 0, 0, 0);
        mTimestampTextView.setGravity(Gravity.CENTER_VERTICAL);
        setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

    /**
     * Sets the text appearance of the element 'timestamp' of the timeline cell.
     *
     * @param resid The resource ID of the text appearance set as the timestamp text appearance.
     */
    public void setTimestampTextAppearance(int resid) {
        mTimestampTextAppearance = resid;
        // A new paint is created on every call. The layout is rebuilt only if text is present;
        // otherwise the next setTimestamp picks up the paint.
        mTimestampPaint = createTextPaint(mTimestampTextAppearance);
        if (mTimestamp != null) {
            configureTimestampLayout();
            this.mTimestampTextView.invalidate();
        }
    }

    /**
     * Returns the type of the timestamp.
     *
     * @return
     */
    public TimelineCellTimestampType getTimestampType() {
        return mTimestampType;
    }

    /**
     * Sets the type of the timestamp. The timestamp and month texts are refreshed from the current dates.
     *
     * @param type The type of the timestamp.
     *             <p>
     *             By default, the timestamp type is DATE.
     *
     * @see TimelineCellTimestampType#DATE
     * @see TimelineCellTimestampType#TIME
     * @see TimelineCellTimestampType#DAY_DATE
     */
    public void setTimestampType(TimelineCellTimestampType type) {
        mTimestampType = type;
        // Re-runs setDueDate on the current dates so the timestamp and month are reformatted for
        // the new type. Without a start date this uses the current time.
        setDueDate(mStartDate, mEndDate);
    }

    /**
     * Returns the start date of this cell.
     *
     * @return
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * Returns the end date of this cell.
     *
     * @return
     */
    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * Sets both the start and the end date of this cell. If {@code dueDate} is null, the current date is used.
     *
     * @param dueDate The date to set.
     *                <p>
     *                The attributes "timestamp" and "month" change once {@code dueDate} is changed. The text format depends on the timestamp type and can be
     *                customized with the methods "setDateFormat", "setTimeFormat", "setMonthFormat" or "setDayDateFormat". If the TimelineCellTimestampType is DUPLICATE,
     *                the timestamp and month are blank.
     */
    public void setDueDate(Date dueDate) {
        setDueDate(dueDate, dueDate);
    }

    /**
     * Sets the period of this cell. If {@code startDate} is null, the current date is used; if {@code endDate} is null, the start date is used.
     *
     * @param startDate The date to set.
     * @param endDate   The date to set.
     *                  <p>
     *                  If {@code startDate} is later than {@code endDate}, they are swapped. The attributes "timestamp" and "month" change once {@code startDate} is
     *                  changed. The text format depends on the timestamp type and can be customized with the methods "setDateFormat", "setTimeFormat",
     *                  "setMonthFormat" or "setDayDateFormat". If the TimelineCellTimestampType is DUPLICATE, the timestamp and month are blank.
     */
    public void setDueDate(Date startDate, Date endDate) {
        // A null start means now, and a null end means the same as the start. setDueDate(null)
        // therefore gives a zero-length period at the current time.
        mStartDate = (startDate != null) ? startDate : Calendar.getInstance().getTime();
        mEndDate = (endDate != null) ? endDate : mStartDate;

        // A reversed period is swapped so mStartDate is always the earlier date. The timestamp and
        // month are always derived from mStartDate.
        if (mStartDate.compareTo(mEndDate) > 0) {
            Date date = mStartDate;
            mStartDate = mEndDate;
            mEndDate = date;
        }

        setTimestamp(getDayTime(mStartDate));
        // Null only during construction, before the month format has been set.
        if (mMonthFormatter != null) {
            setMonth((mMonthFormatter.format(mStartDate)).toUpperCase());
        }
    }

    /**
     * Returns a string representing the date provided.
     *
     * @param date The date to format.
     * @return The string representing the date.
     */
    public String getDayTime(Date date) {
        // TIME and DAY_DATE use only their own formatter, and every other type, DUPLICATE
        // included, uses the date formatter. A null date or missing formatter gives a single
        // blank. In an English locale the default "EEE\nd" formats a Wednesday the 17th as
        // "Wed\n17", which is uppercased to "WED\n17".
        if (date != null) {
            if (mTimestampType == TimelineCellTimestampType.TIME) {
                if (mTimeFormatter != null) {
                    return mTimeFormatter.format(date);
                }
            } else if (mTimestampType == TimelineCellTimestampType.DAY_DATE) {
                if (mDayDateFormatter != null) {
                    return mDayDateFormatter.format(date).toUpperCase();
                }
            } else if (mDateFormatter != null) {
                return mDateFormatter.format(date);
            }
        }
        return " ";
    }

    /**
     * Returns the format of the description text in timestamp.
     *
     * @return The format of the description text in timestamp.
     */
    public DateFormat getDateFormat() {
        return mDateFormatter;
    }

    /**
     * Sets the format of the description text in timestamp through a date pattern. This format is used to display a date with default format, that is, when the
     * TimelineCellTimestampType is DATE. The format elements provide a mini-language for defining the desired format.
     * <p>
     * For example, "MMM dd, yyyy" formats November 12, 2013 as "Nov 12, 2013" but "M/dd/yyyy" returns "11/12/2013".
     * <p>
     * The locale used for localization is the default locale returned by {@link Locale#getDefault()}. The date pattern drives the date format. If the characters are
     * letters, the number of consecutive letters influences the text length of the string.
     *
     * @param pattern The desired format.
     * @see SimpleDateFormat
     * @see DateFormat
     */
    public void setDateFormat(String pattern) {
        if (pattern != null) {
            // SimpleDateFormat uses the default locale and throws IllegalArgumentException for an
            // invalid pattern. A null pattern keeps the current formatter.
            setDateFormat(new SimpleDateFormat(pattern));
        }
    }

    /**
     * Sets the format of the description text in timestamp through {@link DateFormat}. This format is used to display a date with default format.
     *
     * @param formatter The date formatter used to format date to string.
     */
    public void setDateFormat(DateFormat formatter) {
        if (formatter != null) {
            mDateFormatter = formatter;
            // The timestamp text changes here only when the type is DATE or DUPLICATE.
            setTimestamp(getDayTime(mStartDate));
        }
    }

    /**
     * Returns the time format in timestamp.
     *
     * @return The time format in timestamp.
     */
    public DateFormat getTimeFormat() {
        return mTimeFormatter;
    }

    /**
     * Sets the time format in timestamp through a date pattern. This format is used to display the hour:minute, that is, when the TimelineCellTimestampType is TIME. The
     * format elements provide a mini-language for defining the desired format. For example, HH:mm formats a time as 10:30.
     * <p>
     * The locale used for localization is the default locale returned by {@link Locale#getDefault()}. The date pattern drives the date format. If the characters are
     * letters, the number of consecutive letters influences the text length of the string.
     *
     * @param pattern The desired format.
     * @see SimpleDateFormat
     * @see DateFormat
     */
    public void setTimeFormat(String pattern) {
        if (pattern != null) {
            setTimeFormat(new SimpleDateFormat(pattern));
        }
    }

    /**
     * Sets the time format in timestamp through {@link DateFormat}. This format is used to display the hour:minute, that is, when the TimelineCellTimestampType is
     * TIME.
     *
     * @param formatter The date formatter used to format date to string.
     */
    public void setTimeFormat(DateFormat formatter) {
        if (formatter != null) {
            mTimeFormatter = formatter;
            setTimestamp(getDayTime(mStartDate));
        }
    }

    /**
     * Returns the format of the text in day date view.
     *
     * @return The format of text in day date view.
     */
    public DateFormat getDayDateFormat() {
        return mDayDateFormatter;
    }

    /**
     * Sets the format of the description text in the day date view through a date pattern. This format is used to display the day with date, that is, when the
     * TimelineCellTimestampType is DAY_DATE. The pattern "EEE\ndd" adds a return, such as "WED\n17".
     * <p>
     * The locale used for localization is the default locale returned by {@link Locale#getDefault()}. The date pattern drives the date format. If the characters are
     * letters, the number of consecutive letters influences the text length of the string.
     *
     * @param pattern The desired format.
     * @see SimpleDateFormat
     * @see DateFormat
     */
    public void setDayDateFormat(String pattern) {
        if (pattern != null) {
            setDayDateFormat(new SimpleDateFormat(pattern));
        }
    }

    /**
     * Sets the format of the description text in day date view through {@link DateFormat}. This format is used to display the day with date.
     *
     * @param formatter The date formatter used to format date to string.
     */
    public void setDayDateFormat(DateFormat formatter) {
        if (formatter != null) {
            mDayDateFormatter = formatter;
            setTimestamp(getDayTime(mStartDate));
        }
    }

    /**
     * Returns the format of the month text in date view of monthly divider cell.
     *
     * @return The format of text in date view.
     */
    public DateFormat getMonthFormat() {
        return mMonthFormatter;
    }

    /**
     * Sets the format of the month text in monthly divider cell.
     *
     * @param pattern The format of the month text.
     * @see SimpleDateFormat
     * @see DateFormat
     */
    public void setMonthFormat(String pattern) {
        if (pattern != null) {
            setMonthFormat(new SimpleDateFormat(pattern));
        }
    }

    /**
     * Sets the format of text in the monthly divider cell through {@link DateFormat}. This format is used to display the month.
     *
     * @param formatter The format to show the month text.
     */
    public void setMonthFormat(DateFormat formatter) {
        if (formatter != null) {
            mMonthFormatter = formatter;
            if (mStartDate != null) {
                // The month is uppercased, so "MMM" gives "NOV" rather than "Nov" in an English
                // locale.
                setMonth((mMonthFormatter.format(mStartDate)).toUpperCase());
            }
        }
    }

    /**
     * Returns the month to show in monthly divider cell.
     *
     * @return The content of the month in monthly divider cell.
     */
    public CharSequence getMonth() {
        return mMonth;
    }

    /**
     * Sets the month to show in monthly divider cell. If the TimelineCellTimestampType is DUPLICATE, the month doesn't display.
     *
     * @param month The month to show in monthly divider cell.
     */
    protected void setMonth(CharSequence month) {
        mMonth = mTimestampType == TimelineCellTimestampType.DUPLICATE ? " " : month;
        configureMonthLayout();

        mMonthTextView.requestLayout();
        mMonthTextView.invalidate();
    }

    protected void configureMonthLayout() {
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        mMonthLayout = obtainStaticLayout(mMonth, mMonthPaint, (int) mTimestampWidth, 1, mMonthHeight);

        mMonthTextView = setTextView(mMonthTextView, mMonthLayout);
        // The top padding combines timeline_padding_top and the month padding, the same pieces
        // that make up the marker height in onMeasure.
        mMonthTextView.setPadding(0, (int) (getResources().getDimension(R.dimen.timeline_padding_top) + mMonthPadding), 0, (int) mMonthPadding);
        mMonthTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mMonthTextView.setBackgroundColor(getResources().getColor(R.color.sap_ui_background_color, null));
        setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

    /**
     * Sets the text appearance of the month divider TextView of the timeline cell.
     *
     * @param resid The resource ID of the text appearance set as the month text appearance.
     */
    public void setMonthTextAppearance(int resid) {
        mMonthTextAppearance = resid;
        // A new paint is created on every call. The layout is rebuilt only if a month is set.
        mMonthPaint = createTextPaint(mMonthTextAppearance);

        if (mMonth != null) {
            configureMonthLayout();
            this.mMonthTextView.invalidate();
        }
    }

    @Override
    protected void addSystemView(View view) {
        // Params the view already has are kept if this layout accepts them and converted
        // otherwise; a view without params gets defaults.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }

        this.addView(view, params);
    }

    /**
     * Sets the {@link Paint} for displaying 'today' of the timeline cell.
     *
     * @param paint The {@link Paint}.
     *              <p>
     *              The paint is used to create the circle for the 'today' view.
     */
    public void setTodayPaint(Paint paint) {
        // Replaces the paint object itself. setTodayColor later changes whichever paint is
        // current, even one shared with other views.
        mTodayPaint = paint;
    }

    /**
     * Sets the {@link Paint} for the line linking the 'today' to the 'timestamp' element of the timeline cell.
     *
     * @param paint The {@link Paint}.
     *              <p>
     *              The paint is used to create the line between the 'today' and the timestamp.
     */
    public void setTodayLinePaint(Paint paint) {
        mTodayLinePaint = paint;
    }

    /**
     * Sets the color of the type 'today' of the timeline cell.
     *
     * @param color The color.
     */
    public void setTodayColor(int color) {
        // This colour survives recycle(), which does not touch the today paints.
        mTodayPaint.setColor(color);
    }

    /**
     * Sets the color of the line linking the 'today' and the element 'timestamp' of the timeline cell.
     *
     * @param color The color.
     */
    public void setTodayLineColor(int color) {
        mTodayLinePaint.setColor(color);
    }

    /**
     * Sets the line type of the chronology bar.
     *
     * @param lineType The line type.
     */
    public void setChronologyBarType(TimelineLineView.LineType lineType) {
        mChronologyBar.initLine(lineType);
    }

    /**
     * Sets the node of the chronology bar.
     *
     * @param nodeDrawable The {@link Drawable} used for the node.
     */
    public void setTimelineNode(Drawable nodeDrawable) {
        mChronologyBar.setTimelineNode(nodeDrawable);
    }

    /**
     * Sets the node of the chronology bar.
     *
     * @param nodeDrawable The {@link Drawable} used for the node.
     *
     * @param icondir      The icon direction used for the node.
     */
    public void setTimelineNode(Drawable nodeDrawable, int icondir) {
        mChronologyBar.setTimelineNode(nodeDrawable, icondir);
    }

    /**
     * Sets the color of the node of the chronology bar.
     *
     * @param color The color of node which will apply to the icon.
     */
    public void setTimelineNodeColor(int color) {
        mChronologyBar.setTimelineNodeColor(color);
    }

    /**
     * Sets the node length of chronology bar.
     *
     * @param length The length of node.
     */
    public void setNodeSize(float length) {
        mChronologyBar.setNodeSize(length);
    }

    /**
     * Sets the little line on the top of the chronology bar.
     *
     * @param line The {@link Drawable} as the line.
     */
    public void setStartLine(Drawable line) {
        mChronologyBar.setStartLine(line);
    }

    /**
     * Sets the little line on the bottom of the chronology bar.
     *
     * @param line The {@link Drawable} as the line.
     */
    public void setEndLine(Drawable line) {
        mChronologyBar.setEndLine(line);
    }

    /**
     * Sets the little line on the top of the chronology bar.
     *
     * @param resid The drawable resource id of the line.
     */
    public void setStartLine(@DrawableRes int resid) {
        mChronologyBar.setStartLine(resid);
    }

    /**
     * Sets the little line on the bottom of the chronology bar.
     *
     * @param resid The drawable resource id of the line.
     */
    public void setEndLine(@DrawableRes int resid) {
        mChronologyBar.setEndLine(resid);
    }

    /**
     * Sets the little line size of chronology bar.
     *
     * @param lineSize The line length.
     */
    public void setLineSize(float lineSize) {
        mChronologyBar.setLineSize(lineSize);
    }

    /**
     * Sets the line padding size of chronology bar.
     *
     * @param padding The line padding size.
     */
    public void setLinePadding(float padding) {
        mChronologyBar.setLinePadding(padding);
    }

    /**
     * Returns the state of this timeline cell.
     *
     * @return The state of this timeline cell.
     *
     * @see TimelineCellState#DONE
     * @see TimelineCellState#MONTH
     * @see TimelineCellState#PAST
     * @see TimelineCellState#PAST_UPCOMING
     * @see TimelineCellState#START
     * @see TimelineCellState#TODAY
     * @see TimelineCellState#UPCOMING
     */
    public TimelineCellState getState() {
        return mState;
    }

    /**
     * Set the timeline state.
     *
     * @param state The state to set. If null, NOT_SPECIFIED is used.
     */
    public void setState(TimelineCellState state) {
        // A null state is normalised to NOT_SPECIFIED before it is forwarded to the bar.
        mState = (state != null) ? state : TimelineCellState.NOT_SPECIFIED;

        mChronologyBar.setState(mState);
    }

    /**
     * Returns the time state of the timeline cell.
     *
     * @return
     */
    public TimelineTimeState getTimeState() {
        return mTimeState;
    }

    /**
     * Set the time state.
     *
     * @param timeState The state to set.
     *                  <p>
     *                  The time state can be PAST, TODAY_NO_EVENT, TODAY_EVENT or FUTURE.
     *                  <p>
     *                  By default it is future.
     */
    public void setTimeState(TimelineTimeState timeState) {
        // Only stores the value. Colours and card visibility follow at the next measure and
        // layout, because nothing is requested here.
        mTimeState = timeState;
    }

    /**
     * Returns the order type of the timeline cell.
     *
     * @return
     */
    public TimelineOrderType getOrderType() {
        return mOrderType;
    }

    /**
     * Sets the order type of the timeline cell.
     *
     * @param orderType The orderType to set.
     *                  <p>
     *                  The order type can be FIRST, MIDDLE, LAST or BEFORE_MONTH.
     *                  <p>
     *                  By default it is MIDDLE.
     */
    public void setOrderType(TimelineOrderType orderType) {
        // Only stores the value; margins and bar visibility follow at the next measure and layout.
        mOrderType = orderType;
    }

    /**
     * Measures a child after subtracting this view's padding plus widthUsed and heightUsed. A
     * fixedWidth or fixedHeight of zero or more forces an EXACTLY spec unless the derived spec is
     * already EXACTLY. Negative values, the -1 and -2 used by callers, keep the spec derived from
     * the child's LayoutParams.
     */
    protected void measureChildConstrained(View child, int parentWidthMeasureSpec, int widthUsed, int fixedWidth, int parentHeightMeasureSpec, int heightUsed,
            int fixedHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + widthUsed, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + heightUsed, lp.height);

        int childWidthMode = MeasureSpec.getMode(childWidthMeasureSpec);
        if (childWidthMode != MeasureSpec.EXACTLY && fixedWidth >= 0) {
            // Mode 0 is UNSPECIFIED, which leaves the fixed size as it is. A bounded spec clamps
            // it: fixedWidth 200 under AT_MOST 150 becomes EXACTLY 150.
            if (childWidthMode != 0) {
                int maxMeasuredWidth = MeasureSpec.getSize(childWidthMeasureSpec);
                fixedWidth = Math.min(maxMeasuredWidth, fixedWidth);
            }

            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
        }

        int childHeightMode = MeasureSpec.getMode(childHeightMeasureSpec);
        if (childHeightMode != MeasureSpec.EXACTLY && fixedHeight >= 0) {
            if (childHeightMode != 0) {
                int maxMeasuredHeight = MeasureSpec.getSize(childHeightMeasureSpec);
                fixedHeight = Math.min(maxMeasuredHeight, fixedHeight);
            }

            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public boolean isCardClicked(MotionEvent event, View view) {
        // Any TimelineCellView passed in triggers the test, which always uses this cell's card.
        if (view instanceof TimelineCellView) {
            int[] locations = new int[2];
            mCardView.getLocationOnScreen(locations);

            // The card's bounds in screen coordinates, comparable with the event's raw screen
            // coordinates.
            Rect rect = new Rect(locations[0], locations[1], locations[0] + mCardView.getWidth(), locations[1] + mCardView.getHeight());
            if (rect.contains(Float.valueOf(event.getRawX()).intValue(), Float.valueOf(event.getRawY()).intValue())) {
                Drawable drawable = mCardView.getForeground();
                if (drawable instanceof RippleDrawable) {
                    RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                    // The hotspot is converted to coordinates relative to the card.
                    rippleDrawable.setHotspot(event.getRawX() - locations[0], event.getRawY() - locations[1]);
                    int[] state = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
                    rippleDrawable.setState(state);
                    // The pressed state is held for 200 ms and then cleared, posted on the calling
                    // thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rippleDrawable.setState(new int[]{});
                        }
                    }, 200);
                }
                // Returns true for any touch inside the card, whether or not a ripple foreground
                // is present.
                return true;
            }
        }
        return false;
    }

}
