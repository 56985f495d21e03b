/*
 * Callbacks a form cell model uses for presses, value changes, search text, loading more items and
 * fetching the cell's view.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import android.view.View;

public interface IFormCellCallback {
    abstract Object getView();

    void onPress(int clickedIndex, View sender);

    void loadMoreItems();

    void valueChanged(Object newValue);

    void searchUpdated(String query);

}
