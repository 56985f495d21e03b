/*
 * Adapter for duration picker cells. The model holds the duration in seconds while the cell works
 * in hours and minutes. fillCell converts seconds to a Duration before running the base steps, and
 * the listener converts picked values back to seconds. Any part smaller than a full minute is lost
 * in that round trip.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import com.sap.cloud.mobile.fiori.formcell.Duration;
import com.sap.cloud.mobile.fiori.formcell.DurationPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.DurationFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.DurationModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

public class DurationAdapter extends BaseFormCellAdapter {

    /**
     * Static, so all DurationAdapter instances share one default, captured by the first reset.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public DurationAdapter(BaseFormCellModel model) {
        super(model);
    }

    @Override
    public void applyStyles( FormCell formCell) {
        super.applyStyles(formCell);

        DurationPickerFormCell cell = (DurationPickerFormCell)formCell;
        // The key override flag is raised only when the Caption style was actually applied.
        if(StylingHelper.applyStyle(cell.getKeyView(), _model.getStyle("Caption"))!=null){
            cell.setOverrideKeyStyle(true);
        }
        StylingHelper.applyStyle(cell.getValueView(), _model.getStyle("Value"));
    }

    protected void saveDefaultStyle(FormCell formCell) {
        _defaultStyle = createDefaultStyle((DurationPickerFormCell)formCell);
    }

    protected DurationFormCellDefaultStyle createDefaultStyle(DurationPickerFormCell DurationPickerFormCell){
        return new DurationFormCellDefaultStyle(DurationPickerFormCell);
    }

    protected IFormCellDefaultStyle getDefaultStyle(){
        return _defaultStyle;
    }
    @Override
    public FormCell fillCell(FormCell formCell) {

        DurationModel model = (DurationModel)_model;
        DurationPickerFormCell cell = (DurationPickerFormCell)formCell;
        cell.setMinuteInterval(model.minuteIntervalue());

        // Example: 5430 seconds gives 90 minutes, hence hour 1 and minute 30; the remaining 30
        // seconds are dropped, and intValue truncates any fraction.
        int value = model.value().intValue(); // in seconds
        int minute = value/60;
        int hour = minute/60;
        minute = minute - hour*60;

        Duration duration = new Duration(hour, minute);
        // The value is set before super.fillCell installs this adapter's listener.
        cell.setValue(duration);

        super.fillCell(formCell);
        return formCell;
    }

    @Override
    protected void _setCellChangeListener(FormCell formCell) {
        _onCellChangeHandler = new FormCell.CellValueChangeListener<Duration>(){

            @Override
            public void cellChangeHandler(Duration newValue) {
                // Example: a picked Duration of 1 hour 30 minutes reports 5400 to the model.
                int value = newValue.getHour()*60*60 + newValue.getMinute()*60; // seconds are ignored
                _model.notifyCallback(value);
            }
        };

        formCell.setCellValueChangeListener(_onCellChangeHandler);
    }
}
