/*
 * Operations the form-cell code calls on an open list picker screen.
 */
package com.sap.mdk.client.ui.fiori.formCell.activities;

public interface IListPickerActivity {
    void redraw();
    void updateActionBarTheme(Boolean isActive);

}
