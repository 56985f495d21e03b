/*
 * A table adapter whose rows are Fiori object cells filled from the callback's bound data. It also
 * updates the accessory progress indicator of rows: one row at a time from a JSON payload, or
 * every row currently on screen.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ObjectCellViewHolder;

import org.json.JSONObject;

public class ObjectTableAdapter extends BaseTableAdapter {



    public ObjectTableAdapter(int itemCount, ISectionCallback callback) {
        super(itemCount, callback);
    }

    @Override
    protected IData createCellDataForPosition(int pos) {
        return new ObjectCellData(_callback.getBoundData(pos));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ObjectCellViewHolder(new ObjectCell(parent.getContext()), _callback);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((ObjectCell)(holder.itemView)).resetCell();
    }
    @Override
    protected boolean supportsDataPaging(){
        return true;
    }

    public void setIndicatorState(RecyclerView recyclerView, JSONObject indicatePayload) {
        // optInt returns 0 and optString returns "" when a key is missing, so a payload without
        // "row" targets row 0.
        int row = indicatePayload.optInt("row");
        String state = indicatePayload.optString("state");

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(row);
        // The row's data is built and updated even when the row is off screen; only the view
        // update depends on finding a holder.
        ObjectCellData data = (ObjectCellData)createCellDataForPosition(row);
        data.updateProgressIndicator(state);
        if (holder != null) {
            ((ObjectCellViewHolder)(holder)).setAccessoryType(data);
        }
    }

    public void refreshIndicators(RecyclerView recyclerView){
        for (int pointer = 0; pointer < recyclerView.getChildCount(); pointer++){
            // Maps each child view on screen back to its adapter position. Only rows whose data
            // the callback reports as bound are refreshed.
            int row = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(pointer));
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(row);
            if (holder != null && _callback.isDataBounded(row)){
                ((ObjectCellViewHolder)(holder)).setAccessoryType((ObjectCellData)createCellDataForPosition(row));
            }
        }
    }
}
