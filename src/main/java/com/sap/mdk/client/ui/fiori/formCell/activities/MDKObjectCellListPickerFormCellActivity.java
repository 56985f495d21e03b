/*
 * Shows list picker entries as object cells: the base list picker activity asks onCreateView for a
 * fresh ObjectCell per row, onBindView fills it from the shared _model, and onBindPosition passes
 * each bound position on so more items can be loaded as the user scrolls.
 */
package com.sap.mdk.client.ui.fiori.formCell.activities;

import android.content.Context;

import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.formCell.models.ObjectCellListPickerModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ObjectCellViewHolder;

public class MDKObjectCellListPickerFormCellActivity extends
        MDKListPickerFormCellActivity<ObjectCell, String> implements
        IListPickerActivity {

    @Override
    public ObjectCell onCreateView(int itemViewType, Context parent) {
        return new ObjectCell(getApplicationContext());
    }

    @Override
    protected void onBindView(ObjectCell view, String value) {
        ObjectCellViewHolder viewHolder = new ObjectCellViewHolder(view, null);
        viewHolder.setSupportsAccessories(false);
        viewHolder.setSupportsSelectionStyle(false);//Remove default selection style

        // With unique identifiers the bound string is a UUID whose data is looked up directly;
        // otherwise the model must be an ObjectCellListPickerModel, since the cast fails for any
        // other model type.
        viewHolder.configureCell(_model.supportsUniqueIdentifiers() ?
                (ObjectCellData) _model.getDataForUUID(value) :
                ((ObjectCellListPickerModel)_model).getObjectCellDataForItem(value));

        viewHolder.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
    }

    @Override
    protected void onBindPosition(int position) {
        loadMoreItemsIfNeeded(position);
    }
}
