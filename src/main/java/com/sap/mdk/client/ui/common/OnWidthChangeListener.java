package com.sap.mdk.client.ui.common;

/**
 * Interface containing a method that will be notified whenever the width of a view changes.
 */
public interface OnWidthChangeListener {

    /**
     * Called whenever the width of a view changes.
     * @param pAdjustmentWidth A difference between the width of a view and the width of its parent.
     */
    public void onWidthChanged(int pAdjustmentWidth);

}
