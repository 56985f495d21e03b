/*
 * Shows the items of an image collection model in Fiori collection cells and loads each detail
 * image asynchronously. The constructor and updateAdapter size an array indexed by position, and
 * the item count, from model.maxItemCount(). onBindViewHolder records which cell now shows each
 * position, fills in the text and a placeholder image, and then starts the image load. When the
 * load finishes, the callback looks the cell up by position again, so a cell that was recycled for
 * another row does not get this row's image. A press on a cell is passed to the model's callback
 * along with its position.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.graphics.drawable.BitmapDrawable;

import com.sap.cloud.mobile.fiori.object.CollectionView;
import com.sap.cloud.mobile.fiori.object.CollectionViewItem;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ImageUtil;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.ImageCollectionCellData;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.models.ImageCollectionModel;

public class ImageCollectionSectionAdapter extends CollectionView.CollectionViewAdapter {
    ImageCollectionModel _model;

    ISectionCallback _callback;
    public ImageCollectionSectionAdapter(ImageCollectionModel model) {
        // There is one slot per item, so each position from 0 to maxItemCount()-1 indexes the
        // array directly.
        _imageCellList = new CollectionViewItem[model.maxItemCount()];
        _model = model;
        setItemCount(model.maxItemCount());
        _callback = model.getCallback();
    }

    public void updateAdapter(ImageCollectionModel model) {
        // The cell array, the item count, _model and _callback are all reset from the new model.
        _imageCellList = new CollectionViewItem[model.maxItemCount()];
        _model = model;
        _callback = model.getCallback();
        setItemCount(model.maxItemCount());
    }

    protected IData createCellDataForPosition(int pos) {
        // Wraps the model's item at this position. onBindViewHolder casts the result back to
        // ImageCollectionCellData.
        return new ImageCollectionCellData(_model.getItem(pos));
    }

    @Override
    public void onBindViewHolder(final CollectionView.CollectionViewAdapter.CollectionViewItemHolder holder, final int position) {
        ImageCollectionCellData data = (ImageCollectionCellData)(createCellDataForPosition(position));

        final CollectionViewItem cell = holder.collectionViewItem;
        // A recycled cell may still be registered under its old position. Clearing every slot that
        // holds it means a load still pending for that position finds null and does nothing. For
        // example, a cell first bound at position 2 and then at 7 leaves slot 2 null and slot 7
        // holding the cell.
        if (_imageCellList != null) {
            for (int i = 0; i < _imageCellList.length; i++) {
                if (_imageCellList[i] == cell) {
                    _imageCellList[i] = null;
                }
            }
            _imageCellList[position] = cell;
        }

        cell.setOnClickListener(v -> {
            _callback.onPress(position, v);
        });

        // The placeholder is shown until a load succeeds, so a reused cell never shows the image
        // of its previous row.
        cell.setDetailImage(R.drawable.invalid_image);

        // 1 = circular outline, 0 = square outline
        cell.setImageOutlineShape(data.imageIsCircular() ? 1 : 0);

        cell.setHeadline(data.title());
        cell.setSubheadline(data.subtitle());
        cell.setAttribute(data.attribute());

        if (data.hasDetailImage()) {

            // Load the image asynchronously.
            ImageUtil.getImageDrawableAsynch(data.detailImage(), cell.getContext(), false, null, new ImageResponseHandlerImpl() {
                @Override
                public void onSuccess(BitmapDrawable bitmapDrawable, String... params) {
                    // Set the image into the cell currently registered for this position.
                    CollectionViewItem cell = _imageCellList[position];

                    // This is null when the cell was bound to another position after the load
                    // started.
                    if (cell == null)
                        return;

                    // If the drawable or its bitmap is missing, the placeholder stays.
                    if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                        cell.setPreserveDetailImageSpacing(true);
                        cell.setDetailImage(bitmapDrawable);
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return _itemCount;
    }

    public void setItemCount(int count) {
        _itemCount = count;
    }

    int _itemCount;
    private CollectionViewItem _imageCellList[];
}
