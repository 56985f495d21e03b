package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineLineView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the logic and handles interactions between the data source,
 * the RecyclerView.Adapter and the ViewHolder.
 */
public class TimelineCellProvider extends RecyclerView.Adapter<TimelineCellViewHolder> implements TimelineStickyHeader.TimelineHeaderInterface {
    private static final Logger logger = LoggerFactory.getLogger(TimelineCellProvider.class);

    /**
     * Is the TimelineView content is loading.
     */
    protected boolean mIsLoading;
    /**
     * The index of TodayCell in the ordered Cell List.
     */
    protected int mTodayIndex;
    /**
     * The ordered Cell List.
     */
    protected List<TimelineCellData> mOrderedCellDataList = new ArrayList<>();

    protected WeakReference<Context> mContext;

    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY_OF_MONTH = 2;
    private static final int HOUR_OF_DAY = 3;
    private static final int MINUTE = 4;


    /**
     * Bind view with corresponding data in Timeline, concretely.
     * <p> Subclasses could override this method to bind views to data using {@link TimelineCellView#bind(TimelineCellData)} depends
     * on their data model.
     *
     * @param view     The {@link TimelineCellView} to be bound.
     * @param position The position of cell.
     * @param viewType The view type of cell.
     * @see TimelineCellView#bind(TimelineCellData)
     **/
    public void onBindView(TimelineCellView view, int position, int viewType) {
        view.bind(mOrderedCellDataList.get(position));
    }

    /**
     * Get the {@link TimelineCellView.TimelineCellType} from data model at specified position.
     * <p> Subclass must override this method to match the Logic of your {@link TimelineCellView.TimelineCellType} to enable
     * {@link TimelineLineView} drawing.
     *
     * @param position The position of cell in data model.
     * @return The corresponding type of cell.
     * @see TimelineCellViewHolder
     */
    public TimelineCellView.TimelineCellType getTimelineCellType(int position) {
        return mOrderedCellDataList.get(position).getCellType();
    }

