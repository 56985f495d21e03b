/*
 * Builds a ViewStyle from the attachment cell passed at construction. applyDefaultStyle applies
 * that same stored style to whichever cell it receives.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class AttachmentFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;

    public AttachmentFormCellDefaultStyle(AttachmentFormCell cell){
        _viewStyle = new ViewStyle(cell);
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        // The cast assumes the FormCell is an Android View.
        StylingHelper.applyStyle((View)cell, _viewStyle);
    }
}
