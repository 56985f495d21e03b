package com.sap.cloud.mobile.fiori.formcell;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The DurationPickerFormCell is a widget containing two sub-cells, one is for
 * key, and the other is for value. The value is displayed in a duration format which is
 * represented by a string shows hour and minute. When a value cell is tapped, a picker
 * opens allowing the user to select a duration value.
 * <pre>
 *      +---------------------------------+
 *      |  label/key   value  >           |
 *      +---------------------------------+
 * </pre>
 *
 * A typical implementation is to declare a DurationPickerFormCell as part of a layout XML file.
 *
 * ```xml
 *
 *     <com.sap.cloud.mobile.fiori.formcell.DurationPickerFormCell
 *         android:id="@+id/core_test_durationpickerformcell"
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         android:layout_alignParentTop="true"/>
 * ```
 *
 * To access the value of the DurationPickerFormCell in your activity, you can call
 * `getValue` method to retrieve the value.
 *
 * The user interface for selecting a duration is a `TimePicker`. The DurationPickerFormCell
 * is composed with 2 `TextView`s. The first `TextView` is an optional label, and if selected,
 * shows the semantics of the data represented by the associated
 * value. The second `TextView` shows the selected duration.
 *
 * <br/>
 * ## XML Attributes
 * <br/>
 * ### Hour
 If set, hour is added to a Duration_picker form cell.
 This is specified as an integer.
 Default is 0.
 <br/>
 ### Minute
 If set, minute is added to a Duration_picker form cell.
 This is specified as an integer.
 Default is 0.
 <br/>
 ### Dialog Title
 If set, Dialog title is added to a Duration_picker form cell.
 This is specified as a charSequence
 <br/>
 ### Display Value
 If set, Display value is added to a Duration_picker form cell.
 This is specified as a charSequence
 <br/>
 ### Label
 If set, label is shown as the display value of a Duration_picker form cell.
 This is specified as a charSequence
 <br/>
 ### Key
 If set, key is added to a Duration_picker form cell.
 This is specified as a charSequence
 <br/>
 ### MinuteInterval
 If set, MinuteInterval is added to a Duration_picker form cell.
 This is specified as an integer from 1 to 30 which should evenly divide 60.
 Selectable values start at 0 and have the given interval.
 Default is 5.
 <br/>
 ### Duration text Format
 If set, the duration text format is used to display the duration.
 This is specified as a string.
 The default value is the translated String of "duration_picker_form_cell_duration_text_format".
 There is also another option to provide the duration text format in the layout file, using the attribute `durationTextFormatResource`,
 which takes precedence.
 <br/>
 ### Value Text Color
 If set, value text color is added to a Duration_picker form cell.
 Default is the color sap_ui_link.
 <br/>
 ### Value Text Appearance
 If set, value text appearance which is added to a Duration_picker form cell.
 This is specified as a reference to a style resource defining the default values for styled text views.
 Default is the style TextAppearance.Fiori.Body1.
 <br/>
 ### Key Text Appearance
 If set, key text appearance is added to a Duration_picker form cell.
 Reference to a style resource which is added to a Duration_picker form cell.
 The defined style is used to change the look of the key text.
 Default is the style TextAppearance.Fiori.Formcell.FormCellKey.
 <br/>
 ### fiori:is24Hour
 Apply a format for a 24-hour clock. When false, a 12-hour format with an AM/PM picker will be shown.
 Default value is `true`.
 <br/>
 ### Enabled
 If set, Enabled is added to a Duration_picker form cell.
 This is specified as a boolean value.
 Default value is `true`.
 <br/>
 ### KeyEnabled
 If set, keyEnabled is added to a Duration_picker form cell.
 This is specified as a boolean value.
 Default value is `true`.
 <br/>
 ### IsEditable
 If set, isEditable is added to a Duration_picker form cell.
 This is specified as a boolean (i.e., `true | false`).
 Default is `true`.
 */
