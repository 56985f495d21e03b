package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineLineView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelinePreviewCellView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Class that represents a Timeline Preview View and will inflate instances of {@link TimelinePreviewCellView} to represent the most relevant data.
 */
public class TimelinePreviewView extends ViewGroup {

    private static final int LARGE_SIZE = 720; // number of dp's to switch between 4 and 6 cells
    private static final int MEDIUM_SIZE = 600; // number of dp's to switch between 2 and 4 cells
    private static final int YEAR = 0; // variable constants for storing relevant time info
    private static final int MONTH = 1;
    private static final int DAY_OF_MONTH = 2;
    private static final int HOUR_OF_DAY = 3;
    private static final int MINUTE = 4;
    protected int mPadding; // padding to the left and right of cells
    protected int mPaddingTop; // padding to the top of cells
    protected List<TimelineCellData> mOrderedCellDataList = new ArrayList<>(); // list of cell data
    protected List<TimelinePreviewCellView> mOrderedCellsList = new ArrayList<>(); // list of cells
    protected TextView mTitle; // "upcoming" title
    protected Button mButton; // "see all" button
    protected int mTitleTextAppearance;
    protected int mButtonTextAppearance;
    protected int mButtonBackground;
    protected int mNumCells; // number of cells to show
    protected int mCellWidth; // width of cells based on span of this view

    public TimelinePreviewView(Context context) {
        this(context, null);
    }

