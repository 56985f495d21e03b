package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The list picker cell of the sectioned form list: a {@link GenericListPickerFormCell} of view type
 * {@link FormCell.WidgetType#LISTPICKER}.
 */
public class ListPickerFormCell extends GenericListPickerFormCell<View, Serializable> {

    public ListPickerFormCell(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCellType() {
        return WidgetType.LISTPICKER.ordinal();
    }
}