    /**
     * Return cell count that adapter bound to.
     *
     * @return The number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return mOrderedCellDataList == null ? 0 : mOrderedCellDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        TimelineCellView.TimelineCellType type = getTimelineCellType(position);
        // setCellList only produces these three types; any other type from an overriding subclass
        // fails here.
        if (!(type == TimelineCellView.TimelineCellType.DETAILED || type == TimelineCellView.TimelineCellType.MARKER || type == TimelineCellView.TimelineCellType.LOADING)) {
            throw new IllegalArgumentException("TimelineCellProvider only accepts DETAILED, MARKER, and LOADING cell types.");
        } else {
            // The view type is the enum ordinal, so reordering TimelineCellType changes these
            // values.
            return type.ordinal();
        }
    }

    /**
     * Create {@link TimelineCellViewHolder} to bind the Cell View.
     * <p> Subclass don't need to override this method, override {@link #onBindView(TimelineCellView, int, int)} instead to
     * bind Cell View with data.
     *
     * @see RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    @Override
    public final TimelineCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimelineCellView cell = new TimelineCellView(parent.getContext());
        TimelineCellViewHolder viewHolder = new TimelineCellViewHolder(cell);
        cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return viewHolder;
    }

    /**
     * Modify and bind the Cell View to specific type and position.
     * <p> Subclass don't need to override this method, override {@link #onBindView(TimelineCellView, int, int)} instead to
     * bind Cell View with data.
     *
     * @see RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public final void onBindViewHolder(TimelineCellViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        onBindView(holder.getTimelineCell(), position, viewType);
        holder.getTimelineCell().setChronologyBarType(TimelineLineView.getTimelineViewType(position, getItemCount(), false));
    }

    /**
     * Recycling the cell view in the TimelineView.
     * <p>
     * This method calls {@link TimelineCellViewHolder#recycle()} to release used resources.
     *
     * @see #onBindView(TimelineCellView, int, int)
     * @see TimelineCellViewHolder#recycle()
     */
    @Override
    public void onViewRecycled(TimelineCellViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public TimelineCellView getHeaderAtPosition(int position) {
        // Walks back to the nearest MONTH marker at or before the position. Index 0 is used when
        // none is found, and setCellList always puts a MONTH marker there.
        while (position > 0) {
            if (isHeader(position)) {
                break;
            }
            position--;
        }
        if (position < 0) {
            position = 0;
        }

        // Builds a new view on each call using the context from the last setCellList, so it needs
        // setCellList to have run and that context to still be alive.
        TimelineCellView headerView = new TimelineCellView(mContext.get());
        onBindView(headerView, position, TimelineCellView.TimelineCellType.MARKER.ordinal());
        return headerView;
    }

    @Override
    public boolean isHeader(int position) {
        return mOrderedCellDataList.get(position).getState() == TimelineCellView.TimelineCellState.MONTH;
    }

    /**
     * Access the loading status of the TimelineCellProvider.
     *
     * @return if the TimelineCellProvider is in a loading state.
     */
    public boolean getIsLoading() {
        return mIsLoading;
    }

    /**
     * Set the loading state of the TimelineCellProvider as true or false.
     *
     * @param isLoading Boolean specifying if the TimelineCellProvider is in a loading state.
     */
    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    /**
     * Access the index of the 'Today' cell, if understood by the TimelineCellProvider.
     *
     * @return The index of the 'Today' cell.
     */
    public int getTodayIndex() {
        return mTodayIndex;
    }

    /**
     * Access the ordered list of TimelineCellData that the TimelineCellProvider is using to display with.
     *
     * @return The sorted list of TimelineCellData used by the TimelineCellProvider.
     */
    public List<TimelineCellData> getOrderedCellsList() {
        return mOrderedCellDataList;
    }

    /**
     * Organize and sort a list of TimelineCellData into our expected order and ViewHolder strategy.
     *
     * @param theContext  The Context passed to the TimelineCellProvider.
     * @param theCellList The list of TimelineCellData to display.
     */
    public void setCellList(Context theContext, List<TimelineCellData> theCellList) {
        // Held weakly, so the caller must keep the context alive while cells are being built.
        mContext = new WeakReference<>(theContext);

        // Sort the cell data by timestamp and format TimelineOrderType for each TimelineCellData into corresponding position.
        TreeSet<TimelineCellData> sortedList = new TreeSet<>(new Comparator<TimelineCellData>() {
            @Override
            public int compare(TimelineCellData o1, TimelineCellData o2) {
                // Cells with the same timestamp compare as greater, so none of them is dropped from the set.
                for (int timestampValue = 0; timestampValue < 5; timestampValue++) {
                    if (o1.getTimestampInfo()[timestampValue] < o2.getTimestampInfo()[timestampValue])
                        return -1;
                    if (o1.getTimestampInfo()[timestampValue] > o2.getTimestampInfo()[timestampValue])
                        return 1;
                }
                // The comparator never returns 0, so a tied cell is placed after the cells already
                // in the set and ties keep insertion order. Seconds and day of week are not
                // compared.
                return 1;
            }
        });
        mOrderedCellDataList.clear();

        // Every input cell and every synthetic today cell is forced to DETAILED, whatever type it
        // came in with.
        TimelineCellView.TimelineCellType promotedCellType = TimelineCellView.TimelineCellType.DETAILED;

        // First, segment Multiple Days into their own TCDs.  Each will have the same state and type, but different text
        // and timestamp.
        for (int i = 0; i < theCellList.size(); i++) {
            // Works on a copy, so the state, time state and timestamp changes below do not touch
            // the caller's objects.
            TimelineCellData originalCell = new TimelineCellData(mContext.get());
            originalCell.copy(theCellList.get(i));
            originalCell.setCellType(promotedCellType);

            // Date.equals compares milliseconds, so any difference in start and end enters the
            // day-splitting path.
            if (!originalCell.getStartDate().equals(originalCell.getEndDate())) {
                // multiple days!  Break up into multiple list items.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(originalCell.getStartDate());
                Calendar c2 = Calendar.getInstance();
                c2.setTime(originalCell.getEndDate());
                int[] t1TimestampInfo = {c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH)};
                int[] t2TimestampInfo = {c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH)};
                int dayCount = 0;
                // Counts the calendar-day boundaries between start and end. For example, 22:00 on
                // the 3rd to 01:00 on the 5th gives dayCount 2 and three parts. c1 only moves
                // forward, so the end must not fall on an earlier day than the start.
                while (!(t1TimestampInfo[YEAR] == t2TimestampInfo[YEAR]
                        && t1TimestampInfo[MONTH] == t2TimestampInfo[MONTH]
                        && t1TimestampInfo[DAY_OF_MONTH] == t2TimestampInfo[DAY_OF_MONTH])) {
                    c1.add(Calendar.DAY_OF_MONTH, 1);
                    t1TimestampInfo[YEAR] = c1.get(Calendar.YEAR);
                    t1TimestampInfo[MONTH] = c1.get(Calendar.MONTH);
                    t1TimestampInfo[DAY_OF_MONTH] = c1.get(Calendar.DAY_OF_MONTH);
                    dayCount++;
                }
                // dayCount 0 means start and end are different times on the same day; the cell
                // stays whole and its end time is not used.
                if (dayCount == 0) {
                    sortedList.add(originalCell);
                } else {
                    // Part n gets the start time shifted by n-1 days, keeping the time of day. Its
                    // headline is built from the original headline, n and the total number of
                    // parts.
                    for (int dayNumber = 1; dayNumber <= dayCount + 1; dayNumber++) {
                        TimelineCellData dummyCell = new TimelineCellData(mContext.get());
                        dummyCell.copy(originalCell);
                        Calendar shiftedCalendar = Calendar.getInstance();
                        shiftedCalendar.setTime(originalCell.getStartDate());
                        shiftedCalendar.add(Calendar.DAY_OF_MONTH, dayNumber - 1);
                        dummyCell.setDueDate(shiftedCalendar.getTime());
                        dummyCell.setHeadline(mContext.get().getResources().getString(R.string.timeline_preview_multiday, originalCell.getHeadline(), dayNumber, dayCount + 1));
                        dummyCell.setCellType(promotedCellType);
                        sortedList.add(dummyCell);
                    }
                }
            } else {
                sortedList.add(originalCell);
            }
        }

