package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

/**
 * {@link RecyclerView.LayoutManager} subclass that's responsible for arranging visual components
 * within an instance of {@link HierarchyView}.
 * <p>
 * HierarchyView on phone is a vertical column cascade. In terms of layout management, it accepts all 
 * default layouts from its base class. The measured height of the recycler view keeps 
 * expanding whenever a new item is available in {@link HierarchyView} janky during operation. 
 * On the other hand, that the measured height is not constrained by content and always set to
 * MATCH_PARENT promotes better performance.
 *
 */
class HierarchyLayoutManagerPhone<T extends Serializable, K extends HierarchyView.CellHolder> 
        extends HierarchyLayoutManager<T, K> {
    /**
     * Set when a horizontal scroll hits the start edge. It is cleared once the parent column has
     * been requested after scrolling stops.
     */
    private boolean mRequestParent = false;

    HierarchyLayoutManagerPhone(RecyclerView recyclerView, HierarchyOrchestrator<T, K> orchestrator) {
        super(recyclerView, orchestrator);
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        // Width is forced to the full content width, so each item fills the row. Height follows
        // the item's own layout params.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        // view takes up the entire width of RecyclerView
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(
                getWidth() - getPaddingLeft() - getPaddingRight(),
                View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY));

        // don't exceed the height of RecyclerView, unless the ScrollView is measuring
        final int heightSpec = getChildMeasureSpec(
                getHeight(),
                getHeightMode(),
                getPaddingTop() + getPaddingBottom() + heightUsed + lp.topMargin + lp.bottomMargin,
                lp.height, canScrollVertically());

        // Measuring is skipped when the cached measurement already matches these specs.
        if (shouldMeasureChild(child, widthSpec, heightSpec, lp)) {
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dz,
                                    RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {
        int consume = super.scrollHorizontallyBy(dz, recycler, state);

        // A push means nothing was consumed, the drag points toward the start (negative dz in LTR,
        // positive in RTL), and the list cannot scroll further that way.
        boolean push = (0 == consume) &&
                ((isLayoutRTL() ? (dz>0) : (dz<0)) && !mHierarchyRecyclerView.canScrollHorizontally(isLayoutRTL()? 1/*end*/: -1/*start*/));

        // The flag stays set until idle, so a later scroll in the same gesture cannot clear it.
        mRequestParent = mRequestParent || push;

        return consume;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // only request once scrolling has come to rest
        if(RecyclerView.SCROLL_STATE_IDLE == state && mRequestParent) {
            // peeling off will modify the state of RecyclerView
            // delay the request to the next frame, and not to interfere the internal processing of
            // RecyclerView
            mHierarchyRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mOrchestrator.requestTopColumn();
                    // note the above call modifies the states of RecyclerView so smoothScroll() must be queued
                    // in the message queue
                    mHierarchyRecyclerView.smoothScrollToPosition(0);
                }
            });
            // Cleared right away so the request is queued only once per gesture.
            mRequestParent = false;
        }
    }

}
