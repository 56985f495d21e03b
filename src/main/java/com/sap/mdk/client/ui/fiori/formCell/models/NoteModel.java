package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

import org.json.JSONObject;

/**
 * The form cell model of the note.
 */
public class NoteModel extends BaseFormCellModel {

    public NoteModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    /**
     * Returns whether to auto resize the note
     *
     * @return The auto resize state
     */
    public boolean autoResize() {
        // Auto resizing is off unless "IsAutoResizing" is set.
        return _data.optBoolean("IsAutoResizing", false);
    }

    /**
     * Returns the note's max number of lines
     *
     * @return The max number of lines
     */
    public int maxNumberOfLines() {
        // 0 when "MaxNumberOfLines" is missing or not numeric.
        return _data.optInt("MaxNumberOfLines", 0);
    }

    /**
     * Returns the note's min number of lines
     *
     * @return The min number of lines
     */
    public int minNumberOfLines() {
        // The same default of 0 applies when "MinNumberOfLines" is missing or not numeric.
        return _data.optInt("MinNumberOfLines", 0);
    }

    /**
     * Returns the note's place holder
     *
     * @return The place holder
     */
    public String placeHolder() {
        return _data.optString("PlaceHolder", "");
    }

    /**
     * Returns the note's value
     *
     * @return The note's value
     */
    public String value() {
        // A missing value gives "", never null.
        return _data.optString("Value", "");
    }

    /**
     * Returns the widget type of this model.
     *
     * @return The widget type
     */
    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.NOTE;
    }
}
