package com.sap.cloud.mobile.fiori.formcell;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates the cell view for one view type of a sectioned form list.
 */
public interface FormCellCreator {

    View onCreateCell(ViewGroup parent);
}
