/*
 * Contract for form cell adapters and validation decorators: filling, styling and resetting cells.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

public interface IBaseAdapter {

    FormCell fillCell(FormCell formCell);
    void applyStyles(FormCell formCell);
    void resetStyles(FormCell formCell);
}
