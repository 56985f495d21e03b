/*
 * Shows a simple property model as a collection section. The base adapter is sized by
 * maxItemCount() and gets the model's callback. Each row is a Fiori ObjectCell in a
 * SimplePropertyCellViewHolder that shares that callback, and each position's data is built from
 * the model's item.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.SimplePropertyCollectionCellData;
import com.sap.mdk.client.ui.fiori.sections.models.SimplePropertySectionModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.SimplePropertyCellViewHolder;

public class SimplePropertySectionAdapter extends BaseCollectionSectionAdapter {

    public SimplePropertySectionAdapter(SimplePropertySectionModel model) {
        super(model.maxItemCount(), model.getCallback());
        _model = model;
    }

    SimplePropertySectionModel _model;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ObjectCell simpleProp = new ObjectCell(parent.getContext());
        return new SimplePropertyCellViewHolder(simpleProp, _callback);
    }

    @Override
    protected IData createCellDataForPosition(int position) {
        // Only the item goes into the cell data; unlike KeyValueAdapter, the position is not
        // passed on.
        return new SimplePropertyCollectionCellData(_model.getItem(position));
    }
}
