/*
 * Contract for section view holders that bind an IData item into their cell.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import com.sap.mdk.client.ui.data.IData;

public interface ISectionCellViewHolder {
    public void configureCell(IData data);
}
