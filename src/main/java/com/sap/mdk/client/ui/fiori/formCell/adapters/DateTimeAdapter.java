/*
 * Adapter for date/time picker cells. fillCell runs the base steps, then chooses the picker mode
 * from the model's mode string and picks a DateFormat for that mode. For modes that show a time,
 * it rewrites the format pattern to match the device's 12- or 24-hour setting before setting the
 * value. The installed listener forwards picked dates to the model and formats display text with
 * whatever formatter the cell holds at that moment, so the formatter chosen here also drives later
 * display updates.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import com.sap.cloud.mobile.fiori.formcell.DateTimePicker;
import com.sap.cloud.mobile.fiori.formcell.DateTimePickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.DateTimeFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.DateTimeModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateTimeAdapter extends BaseFormCellAdapter {

    /**
     * Static, so all DateTimeAdapter instances share one default, captured by the first reset.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public DateTimeAdapter(BaseFormCellModel model) {
        super(model);
    }

    @Override
    public void applyStyles(FormCell formCell) {

        super.applyStyles(formCell);

        DateTimePickerFormCell cell = (DateTimePickerFormCell)formCell;
        StylingHelper.applyStyle(cell.getKeyView(), _model.getStyle("Caption"));
        StylingHelper.applyStyle(cell.getValueView(), _model.getStyle("Value"));
    }

    protected void saveDefaultStyle(FormCell formCell) {
        _defaultStyle = createDefaultStyle((DateTimePickerFormCell)formCell);
    }

    protected DateTimeFormCellDefaultStyle createDefaultStyle(DateTimePickerFormCell dateTimeFormCell){
        return new DateTimeFormCellDefaultStyle(dateTimeFormCell);
    }

    protected IFormCellDefaultStyle getDefaultStyle(){
        return _defaultStyle;
    }

    @Override
    public FormCell fillCell(FormCell formCell) {

        super.fillCell(formCell);
        DateTimeModel model = (DateTimeModel)_model;
        DateTimePickerFormCell cell = (DateTimePickerFormCell)formCell;

        // Compared case-insensitively, so "DateTime" selects the date-and-time picker; any other
        // string leaves the cell's current mode unchanged, and mode must not be null.
        String mode = model.mode();
        if("date".equals(mode.toLowerCase())){
            cell.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_PICKER);
        }
        else if("datetime".equals(mode.toLowerCase())){
            cell.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER);
        }
        else if("time".equals(mode.toLowerCase())){
            cell.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.TIME_PICKER);
        }

        // Formats are built in the default locale on each fill, and the one matching the cell's
        // mode becomes the formatter, whether that mode was set above or left from before.
        HashMap<DateTimePicker.DateTimePickerMode, DateFormat> map = new HashMap<DateTimePicker.DateTimePickerMode, DateFormat>();
        map.put(DateTimePicker.DateTimePickerMode.DATE_PICKER, DateFormat.getDateInstance());
        map.put(DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
        map.put(DateTimePicker.DateTimePickerMode.TIME_PICKER, DateFormat.getTimeInstance(DateFormat.SHORT));

        cell.setDateTimeFormatter(map.get(cell.getDateTimePickerMode()));
        DateTimePicker.DateTimePickerMode timePickerMode = cell.getDateTimePickerMode();
        // Date-only mode skips the hour-format adjustment.
        if(timePickerMode == DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER || timePickerMode == DateTimePicker.DateTimePickerMode.TIME_PICKER){
            DateFormat formater = cell.getDateTimeFormatter();
            // Only SimpleDateFormat exposes a pattern that can be rewritten; other DateFormat
            // types are kept as they are.
            if(formater instanceof SimpleDateFormat){
                 String dateTimeFormat = ((SimpleDateFormat)formater).toPattern();
                if(android.text.format.DateFormat.is24HourFormat(cell.getContext())){
                    // Any letter a in the pattern is taken as the AM/PM marker.
                    int index = dateTimeFormat.indexOf("a");
                    if(index >-1) { //need to format to "HH"
                        // For example, a pattern ending in "h:mm a" becomes one ending in "HH:mm",
                        // so 2:05 PM displays as 14:05. If the pattern has an a but not that exact
                        // text, replace changes nothing and the new formatter uses the same
                        // pattern.
                        String tmp = dateTimeFormat.replace("h:mm a", "HH:mm");
                        formater =  new SimpleDateFormat(tmp, Locale.getDefault());
                        cell.setDateTimeFormatter( formater);
                    }
                }
                else{
                    int index = dateTimeFormat.indexOf("a");
                    if(index==-1) { //need to add "a"
                        // The reverse case: "HH:mm" becomes "h:mm a", so 14:05 displays as 2:05
                        // PM.
                        String tmp = dateTimeFormat.replace("HH:mm", "h:mm a");
                        formater =  new SimpleDateFormat(tmp, Locale.getDefault());
                        cell.setDateTimeFormatter(formater);
                    }
                }
            }
        }

        cell.setValue(model.value());
        return formCell;
    }

    protected void _setCellChangeListener(FormCell formCell) {

        // Captured so that display text reads the cell's formatter at call time, not a formatter
        // fixed here.
        final FormCell cell = formCell;
        _onCellChangeHandler = new FormCell.CellValueChangeListener<Date>(){

            @Override
            protected void cellChangeHandler(Date newValue) {
                // The Date is forwarded unchanged; the formatter affects only the displayed text.
                _model.notifyCallback(newValue);
            }

            @Override
            public CharSequence updatedDisplayText(Date dateAndTime) {
                DateFormat formater = ((DateTimePickerFormCell)cell).getDateTimeFormatter();
                return formater.format(dateAndTime);
            }

        };

        formCell.setCellValueChangeListener(_onCellChangeHandler);
    }
}
