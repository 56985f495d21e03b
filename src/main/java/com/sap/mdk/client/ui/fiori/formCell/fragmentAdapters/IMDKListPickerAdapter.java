/*
 * Lets callers refresh a list picker and react to search expansion.
 */
package com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters;

public interface IMDKListPickerAdapter
{
    void redraw();

    void updateByActionViewState(Boolean expanded);
}
