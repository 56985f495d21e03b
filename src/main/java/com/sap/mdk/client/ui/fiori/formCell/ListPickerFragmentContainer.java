/*
 * Inflates the container layout for a list picker and chooses its adapter: an object-cell adapter
 * when the model uses object cells, otherwise a string adapter. The adapter gets the model and
 * then adds the picker fragment, so create must run before the other methods do anything; until
 * then they are no-ops. Later lifecycle events (container loaded, navigating back, toolbar
 * collapse) are forwarded to that adapter.
 */
package com.sap.mdk.client.ui.fiori.formCell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters.MDKListPickerFormCellAdapter;
import com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters.MDKObjectCellListPickerFormCellAdapter;
import com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters.MDKStringListPickerFormCellAdapter;
import com.sap.mdk.client.ui.fiori.formCell.models.ListPickerModel;

public class ListPickerFragmentContainer  {

    MDKListPickerFormCellAdapter filterAdapter;

    public View create(ListPickerModel model, Context context, ViewGroup coreView) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.list_picker_fragment_container, coreView, false);

        if (model.usesObjectCells()) {
            filterAdapter = new MDKObjectCellListPickerFormCellAdapter();
        } else {
            filterAdapter = new MDKStringListPickerFormCellAdapter();
        }

        // The model is set before the fragment is added, so the fragment is built against this
        // model.
        filterAdapter.setModel(model);
        filterAdapter.addListPickerFragment();
        return rootView;
    }

    public void onFragmentContainerLoaded() {
        if(filterAdapter != null) {
            filterAdapter.configureToolbar();
        }
    }

    public void onNavigatingBack(){
        if(filterAdapter != null) {
            filterAdapter.onNavigatingBack();
        }
    }

    public void collapseToolBarActionView() {
        if(filterAdapter != null) {
            filterAdapter.collapseToolBarActionView();
        }
    }
}
