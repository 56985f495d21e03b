package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;

import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class to help us sort out pertinent information about the list items
 */
public class TimelineCellData {
    private TimelineCellView.TimelineCellType mCellType;
    private TimelineCellView.TimelineCellState mCellState;
    private CharSequence mHeadline;
    private CharSequence mDescription;
    private CharSequence mAttribute;
    private Date mStartDate;
    private Date mEndDate;
    private TimelineCellView.TimelineCellTimestampType mTimestampType;

    /**
     * Caches fields of the start date only; setDueDate fills it in and the index constants below
     * address it. MONTH is zero-based as in Calendar. For example, 09:05 on the 3rd of March gives
     * MONTH 2, DAY_OF_MONTH 3, HOUR_OF_DAY 9, MINUTE 5.
     */
    private int[] mTimestampInfo = new int[6];
    /**
     * The first five indexes, year through minute, are the order in which the provider's
     * comparator sorts cells.
     */
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY_OF_MONTH = 2;
    private static final int HOUR_OF_DAY = 3;
    private static final int MINUTE = 4;
    private static final int DAY_OF_WEEK = 5;

    private TimelineCellView.TimelineTimeState mTimeState;
    private TimelineCellView.TimelineOrderType mOrderType;

    private DateFormat mDateFormatter;
    private DateFormat mTimeFormatter;
    private DateFormat mDayDateFormatter;
    private DateFormat mMonthFormatter;

    private Context mContext;

    /**
     * Container to save data parsed from the data model, for creating and configuring TimelineCellViews in ListView
     * or RecyclerView.
     *
     * @param theContext the context creating the cell data object
     */
    public TimelineCellData(Context theContext) {
        mContext = theContext;
        // Gives every new cell a due date of now, so the dates and mTimestampInfo are set before
        // any caller assigns a real date.
        this.setDueDate(Calendar.getInstance().getTime());
    }

    /**
     * Copy all information from another data container into this one.
     *
     * @param newData the cell data container to copy from
     */
    public void copy(TimelineCellData newData) {
        // mContext is not copied; this cell keeps the context it was built with.
        this.setCellType(newData.getCellType());
        this.setState(newData.getState());
        this.setHeadline(newData.getHeadline());
        this.setDescription(newData.getDescription());
        this.setAttribute(newData.getAttribute());
        this.setTimestampType(newData.getTimestampType());
        this.setTimeState(newData.getTimeState());
        this.setOrderType(newData.getOrderType());
        // The formatters are shared by reference, so both cells use the same DateFormat instance.
        this.setDateFormat(newData.getDateFormat());
        this.setTimeFormat(newData.getTimeFormat());
        this.setDayDateFormat(newData.getDayDateFormat());
        this.setMonthFormat(newData.getMonthFormat());
        // The dates are applied last through setDueDate, which rebuilds this cell's own timestamp
        // array. The Date objects themselves are shared with the source.
        this.setDueDate(newData.getStartDate(), newData.getEndDate());
    }

    /**
     * Get the type of the TimelineCell.
     *
     * @return The type of the TimelineCell.
     */
    public TimelineCellView.TimelineCellType getCellType() {
        return mCellType;
    }

    /**
     * Set the type of the TimelineCell.
     *
     * @param theCellType The type of the TimelineCell.
     */
    public void setCellType(TimelineCellView.TimelineCellType theCellType) {
        mCellType = theCellType;
    }

    /**
     * Get the state of the TimelineCell.
     *
     * @return The state of the TimelineCell.
     */
    public TimelineCellView.TimelineCellState getState() {
        return mCellState;
    }

    /**
     * Set the state of the TimelineCell.
     *
     * @param theCellState The state of the TimelineCell.
     */
    public void setState(TimelineCellView.TimelineCellState theCellState) {
        mCellState = theCellState;
    }

    /**
     * Get the headline of the TimelineCell.
     *
     * @return The headline of the TimelineCell.
     */
    public CharSequence getHeadline() {
        return mHeadline;
    }

    /**
     * Set the headline of the TimelineCell.
     *
     * @param theHeadline The headline of the TimelineCell.
     */
    public void setHeadline(CharSequence theHeadline) {
        mHeadline = theHeadline;
    }

