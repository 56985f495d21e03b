/*
 * An object collection section built on BaseCollectionSection that is backed by an
 * ObjectCollectionAdapter. After the base initialize, and after every configuration change, it
 * sets container margins when the model uses extensions. On a configuration change it also
 * re-applies the grid layout, and for models without extensions it lets the adapter update its own
 * layout.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.ObjectCollectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectCollectionModel;

public class ObjectCollectionSection extends BaseCollectionSection {

    public ObjectCollectionSection(Context context) {
        super(context);
    }

    public ObjectCollectionSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(BaseModel model) {
        // adjustMarginsForExtensions reads _container and its adapter, so the base initialize runs
        // first.
        super.initialize(model);
        adjustMarginsForExtensions();
    }

    @Override
    protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) {
        return new ObjectCollectionAdapter((ObjectCollectionModel) model);
    }

    @Override
    public void updateLayoutForConfigChange() {
        LayoutUtil.getInstance().updateGridRecyclerView(_container, _model.getLayout());
        adjustMarginsForExtensions();

        // Models with extensions get margins from adjustMarginsForExtensions instead, so the
        // adapter is told about the change only when there are no extensions.
        if (!((ObjectCollectionModel) _model).usesExtensions() &&
                _container.getAdapter() instanceof ObjectCollectionAdapter) {
            ((ObjectCollectionAdapter) _container.getAdapter()).updateLayoutForConfigChange();
        }
    }

    public void adjustMarginsForExtensions() {
        // The container's layout params must be MarginLayoutParams, otherwise this cast fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) _container.getLayoutParams();

        // The adapter's padding is reset and replaced by container margins: 16dp at the sides on
        // phones and 24dp on tablets, with 8dp at the top and 16dp at the bottom.
        if (((ObjectCollectionModel)_model).usesExtensions() &&
                _container.getAdapter() instanceof ObjectCollectionAdapter) {
            ((ObjectCollectionAdapter)_container.getAdapter()).resetPadding();
            if (!Utility.isTablet(getContext())) {
                lp.setMargins(LayoutUtil.getInstance().dpToPixel(16), LayoutUtil.getInstance().dpToPixel(8), LayoutUtil.getInstance().dpToPixel(16), LayoutUtil.getInstance().dpToPixel(16));
            } else {
                lp.setMargins(LayoutUtil.getInstance().dpToPixel(24), LayoutUtil.getInstance().dpToPixel(8), LayoutUtil.getInstance().dpToPixel(24), LayoutUtil.getInstance().dpToPixel(16));
            }
        }
        // The params are set back in every case, even when they were not changed.
        _container.setLayoutParams(lp);
    }
}