public class DurationPickerFormCell extends FormCellMetadataLayout implements FormCell<Duration>, SupportsKey, InlineValidation {
    private FormCell.CellValueChangeListener<Duration> mCellValueChangeListener;
    private boolean mIs24HourEnabled;
    private int mMinuteInterval = 5;
    private CharSequence mDialogTitle;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is already
     * valid here.
     */
    private final TextView mDisplayValue = new AppCompatTextView(getContext());
    private Duration mDuration;
    private Dialog mTimePickerDialog;

    /**
     * Constructor for the look of the layout file in IDE
     *
     * @param context context of the parent
     */
    public DurationPickerFormCell(Context context) {
        this(context, null);
    }

    /**
     * Constructor to instantiate a new instance for the layout.
     *
     * @param context  context of the parent
     * @param attrs    attributes set for the class
     */
    public DurationPickerFormCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of DurationPickerFormCell.
     *
     * @param context  context of the parent
     * @param attrs    attributes set for the class
     * @param defStyle style for the layout
     */
    public DurationPickerFormCell(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0 );
    }

    public DurationPickerFormCell(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        super(context, attrs, defStyle, defStyleAttr);

        this.mDisplayValue.setEllipsize(TextUtils.TruncateAt.END);
        // Created before the attributes are read, because several setters below read or write
        // mDuration.
        this.mDuration = new Duration(0, 0);

        LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParms.topMargin = (int) this.getResources().getDimension(R.dimen.picker_value_margin_vertical);
        this.mDisplayValue.setLayoutParams(layoutParms);
        this.mDisplayValue.setGravity(Gravity.CENTER_VERTICAL);
        this.mDisplayValue.setMinimumHeight((int) this.getResources().getDimension(R.dimen.formcell_value_height_std));
        this.mDisplayValue.setId(generateViewId());

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DurationPickerFormCell, 0, 0);

        try {
            // isEditable and android:enabled both end in setEnabled. The android:enabled call
            // further down runs last and decides the final state.
            this.setEditable(typedArray.getBoolean( R.styleable.DurationPickerFormCell_isEditable, true));
            this.setKeyEnabled(typedArray.getBoolean(R.styleable.DurationPickerFormCell_keyEnabled, true));
            this.setKey(typedArray.getString(R.styleable.DurationPickerFormCell_key));
            this.setDisplayValue(typedArray.getString(R.styleable.DurationPickerFormCell_displayValue));
            this.setDialogTitle(typedArray.getString(R.styleable.DurationPickerFormCell_dialogTitle));
            this.setKeyTextAppearance(typedArray.getResourceId(R.styleable.DurationPickerFormCell_keyTextAppearance, R.style.TextAppearance_Fiori_Formcell_FormCellKey));
            this.setValueTextAppearance(typedArray.getResourceId(R.styleable.DurationPickerFormCell_valueTextAppearance, R.style.TextAppearance_Fiori_Body1));
            this.setValueTextColor(typedArray.getColor(R.styleable.DurationPickerFormCell_android_textColor, getResources().getColor(R.color.sap_ui_link, context.getTheme())));
            // Hour and minute are written straight into mDuration first. The setValue call below
            // then sees no change and fires no notification during construction, while still
            // refreshing the display text.
            this.mDuration.setHour(typedArray.getInteger(R.styleable.DurationPickerFormCell_hour, 0));
            this.mDuration.setMinute(typedArray.getInteger(R.styleable.DurationPickerFormCell_minute, 0));
            this.setMinuteInterval(typedArray.getInteger(R.styleable.DurationPickerFormCell_minuteInterval, 5));
            this.set24HourView(typedArray.getBoolean(R.styleable.DurationPickerFormCell_is24Hour, true));
            this.setValue(typedArray.getInteger(R.styleable.DurationPickerFormCell_hour, 0),typedArray.getInteger(R.styleable.DurationPickerFormCell_minute, 0));
            String durationTextFormatResource = this.getResources().getString(R.string.duration_picker_form_cell_duration_text_format);
            String durationTextFormatAttribute = null;
            // durationTextFormatResource wins over durationTextFormat; with neither, the localized
            // default string is used.
            if (typedArray.hasValue(R.styleable.DurationPickerFormCell_durationTextFormatResource)) {
                durationTextFormatAttribute = this.getResources().getString(typedArray.getResourceId(R.styleable.DurationPickerFormCell_durationTextFormatResource, R.string.duration_picker_form_cell_duration_text_format));
            } else if (typedArray.hasValue(R.styleable.DurationPickerFormCell_durationTextFormat)) {
                durationTextFormatAttribute = typedArray.getString(R.styleable.DurationPickerFormCell_durationTextFormat);
            }
            this.setDurationTextFormat(durationTextFormatAttribute != null ? durationTextFormatAttribute : durationTextFormatResource);
            // If the label attribute is present but does not resolve to a string, the formatted
            // duration is used instead.
            if (typedArray.hasValue(R.styleable.DurationPickerFormCell_label)) {
                String lebel = typedArray.getString(R.styleable.DurationPickerFormCell_label);
                if (lebel == null) {
                    lebel = this.mDuration.toString();
                }
                this.setDisplayValue(lebel);
            }
            this.setEnabled(typedArray.getBoolean(R.styleable.DurationPickerFormCell_android_enabled, true));
        } finally {
            // The TypedArray is recycled even if a setter above throws.
            typedArray.recycle();
        }

        // The value view goes after the label when the label is enabled, otherwise first.
        // setKeyEnabled above must already have run.
        this.addView(this.mDisplayValue, this.isLabelEnabled() ? 1 : 0);
        // Margins depend on which of the label, value and status views are laid out, so they are
        // set after the value view is added.
        this.adjustMargins();
    }

    /**
     * Set the format of the duration text. It uses the {@link Duration#setDurationTextFormat(String)}.
     * This method will update the display value.
     *
     * @param format the format of the duration text
     */
    public void setDurationTextFormat(String format) {
        this.mDuration.setDurationTextFormat(format);
        this.setDisplayValue(this.mDuration.toString());
    }

    private void setTimeInterval(TimePicker picker) {
        int interval = mMinuteInterval;
        // Takes the TimePicker's internal minute NumberPicker by its framework id name "minute"
        // and turns it into a slot picker. From here on its value is a slot index, not a minute,
        // so callers must multiply or divide by mMinuteInterval.
        NumberPicker minutePicker = picker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        minutePicker.setMinValue(0);
        // The slot count is 60 / interval. With interval 15 the range is 0..3 and the labels are
        // "00", "15", "30", "45". Integer division drops a trailing partial slot when the interval
        // does not divide 60.
        minutePicker.setMaxValue((60/interval)-1);
        List<String> displayedValues = new ArrayList<String>();
        for(int i=0;i<60;i+=interval) {
            // Labels are zero-padded to two digits using the default locale's digits.
            displayedValues.add(String.format(Locale.getDefault(), "%02d", i));
        }
        minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
    }


    /**
     * Set the interval for the minute selection.
     * @param minuteInterval must be between 1 and 30 and should evenly divide 60. Selectable values start at 0 and have the given interval.
     */
    public void setMinuteInterval(int minuteInterval) {
        // Only the 1..30 range is checked; whether the interval divides 60 is left to the caller.
        if( minuteInterval < 1 || minuteInterval > 30 )
            throw new IllegalArgumentException("minuteInterval must be evenly divided into 60. Default is 5. minimum is 1, maximum is 30.");
        this.mMinuteInterval = minuteInterval;
    }

    private Dialog getTimePickerDialog() {
            // A new Dialog is built on every call from the current title, 24-hour flag, interval
            // and value. The previous reference is overwritten.
            this.mTimePickerDialog = new Dialog(this.getContext());
            this.mTimePickerDialog.setContentView(R.layout.duration_picker_dialog);
            // Touches outside the dialog do not close it.
            this.mTimePickerDialog.setCanceledOnTouchOutside(false);

            TextView title = this.mTimePickerDialog.findViewById(R.id.title);
            title.setTextAppearance(R.style.TextAppearance_Fiori_H6);
            title.setText(this.mDialogTitle);

            final TimePicker picker = this.mTimePickerDialog.findViewById(R.id.timePicker);
            // The hour is read back with getHour, which is 0..23 in both 12- and 24-hour views.
            picker.setIs24HourView(this.mIs24HourEnabled);

            setTimeInterval(picker);
            picker.setHour(this.mDuration.getHour());
            // Converts the stored minute to a slot index, rounding down: minute 37 with interval 5
            // gives slot 7, shown as "35". This runs after setTimeInterval so the value fits the
            // already narrowed range.
            picker.setMinute(this.mDuration.getMinute()/this.mMinuteInterval);
            Button ok = this.mTimePickerDialog.findViewById(R.id.okButton);
            Button cancel = this.mTimePickerDialog.findViewById(R.id.cancelButton);
            ok.setTextAppearance(R.style.TextAppearance_Fiori_BUTTON);
            ok.setTextColor(ok.getContext().getColor(R.color.sap_ui_link));
            cancel.setTextAppearance(R.style.TextAppearance_Fiori_BUTTON);
            cancel.setTextColor(cancel.getContext().getColor(R.color.sap_ui_link));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTimePickerDialog.dismiss();
                    // Converts the slot back to minutes, e.g. slot 7 × 5 = 35; the % 60 keeps the
                    // result below 60. The current text format is carried over so the new value
                    // renders the same way. The reference is cleared so the next tap builds a
                    // fresh dialog.
                    DurationPickerFormCell.this.setValue(new Duration(picker.getHour(), picker.getMinute()*mMinuteInterval%60 , DurationPickerFormCell.this.mDuration.getDurationTextFormat()));
                    mTimePickerDialog = null;
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reference is kept here, but performClick builds a new dialog whenever
                    // this one is not showing, so the picker always starts from the current value.
                    mTimePickerDialog.dismiss();
                }
            });
        return mTimePickerDialog;
    }

    public void setKeyEnabled(boolean labelEnabled) {
        this.setLabelEnabled(labelEnabled);
    }

    @Override
    public Duration getValue() {
        return mDuration;
    }

    @Override
    public void setValue(Duration value) {
        // Listeners are notified only when hour or minute actually changes; a value that differs
        // only in text format is applied silently. Hour and minute are copied into the cell's own
        // Duration, so the cell keeps its text format, while the shown text uses the passed
        // value's format.
        boolean shouldNotify = value.getHour() != this.mDuration.getHour() || value.getMinute() != this.mDuration.getMinute();
        this.mDuration.setHour(value.getHour());
        this.mDuration.setMinute(value.getMinute());
        this.setDisplayValue(value.toString());
        if (shouldNotify) {
            notifyListeners();
        }
    }

    /**
     * Set the value of hour and minute to the duration form cell and will notify the value
     * change listener by {@link #notifyListeners}.
     *
     * @param hour hour
     * @param minute minute
     */
    public void setValue(int hour, int minute) {
        // Same notification rule as setValue(Duration), but the display text uses the cell's own
        // format.
        boolean shouldNotify = hour != this.mDuration.getHour() || minute != this.mDuration.getMinute();
        this.mDuration.setHour(hour);
        this.mDuration.setMinute(minute);
        this.setDisplayValue(this.mDuration.toString());
        if (shouldNotify) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        if (this.mCellValueChangeListener != null) {
            // Listeners receive a new Duration, so changing it does not alter the cell's value.
            this.mCellValueChangeListener.cellChanged(new Duration(this.mDuration.getHour(), this.mDuration.getMinute(), this.mDuration.getDurationTextFormat()));
        }
    }

    /**
     * Set the text displayed as the value of the duration form cell.
     * @param text displayed value of the duration form cell.
     */
    public void setDisplayValue(CharSequence text) {
        this.mDisplayValue.setText(text);
    }

    /**
     * Get the text displayed as the value of the duration form cell.
     */
    public CharSequence getDisplayValue() {
        return this.mDisplayValue.getText();
    }

    public FormCell.CellValueChangeListener<Duration> getCellValueChangeListener() {
        return this.mCellValueChangeListener;
    }

    public void setCellValueChangeListener(FormCell.CellValueChangeListener<Duration> cellValueChangeListener) {
        this.mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        // Returned as an ordinal, the same form FilterDialogFragment uses for item view types.
        return WidgetType.DURATION_PICKER.ordinal();
    }

    /**
     * Apply a format for a 24-hour clock. When false, a 12-hour format with an AM/PM picker will
     * be shown. Refer to attribute `fiori:is24Hour` in XML
     *
     * @param is24HourEnabled <code>true</code> is set the format to 24 hour.
     */
    public void set24HourView(boolean is24HourEnabled) {
        this.mIs24HourEnabled = is24HourEnabled;
    }

    @Override
    public boolean isEditable() {
        // Editable and enabled are one and the same state here.
        return this.isEnabled();
    }

    @Override
    public void setEditable(boolean editable) {
        this.setEnabled(editable);
    }

    @Override
    public CharSequence getKey() {
        return this.getLabel();
    }

    @Override
    public void setKey(CharSequence key) {
        this.setLabel(key);
    }

    @Override
    public void setKeyTextAppearance(@StyleRes int resId) {
        this.setLabelTextAppearance(resId);
    }

    public void setKeyTextColor(ColorStateList colorList) {
        // Focused and unfocused label colors get the same list, so focus does not change the key
        // color.
        this.setLabelTextColorUnFocused(colorList);
        this.setLabelTextColorFocused(colorList);
    }

    /**
     * If set, dialog title is added to a Duration_picker form cell.
     */
    public CharSequence getDialogTitle() {
        return this.mDialogTitle;
    }

    /**
     * If set, dialog title is added to a Duration_picker form cell.
     */
    public void setDialogTitle(CharSequence detailLabel) {
        this.mDialogTitle = detailLabel;
    }

    /**
     * If set, value text appearance which is added to a Duration_picker form cell.
     */
    public void setValueTextAppearance(@StyleRes int resId) {
        this.mDisplayValue.setTextAppearance(resId);
    }

    /**
     * If set, value text color is added to a Duration_picker form cell.
     */
    public void setValueTextColor(int color) {
        this.mDisplayValue.setTextColor(color);
    }

    public void setValueTextColor(ColorStateList colorList) {
        this.mDisplayValue.setTextColor(colorList);
    }

    public void setHour(int hour) {
        this.setValue(new Duration(hour, this.mDuration.getMinute(), this.mDuration.getDurationTextFormat()));
    }

    public void setMinute(int minute) {
        this.setValue(new Duration(this.mDuration.getHour(), minute, this.mDuration.getDurationTextFormat()));
    }

    /**
     * Set the max lines of value text view. See {@link TextView#setMaxLines(int)} for detailed
     * description
     * @param maxLines the max lines of value
     */
    public void setMaxLines(int maxLines) {
        this.mDisplayValue.setMaxLines(maxLines);
    }

    /**
     * Set the min lines of value text view. See {@link TextView#setMinLines(int)} for detailed
     * description
     * @param minLines the min lines of value
     */
    public void setMinLines(int minLines) {
        this.mDisplayValue.setMinLines(minLines);
    }

    @Override public boolean performClick() {
        // Opens the picker only when none is showing, so repeated taps do not stack dialogs.
        // super.performClick still runs so click listeners fire.
        if(mTimePickerDialog == null ||  !mTimePickerDialog.isShowing())
            this.getTimePickerDialog().show();
        return super.performClick();
    }

    public TextView getKeyView() {
        // Returns null while the key is disabled.
        return this.isLabelEnabled() ? this.mLabelTextView : null;
    }

    public TextView getValueView() {
        return this.mDisplayValue;
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus && this.mCellValueChangeListener != null) {
            // Reports the value only on focus loss, as a new Duration.
            this.mCellValueChangeListener.focusChanged(new Duration(this.mDuration.getHour(), this.mDuration.getMinute(), this.mDuration.getDurationTextFormat()));
        }
    }

    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(CharSequence errorText) {
        super.setError(errorText);
    }

    @Override
    public void setErrorTextAppearance(@StyleRes int resId) {
        super.setErrorTextAppearance(resId);
    }

    @Override
    public void setErrorEnabled(boolean enableErrorLabel) {
        // Margins are recomputed only when the status view's visibility actually changed.
        int existingVisibility = this.findVisibility(this.mStatusView);
        super.setErrorEnabled(enableErrorLabel);
        if (existingVisibility != this.findVisibility(this.mStatusView)) {
            this.adjustMargins();
        }

    }

    @Override
    public void setHelperEnabled(boolean enableHelperText) {
        // As in setErrorEnabled, margins are recomputed only when the status view's visibility
        // changes.
        int existingVisibility = this.findVisibility(this.mStatusView);
        super.setHelperEnabled(enableHelperText);
        if (existingVisibility != this.findVisibility(this.mStatusView)) {
            this.adjustMargins();
        }

    }

    @Override
    public TextView getErrorView() {
        // Returns null while the error label is disabled.
        return this.isErrorEnabled() ? this.mStatusView : null;
    }

    /**
     * The first laid-out view takes the outer top margin; when the label is shown, the value view
     * gets the smaller value spacing instead. Each view gets fresh LayoutParams copied from its
     * current ones.
     */
    private void adjustMargins() {
        int topMargin = (int) this.getResources().getDimension(R.dimen.picker_formcell_v_margin);
        int leftRightMargin = (int) this.getResources().getDimension(R.dimen.formcell_margin_std);
        if (this.shouldLayout(this.mLabelTextView)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.mLabelTextView.getLayoutParams());
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            this.mLabelTextView.setLayoutParams(layoutParams);
            topMargin = (int) this.getResources().getDimension(R.dimen.picker_value_margin_vertical);
        }

        boolean indicatorDisplayed = this.shouldLayout(this.mStatusView);
        if (this.shouldLayout(this.mDisplayValue)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.mDisplayValue.getLayoutParams());
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            // With the status view below, the value keeps only the small gap and the status view
            // takes the outer bottom margin. Without it, the value takes the outer margin.
            if (indicatorDisplayed) {
                    layoutParams.bottomMargin = (int) this.getResources().getDimension(R.dimen.picker_value_margin_vertical);
            } else {
                layoutParams.bottomMargin = (int) this.getResources().getDimension(R.dimen.picker_formcell_v_margin);
            }

            this.mDisplayValue.setLayoutParams(layoutParams);
        }

        if (indicatorDisplayed) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.mStatusView.getLayoutParams());
            layoutParams.bottomMargin = (int) this.getResources().getDimension(R.dimen.picker_formcell_v_margin);
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            this.mStatusView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle built by onSaveInstanceState is unpacked; any other state goes straight to
        // the superclass. Restoring the value through setValue notifies the listener if it differs
        // from the current one.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            this.set24HourView(bundle.getBoolean("is24"));
            this.setMinuteInterval(bundle.getInt("minuteInterval"));
            this.setDialogTitle(bundle.getCharSequence("mDialogTitle"));
            this.setValue((Duration)bundle.getParcelable("duration"));
            this.setEditable(bundle.getBoolean("isEditable"));
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Keys must match those read in onRestoreInstanceState. An open picker dialog is not part
        // of the saved state.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putBoolean("is24", this.mIs24HourEnabled);
        bundle.putInt("minuteInterval", this.mMinuteInterval);

        bundle.putCharSequence("mDialogTitle", this.mDialogTitle);
        bundle.putSerializable("duration", this.mDuration);
        bundle.putBoolean("isEditable", this.isEditable());
        return bundle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Intercepts every down and up event so the child text views never consume a tap; the
        // touch is handled by this cell, which leads to performClick.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || super.onInterceptTouchEvent(ev);
    }
}
