/*
 * Hosts a view supplied by an extension model inside a form cell, placing it in the holder layout
 * and forwarding taps on that holder to the model. Repeated calls to configureExtension detach the
 * view from any other parent, swap out a previously hosted view, and reapply the model's height.
 * The cell carries no value and is not editable, and the FormCell value and listener methods do
 * nothing.
 */
package com.sap.mdk.client.ui.fiori.formCell.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.models.ExtensionModel;

public class ExtensionFormCell extends LinearLayout implements FormCell {

    LinearLayout _extensionLayout;
    View _extensionView;

    public ExtensionFormCell(Context context) {
        super(context);
    }

    public ExtensionFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureExtension(final ExtensionModel model) {

        Object model_view = model.getView();
        // A model whose getView is not an Android View is ignored, and the cell keeps whatever it
        // already shows.
        if (!(model_view instanceof View)) {
            return;
        }

        final View view = (View) model_view;

        // A View can have only one parent, so it is removed from any other container first; the
        // old hosted view is dropped too, which sends control into the add branch below.
        if (view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                if (view.getParent() != _extensionLayout) {
                    ((ViewGroup)view.getParent()).removeView(view);
                    if (_extensionView != null && _extensionLayout != null) {
                        _extensionLayout.removeView(_extensionView);
                    }
                    _extensionView = null;
                }
            }
        }

        if (_extensionLayout == null) {
            _extensionLayout = this.findViewById(R.id.form_cell_extension_holder);
        }

        // Width fills the holder while height comes from the model, and this is applied on every
        // call even when the hosted view is unchanged.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, model.height());

        if (_extensionView != null && _extensionView != view) {
            if (_extensionLayout != null) {
                _extensionLayout.removeView(_extensionView);
                _extensionLayout.addView(view);
            }
            _extensionView = view;

        } else if (_extensionView == null) {
            _extensionView = view;

            if (_extensionLayout != null) {
                _extensionLayout.addView(_extensionView);
            }
        }

        _extensionView.setLayoutParams(lp);

        if (_extensionLayout != null) {
            _extensionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.onPress(v);
                }
            });
        }

    }

    @Override
    public int getCellType() {
        return WidgetType.EXTENSION_CELL.ordinal();
    }

    @Override
    public CellValueChangeListener getCellValueChangeListener() {
        return null;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener cellValueChangeListener) {

    }

    @Override
    public void setEditable(boolean b) {

    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object o) {

    }
}