    /**
     * Set the headline of the TimelineCell.
     *
     * @param theHeadline The headline of the TimelineCell.
     */
    public void setHeadline(int theHeadline) {
        // The int is a string resource id resolved through mContext, so this needs the cell to
        // have a non-null context.
        setHeadline(mContext.getText(theHeadline));
    }

    /**
     * Get the description of the TimelineCell.
     *
     * @return The description of the TimelineCell.
     */
    public CharSequence getDescription() {
        return mDescription;
    }

    /**
     * Set the description of the TimelineCell.
     *
     * @param theDescription The description of the TimelineCell.
     */
    public void setDescription(CharSequence theDescription) {
        mDescription = theDescription;
    }

    /**
     * Set the description of the TimelineCell.
     *
     * @param theDescription The description of the TimelineCell.
     */
    public void setDescription(int theDescription) {
        setDescription(mContext.getText(theDescription));
    }

    /**
     * Get the attribute of the TimelineCell.
     *
     * @return The attribute of the TimelineCell.
     */
    public CharSequence getAttribute() {
        return mAttribute;
    }

    /**
     * Set the attribute of the TimelineCell.
     *
     * @param theAttribute The attribute of the TimelineCell.
     */
    public void setAttribute(CharSequence theAttribute) {
        mAttribute = theAttribute;
    }

    /**
     * Set the attribute of the TimelineCell.
     *
     * @param theAttribute The attribute of the TimelineCell.
     */
    public void setAttribute(int theAttribute) {
        setAttribute(mContext.getText(theAttribute));
    }

    /**
     * Get the timestamp type of the TimelineCell.
     *
     * @return The timestamp type of the TimelineCell.
     */
    public TimelineCellView.TimelineCellTimestampType getTimestampType() {
        return mTimestampType;
    }

    /**
     * Set the timestamp type of the TimelineCell.
     *
     * @param theTimestampType The timestamp type of the TimelineCell.
     */
    public void setTimestampType(TimelineCellView.TimelineCellTimestampType theTimestampType) {
        mTimestampType = theTimestampType;
    }

    /**
     * Get the start date of the TimelineCell.
     *
     * @return The start date of the TimelineCell.
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * Get the end date of the TimelineCell.
     *
     * @return The end date of the TimelineCell.
     */
    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * Set the date of the TimelineCell.
     *
     * @param theDate The date of the TimelineCell.
     */
    public void setDueDate(Date theDate) {
        setDueDate(theDate, theDate);
    }

    /**
     * Set the range dates of the TimelineCell.
     *
     * @param theStartDate The start date of the TimelineCell.
     * @param theEndDate   The end date of the TimelineCell.
     */
    public void setDueDate(Date theStartDate, Date theEndDate) {
        // A null start becomes the current time and a null end becomes the start. A single-day
        // cell therefore always has start equal to end, and the provider treats any other pair as
        // a multi-day span.
        mStartDate = (theStartDate == null ? Calendar.getInstance().getTime() : theStartDate);
        mEndDate = (theEndDate == null ? mStartDate : theEndDate);

        // Fields are taken in the default time zone at the time of the call. If the zone changes
        // later, the cache is not refreshed.
        Calendar c = Calendar.getInstance();
        c.setTime(mStartDate);

        mTimestampInfo[YEAR] = c.get(Calendar.YEAR);                    // year
        mTimestampInfo[MONTH] = c.get(Calendar.MONTH);                  // month
        mTimestampInfo[DAY_OF_MONTH] = c.get(Calendar.DAY_OF_MONTH);    // day
        mTimestampInfo[HOUR_OF_DAY] = c.get(Calendar.HOUR_OF_DAY);      // hour
        mTimestampInfo[MINUTE] = c.get(Calendar.MINUTE);                // min
        mTimestampInfo[DAY_OF_WEEK] = c.get(Calendar.DAY_OF_WEEK);      // day of week
    }

