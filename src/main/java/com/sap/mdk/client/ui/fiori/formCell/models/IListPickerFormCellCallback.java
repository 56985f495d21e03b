package com.sap.mdk.client.ui.fiori.formCell.models;

import androidx.fragment.app.FragmentActivity;

/**
 * Host side of a list picker cell: gives it the foreground activity and opens, refreshes and
 * closes its fragment page.
 */
public interface IListPickerFormCellCallback {

    /**
     * @return the context of an activity in the application for the view to use
     */
    FragmentActivity getForegroundActivity();

    /**
     * Refresh for the selections.
     */
    void refreshForSelections(Object sender);
    /**
     * Counterpart to createListPickerFragmentPage.
     */
    void closeListPickerFragmentPage();

    /**
     * Create ListPickerFragmentPage.
     */
    void createListPickerFragmentPage();

    /**
     * Tag of the modal frame that holds the picker page.
     */
    String getModalFrameTag();

    /**
     * Update the expanded status of the action view.
     */
    void updateActionViewExpandedStatus(boolean isExpanded);

}
