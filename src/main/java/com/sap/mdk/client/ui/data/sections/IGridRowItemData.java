/*
 * Common contract for grid-row items: each reports its kind and its binding key.
 */
package com.sap.mdk.client.ui.data.sections;

public interface IGridRowItemData {

    enum GridRowItemType {
        /** image item */
        IMAGE_ITEM,
        /** text item */
        TEXT_ITEM;
    }

    GridRowItemType type();

    String bindTo();

}
