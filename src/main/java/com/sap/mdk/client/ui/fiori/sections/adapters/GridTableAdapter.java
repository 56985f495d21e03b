/*
 * Grid table adapter: each row is a GridObjectCell created in code and bound through
 * GridRowViewHolder. Its data is the callback's bound JSON for that position, wrapped in
 * GridRowData, and paging is turned on for this table.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.object.GridObjectCell;
import com.sap.cloud.mobile.fiori.object.GridTableRow;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.GridRowData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.GridRowViewHolder;

public class GridTableAdapter extends BaseTableAdapter {

    public GridTableAdapter(int itemCount, ISectionCallback callback) {
        super(itemCount, callback);
    }

    @Override
    protected IData createCellDataForPosition(int position) {
        return new GridRowData(_callback.getBoundData(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GridObjectCell gridObjectCell = new GridObjectCell(parent.getContext());
        // GridTableRow layout params make each row fill the parent's width and fit its content's
        // height.
        gridObjectCell.setLayoutParams(new GridTableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GridRowViewHolder(gridObjectCell, _callback);
    }

    /**
     * Rebinds every row with notifyDataSetChanged so the cells are laid out again.
     */
    public void updateLayoutForConfigChange() {
        this.notifyDataSetChanged();
    }

    /**
     * Ignores the given RecyclerView and rebinds every row, the same as
     * updateLayoutForConfigChange.
     */
    @Override
    public void redrawLayout(RecyclerView recyclerView){
        updateLayoutForConfigChange();
    }

    @Override
    protected boolean supportsDataPaging()
    {
        return true;
    }
}