    /**
     * Get the qualifier array containing [Year, Month, Day, Hour, Minute, DayOfWeek] of the TimelineCell's formatted Date.
     *
     * @return The date qualifier array of the TimelineCell.
     */
    public int[] getTimestampInfo() {
        // Returns the live array, and setDueDate rewrites it in place. A caller holding this
        // reference sees later date changes, and writing into it changes this cell's cached
        // fields.
        return mTimestampInfo;
    }

    /**
     * Get the time state of the TimelineCell.
     *
     * @return The time state of the TimelineCell.
     */
    public TimelineCellView.TimelineTimeState getTimeState() {
        return mTimeState;
    }

    /**
     * Set the time state of the TimelineCell.
     *
     * @param theTimeState The time state of the TimelineCell.
     */
    public void setTimeState(TimelineCellView.TimelineTimeState theTimeState) {
        mTimeState = theTimeState;
    }

    /**
     * Get the order type of the TimelineCell.
     *
     * @return The order type of the TimelineCell.
     */
    public TimelineCellView.TimelineOrderType getOrderType() {
        return mOrderType;
    }

    /**
     * Set the order type of the TimelineCell.
     *
     * @param theOrderType The order type of the TimelineCell.
     */
    public void setOrderType(TimelineCellView.TimelineOrderType theOrderType) {
        mOrderType = theOrderType;
    }

    /**
     * Get the date format of the TimelineCell.
     *
     * @return The date format of the TimelineCell.
     */
    public DateFormat getDateFormat() {
        return mDateFormatter;
    }

    /**
     * Set the date format of the TimelineCell.
     *
     * @param theDateFormat The date format of the TimelineCell.
     */
    public void setDateFormat(String theDateFormat) {
        // Uses the default locale. An invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException, and null makes it throw NullPointerException.
        setDateFormat(new SimpleDateFormat(theDateFormat));
    }

    /**
     * Set the date format of the TimelineCell.
     *
     * @param theDateFormat The date format of the TimelineCell.
     */
    public void setDateFormat(DateFormat theDateFormat) {
        mDateFormatter = theDateFormat;
    }

    /**
     * Get the time format of the TimelineCell.
     *
     * @return The time format of the TimelineCell.
     */
    public DateFormat getTimeFormat() {
        return mTimeFormatter;
    }

    /**
     * Set the time format of the TimelineCell.
     *
     * @param theTimeFormat The time format of the TimelineCell.
     */
    public void setTimeFormat(String theTimeFormat) {
        setTimeFormat(new SimpleDateFormat(theTimeFormat));
    }

    /**
     * Set the time format of the TimelineCell.
     *
     * @param theTimeFormat The time format of the TimelineCell.
     */
    public void setTimeFormat(DateFormat theTimeFormat) {
        mTimeFormatter = theTimeFormat;
    }

    /**
     * Get the day of date format of the TimelineCell.
     *
     * @return The day of date format of the TimelineCell.
     */
    public DateFormat getDayDateFormat() {
        return mDayDateFormatter;
    }

    /**
     * Set the day of date format of the TimelineCell.
     *
     * @param theDayDateFormat The day of date format of the TimelineCell.
     */
    public void setDayDateFormat(String theDayDateFormat) {
        setDayDateFormat(new SimpleDateFormat(theDayDateFormat));
    }

    /**
     * Set the day of date format of the TimelineCell.
     *
     * @param theDayDateFormat The day of date format of the TimelineCell.
     */
    public void setDayDateFormat(DateFormat theDayDateFormat) {
        mDayDateFormatter = theDayDateFormat;
    }

    /**
     * Get the month format of the TimelineCell.
     *
     * @return The month format of the TimelineCell.
     */
    public DateFormat getMonthFormat() {
        return mMonthFormatter;
    }

    /**
     * Set the month format of the TimelineCell.
     *
     * @param theMonthFormat The month format of the TimelineCell.
     */
    public void setMonthFormat(String theMonthFormat) {
        setMonthFormat(new SimpleDateFormat(theMonthFormat));
    }

    /**
     * Set the month format of the TimelineCell.
     *
     * @param theMonthFormat The month format of the TimelineCell.
     */
    public void setMonthFormat(DateFormat theMonthFormat) {
        mMonthFormatter = theMonthFormat;
    }
}
