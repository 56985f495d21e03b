/*
 * Shows a key-value model as a collection section. The base adapter gets maxItemCount() and the
 * model's callback. Each row is a new KeyValueCell in a holder that shares that callback. The data
 * for each position combines the model's item with the position number.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.misc.KeyValueCell;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.KeyValueCellData;
import com.sap.mdk.client.ui.fiori.sections.models.KeyValueModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.KeyValueCellViewHolder;

public class KeyValueAdapter extends BaseCollectionSectionAdapter {

    KeyValueModel _model;

    public KeyValueAdapter(KeyValueModel model) {
        super(model.maxItemCount(), model.getCallback());
        _model =  model;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        KeyValueCell kvCell = new KeyValueCell(parent.getContext());
        return new KeyValueCellViewHolder(kvCell, _callback);
    }

    @Override
    protected IData createCellDataForPosition(int position) {
        return new KeyValueCellData(_model.getItem(position), position);
    }

}