    public TimelinePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timelineCellViewStyle);
    }

    public TimelinePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineCellView);
    }

    public TimelinePreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mPadding = (int) getResources().getDimension(R.dimen.timeline_padding_start);
        mPaddingTop = (int) getResources().getDimension(R.dimen.timeline_padding_top);

        TypedArray defaultAttrs = context.obtainStyledAttributes(attrs, R.styleable.TimelineCellView, defStyleAttr, defStyleRes);

        // initialize title
        mTitle = new AppCompatTextView(context);
        mTitle.setText(getResources().getString(R.string.timeline_preview_header));
        mTitleTextAppearance = defaultAttrs.getResourceId(R.styleable.TimelineCellView_timelineMonthTextAppearance, 0);
        mTitle.setTextAppearance(mTitleTextAppearance);
        addView(mTitle);

        // initialize button
        mButton = new AppCompatButton(context);
        mButton.setPadding(mPadding, mPaddingTop, mPadding, mPaddingTop);
        mButton.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        mButton.setText(getResources().getString(R.string.timeline_preview_see_all, mOrderedCellDataList.size()));
        mButtonTextAppearance = defaultAttrs.getResourceId(R.styleable.TimelineCellView_timelineButtonTextAppearance, 0);
        mButtonBackground = defaultAttrs.getResourceId(R.styleable.TimelineCellView_timelineButtonBackground, 0);
        defaultAttrs.recycle();
        mButton.setTextAppearance(mButtonTextAppearance);
        mButton.setBackgroundResource(mButtonBackground);
        addView(mButton);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = (int) getResources().getDimension(R.dimen.timeline_preview_height);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Display width in dp, not this view's width. For example, 1440 px at density 2.0 gives
        // 720 dp, which selects six cells.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        if (dpWidth < MEDIUM_SIZE) {
            mNumCells = 2;
        } else if (dpWidth < LARGE_SIZE) {
            mNumCells = 4;
        } else {
            mNumCells = 6;
        }

        // Cells share the width left after the padding on both sides. For example, 1000 px wide
        // with 32 px padding and 4 cells gives (1000 - 64) / 4 = 234 px each; truncation can leave
        // a few pixels unused.
        mCellWidth = (int) ((maxWidth - (getResources().getDimension(R.dimen.timeline_padding_start) * 2)) / mNumCells);

        //initialize the card cells
        for (int i = 0; i < mNumCells && i < mOrderedCellsList.size(); i++) {
            TimelinePreviewCellView cell = mOrderedCellsList.get(i);
            addView(cell);
            // WRAP_CONTENT is -2, so both limits fail the ">= 0" checks and no cap is applied. The
            // child gets the plain spec derived from this view's spec.
            measureChildConstrained(cell, widthMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT, heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Asks for at least the full given width and the fixed preview height, resolved against
        // the parent's specs.
        setMeasuredDimension(resolveSizeAndState(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec, MeasureSpec.EXACTLY),
        resolveSizeAndState(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        // We have sufficient information to layout.

        int width = getWidth();
        int height = getHeight();
        int cellMargin = (int) getResources().getDimension(R.dimen.timeline_first_cell_margin_top);

        // position title at the top
        mTitle.layout(mPadding, mPaddingTop, width - mPadding, cellMargin - mPaddingTop);

        // layout card cells
        int left = mPadding;
        int right = (width - mPadding);

        // Cells are placed edge to edge at mCellWidth each from the start side: left to right
        // normally, right to left in RTL.
        for (int i = 0; i < mNumCells && i < mOrderedCellsList.size(); i++) {
            TimelinePreviewCellView cell = mOrderedCellsList.get(i);

            if (rtl) {
                cell.layout(right - mCellWidth, cellMargin,
                            right, cell.getMeasuredHeight() + cellMargin);
                right -= mCellWidth;
            } else {
                cell.layout(left, cellMargin,
                            left + mCellWidth, cell.getMeasuredHeight() + cellMargin);
                left += mCellWidth;
            }
        }

        // The button spans the full width, with no side padding, in the bottom cellMargin band.
        mButton.layout(0, height - cellMargin, width, height);
    }

    /**
     * Orders the given cell data, splits multiday events into one entry per day, assigns time states and builds the preview cells.
     *
     * @param context Context used to create the cells
     * @param cellDataSet Cell data to display
     */
    public void setCellList(Context context, List<TimelineCellData> cellDataSet) {

        // Orders by the first five timestamp fields, matching the YEAR..MINUTE indices, so
        // getTimestampInfo() must hold at least five values. Ties return 1, so a later-added entry
        // sorts after earlier ones with the same time.
        TreeSet<TimelineCellData> orderedCellSet = new TreeSet<>(new Comparator<TimelineCellData>() {
            @Override
            public int compare(TimelineCellData cellData, TimelineCellData cellData2) { // never returns 0, so entries with equal timestamps are all kept
                for (int i = 0; i < 5; i++) {
                    if (cellData.getTimestampInfo()[i] < cellData2.getTimestampInfo()[i]) {
                        return -1;
                    } else if (cellData.getTimestampInfo()[i] > cellData2.getTimestampInfo()[i]) {
                        return 1;
                    }
                }
                return 1;
            }
        });

        // Cleared first so that each call replaces the previous data instead of appending to it.
        mOrderedCellDataList.clear();

        // convert to preview type
        TimelineCellView.TimelineCellType type = TimelineCellView.TimelineCellType.PREVIEW;

        // add all available data to treeset by creating several copies for multiday events
        int i = 0;
        for (int k = 0; k < cellDataSet.size(); k++) {
            TimelineCellData data = new TimelineCellData(context);
            data.copy(cellDataSet.get(k));
            data.setCellType(type);

            // Date.equals compares exact instants. A same-day event whose start and end times
            // differ goes to the else branch and ends with numAdded 0.
            if (data.getStartDate().equals(data.getEndDate())) {
                orderedCellSet.add(data);
            } else {    // create a separate presentation of the event for each day it spans

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(data.getStartDate());
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(data.getEndDate());
                int[] startParts = new int[3];
                startParts[YEAR] = startCal.get(Calendar.YEAR);
                startParts[MONTH] = startCal.get(Calendar.MONTH);
                startParts[DAY_OF_MONTH] = startCal.get(Calendar.DAY_OF_MONTH);
                int[] endParts = new int[3];
                endParts[YEAR] = endCal.get(Calendar.YEAR);
                endParts[MONTH] = endCal.get(Calendar.MONTH);
                endParts[DAY_OF_MONTH] = endCal.get(Calendar.DAY_OF_MONTH);

                // Counts calendar-day steps from the start day to the end day in the default time
                // zone. For example, day 30 of a 31-day month to day 1 of the next gives 2, so
                // three cells. The loop ends only when the end day is reached, so the end must not
                // lie before the start.
                int numAdded = 0;
                while (startParts[YEAR] != endParts[YEAR] ||
                        startParts[MONTH] != endParts[MONTH] ||
                        startParts[DAY_OF_MONTH] != endParts[DAY_OF_MONTH]) {
                    startCal.add(Calendar.DATE, 1);

                    startParts[YEAR] = startCal.get(Calendar.YEAR);
                    startParts[MONTH] = startCal.get(Calendar.MONTH);
                    startParts[DAY_OF_MONTH] = startCal.get(Calendar.DAY_OF_MONTH);
                    numAdded++;
                }

                if (numAdded == 0) {
                    orderedCellSet.add(data);
                } else {
                    // Part j is due j - 1 days after the start, and its headline carries j and the
                    // total. For example, a three-day event yields parts 1/3, 2/3 and 3/3.
                    for (int j = 1; j <= (numAdded + 1); j++) {
                        TimelineCellData d = new TimelineCellData(context);
                        d.copy(data);
                        Calendar c = Calendar.getInstance();
                        c.setTime(data.getStartDate());
                        c.add(Calendar.DATE, j - 1);
                        d.setDueDate(c.getTime());
                        d.setHeadline(getResources().getString(R.string.timeline_preview_multiday, data.getHeadline(), j,
                                (numAdded + 1)));
                        d.setCellType(type);

                        orderedCellSet.add(d);
                    }
                }
            }
        }

        // list time stamps of converted collection
        int[] lastTimestamp = new int[6];
        // The first entry is never treated as a same-day follower, because lastCellData is still
        // null.
        TimelineCellData lastCellData = null;

        Iterator itr = orderedCellSet.iterator();

        // get current time
        Calendar today = Calendar.getInstance();

        int[] currentTimeInfo = new int[3];
        currentTimeInfo[YEAR] = today.get(Calendar.YEAR);
        currentTimeInfo[MONTH] = today.get(Calendar.MONTH);
        currentTimeInfo[DAY_OF_MONTH] = today.get(Calendar.DAY_OF_MONTH);

        // Set at the first new-day entry dated today, or, if none comes first, at the first one
        // starting after now. After that, same-day followers become FUTURE instead of PAST.
        boolean foundTodayEvent = false;
        // Iterate collection, mark events as duplicates and set appropriate time state
        while (itr.hasNext()) {
            TimelineCellData cellData = (TimelineCellData) itr.next();
            int[] cellTimestampInfo = cellData.getTimestampInfo();
            Calendar cellTime = Calendar.getInstance();
            cellTime.setTime(cellData.getStartDate());

            // An entry on the same calendar day as the previous one inherits the side of the
            // boundary instead of being compared with now.
            if (cellTimestampInfo[YEAR] == lastTimestamp[YEAR] &&
                    cellTimestampInfo[MONTH] == lastTimestamp[MONTH] &&
                    cellTimestampInfo[DAY_OF_MONTH] == lastTimestamp[DAY_OF_MONTH] &&
                    lastCellData != null) { // duplicate
                if (foundTodayEvent) {
                    cellData.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                } else {
                    // PAST CASE
                    cellData.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                    // DONE maps to PAST and UPCOMING maps to PAST_UPCOMING; any other state is
                    // kept.
                    if (cellData.getState() == TimelineCellView.TimelineCellState.DONE) {
                        cellData.setState(TimelineCellView.TimelineCellState.PAST);
                    } else if (cellData.getState() == TimelineCellView.TimelineCellState.UPCOMING) {
                        cellData.setState(TimelineCellView.TimelineCellState.PAST_UPCOMING);
                    }
                }

                // Two consecutive TIME entries are marked DUPLICATE only when hour and minute also
                // match. Any other same-day pairing is always marked DUPLICATE, and its due date
                // is reset to its start date.
                if ((lastCellData.getTimestampType() == TimelineCellView.TimelineCellTimestampType.TIME) &&
                        (cellData.getTimestampType() == TimelineCellView.TimelineCellTimestampType.TIME)) {
                    if (cellTimestampInfo[HOUR_OF_DAY] == lastTimestamp[HOUR_OF_DAY] &&
                            cellTimestampInfo[MINUTE] == lastTimestamp[MINUTE]) {
                        cellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.DUPLICATE);
                        cellData.setDueDate(cellData.getStartDate());
                    }
                } else {
                    cellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.DUPLICATE);
                    cellData.setDueDate(cellData.getStartDate());
                }
            } else {
                // START TODAY CASE
                if (!foundTodayEvent && cellTimestampInfo[YEAR] == currentTimeInfo[YEAR] &&
                        cellTimestampInfo[MONTH] == currentTimeInfo[MONTH] &&
                        cellTimestampInfo[DAY_OF_MONTH] == currentTimeInfo[DAY_OF_MONTH]) {   // today
                    foundTodayEvent = true;
                    cellData.setTimeState(TimelineCellView.TimelineTimeState.TODAY_EVENT);
                } else if (foundTodayEvent || cellTime.compareTo(today) <= 0) {
                    // cellTime is the start date compared with the current instant. A start equal
                    // to now, to the millisecond, sets no time state here.
                    if (cellTime.compareTo(today) < 0) { // PAST CASE
                        cellData.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                        if (cellData.getState() == TimelineCellView.TimelineCellState.DONE) {
                            cellData.setState(TimelineCellView.TimelineCellState.PAST);
                        } else if (cellData.getState() == TimelineCellView.TimelineCellState.UPCOMING) {
                            cellData.setState(TimelineCellView.TimelineCellState.PAST_UPCOMING);
                        }
                    } else if (cellTime.compareTo(today) > 0) { // FUTURE CASE
                        cellData.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                    }
                } else { // START A FUTURE CASE
                    // Reached only when no boundary has been found and the entry starts after now,
                    // not today; it opens the future run.
                    cellData.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                    foundTodayEvent = true;
                }
            }

            // The collection is built and needs to be iterable by index; so I need to copy them.
            mOrderedCellDataList.add(cellData);
            lastTimestamp = mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).getTimestampInfo();
            lastCellData = cellData;
        }

        // FIRST is set before LAST, so a single entry ends up as LAST.
        if (mOrderedCellDataList.size() > 0) {
            mOrderedCellDataList.get(0).setOrderType(TimelineCellView.TimelineOrderType.FIRST);
            mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineCellView.TimelineOrderType.LAST);
        }
        // The count covers every entry, including each day of a split event, not only the cells
        // shown.
        mButton.setText(getResources().getString(R.string.timeline_preview_see_all, mOrderedCellDataList.size()));

        // display first 6 items; the cells of the previous list are detached
        for (TimelinePreviewCellView cell : mOrderedCellsList) {
            removeView(cell);
        }
        mOrderedCellsList.clear();
        // Six is the most any width shows; onMeasure decides how many to attach. The bar type gets
        // the full list size, not the number of cells shown.
        for (i = 0; i < 6 && i < mOrderedCellDataList.size(); i++) {
            // create the cell
            TimelinePreviewCellView itemView = new TimelinePreviewCellView(context);
            itemView.bind(mOrderedCellDataList.get(i));
            itemView.setChronologyBarType(TimelineLineView.getTimelineViewType(i, mOrderedCellDataList.size(), true));
            mOrderedCellsList.add(itemView);
        }
    }

    /**
     * Sets the listener of the "See all" button.
     */
    public void setSeeAllOnClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    @Override
    public void addView(View child) {
        // A child that already has a parent is removed from this view first, so it is not added twice.
        if (child.getParent() != null) {
            removeView(child);
        }
        super.addView(child);
    }

    /**
     * @return The ordered list of cell data
     */
    public List<TimelineCellData> getOrderedCellsList() {
        // Returns the live list, which the next setCellList call clears and refills.
        return mOrderedCellDataList;
    }

    /**
     * Ensure that the measured height of a view is within the constrained size.
     *
     * @param child View to measure
     * @param parentWidthMeasureSpec Width MeasureSpec of parent
     * @param widthUsed Width used by parent so far
     * @param maxWidth Max width to constrain Child to
     * @param parentHeightMeasureSpec Height MeasureSpec of parent
     * @param heightUsed Height used by parent so far
     * @param maxHeight Max Height to constrain Child to
     */
    protected void measureChildConstrained(View child, int parentWidthMeasureSpec, int widthUsed, int maxWidth, int parentHeightMeasureSpec, int heightUsed, int maxHeight) {
        // lp is dereferenced, so the child must already be added, because addView supplies default
        // params. A negative max leaves that axis uncapped. Otherwise AT_MOST becomes EXACTLY at
        // min(size, max) and UNSPECIFIED becomes EXACTLY at max; for example, AT_MOST 500 with max
        // 300 measures exactly 300.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + heightUsed, lp.height);
        int widthSpec = childWidthMeasureSpec;
        int heightSpec = childHeightMeasureSpec;
        int widthMode = MeasureSpec.getMode(childWidthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY && maxWidth >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(widthMode == MeasureSpec.UNSPECIFIED ? maxWidth : Math.min(MeasureSpec.getSize(childWidthMeasureSpec), maxWidth), MeasureSpec.EXACTLY);
        }
        int heightMode = MeasureSpec.getMode(childHeightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && maxHeight >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(heightMode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(MeasureSpec.getSize(childHeightMeasureSpec), maxHeight), MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }
}