        // Then go through ordering the data set with our month and 'today' markers as expected.
        int[] currentTimeInfo = new int[6];

        Iterator i = sortedList.iterator();

        // today's date
        Calendar today = Calendar.getInstance(); // today
        int[] todayTimeInfo = {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)};

        TimelineCellData lastCellData = null;
        boolean placedToday = false;
        while (i.hasNext()) {
            // Get the next data item from the original tree and copy it into our Provider's list.
            TimelineCellData cellData = (TimelineCellData) i.next();

            int[] newTimeInfo = cellData.getTimestampInfo();
            boolean isToday = newTimeInfo[YEAR] == todayTimeInfo[YEAR] && newTimeInfo[MONTH] == todayTimeInfo[MONTH] && newTimeInfo[DAY_OF_MONTH] == todayTimeInfo[DAY_OF_MONTH];

            Calendar cellCalendar = Calendar.getInstance();
            cellCalendar.setTime(cellData.getStartDate());

            // The cell falls on the same day as the previous entry. Its past or future state
            // follows whether today has already been placed. Its timestamp becomes DUPLICATE
            // unless both cells show TIME and their hour or minute differ.
            if (newTimeInfo[YEAR] == currentTimeInfo[YEAR] && newTimeInfo[MONTH] == currentTimeInfo[MONTH] && newTimeInfo[DAY_OF_MONTH] == currentTimeInfo[DAY_OF_MONTH] && lastCellData != null) {
                if (placedToday) {
                    cellData.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                } else {
                    cellData.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                    if (cellData.getState() == TimelineCellView.TimelineCellState.DONE) {
                        cellData.setState(TimelineCellView.TimelineCellState.PAST);
                    } else if (cellData.getState() == TimelineCellView.TimelineCellState.UPCOMING) {
                        cellData.setState(TimelineCellView.TimelineCellState.PAST_UPCOMING);
                    }
                }
                if ((lastCellData.getTimestampType() == TimelineCellView.TimelineCellTimestampType.TIME) && (cellData.getTimestampType() == TimelineCellView.TimelineCellTimestampType.TIME)) {
                    // for cells which have a timestamp in the time format, we need to see if the previous cell is showing the same timestamp or a different one.
                    // if the same timestamp type, then update the cell timestamp to be "duplicate" so it is aligned with the one next to it.
                    if(newTimeInfo[HOUR_OF_DAY]== currentTimeInfo[HOUR_OF_DAY] && newTimeInfo[MINUTE]== currentTimeInfo[MINUTE]){
                        cellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.DUPLICATE);
                    }
                } else {
                    cellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.DUPLICATE);
                }
            } else if (!placedToday && cellCalendar.compareTo(today) > 0 && !isToday) {
                // place 'today' cell first.
                cellData.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);

                TimelineCellData todayCellData = new TimelineCellData(mContext.get());
                todayCellData.setCellType(promotedCellType);
                todayCellData.setState(TimelineCellView.TimelineCellState.TODAY);
                todayCellData.setTimeState(TimelineCellView.TimelineTimeState.TODAY_NO_EVENT);
                todayCellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.DATE);
                todayCellData.setDueDate(today.getTime());


                if (mOrderedCellDataList.size() == 0 || todayTimeInfo[YEAR] != currentTimeInfo[YEAR] || todayTimeInfo[MONTH] != currentTimeInfo[MONTH]) {
                    // need to stick a month divider in before the 'today' cell...
                    addMonthMarker(today.getTime());
                }
                mOrderedCellDataList.add(todayCellData);

                mTodayIndex = mOrderedCellDataList.size() - 1;
                // After this, the month check below compares the triggering cell with today's
                // month, so no second divider is added when both fall in the same month.
                currentTimeInfo = todayCellData.getTimestampInfo();
                placedToday = true;
            } else if (cellCalendar.compareTo(today) < 0 && !isToday) {
                cellData.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                if (cellData.getState() == TimelineCellView.TimelineCellState.DONE) {
                    cellData.setState(TimelineCellView.TimelineCellState.PAST);
                } else if (cellData.getState() == TimelineCellView.TimelineCellState.UPCOMING) {
                    cellData.setState(TimelineCellView.TimelineCellState.PAST_UPCOMING);
                }
            } else if (cellCalendar.compareTo(today) > 0) {
                cellData.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
            }

            // The first entry always gets a month divider, so a non-empty list always starts with
            // a MONTH marker.
            if (mOrderedCellDataList.size() == 0 || newTimeInfo[YEAR] != currentTimeInfo[YEAR] || newTimeInfo[MONTH] != currentTimeInfo[MONTH]) {
                // need to stick a month divider in before the next cell...
                addMonthMarker(cellData.getStartDate());
            }
            if (!placedToday && isToday) {
                cellData.setTimeState(TimelineCellView.TimelineTimeState.TODAY_EVENT);
                cellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.DATE);
                // Taken before the add, so it equals the cell's index once it is added.
                mTodayIndex = mOrderedCellDataList.size();
                placedToday = true;
            }
            mOrderedCellDataList.add(cellData);
            currentTimeInfo = cellData.getTimestampInfo();
            lastCellData = cellData;
        }

        // An empty input leaves the list empty: no today cell, no loading cell, and mTodayIndex
        // keeps its previous value.
        if (mOrderedCellDataList.size() > 0) {
            if (!placedToday) {
                // Now / today needs to go after these cells.
                TimelineCellData todayCellData = new TimelineCellData(mContext.get());
                todayCellData.setCellType(promotedCellType);
                todayCellData.setState(TimelineCellView.TimelineCellState.TODAY);
                todayCellData.setTimeState(TimelineCellView.TimelineTimeState.TODAY_NO_EVENT);
                todayCellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.DATE);
                todayCellData.setDueDate(today.getTime());
                if (todayTimeInfo[YEAR] != currentTimeInfo[YEAR] || todayTimeInfo[MONTH] != currentTimeInfo[MONTH]) {
                    // the last cells are of an earlier month: today gets its own month divider
                    addMonthMarker(today.getTime());
                }
                mOrderedCellDataList.add(todayCellData);
                mTodayIndex = mOrderedCellDataList.size() - 1;
            }
            // Place loading cell after all the other ones if needed.
            if (mIsLoading) {
                TimelineCellData loadingData = new TimelineCellData(mContext.get());
                loadingData.setCellType(TimelineCellView.TimelineCellType.LOADING);
                mOrderedCellDataList.add(loadingData);
            }

            // FIRST and LAST overwrite any BEFORE_MONTH already set. A one-entry list ends up as
            // LAST.
            mOrderedCellDataList.get(0).setOrderType(TimelineCellView.TimelineOrderType.FIRST);
            mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineCellView.TimelineOrderType.LAST);
        }

        // The whole list was replaced and its size may have changed.
        notifyDataSetChanged();
    }

    /**
     * Appends a month divider dated dueDate; the cell before it, if any, ends its month.
     */
    private void addMonthMarker(Date dueDate) {
        if (mOrderedCellDataList.size() != 0)
            mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineCellView.TimelineOrderType.BEFORE_MONTH);
        TimelineCellData monthDataTemp = new TimelineCellData(mContext.get());
        monthDataTemp.setCellType(TimelineCellView.TimelineCellType.MARKER);
        monthDataTemp.setState(TimelineCellView.TimelineCellState.MONTH);
        monthDataTemp.setDueDate(dueDate);
        mOrderedCellDataList.add(monthDataTemp);
    }
}
