/*
 * Button section adapter that shows one row per item, up to the model's maxItemCount, each a
 * Button inflated from button_widget. Cell data for a position wraps the model's item at that
 * position in ButtonCellData. The base class passes it to the ButtonCellViewHolder, which also
 * receives the section callback.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.ButtonCellData;
import com.sap.mdk.client.ui.fiori.sections.models.ButtonSectionModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ButtonCellViewHolder;

public class ButtonSectionAdapter extends BaseCollectionSectionAdapter {

    ButtonSectionModel _model;

    public ButtonSectionAdapter(ButtonSectionModel model){
        super(model.maxItemCount(), model.getCallback());
        _model = model;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_widget, parent, false);
        Button button = view.findViewById(R.id.mdk_button_section);
        // The holder wraps the Button found inside the inflated layout, not the layout root.
        return new ButtonCellViewHolder(button, _callback);
    }

    protected IData createCellDataForPosition(int position)
    {
        return new ButtonCellData(_model.getItem(position));
    }
}
