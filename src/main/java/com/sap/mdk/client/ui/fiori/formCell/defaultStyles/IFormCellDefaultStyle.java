/*
 * Implementations apply a stored default style to a form cell.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

public interface IFormCellDefaultStyle {
    void applyDefaultStyle(FormCell cell);
}
