/*
 * Adapter for button form cells. Every FormCell passed in is cast to an MDKButtonFormCell wrapper,
 * and styling and default-style capture work on the inner ButtonFormCell taken from it. Filling
 * runs the base steps first, which apply styles, and then hands the ButtonModel to the wrapper for
 * configuration. A button type of "normal" renders as a flat text button with the Background style
 * on the outer row; other types keep the button's own background and take the Background style on
 * the button itself. No value listener is installed.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.sap.cloud.mobile.fiori.formcell.ButtonFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.ButtonFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ButtonModel;
import com.sap.mdk.client.ui.fiori.formCell.views.MDKButtonFormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;

public class ButtonAdapter extends BaseFormCellAdapter {

    /**
     * Static, so one saved default is shared by every ButtonAdapter, and the first reset captures
     * it for all of them.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public ButtonAdapter(BaseFormCellModel model){
        super(model);
    }

    /**
     * Replaces the base styling rather than extending it, so the base class never applies the
     * Background style for buttons.
     */
    public void applyStyles(FormCell formCell) {
        ButtonFormCell buttonCell = ((MDKButtonFormCell)formCell).getButtonFormCell();
        applyButtonStyles(buttonCell, formCell);
    }

    protected void applyButtonStyles(ButtonFormCell buttonFormCell, FormCell formCell){

        String buttonType = ((ButtonModel)_model).buttonType();
        // Exact, case-sensitive match, so "Normal" takes the other branch; buttonType() must not
        // return null here.
        if(buttonType.equals("normal")) {

            // mutate gives this drawable its own state, so the transparent tint does not reach
            // other views that share the same drawable source.
            buttonFormCell.getBackground().mutate().setTint(Color.TRANSPARENT); // No background color for 'normal' button
            buttonFormCell.setElevation(0.0f); // No shadow effect for 'normal' button
            buttonFormCell.setStateListAnimator(null);
            buttonFormCell.setTextColor(buttonFormCell.getContext().getColor(R.color.sap_ui_button_text_color));
            buttonFormCell.setBackgroundResource(R.drawable.fiori_ripple_unselected);

            StylingHelper.applyStyle((View)formCell,  _model.getStyle("Background"));
        }
        else{
            StylingHelper.applyStyle(buttonFormCell,  _model.getStyle("Background"));
        }
        // The Value style goes to the button in both branches.
        StylingHelper.applyStyle((Button)buttonFormCell,  _model.getStyle("Value"));
    }

    protected void saveDefaultStyle(FormCell formCell) {
        ButtonFormCell buttonFormCell = ((MDKButtonFormCell)formCell).getButtonFormCell();
        _defaultStyle = createDefaultStyle(buttonFormCell);
    }

    protected ButtonFormCellDefaultStyle createDefaultStyle(ButtonFormCell buttonFormCell){
        return new ButtonFormCellDefaultStyle(buttonFormCell);
    }

    protected IFormCellDefaultStyle getDefaultStyle(){
        return _defaultStyle;
    }

    public void resetStyles(FormCell formCell){
        IFormCellDefaultStyle defaultStyle = getDefaultStyle();
        if (defaultStyle == null){
            saveDefaultStyle(formCell);
            // Replace the background with a fresh copy of its drawable
            ButtonFormCell buttonFormCell = ((MDKButtonFormCell)formCell).getButtonFormCell();
            // newDrawable builds a separate drawable instance from the shared constant state.
            Drawable drawable = buttonFormCell.getBackground().getConstantState().newDrawable();
            buttonFormCell.setBackgroundDrawable(drawable);
            return;
        }
        defaultStyle.applyDefaultStyle(formCell);
    }


    public FormCell fillCell(FormCell formCell) {
        super.fillCell(formCell);
        ButtonModel model = (ButtonModel)_model;
        MDKButtonFormCell buttonFormCell = (MDKButtonFormCell)formCell;
        // Runs after super.fillCell, so the wrapper's configuration comes after styles have been
        // applied.
        buttonFormCell.configureButtonFormCell(model);
        return formCell;
    }

    /**
     * With this override, the base fillCell installs no listener and _onCellChangeHandler stays
     * null.
     */
    protected void _setCellChangeListener(FormCell formCell) {
    //NoOp: button cells have no value listener.
    }
}
