package com.sap.cloud.mobile.fiori.formcell;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.datepicker.MaterialStyledDatePickerDialog;
import com.sap.cloud.mobile.fiori.R;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Not a view. This class opens a date dialog, a time dialog, or both in sequence, and reports the
 * combined Date to the listener.
 */
public class DateTimePicker implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    private Date mValue;
    private DateTimePickerMode mDateTimePickerMode;
    private TimePickerDialog mTimePickerDialog;
    private MaterialStyledDatePickerDialog mDatePickerDialog;
    private FormCell.CellValueChangeListener<Date> mCellValueChangeListener;
    @Nonnull private final Context mContext;
    private CharSequence mDateTimeTitle, mTimeTitle;
    private TextView mTitleView;

    private static Logger sLogger = LoggerFactory.getLogger(DateTimePicker.class);

    DatePickerDialog getDatePickerDialog() {
        return mDatePickerDialog;
    }

    TimePickerDialog getTimePickerDialog() {
        return mTimePickerDialog;
    }

    public enum DateTimePickerMode {
        DATE_PICKER,
        TIME_PICKER,
        DATE_TIME_PICKER,
    }

    public DateTimePicker(Context context) {
        mContext = context;
        // Defaults to the current time in date-and-time mode.
        mValue = new Date();
        mDateTimePickerMode = DateTimePickerMode.DATE_TIME_PICKER;
    }

    public void show() {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        // With a null value, the dialog opens at the current date and time.
        if (mValue != null) {
            calendar.setTime(mValue);
        }
        switch (mDateTimePickerMode) {
            case DATE_PICKER: // If currently is a date picker, show date picker first
            case DATE_TIME_PICKER: // If currently is a date time picker, show date picker first
                // Calendar.MONTH is 0-based, which matches what the date dialog expects.
                showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case TIME_PICKER: // If currently is a time picker, showing time picker directly
            default:
                showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                break;
        }
    }

    boolean isShowing() {
        boolean showing = false;
        switch (mDateTimePickerMode) {
            case DATE_PICKER:
                // In date-and-time mode, the picker counts as showing while either dialog is open.
                showing = (mDatePickerDialog != null) && mDatePickerDialog.isShowing();
                break;
            case DATE_TIME_PICKER:
                showing = (mDatePickerDialog != null && mDatePickerDialog.isShowing()) ||
                        (mTimePickerDialog != null && mTimePickerDialog.isShowing());
                break;
            default :
                showing = (mTimePickerDialog != null && mTimePickerDialog.isShowing());
        }
        return showing;
    }

    /**
     * Get the current value of the date time picker. If no value is ever set, it is initialized as the current date time.
     * @return a copy of the current value, or null if null was set.
     */
    public Date getValue() {
        return (mValue != null) ? new Date(mValue.getTime()) : null;
    }

    /**
     * Set the current value of the date time picker. The date is copied, so later changes to the passed object do not
     * affect the picker.
     * @param date a date object denoting the datetime value.
     */
    public void setValue(Date date) {
        mValue = (date != null) ? new Date(date.getTime()) : null;
    }

    private void showTimePicker(int hour, int minute) {
        // The 12- or 24-hour display follows the device setting.
        mTimePickerDialog = new TimePickerDialog(mContext, this, hour, minute, DateFormat.is24HourFormat(mContext));
        if (mTimeTitle != null) {
            ensureTitle();
            mTitleView.setText(mTimeTitle);
            mTimePickerDialog.setCustomTitle(mTitleView);
        }
        mTimePickerDialog.show();
    }

    private void showDatePicker(int year, int month, int day) {
        mDatePickerDialog = new MaterialStyledDatePickerDialog(mContext, this, year, month, day);
        // A custom title is shown only when one has been set.
        if (mDateTimeTitle != null) {
            ensureTitle();
            mTitleView.setText(mDateTimeTitle);
            mDatePickerDialog.setCustomTitle(mTitleView);
        }
        mDatePickerDialog.show();
    }

    /**
     * Get the cell value changed listener used by this cell.
     *
     * @return value changed listener,  if none is registered, null is returned.
     */
    public FormCell.CellValueChangeListener<Date> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Set the cell value changed listener to be notified.
     *
     * @param listener if null is passed, it effectively removes any supplied / existing listener.
     */
    public void setCellValueChangeListener(FormCell.CellValueChangeListener<Date> listener) {
        mCellValueChangeListener = listener;
    }

    /**
     * Get the desired date time picker mode
     * @return DateTimePickerMode which determines what type of picker is being displayed
     * @see DateTimePickerMode
     */
    public DateTimePickerMode getDateTimePickerMode() {
        return mDateTimePickerMode;
    }

    /**
     * Set the desired type of date time picker to show
     * @param mode DateTimePickerMode of the desired type of picker
     * @see DateTimePickerMode
     */
    public void setDateTimePickerMode(DateTimePickerMode mode) {
        mDateTimePickerMode = mode;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Use the date/time already set as the default date/time in the picker
        final Calendar calendar = Calendar.getInstance();
        if (mValue != null) {
            calendar.setTime(mValue);
        }
        // Keep the date and update the time to the picked one
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Only the hour and minute change. Date, seconds and milliseconds are kept, so 10:15:30
        // picked as 14:05 becomes 14:05:30.
        mValue = calendar.getTime();
        notifyListeners();
        // Reset dialog reference
        mTimePickerDialog = null;
    }

    private void notifyListeners() {
        if (mCellValueChangeListener != null) {
            mCellValueChangeListener.cellChanged(mValue);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Use the date/time already set as the default date/time in the picker
        final Calendar calendar = Calendar.getInstance();
        if (mValue != null) {
            calendar.setTime(mValue);
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Only the date changes, and the time of day is kept from the previous value.
        mValue = calendar.getTime();
        // In date-and-time mode, mValue already holds the new date here, but the listener is
        // notified only from onTimeSet. If the time dialog is closed without a pick, no
        // notification is sent.
        if (mDateTimePickerMode == DateTimePickerMode.DATE_TIME_PICKER) {
            if (mDatePickerDialog != null) {
                mDatePickerDialog.dismiss();
                mDatePickerDialog = null;
            }
            // The time dialog opens at the time of day already held.
            showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            notifyListeners();
        }
    }

    public void setDateTimeTitle(CharSequence title) {
        mDateTimeTitle = title;
    }

    public void setTimeTitle(CharSequence title) {
        mTimeTitle = title;
    }

    private void ensureTitle() {
        // One title view is reused by both dialogs. A view can have only one parent, so it is
        // detached from the previous dialog before being attached again.
        if (mTitleView == null) {
            mTitleView = new AppCompatTextView(mContext);
            mTitleView.setTextAppearance(R.style.TextAppearance_Fiori_Body1);
            TypedValue value = new TypedValue();
            TypedArray ta = mContext.obtainStyledAttributes(value.data, new int[] {R.attr.colorPrimary, R.attr.titleTextColor});
            // Falls back to the library colors when the theme does not define these attributes.
            int backgroundColor = ta.getColor(0, mContext.getColor(R.color.colorPrimary));
            mTitleView.setBackgroundColor(backgroundColor);
            int textColor = ta.getColor(1, mContext.getColor(R.color.white));
            mTitleView.setTextColor(textColor);
            ta.recycle();
            int h = (int) mContext.getResources().getDimension(R.dimen.date_time_picker_title_top_h);
            int v = (int)mContext.getResources().getDimension(R.dimen.date_time_picker_title_top_padding);
            // Horizontal and top padding only, with no bottom padding.
            mTitleView.setPadding(h,v,h,0);
        } else if (mTitleView.getParent() != null) {
            ((ViewGroup) mTitleView.getParent()).removeView(mTitleView);
        }
    }
}
