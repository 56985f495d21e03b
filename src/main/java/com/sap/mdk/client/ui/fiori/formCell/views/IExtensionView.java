package com.sap.mdk.client.ui.fiori.formCell.views;

import android.view.View;
import android.view.ViewGroup;

import com.sap.mdk.client.ui.fiori.formCell.adapters.IBaseAdapter;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;

/**
 * Contract an extension implements to supply its own form cell view, view type identifier and
 * adapter.
 */
public interface IExtensionView {
    /**
     * Creates the cell view for the extension.
     * @param parent ViewGroup
     * @return View
     */
    View createCell(ViewGroup parent);

    /**
     * Allows the extension to provide its own view type identifier.
     * @return int
     */
    int getItemViewType();

    IBaseAdapter createAdapter(BaseFormCellModel model);
}
