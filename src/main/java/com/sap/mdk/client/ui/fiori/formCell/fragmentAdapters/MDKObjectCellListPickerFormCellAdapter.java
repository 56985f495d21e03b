/*
 * Renders list picker rows as object cells, looking up each row's data by UUID or by positional
 * key and triggering paging as rows are bound.
 */
package com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters;

import android.content.Context;

import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.formCell.models.ObjectCellListPickerModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ObjectCellViewHolder;

public class MDKObjectCellListPickerFormCellAdapter extends MDKListPickerFormCellAdapter<ObjectCell, String> implements IMDKListPickerAdapter
{
	@Override
	public ObjectCell onCreateView(int viewType, Context context)
	{
		return new ObjectCell(context);
	}

	@Override
	protected void onBindView(ObjectCell cell, String uuid)
	{
		// A new view holder is made on every bind, with accessories and selection styling turned
		// off.
		ObjectCellViewHolder viewHolder = new ObjectCellViewHolder(cell, null);
		viewHolder.setSupportsAccessories(false);
		viewHolder.setSupportsSelectionStyle(false);
		// UUID-backed models return data for the id; otherwise the model must be an
		// ObjectCellListPickerModel or the cast fails.
		ObjectCellData anyData = _model.supportsUniqueIdentifiers()
				? (ObjectCellData) _model.getDataForUUID(uuid)
				                         : ((ObjectCellListPickerModel) _model).getObjectCellDataForItem(uuid);
		viewHolder.configureCell(anyData);
		// Horizontal padding is zeroed while the cell's vertical padding is kept.
		viewHolder.setPadding(0, cell.getPaddingTop(), 0, cell.getPaddingBottom());
	}

	@Override
	protected void onBindPosition(int position)
	{
		// Binding the last row may load more items for UUID-backed models.
		loadMoreItemsIfNeeded(position);
	}
}
