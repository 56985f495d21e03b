package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.io.Serializable;

/**
 * {@link RecyclerView.LayoutManager} subclass that's responsible for arranging visual components
 * within an instance of {@link HierarchyView}.
 * <p>
 * In a multi-column configuration, bound columns are horizontally laid out e.g.
 * a full form-cell list view for a group and a tableView for a selected
 * item in the list view. Sub-columns are allocated according to a scenario-
 * specific policy. HierarchyView on tablet is a multi-columns with horizontal scroll.
 * In terms of layout management, it accepts all default layouts from its base class.
 * The measured height of each recycler view, saying a column, keeps changing when an
 * item is added or removed that will cause HierarchyView to overshoot or move underneath
 * column lower boundary.
 *
 */
class HierarchyLayoutManagerTab<T extends Serializable, K extends HierarchyView.CellHolder>
        extends HierarchyLayoutManager<T, K> {
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int mOverflowWidth;
    private boolean mIsLandscape;
    private boolean mHasExpanded;
    private Drawable mColumnForeground;

    /**
     * Full columns per screen: 3 in landscape and 2 in portrait, each followed by the overflow
     * sliver.
     */
    private final static int MAX_FULL_COLUMNS = 3;

    /**
     * Construct the layout manager.
     */
    HierarchyLayoutManagerTab(RecyclerView recyclerView, HierarchyOrchestrator<T, K> orchestrator) {
        super(recyclerView, orchestrator);

        final Context context = recyclerView.getContext();
        mOverflowWidth = Float.valueOf(recyclerView.getResources().getDimension(R.dimen.hierarchy_view_overflow_width))
                .intValue();
        mIsLandscape = com.sap.cloud.mobile.fiori.common.Utility.isLandscapeOrientation(context);
        // Portrait starts expanded. Landscape starts collapsed with two full columns until addView
        // sees enough items.
        mHasExpanded = !mIsLandscape;
        mColumnForeground = context.getResources().getDrawable(R.drawable.column_foreground, context.getTheme());
    }

    /**
     * Total number of full width columns per screen followed by one column for overflow sliver
     * @param ctx the context used to determine the orientation
     * @return the number of full width columns
     */
    @Override
    protected int getMaxFullColumns(@NonNull Context ctx) {
        return Utility.isLandscapeOrientation(ctx) ? MAX_FULL_COLUMNS : MAX_FULL_COLUMNS - 1;
    }

    /**
     * This runs only when no horizontal scroll remains. It scrolls the first column so that only
     * an overflow sliver of it stays visible. For example, a visible width of 300 and an overflow
     * width of 48 give dx 252 in LTR and -252 in RTL.
     */
    private void adjustLayout(RecyclerView.Recycler recycler,
                              RecyclerView.State state) {
        if(0 == state.getRemainingScrollHorizontal()) {
            View firstChild = getChildAt(0);
            if(null != firstChild) {
                Rect r = new Rect();
                firstChild.getLocalVisibleRect(r);
                int w = r.right - r.left;

                // Compute the horizontal scroll offset for overflow
                // Be noted in RTL, leaf column is at the default starting margin, so above overflow computation is valid
                // However scrolling is performed in LTR by convention

                int dx = (w - mOverflowWidth) * (isLayoutRTL() ? -1 : 1);

                // if the folding job is done, we are to use the spare space on the right if necessary
                // The spare space is often seen where the remaining column width is less than the overflow sliver width.
                // In RTL, we are to offset right the first child to occupy it if required

                if (0 == scrollHorizontallyBy(dx, recycler, state) &&
                        (mIsLandscape ? ((mHasExpanded && getChildCount() < 5) ||
                                (!mHasExpanded && getChildCount() < 4)) : (getChildCount() < 4))) {
                    // When scrolling consumed nothing and few columns are present (under 5 in
                    // expanded landscape, under 4 otherwise), the children are shifted directly
                    // into the spare space.
                    offsetChildrenHorizontal((isLayoutRTL() ? 1 : -1) * dx);
                }
            }
        }
    }

    private void adjustElevation() {
        int count = getChildCount();
        // leaf list view has no parent and plain background, and therefore is to peel off the foreground
        // on the other hand, any non-leaf recycler view requires it
        // the intermediate container drops it in either case
        boolean overview = !(getChildAt(0) instanceof RecyclerView);
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if(null != child) {
                // FrameLayout children, which are measured as the overflow sliver, never get the
                // column foreground.
                if((overview && i <= 1) || child instanceof FrameLayout) {
                    child.setForeground(null);
                }
                else {
                    child.setForeground(mColumnForeground);
                }
            }
        }
    }

    private int getThresholdColumnCount() {
        // The threshold is the full column count plus two, for example 5 in landscape and 4 in
        // portrait.
        return getMaxFullColumns(mHierarchyRecyclerView.getContext()) + 2;
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    void setHasExpanded(boolean expanded) {
        mHasExpanded = expanded;
    }

    @Override
    boolean hasExpanded() {
        return mHasExpanded;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
                                 RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        // The overflow adjustment is skipped while the user is dragging.
        if (RecyclerView.SCROLL_STATE_SETTLING == mScrollState ||
                RecyclerView.SCROLL_STATE_IDLE == mScrollState) {
            adjustLayout(recycler, state);
        }

        adjustElevation();
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        // A collapsed layout always uses two full columns, even in landscape. For example, with a
        // content width of 1200 and an overflow of 48, expanded landscape gives (1200 - 96) / 3 =
        // 368 per full column, and integer division drops any remainder.
        final int nFull = mHasExpanded? getMaxFullColumns(child.getContext()) : MAX_FULL_COLUMNS - 1;

        // Automatic sizing in adjusting column widths
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(
                (child instanceof FrameLayout)? mOverflowWidth: (getWidth() - getPaddingLeft() - getPaddingRight() - mOverflowWidth * 2)/nFull,
                View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY));

        // don't exceed the height of RecyclerView, unless the ScrollView is measuring
        final int heightSpec = getChildMeasureSpec(
                getHeight(),
                getHeightMode(),
                getPaddingTop() + getPaddingBottom() + heightUsed + lp.topMargin + lp.bottomMargin,
                lp.height, canScrollVertically());

        if (shouldMeasureChild(child, widthSpec, heightSpec, lp)) {
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        // This only ever sets the flag. Clearing it is left to setHasExpanded.
        if(!mHasExpanded &&
                mOrchestrator.getItemCount() >= getThresholdColumnCount()) {
            // mHasExpanded flag matches a landscape with two full columns and an overflow after data set changing
            mHasExpanded = true;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The state is remembered so that onLayoutChildren can tell a drag apart from settling or
        // idle.
        mScrollState = state;

        if (RecyclerView.SCROLL_STATE_SETTLING == mScrollState ||
                RecyclerView.SCROLL_STATE_IDLE == mScrollState) {
            adjustElevation();
        }
    }
}
