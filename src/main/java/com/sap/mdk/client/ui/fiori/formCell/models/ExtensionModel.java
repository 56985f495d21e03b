/*
 * Models a custom extension cell: its height comes from JSON in dp, its view and presses go
 * through the callback, and createAdapter picks an adapter by the view's type. Any redraw with new
 * params requests a redraw.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.fiori.formCell.adapters.ExtensionAdapter;
import com.sap.mdk.client.ui.fiori.formCell.adapters.IBaseAdapter;
import com.sap.mdk.client.ui.fiori.formCell.views.IExtensionView;

import org.json.JSONObject;

public class ExtensionModel extends BaseFormCellModel{
    public ExtensionModel(JSONObject params, IFormCellCallback callback) throws Exception {
        super(params, callback);
    }

    public int height()
    {
        // Positive heights are converted from dp to pixels; zero and negative values, including
        // the -2 default, are returned unchanged.
        int value = _data.optInt("Height", -2);
        if (value > 0) {
            value = LayoutUtil.getInstance().dpToPixel(value);
        }
        return value;
    }

    @Override
    public void redraw(JSONObject params) {
        super.redraw(params);
        // Set after the base logic, so a redraw is requested even when a visibility change cleared
        // it.
        _requiresRedraw = true;
    }

    public Object getView() {
        return _callback.getView();
    }

    public void onPress(View sender) {
        // Always reports index 0.
        _callback.onPress(0,sender);
    }

    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.EXTENSION_CELL;
    }

    public IBaseAdapter createAdapter() {
        IBaseAdapter adapter;
        Object view = getView();
        // A view implementing IExtensionView builds its own adapter; any other view, null
        // included, gets the default ExtensionAdapter.
        if (view instanceof IExtensionView) {
            adapter = ((IExtensionView)view).createAdapter(this);
        } else {
            adapter = new ExtensionAdapter(this);
        }
        return adapter;
    }
}
