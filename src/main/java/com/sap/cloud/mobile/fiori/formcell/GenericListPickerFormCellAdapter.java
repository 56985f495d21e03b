/*
 * Abstract source of rows for a list picker. Subclasses create and bind row views, report the row
 * count, ids and view types, and may react to selection changes. The margin methods derive the
 * selector's top and bottom spacing from the row's own spacing by subtracting a fixed dimension,
 * never going below zero.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;

/**
 * Provides the rows of a list picker: their views, ids and view types.
 *
 * @param <V> the view of one row
 * @param <T> the id of one row
 */
public abstract class GenericListPickerFormCellAdapter<V extends View, T extends Serializable> {

    protected abstract V onCreateView(int viewType, Context context);

    protected abstract void onBindView(V view, T id);

    protected abstract int getItemCount();

    protected abstract T getId(int position);

    protected abstract int getItemViewType(int position);

    protected void onSelectionChanged(T id, boolean selected) {
    }

    protected void onBindPosition(int position) {
    }

    protected int getItemTopMargin(Context context) {
        return (int) context.getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    protected int getItemBottomMargin(Context context) {
        return (int) context.getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    protected int getSelectorTopMargin(Context context) {
        // For example, an item margin of 16 px and a difference of 20 px give 0 instead of -4, and
        // a difference of 4 px gives 12.
        return Math.max(getItemTopMargin(context) - (int) context.getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff), 0);
    }

    protected int getSelectorBottomMargin(Context context) {
        return Math.max(getItemBottomMargin(context) - (int) context.getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff), 0);
    }

    protected int getSelectorGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    }
}
