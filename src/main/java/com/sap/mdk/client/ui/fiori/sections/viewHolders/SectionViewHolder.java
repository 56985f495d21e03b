/*
 * Wraps a section view in a RecyclerView holder and forwards model initialization and separator
 * hiding to it.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.views.ISectionView;

public class SectionViewHolder extends RecyclerView.ViewHolder {

    public SectionViewHolder(ISectionView sectionView) {
        // The cast assumes the ISectionView is also an Android View; otherwise construction fails
        // with ClassCastException.
        super((View) sectionView);
        _sectionView = sectionView;
    }

    public void initializeView(final BaseModel props) {
        this._sectionView.initialize(props);
    }
    public void hideSeparator() {
        _sectionView.hideSeparator();
    }

    ISectionView _sectionView;
}
