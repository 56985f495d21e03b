/*
 * Adapter for single-choice cells. fillCell enables the key label only when the caption is
 * non-empty, runs the base steps, and then loads the deselect permission, the options and the
 * current value from a ChoiceBaseModel. Styling adds the Caption style to the key label on top of
 * the base Background style.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import com.sap.cloud.mobile.fiori.formcell.ChoiceFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.ChoiceFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ChoiceBaseModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

public class ChoiceAdapter extends BaseFormCellAdapter {

    /**
     * Static, so all ChoiceAdapter instances share one default, captured by the first reset.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public ChoiceAdapter(BaseFormCellModel model) {
        super(model);
    }

    @Override
    public FormCell fillCell(FormCell formCell) {

        ChoiceBaseModel model = (ChoiceBaseModel)_model;
        ChoiceFormCell cell = (ChoiceFormCell)formCell;
        // Set before super.fillCell writes the caption as the key; an empty caption disables the
        // key.
        cell.setKeyEnabled(!model.caption().isEmpty());
        super.fillCell(formCell);
        cell.setAllowDeselect(model.allowsEmptySelection());
        cell.setValueOptions(model.items());
        cell.setValue(model.value());

        //multi-lines should work for Choice and Filter
        cell.setSingleLine(false);
        return formCell;
    }

    @Override
    public void applyStyles( FormCell formCell) {
        super.applyStyles(formCell);

        ChoiceFormCell cell = (ChoiceFormCell)formCell;
        // The override flag is raised only when applyStyle returns non-null for the Caption style;
        // otherwise the flag is left as it was.
        if(StylingHelper.applyStyle(cell.getKeyLabel(), _model.getStyle("Caption"))!=null){
            cell.setOverrideKeyStyle(true);
        }
    }

    @Override
    public void resetStyles(FormCell formCell){
        // Only delegates, so it behaves exactly like the base reset.
        super.resetStyles(formCell);
    }

    protected void saveDefaultStyle(FormCell formCell) {
        _defaultStyle = createDefaultStyle((ChoiceFormCell)formCell);
    }

    protected ChoiceFormCellDefaultStyle createDefaultStyle(ChoiceFormCell cell){
        return new ChoiceFormCellDefaultStyle(cell);
    }

    protected IFormCellDefaultStyle getDefaultStyle(){
        return _defaultStyle;
    }
}
