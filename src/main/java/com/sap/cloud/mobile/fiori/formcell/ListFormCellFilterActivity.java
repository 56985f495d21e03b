package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that provides the rows of a list filter: their views and the binding of a row by its
 * position or by its item id.
 *
 * @deprecated use {@link GenericListPickerFormCellActivity}.
 */
@Deprecated
public abstract class ListFormCellFilterActivity<V extends View, T> extends AppCompatActivity {

    protected abstract V onCreateView(int viewType, Context context);

    protected abstract void onBindView(V view, int position);

    protected abstract int getItemCount();

    protected void onBindViewWithId(V view, int id) {
    }

    protected void onBindView(int position) {
    }

    protected int getItemIdFromPos(int position) {
        return position;
    }
}
