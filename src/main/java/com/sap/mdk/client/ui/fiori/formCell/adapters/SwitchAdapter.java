/*
 * Binds a SwitchFormCell to a SwitchModel. applyStyles puts the Caption style on the label and the
 * Switch style on the switch, then sets the theme's selectableItemBackground as the cell's
 * foreground so touches show feedback. fillCell copies the model's value into the switch. The
 * default style snapshot is kept in a static field shared by all instances.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SwitchFormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.SwitchFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SwitchModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONObject;

public class SwitchAdapter extends BaseFormCellAdapter {
    /**
     * Static, so one default style snapshot is shared by every instance of this class.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public SwitchAdapter(@NonNull BaseFormCellModel model){
        super(model);
    }

    @Override
    public void applyStyles(@NonNull final FormCell cell) {
        super.applyStyles(cell);
        SwitchFormCell switchCell = (SwitchFormCell) cell;
        String keyVariantAttrs = _model.getStyle("Caption");
        String switchVariantAttrs = _model.getStyle("Switch");

        StylingHelper.applyStyle(switchCell.getSwitchLabel(), keyVariantAttrs);
        StylingHelper.applyStyle(switchCell.getSwitch(), switchVariantAttrs);
        // resolveAttribute with resolveRefs true places the drawable resource id in
        // outValue.resourceId, which getDrawable then loads.
        if (switchCell.getContext() != null && switchCell.getContext().getTheme() != null) {
            TypedValue outValue = new TypedValue();
            switchCell.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            switchCell.setForeground(switchCell.getContext().getDrawable(outValue.resourceId));
        }
    }

    @Override
    protected void saveDefaultStyle(@NonNull FormCell cell) {
        _defaultStyle = createDefaultStyle((SwitchFormCell)cell);
    }

    @NonNull
    protected SwitchFormCellDefaultStyle createDefaultStyle(@NonNull SwitchFormCell cell) {
        return new SwitchFormCellDefaultStyle(cell);
    }

    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return _defaultStyle;
    }

    @Override
    public FormCell fillCell(@NonNull FormCell cell) {
        super.fillCell(cell);
        SwitchModel model = (SwitchModel)_model;
        ((SwitchFormCell)cell).setValue(model.value());
        return cell;
    }
}
