package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Form cell with a text field user press that opens a DateTimePicker view for user to set the data.
 * <br>
 * The class has following custom attributes in addition to the parent class FormCellMetadataLayout.
 *<br>
 <b>isEditable</b> - whether the form cell is editable<br>
 <b>keyTextAppearance</b> - for label<br>
 <b>key</b> - for label<br>
 <b>valueTextAppearance</b> - for the value field<br>
 <b>android:textColor</b> - for the value field<br>
 <b>android:maxLines</b> - value field<br>
 <b>dateTimePickerMode</b> - [DATE_PICKER, TIME_PICKER, DATE_TIME_PICKER]<br>
 <b>dateTimeFormatter</b> - format, DateTimePicker uses SimpleDateFormat<br>
 <b>datePickerTitle</b> - title for the DatePicker<br>
 <b>timePickerTitle</b> - title for the TimePicker<br>
 <p>
 */

public class DateTimePickerFormCell extends FormCellMetadataLayout
      implements FormCell<Date>, SupportsKey, InlineValidation {
    private final DateTimePicker mDateTimePicker;
    private final TextView mDisplayValue;
    /**
     * When null, the display uses the mode's entry in mDateFormatHash.
     */
    private DateFormat mDateTimeFormatter;
    private CellValueChangeListener<Date> mCellValueChangeListener;
    private HashMap<DateTimePicker.DateTimePickerMode, DateFormat> mDateFormatHash;


    public DateTimePickerFormCell(Context context) {
        this(context, null);
    }

    public DateTimePickerFormCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePickerFormCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public DateTimePickerFormCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mDateTimePicker = new DateTimePicker(context);
        mDisplayValue = new AppCompatTextView(getContext());
        // With the default maxLines of 1, long formatted values end in an ellipsis.
        mDisplayValue.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams displayValueLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        displayValueLayoutParams.topMargin = (int)getResources().getDimension(R.dimen.picker_value_margin_vertical);
        mDisplayValue.setLayoutParams(displayValueLayoutParams);
        mDisplayValue.setGravity(Gravity.CENTER_VERTICAL);
        mDisplayValue.setMinimumHeight((int)getResources().getDimension(R.dimen.formcell_value_height_std));
        // generateViewId gives an id that cannot collide with ids from resource layouts.
        mDisplayValue.setId(generateViewId());

        // These are the default formats per picker mode, used when no dateTimeFormatter is set.
        // Date and time uses a medium date with a short time.
        mDateFormatHash = new HashMap<>();
        mDateFormatHash.put(DateTimePicker.DateTimePickerMode.DATE_PICKER, DateFormat.getDateInstance());
        mDateFormatHash.put(DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
        mDateFormatHash.put(DateTimePicker.DateTimePickerMode.TIME_PICKER, DateFormat.getTimeInstance(DateFormat.SHORT));

        // Initialize properties from attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimePickerFormCell, 0, 0);

        this.setEditable(a.getBoolean(R.styleable.DateTimePickerFormCell_isEditable, true));
        this.setKeyEnabled(a.getBoolean(R.styleable.DateTimePickerFormCell_keyEnabled, true));
        this.setKeyTextAppearance(a.getResourceId(R.styleable.DateTimePickerFormCell_keyTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_FormCellKey));
        this.setKey(a.getString(R.styleable.DateTimePickerFormCell_key));

        this.setValueTextAppearance(a.getResourceId(R.styleable.DateTimePickerFormCell_valueTextAppearance,
                R.style.TextAppearance_Fiori_Body1));
        this.setValueTextColor(a.getColor(R.styleable.DateTimePickerFormCell_android_textColor,
                getResources().getColor(R.color.sap_ui_link, context.getTheme())));

        this.setMaxLines(a.getInt(R.styleable.DateTimePickerFormCell_android_maxLines, 1));

        int mode = a.getInt(
                R.styleable.DateTimePickerFormCell_dateTimePickerMode, 2);
        // The attribute is used as an ordinal into the enum's declared order, so the default 2
        // selects the third constant. A value outside the enum's range throws here.
        setDateTimePickerMode(DateTimePicker.DateTimePickerMode.values()[mode]);
        // This must follow setDateTimePickerMode, because the fallback formatter is looked up by
        // the picker's current mode.
        if (a.hasValue(R.styleable.DateTimePickerFormCell_dateTimeFormatter)) {
            this.setDateTimeFormatter(new SimpleDateFormat(a.getString(R.styleable.DateTimePickerFormCell_dateTimeFormatter)));
        } else {
            this.setDateTimeFormatter(null);
        }
        // This puts the value after the label when the label is shown, so it depends on
        // setKeyEnabled having run above.
        addView(mDisplayValue, isLabelEnabled() ? 1 : 0);
        // This shows the picker's initial value, formatted as set up above.
        this.setValue(mDateTimePicker.getValue());

        setDatePickerTitle(a.getString(R.styleable.DateTimePickerFormCell_datePickerTitle));
        setTimePickerTitle(a.getString(R.styleable.DateTimePickerFormCell_timePickerTitle));

        // This runs after setEditable above, and editable and enabled are the same flag here, so
        // android:enabled overrides isEditable when both are given.
        setEnabled(a.getBoolean(R.styleable.DateTimePickerFormCell_android_enabled, true));

        a.recycle();

        // This runs after the label, the value view and enabled state are in place, since the
        // margins depend on which of them are laid out.
        adjustMargins();

        // The picker reports each change here. The cell's listener is notified first, and its
        // updatedDisplayText wins when it returns non-null. Otherwise the date is shown with the
        // cell's formatter.
        mDateTimePicker.setCellValueChangeListener(new CellValueChangeListener<Date>() {
            @Override
            protected void cellChangeHandler(Date value) {
                CharSequence s = null;
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(value);      // notify the user that value changed
                    s = mCellValueChangeListener.updatedDisplayText(value);      // get the formatted string
                }

                if (s == null) {
                    DateTimePickerFormCell.this.setDisplayValue(value);
                } else {
                    DateTimePickerFormCell.this.setDisplayValue(s);
                }
            }
        });

    }

    /**
     * Same as {@link #setLabelEnabled(boolean)}
     */
    public void setKeyEnabled(boolean enabled) {
        setLabelEnabled(enabled);
    }

    /**
     * Get the Date Time Formatter for the value displayed
     */
    public DateFormat getDateTimeFormatter() {
        return mDateTimeFormatter;
    }

    /**
     * Set the Date Time Formatter for the picker, if not set use the default format based on the picker mode
     * if the user also provide the CellValueChangeListener then update Display Value will take precedence over this formatter
     *
     * @param dateTimeFormatter see SimpleDateFormat for format strings
     */
    public void setDateTimeFormatter(DateFormat dateTimeFormatter) {
        mDateTimeFormatter = dateTimeFormatter;
        // This reformats the current value right away so the new formatter is visible without a
        // new selection.
        setDisplayValue(getValue());
    }

    /**
     * Get the value of the picker
     */
    @Override
    public Date getValue() {
        return mDateTimePicker.getValue();
    }

    /**
     * Set the value of the picker based on the picker mode
     */
    @Override
    public void setValue(Date value) {
        mDateTimePicker.setValue(value);
        this.setDisplayValue(value);
    }

    /**
     * Set the displayed value for the picker
     */
    public void setDisplayValue(CharSequence value) {
        mDisplayValue.setText(value);
    }


    /**
     * get formatted display value
     * @return formatted display value
     */
    public CharSequence getDisplayValue() {
        return mDisplayValue.getText();
    }

    /**
     * Set the displayed value for the picker, if user provided formatter then use it
     * else use the default formatter for picker based on picker mode
     */
    public void setDisplayValue(Date value) {
        DateFormat formatter = mDateTimeFormatter;
        // A null cell formatter, for example one restored as null, falls back to the default for
        // the picker's current mode. All three modes have an entry.
        setDisplayValue(value == null ? "" : formatter != null ? formatter.format(value) : mDateFormatHash.get(mDateTimePicker.getDateTimePickerMode()).format(value));
    }

    @Override
    public CellValueChangeListener<Date> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<Date> cellValueChangeListener) {
        mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        return FormCell.WidgetType.DATE_TIME_PICKER.ordinal();
    }

    @Override
    public boolean isEditable() {
        // Editable is stored as the view's enabled state, so setEnabled and setEditable change the
        // same flag.
        return isEnabled();
    }

    @Override
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    public CharSequence getKey() {
        return getLabel();
    }

    /**
     * Same as {@link #setLabel(CharSequence)}
     */
    public void setKey(CharSequence keyText) {
        setLabel(keyText);
    }

    /**
     * Same as {@link #setLabelTextAppearance(int)}
     */
    public void setKeyTextAppearance(int resId) {
        setLabelTextAppearance(resId);
    }

    /**
     * Sets the label text color for both the unfocused and the focused state.
     */
    public void setKeyTextColor(ColorStateList colors) {
        // The same colors are used for the focused and the unfocused state, so focus does not
        // change the label color.
        setLabelTextColorUnFocused(colors);
        setLabelTextColorFocused(colors);
    }

    /**
     * Calling this method clears any textColor previously set by calling {@link #setValueTextColor(android.content.res.ColorStateList)}
     * or {@link android.widget.TextView#setTextColor(ColorStateList) setTextColor} on the value of this FormCell.
     * Instead, this resource is obtained as a TextAppearance. Note that, it is not possible to
     * mix style values obtained from text appearance and and textColor/ColorStateList. The last value set is in
     * effect.
     *
     * @param resId The resource identifier for the textAppearance
     * @see #setValueTextColor(int)
     * @see #setValueTextColor(android.content.res.ColorStateList)
     */
    public void setValueTextAppearance(int resId) {
        mDisplayValue.setTextAppearance(resId);
    }

    /**
     * Sets the color of the FormCellValue in this DateTimePickerFormCell by passing a color value,
     * see {@link android.widget.TextView#setTextColor(int) setTextColor(int)}.
     * Calling this method clears any textColor previously set by calling {@link #setValueTextColor(android.content.res.ColorStateList)} or
     * {@link TextView#setTextColor(ColorStateList) setTextColor} on the value of this DateTimePickerFormCell.
     *
     * @param color The color value for the value textColor
     * @see #setValueTextAppearance(int)
     * @see #setValueTextColor(android.content.res.ColorStateList)
     */
    public void setValueTextColor(int color) {
        mDisplayValue.setTextColor(color);
    }

    /**
     * Sets the ColorStateList of the FormCellValue in this DateTimePickerFormCell by passing ColorStateList object.
     * Calling this method clears any textColor previously set by calling {@link #setValueTextColor(int)} or
     * {@link TextView#setTextColor(ColorStateList) setTextColor} on the value of this DateTimePickerFormCell.
     *
     * @param color The ColorStateList object containing colors
     * @see #setValueTextAppearance(int)
     * @see #setValueTextColor(int)
     */
    public void setValueTextColor(ColorStateList color) {
        mDisplayValue.setTextColor(color);
    }

    /**
     * Get picker mode
     *
     * @return picker mode.
     */
    public DateTimePicker.DateTimePickerMode getDateTimePickerMode() {
        return mDateTimePicker.getDateTimePickerMode();
    }

    /**
     * Set picker mode
     *
     * @param mode picker mode.
     */
    public void setDateTimePickerMode(DateTimePicker.DateTimePickerMode mode) {
        mDateTimePicker.setDateTimePickerMode(mode);
    }

    /**
     * Set the maximum number of lines in the value text view of the FormCell
     */
    public void setMaxLines(int maxlines) {
        mDisplayValue.setMaxLines(maxlines);
    }

    /**
     * Set the minimum number of lines in the value text view of the FormCell
     */
    public void setMinLines(int minLine) {
        mDisplayValue.setMinLines(minLine);
    }

    @Override
    public boolean performClick() {
        // This always consumes the click. The picker is shown only if it is not already showing,
        // so repeated taps don't open it twice.
        super.performClick();
        if (!mDateTimePicker.isShowing()) {
            mDateTimePicker.show();
        }
        return true;
    }

    public TextView getKeyView() {
        // This returns null when the label is disabled, even though the label view still exists.
        return isLabelEnabled() ? mLabelTextView : null;
    }

    public TextView getValueView() {
        return mDisplayValue;
    }

    /**
     * Returns the error message that was set to be displayed with
     * {@link #setError}, or <code>null</code> if no error message was set.
     */
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    /**
     * Sets an error message to be displayed with this cell.
     *
     * @param error Error message to display, or null to clear
     */
    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    @Override
    public void setErrorTextAppearance(int resId) {
        super.setErrorTextAppearance(resId);
    }

    /**
     * @param enabled If {@code true} then we allow showing the error status bar which can be set with
     *                {@link #setError(CharSequence)}.
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        // Margins are recomputed only when the status view's visibility actually changes.
        int oldVisibility = findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        int newVisibility = findVisibility(mStatusView);
        if (oldVisibility != newVisibility) {
            adjustMargins();
        }
    }

    public void setHelperEnabled(boolean enabled) {
        int oldVisibility = findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        int newVisibility = findVisibility(mStatusView);
        if (oldVisibility != newVisibility) {
            adjustMargins();
        }
    }

    /**
     * Get status view of  cell
     *
     * @return TextView if status enabled else null
     */
    @Override
    public TextView getErrorView() {
        // This returns null when errors are disabled, even though a helper text may be using the
        // status view.
        return isErrorEnabled() ? mStatusView : null;
    }


    /**
     * This stacks vertical margins so that only the outer edges get picker_formcell_v_margin. If a
     * label is shown, the value's top margin shrinks to picker_value_margin_vertical. The value's
     * bottom margin also shrinks to that when a status line follows it, and then the status line
     * takes the outer bottom margin.
     */
    private void adjustMargins() {
        int vert_spacing = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
        int hor_spacing = (int) getResources().getDimension(R.dimen.formcell_margin_std);
        if (shouldLayout(mLabelTextView)) {
            // Copying the existing params keeps the view's width and height and replaces only the
            // margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            lp.topMargin = vert_spacing;
            lp.leftMargin = hor_spacing;
            lp.rightMargin = hor_spacing;
            mLabelTextView.setLayoutParams(lp);
            vert_spacing = (int) getResources().getDimension(R.dimen.picker_value_margin_vertical);
        }

        boolean haveStatus = shouldLayout(mStatusView);
        if (shouldLayout(mDisplayValue)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDisplayValue.getLayoutParams());
            lp.topMargin = vert_spacing;
            lp.leftMargin = hor_spacing;
            lp.rightMargin = hor_spacing;
            if (haveStatus) {
                lp.bottomMargin = (int) getResources().getDimension(R.dimen.picker_value_margin_vertical);
            } else {
                lp.bottomMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
            }
            mDisplayValue.setLayoutParams(lp);
        }
        if (haveStatus) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
            lp.leftMargin = hor_spacing;
            lp.rightMargin = hor_spacing;
            mStatusView.setLayoutParams(lp);
        }
    }

    /**
     * Set title of DatePicker dialog, Optional
     *
     * @param title title of DatePicker dialog
     */
    void setDatePickerTitle(CharSequence title) {
        mDateTimePicker.setDateTimeTitle(title);
    }

    /**
     * Set title of TimePicker dialog, Optional
     *
     * @param title title of TimePicker dialog
     */
    void setTimePickerTitle(CharSequence title) {
        mDateTimePicker.setTimeTitle(title);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle did not come from onSaveInstanceState here and is passed
        // straight to the parent.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            super.onRestoreInstanceState(b.getParcelable("super"));
            // The formatter is restored before the value so that setValue formats the restored
            // time with it. If the saved formatter was null, display falls back to the mode's
            // default format.
            this.setDateTimeFormatter((DateFormat) b.getSerializable("formatter"));
            this.setValue((Date) b.getSerializable("time"));
            this.setEditable(b.getBoolean("isEditable"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // These keys must match the ones read in onRestoreInstanceState. The formatter is saved
        // through DateFormat being Serializable.
        Bundle b = new Bundle();
        b.putParcelable("super", super.onSaveInstanceState());
        b.putSerializable("formatter", mDateTimeFormatter);
        b.putSerializable("time", mDateTimePicker.getValue());
        b.putBoolean("isEditable", this.isEditable());
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Always return true on UP or DOWN to make sure parent containers don't
            // try to intercept up/down and cause seemingly random failures for MotionEvent delivery
            // to the child. Otherwise the click/longclick listeners might not work.
            ret = true;
        } else {
            ret = super.onInterceptTouchEvent(event);
        }
        return ret;
    }

    /**
     * This gives package code direct access to the picker the cell shows.
     */
    DateTimePicker getDateTimePicker() { return mDateTimePicker; }
}
