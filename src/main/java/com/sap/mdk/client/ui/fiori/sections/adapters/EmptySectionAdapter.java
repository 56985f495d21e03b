/*
 * Adapter for a section that has no data. It always reports exactly one row, an EmptySection
 * inflated from empty_section, and binds it with the model's empty-section caption. A style is
 * applied only when the model reports having one; otherwise the layout's default look stays.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.EmptySectionCellHolder;
import com.sap.mdk.client.ui.fiori.sections.views.EmptySection;

public class EmptySectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    BaseModel _model;

    public EmptySectionAdapter(BaseModel model){
        _model = model;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the root view of empty_section to be an EmptySection.
        EmptySection emptysection = (EmptySection)LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_section, parent, false);
        return new EmptySectionCellHolder(emptysection);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EmptySectionCellHolder emptySectionCellHolder = (EmptySectionCellHolder)holder;
        emptySectionCellHolder.setText(_model.emptySectionCaption());
        if(_model.hasEmptySectionStyle()) {
            emptySectionCellHolder.setStyle(_model.emptySectionStyle());
        }
    }

    @Override
    public int getItemCount() {
        // only 1 item to display which is the automatic generated "empty section"
        return 1;
    }
}
