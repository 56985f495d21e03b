/*
 * Computes item offsets for a RecyclerView so columns share a fixed horizontal gap and, when
 * enabled, rows below the first get a top gap. Each getItemOffsets call recomputes topSpacing and
 * spacingUnit from sideSpacing and the item's horizontal padding, so those fields hold the values
 * of the last item measured.
 */
package com.sap.mdk.client.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int numberOfColumns;
    private final boolean applyTopSpacing;
    private int sideSpacing;
    private int topSpacing;
    private double spacingUnit;

    public GridSpacingItemDecoration(int space, int spanCount, boolean applyTopSpacing) {
        sideSpacing = space;
        topSpacing = space;
        this.numberOfColumns = spanCount;
        this.applyTopSpacing = applyTopSpacing;
        spacingUnit = sideSpacing / (double) numberOfColumns;
    }

    public int getNumberOfColumns() {
        return this.numberOfColumns;
    }

    public int getSideSpacing() {
        return this.sideSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A horizontal strip is one row of all its items, also after a redraw or a page load brought more.
        int columns = parent.getLayoutManager() instanceof GridLayoutManager ? numberOfColumns : state.getItemCount();
        outRect.bottom = 0;
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = 0;
        // Padding already inside the item counts toward the gap: 30 with 5 on each side leaves 20,
        // and padding wider than the gap clamps it to 0.
        topSpacing = Math.max(sideSpacing - view.getPaddingLeft() - view.getPaddingRight(), 0);
        spacingUnit = topSpacing / (double) columns;

        int position = parent.getChildLayoutPosition(view);

        if (topSpacing > 0 && columns > 1) {
            // With a gap of 30 and 3 columns, unit 10, columns 0, 1 and 2 get left/right offsets
            // of 0/20, 10/10 and 20/0, so each item gives up 20 pixels.
            outRect.left = (int) Math.round((position % columns) * spacingUnit);
            outRect.right = (int) Math.round(topSpacing - ((position % columns) + 1) * spacingUnit);
        }

        if (applyTopSpacing) {
            // Add top margin only for rows below first row
            if (position >= columns) {
                outRect.top = topSpacing;
            }
        }
    }
}
