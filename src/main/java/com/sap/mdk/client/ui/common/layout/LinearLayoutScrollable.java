/*
 * Lays out a RecyclerView's items in one horizontal row, sizing every item from dimension
 * resources so part of a further item peeks in at the edge. After each layout pass and each scroll
 * it sets a gradient foreground over the sides where items are cut off.
 * generateDefaultLayoutParams caches the width from calculateChildWidth, and scrollHorizontallyBy
 * and onLayoutChildren call updateChildrenAlpha once the superclass has placed the children.
 */
package com.sap.mdk.client.ui.common.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

public class LinearLayoutScrollable extends LinearLayoutManager {

    private RecyclerView mRecyclerView;
    /**
     * Margin and item width bounds, in pixels as read from dimension resources, used by
     * calculateChildWidth.
     */
    int mItemMargin;
    double mCollectionViewItemMinWidth;
    double mCollectionViewItemMaxWidth;
    /**
     * Null until the first generateDefaultLayoutParams call, and recomputed while not positive.
     */
    private Double mChildWidth;
    private int mPartialChildGradient;
    private Drawable mGradientStartOnly;
    private Drawable mGradientEndOnly;
    private Drawable mGradientBothEnds;
    /**
     * Persists across passes: set when a cut-off child is seen and cleared when the first item is
     * fully visible, so reaching the last item shows a start gradient only after scrolling.
     */
    boolean scrolled = false;


    public LinearLayoutScrollable(Context pContext, RecyclerView pRecyclerView) {
        super(pContext, VERTICAL, false);

        initialize(pContext, pRecyclerView);
        setOrientation(HORIZONTAL);
    }

    void initialize(Context pContext, RecyclerView pRecyclerView) {
        mRecyclerView = pRecyclerView;
        mItemMargin = (int) pContext.getResources().getDimension(R.dimen.collection_view_item_width_margin);
        mCollectionViewItemMinWidth = pContext.getResources().getDimension(R.dimen.collection_view_item_width_min);
        mCollectionViewItemMaxWidth = pContext.getResources().getDimension(R.dimen.collection_view_item_width_max);
        mPartialChildGradient = pContext.getColor(R.color.white);
        mGradientStartOnly = pContext.getDrawable(R.drawable.collection_view_item_gradient_start);
        mGradientStartOnly.setTint(mPartialChildGradient);
        mGradientEndOnly = pContext.getDrawable(R.drawable.collection_view_item_gradient_end);
        mGradientEndOnly.setTint(mPartialChildGradient);
        mGradientBothEnds = pContext.getDrawable(R.drawable.collection_view_item_gradient_start_and_end);
        mGradientBothEnds.setTint(mPartialChildGradient);
    }

    /**
     * A non-positive pChildAcross requests a first estimate, and pIsLastRecursive allows one
     * correction. Example: width 1000, min 200, margin 20 gives 1000/220 = 4.54, taken as 4.5
     * across, so (1000 - 80 - 10)/4.5 = 202.2 pixels.
     */
    protected double calculateChildWidth(int pRecyclerViewWidth, Double pChildAcross, boolean pIsLastRecursive) {
        // Initial attempt
        if (pChildAcross <= 0) {
            if (mCollectionViewItemMinWidth + mItemMargin > 0) {
                pChildAcross = pRecyclerViewWidth / (mCollectionViewItemMinWidth + mItemMargin);
            }
            // The extra half item keeps part of one more item visible, hinting that the row
            // scrolls.
            pChildAcross = pChildAcross.intValue() + 0.5;
        }
        double childWidth = (pRecyclerViewWidth - pChildAcross.intValue() * mItemMargin - mItemMargin / 2.0) / pChildAcross;

        //If item width is too small, the item will partially visible on phone because of one item spacing,  recursive call to adjust width
        if ((childWidth < mCollectionViewItemMinWidth) && pIsLastRecursive) {
            // One item fewer or more across widens or narrows items; passing false limits this to
            // a single step, so the result may still lie outside the bounds.
            childWidth = calculateChildWidth(pRecyclerViewWidth, --pChildAcross, false);
        } else if ((childWidth > mCollectionViewItemMaxWidth) && pIsLastRecursive) {
            childWidth = calculateChildWidth(pRecyclerViewWidth, ++pChildAcross, false);
        }

        return childWidth;
    }

    void updateChildrenAlpha() {
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutScrollable) {
            boolean shouldShowStartGradient = false;
            boolean shouldShowEndGradient = false;
            for (int index = 0; index < this.getChildCount(); index++) {
                View child = this.getChildAt(index);
                if (child != null) {
                    // a child that is not completely visible marks the side where it is cut off
                    if (!isViewPartiallyVisible(child, true, true)) {
                        scrolled = true;

                        // In left-to-right layout a cut-off child after the first lies at the end
                        // side and a cut-off first child at the start; right-to-left swaps them.
                        if ((getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? index == 0 : index != 0) {
                            shouldShowEndGradient = true;
                        } else {
                            shouldShowStartGradient = true;
                        }
                    } else if (mRecyclerView.getAdapter().getItemCount() > 1) {
                        // With the first item fully shown the row is at its start, so only the end
                        // can hold more items.
                        if (mRecyclerView.getChildAdapterPosition(child) == 0) {
                           shouldShowEndGradient = true;
                           scrolled = false;
                        } else if (mRecyclerView.getChildAdapterPosition(child) == (mRecyclerView.getAdapter().getItemCount() - 1)) {
                            if (scrolled) {
                                shouldShowStartGradient = true;
                            }
                        }
                    }
                }
            }

            // this logic sets gradient drawable
            if (shouldShowStartGradient && shouldShowEndGradient) {
                mRecyclerView.setForeground(mGradientBothEnds);
            } else if (shouldShowStartGradient) {
                mRecyclerView.setForeground(mGradientStartOnly);
            } else if (shouldShowEndGradient) {
                mRecyclerView.setForeground(mGradientEndOnly);
            } else {
                mRecyclerView.setForeground(mRecyclerView.getResources().getDrawable(R.color.transparent, mRecyclerView.getContext().getTheme()));
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int pDx, RecyclerView.Recycler pRecycler, RecyclerView.State pState) {
        int scrolledBy = super.scrollHorizontallyBy(pDx, pRecycler, pState);
        // Runs after the superclass moves the children, so the gradients match their new
        // positions.
        updateChildrenAlpha();
        return scrolledBy;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler pRecycler, RecyclerView.State pState) {
        super.onLayoutChildren(pRecycler, pState);
        updateChildrenAlpha();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {

        // Every child gets the same width; a non-positive result, such as one computed before the
        // view has a size, is computed again next call.
        if (mChildWidth != null && mChildWidth > 0) {
            return new RecyclerView.LayoutParams(mChildWidth.intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mChildWidth = calculateChildWidth(getWidth(), -1.0, true);
        }
        return new RecyclerView.LayoutParams(mChildWidth.intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
