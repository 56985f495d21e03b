/*
 * A table section with grid rows. On tablets, when the model asks for a grid header, it inflates a
 * header row in place of the usual spacing and fills it through a row view holder in header mode.
 * Configuration changes are passed on to the grid adapter in a posted task.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.object.GridObjectCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.GridTableAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.GridTableModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.GridRowViewHolder;

public class GridTableSection extends BaseTableSection {
    public GridTableSection(Context context) {
        super(context);
    }

    public GridTableSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) {
        return new GridTableAdapter(_model.maxItemCount(), _model.getCallback());
    }

    @Override
    protected void configureHeader() {
        GridTableModel gridTableModel = ((GridTableModel)_model);
        if (gridTableModel.usesGridHeader() && Utility.isTablet(getContext())) {
            View beforeSectionSpacing = findViewById(R.id.before_section_spacing);
            beforeSectionSpacing.setVisibility(GONE);
            ViewStub header = (ViewStub) findViewById(R.id.header_stub);
            View inflated;
            // A ViewStub removes itself from the hierarchy once inflated, so later calls find it
            // null. They look up the already inflated header by id instead of inflating a second
            // one.
            if (header != null) {
                header.setLayoutResource(R.layout.section_header_grid_layout);
                inflated = header.inflate();
            } else {
                inflated = findViewById(R.id.section_header_grid_layout);
            }
            GridObjectCell gridObjectCell = inflated.findViewById(R.id.section_header_grid);
            GridRowViewHolder gridViewHolder = new GridRowViewHolder(gridObjectCell, null);
            // The header flag is set before configureCell, so the cell is filled in header mode
            // with the model's header data.
            gridViewHolder.setHeader(true);
            gridViewHolder.configureCell(gridTableModel.getHeaderData());
        }
    }

    @Override
    public void updateLayoutForConfigChange() {

        // The adapter update is posted, so it runs on the UI thread after the current work
        // completes.
        if (_container.getAdapter() instanceof GridTableAdapter) {
            post(() -> {
                ((GridTableAdapter) _container.getAdapter()).updateLayoutForConfigChange();
            });
        }
    }
}
