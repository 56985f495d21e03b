package com.sap.mdk.client.ui.fiori.sections;

import com.sap.mdk.client.ui.fiori.common.Search;

/**
 * Contract a section implements to take part in list-picker search.
 */
public interface ISearchable{

    // This method gets called whenever search box is opened or closed
    void listPickerSearchViewChanged(Boolean active);

    void callSearchCallback(String newText);

    boolean isSearchEnabled();

    boolean isPersistentSearchMode();

    Search getSearch();

}
