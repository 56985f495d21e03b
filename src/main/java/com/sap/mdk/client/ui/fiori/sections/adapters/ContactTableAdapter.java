/*
 * Contact table adapter: each row is a ContactCell created in code and bound through
 * ContactCellViewHolder. Its data is the callback's bound JSON for that position, wrapped in
 * ContactCellData, and paging is turned on for this table.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.contact.ContactCell;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.ContactCellData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ContactCellViewHolder;

public class ContactTableAdapter extends BaseTableAdapter {

    public ContactTableAdapter(int itemCount, ISectionCallback callback) {
        super(itemCount, callback);
    }

    @Override
    protected IData createCellDataForPosition(int position) {
        return new ContactCellData(_callback.getBoundData(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ContactCell contactCell = new ContactCell(parent.getContext());
        return new ContactCellViewHolder(contactCell, _callback);
    }

    /**
     * Rebinds every row with notifyDataSetChanged so the cells are laid out again.
     */
    public void updateLayoutForConfigChange() {
        this.notifyDataSetChanged();
    }

    /**
     * Marks this table as paged, so reaching the end of the list can request more rows.
     */
    @Override
    protected boolean supportsDataPaging()
    {
        return true;
    }
}
