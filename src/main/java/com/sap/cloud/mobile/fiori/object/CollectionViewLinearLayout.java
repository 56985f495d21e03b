/*
 * Horizontal RecyclerView layout manager that gives default child layout params a width derived
 * from the available width, the item margin and the minimum and maximum item widths. It paints a
 * gradient foreground on the attached RecyclerView over the edges where a child is cut off. The
 * RecyclerView is captured on attach and cleared on detach. updateChildrenAlpha uses it after
 * every layout pass and every horizontal scroll. setPartialChildGradient builds the three tinted
 * gradient drawables.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * For internal use to layout CollectionViewItems
 */

class CollectionViewLinearLayout extends LinearLayoutManager {

    private Drawable mGradientStartOnly;
    private Drawable mGradientEndOnly;
    private Drawable mGradientBothEnds;
    private RecyclerView mRecyclerView;
    /**
     * This holds a color int, not a drawable; it tints all three gradients.
     */
    private int mPartialChildGradient;
    float mItemMargin;
    double mCollectionViewItemMinWidth;
    double mCollectionViewItemMaxWidth;
    /**
     * It stays null until generateDefaultLayoutParams first runs, so getChildWidth returns null
     * before then.
     */
    private Double mChildWidth;

    CollectionViewLinearLayout(Context context) {
        super(context);
        // The cast truncates the dimension to whole pixels before it is stored as a float.
        mItemMargin = (int) context.getResources().getDimension(R.dimen.collection_view_item_width_margin);
        mCollectionViewItemMinWidth = context.getResources().getDimension(R.dimen.collection_view_item_width_min);
        mCollectionViewItemMaxWidth = context.getResources().getDimension(R.dimen.collection_view_item_width_max);
        mPartialChildGradient = context.getColor(R.color.sap_ui_list_background);
        setPartialChildGradient(context, mPartialChildGradient);
        setOrientation(RecyclerView.HORIZONTAL);
    }

    /**
     * A non-positive count is replaced by the number of minimum-width items plus margins that fit,
     * plus 0.5 for a partial item. Example: width 1000, minimum 150, margin 16 gives 6 and then
     * 6.5; the width is (1000-96-8)/6.5≈137.8. That is below the minimum, so the method recurses
     * once with 5.5: (1000-80-8)/5.5≈165.8. The recursive call skips the min/max check, so at most
     * one adjustment is made.
     */
    protected double calculateChildWidth(int availableWidth, Double fItemCount, boolean checkMinWidth) {

        if (fItemCount <= 0) {
            double instead = mCollectionViewItemMinWidth;
            fItemCount = Double.valueOf(availableWidth / (instead + mItemMargin)).intValue() + 0.5;
        }

        // Start with the maximum number of items that could be shown
        int childCount = fItemCount.intValue();
        double leftoverWidth = availableWidth - childCount * mItemMargin;

        // don't forget the left and right partials
        double ret = (leftoverWidth - mItemMargin / 2.0f) / fItemCount;

        // if initial width checking - check min width
        if (checkMinWidth) {
            if (ret < mCollectionViewItemMinWidth) {
                return calculateChildWidth(availableWidth, fItemCount - 1, false);
            } else if (ret > mCollectionViewItemMaxWidth) {
                return calculateChildWidth(availableWidth, fItemCount + 1, false);
            }
        }
        return ret;
    }

    /**
     * This acts only when the RecyclerView's manager is the scrolling kind, not the non-scrollable
     * subclass. A child that is not completely visible marks the left side when it is the first
     * child in LTR, or any child other than the first in RTL. Otherwise it marks the right side.
     * The left and right flags select the start, end or both-ends gradient, or a transparent
     * foreground.
     */
    private void updateChildrenAlpha() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        boolean isLinear = layoutManager instanceof CollectionViewLinearLayout;
        boolean isNonScrollable = layoutManager instanceof CollectionViewNonScrollableLinearLayout;
        if (isLinear && !isNonScrollable) {
            boolean foundLeftPartial = false;
            boolean foundRightPartial = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child == null) && !(isViewPartiallyVisible(child, true, true))) {
                    if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? i != 0 : i == 0) {
                        foundLeftPartial = true;
                    } else {
                        foundRightPartial = true;
                    }
                }
            }

            if (foundLeftPartial && foundRightPartial) {
                mRecyclerView.setForeground(mGradientBothEnds);
            } else if (foundLeftPartial) {
                mRecyclerView.setForeground(mGradientStartOnly);
            } else if (foundRightPartial) {
                mRecyclerView.setForeground(mGradientEndOnly);
            } else {
                mRecyclerView.setForeground(mRecyclerView.getResources().getDrawable(R.color.transparent, mRecyclerView.getContext().getTheme()));
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // called when the user accesses cell items beyond the current view
        int ret = super.scrollHorizontallyBy(dx, recycler, state);

        // Scrolling shifts which children are cut off, so the foreground is recomputed after every
        // scroll.
        updateChildrenAlpha();
        return ret;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // called when the entire view is created. Here all the items are layed out
        super.onLayoutChildren(recycler, state);

        updateChildrenAlpha();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // The width is computed from the current width, with the count chosen automatically and
        // the min/max check enabled. It is kept for getChildWidth.
        mChildWidth = calculateChildWidth(getWidth(), -1.0, true);
        return new RecyclerView.LayoutParams(mChildWidth.intValue(), RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * All three drawables are rebuilt and tinted on every call. A drawable that resolves to null
     * is left untinted.
     */
    void setPartialChildGradient(Context context, int color) {
        mPartialChildGradient = color;
        mGradientStartOnly = context.getDrawable(R.drawable.collection_view_item_gradient_start);
        if (mGradientStartOnly != null)
            mGradientStartOnly.setTint(mPartialChildGradient);

        mGradientEndOnly = context.getDrawable(R.drawable.collection_view_item_gradient_end);
        if (mGradientEndOnly != null)
            mGradientEndOnly.setTint(mPartialChildGradient);

        mGradientBothEnds = context.getDrawable(R.drawable.collection_view_item_gradient_start_and_end);
        if (mGradientBothEnds != null)
            mGradientBothEnds.setTint(mPartialChildGradient);

    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // updateChildrenAlpha reads this reference, which is set here and cleared on detach.
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    Double getChildWidth() {
        return mChildWidth;
    }
}
