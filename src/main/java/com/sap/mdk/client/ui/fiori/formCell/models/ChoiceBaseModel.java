/*
 * Base for choice-style cells: subclasses supply the item labels and the selected index, while
 * this class reads the segment-width and empty-selection flags and reports the choice-control
 * widget type.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

import org.json.JSONObject;

public abstract class ChoiceBaseModel extends BaseFormCellModel {

    public ChoiceBaseModel(JSONObject params, IFormCellCallback callback) throws Exception {
        super(params, callback);
    }

    @Override
    public void initialize(JSONObject params) throws Exception {
        super.initialize(params);
    }


    public abstract String[] items();

    public abstract Integer value();

    public Boolean apportionsSegmentWidthsByContent() {
        return _data.optBoolean("ApportionsSegmentWidthsByContent" , false);
    }

    /**
     * Defaults to true when "AllowEmptySelection" is missing; FilterModel overrides this with a
     * default of false.
     */
    public boolean allowsEmptySelection() {
        return _data.optBoolean("AllowEmptySelection" , true);
    }

    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.CHOICE_CONTROL;
    }
}
