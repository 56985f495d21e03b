/*
 * Shows an object collection section either as Fiori object cells or as extension views, chosen by
 * model.usesExtensions(). onCreateViewHolder and onBindViewHolder both check it, so they must
 * agree for a given holder. onCreateViewHolder records the screen's shorter side and whether the
 * device is a phone, before any bind reads these values. For object cells, binding waits until
 * layout to check the cell width and narrows the status area of narrow cells. As a width-change
 * listener, it widens the RecyclerView's right padding once, and resetPadding restores the padding
 * when the adapter is detached.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ActivityUtil;
import com.sap.mdk.client.ui.common.OnWidthChangeListener;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectCollectionModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ExtensionCollectionCellHolder;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ObjectCellViewHolder;

public class ObjectCollectionAdapter extends BaseCollectionSectionAdapter implements OnWidthChangeListener {

    public ObjectCollectionAdapter(ObjectCollectionModel model) {
        super(model.maxItemCount(), model.getCallback());
        _model = model;
    }

    ObjectCollectionModel _model = null;

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (!_model.usesExtensions()) {
            try {
                // Posting runs the check after layout, so getWidth() returns the laid-out width
                // rather than the zero a view can report before it is measured.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        int holderWidth = holder.itemView.getWidth();
                        // On phones the threshold is 65% of the screen's shorter side; on tablets
                        // it is 40%. For example, with a shorter side of 1080 px, a cell narrower
                        // than 702 px on a phone, or 432 px on a tablet, gets setStatusWidth(1).
                        if (_mIsCompact) {
                            if (holder instanceof ObjectCellViewHolder && holderWidth < (int) (_mDeviceMinWidth * 0.65f)) {
                                ((ObjectCellViewHolder) holder).setStatusWidth(1);
                            }
                        } else {
                            if (holder instanceof ObjectCellViewHolder && holderWidth < (int) (_mDeviceMinWidth * 0.4f)) {
                                ((ObjectCellViewHolder) holder).setStatusWidth(1);
                            }
                        }
                    }
                });
            }catch (Exception e) {}
            super.onBindViewHolder(holder, position); // IMPORTANT : Call super(.)
        } else {

            // Extension holders are filled by setExtensionView rather than by the base bind.
            int extensionHeight = _model.extensionHeight();
            int extensionWidth = _model.extensionMaxWidth();

            // Only the horizontal scroll layout replaces a zero height or width with 80. Other
            // layouts pass zero on unchanged.
            boolean isHorizontalSroll = "HorizontalScroll".equals(_model.getLayoutType());
            if (isHorizontalSroll) {
                if (extensionHeight == 0)
                    extensionHeight = 80;
                if (extensionWidth == 0)
                    extensionWidth = 80;
            }

            ((ExtensionCollectionCellHolder) holder).setExtensionView(_callback.getView(position), this, _model.extensionRatio(), extensionWidth, extensionHeight);
        }
    }

    @Override
    protected IData createCellDataForPosition(int pos) {
        // Cell data comes from the callback's bound data, not from the model.
        return new ObjectCellData(_callback.getBoundData(pos));
    }

    public void updateLayoutForConfigChange() {
        // Rebinds every item, so each object cell's width check runs again against its new width.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        try {

            ActivityUtil.getActivity(parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Taking the smaller side gives the same value in both orientations. For example,
            // 1080x2340 and 2340x1080 both give 1080.
            _mDeviceMinWidth = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
            // Non-tablets count as compact. If the lookup above throws, both fields keep their
            // earlier values, which start as 0 and false.
            _mIsCompact = Utility.isTablet(parent.getContext()) ? false : true;
        } catch (Exception e) {
            // We do this above so our dismetrics stuff is well initialized before onBind is called

        }

        if (!_model.usesExtensions()) {
            ObjectCellViewHolder holder = new ObjectCellViewHolder(new ObjectCell(parent.getContext()), _callback);
            holder.setSupportsDescription(false);
            return holder;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View extensionView = inflater.inflate(R.layout.object_collection_extension_cell, parent, false);

            return new ExtensionCollectionCellHolder(extensionView, _callback);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Puts back the right padding that onWidthChanged may have widened, so the RecyclerView
        // keeps no leftover padding.
        resetPadding();
    }

    boolean _mIsCompact;
    int _mDeviceMinWidth;

    @Override
    protected boolean supportsDataPaging(){
        return true;
    }

    @Override
    public void onWidthChanged(int widthChange) {
        // Applies only to grid layouts, and only once until resetPadding clears the flag, so
        // repeated width changes do not add padding on top of each other.
        if ((mRecyclerView != null) && (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) && !_widthChanged) {
            _widthChanged = true;
            GridLayoutManager gridLayoutManager = (GridLayoutManager)mRecyclerView.getLayoutManager();
            // Saved so that resetPadding can restore exactly this value.
            _oldPaddingRight = mRecyclerView.getPaddingRight();

            // Adds the width change once per column. For example, a padding of 16 with a change of
            // 10 and 3 spans becomes 46.
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), _oldPaddingRight + (widthChange * gridLayoutManager.getSpanCount()), mRecyclerView.getPaddingBottom());
        }
    }

    public void resetPadding() {
        // Does nothing unless the padding was widened. onWidthChanged sets the flag only after it
        // has checked that mRecyclerView is not null.
        if (_widthChanged) {
            _widthChanged = false;
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), _oldPaddingRight, mRecyclerView.getPaddingBottom());
        }
    }
    boolean _widthChanged = false;
    int _oldPaddingRight = 0;
}
