/*
 * Adapter for multi-select filter cells. fillCell runs the base steps, then loads the options and
 * the selected values from a FilterModel. The listener turns the cell's list of selected Integer
 * values into an int array for the model and reports null when nothing is selected. Styling adds
 * the Caption style to the key label on top of the base Background style.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import com.sap.cloud.mobile.fiori.formcell.FilterFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.FilterFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.FilterModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.util.ArrayList;

public class FilterAdapter extends BaseFormCellAdapter {

    /**
     * Static, so all FilterAdapter instances share one default, captured by the first reset.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public FilterAdapter(BaseFormCellModel model) {
        super(model);
    }

    @Override
    public void applyStyles( FormCell formCell) {
        super.applyStyles(formCell);

        FilterFormCell cell = (FilterFormCell)formCell;
        // The key override flag is raised only when the Caption style was actually applied.
        if(StylingHelper.applyStyle(cell.getKeyLabel(), _model.getStyle("Caption"))!=null){
            cell.setOverrideKeyStyle(true);
        }
    }

    protected void saveDefaultStyle(FormCell formCell) {
        _defaultStyle = createDefaultStyle((FilterFormCell)formCell);
    }

    protected FilterFormCellDefaultStyle createDefaultStyle(FilterFormCell FilterFormCell){
        return new FilterFormCellDefaultStyle(FilterFormCell);
    }

    protected IFormCellDefaultStyle getDefaultStyle(){
        return _defaultStyle;
    }

    @Override
    public FormCell fillCell(FormCell formCell) {
        super.fillCell(formCell);
        FilterModel model = (FilterModel)_model;
        FilterFormCell filterFormCell = (FilterFormCell)formCell;
        filterFormCell.setValueOptions(model.items());
        filterFormCell.setValue(model.values());

        //multi-lines should work for Choice and Filter
        filterFormCell.setSingleLine(false);
        return formCell;
    }

    @Override
    protected void _setCellChangeListener(FormCell formCell) {
        _onCellChangeHandler = new FormCell.CellValueChangeListener(){

            @Override
            protected void cellChangeHandler(Object newValue) {

                // The cell is expected to report an ArrayList of Integers, and each one is unboxed
                // into a plain int array.
                ArrayList<Integer> values = (ArrayList<Integer>) newValue;
                // Example: [0, 2] is reported as int[]{0, 2}, while a null or empty list is
                // reported as null, so the model never receives an empty array.
                if(values != null && values.size()> 0) {
                    int[] resultArray = new int[values.size()];
                    for(int i=0;i<values.size();i++){
                        resultArray[i] = values.get(i);
                    }
                    _model.notifyCallback(resultArray);
                } else {
                    _model.notifyCallback(null);
                }
            }

        };
        formCell.setCellValueChangeListener(_onCellChangeHandler);
    }
}
