package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

/**
 * Lays the columns of a {@link HierarchyView} out side by side, scrolling horizontally.
 */
abstract class HierarchyLayoutManager<T extends Serializable, K extends HierarchyView.CellHolder>
        extends LinearLayoutManager {
    protected final RecyclerView mHierarchyRecyclerView;
    protected final HierarchyOrchestrator<T, K> mOrchestrator;

    HierarchyLayoutManager(RecyclerView recyclerView, HierarchyOrchestrator<T, K> orchestrator) {
        super(recyclerView.getContext(), RecyclerView.HORIZONTAL, false);
        mHierarchyRecyclerView = recyclerView;
        mOrchestrator = orchestrator;
    }

    /**
     * @return the number of columns shown at full width on one screen
     */
    protected int getMaxFullColumns(@NonNull Context ctx) {
        return 1;
    }

    void setHasExpanded(boolean expanded) {
    }

    boolean hasExpanded() {
        return false;
    }

    /**
     * Whether the child must be measured again: it asked for a layout, measurements are not cached, or its last
     * measurement does not fit the new specs.
     */
    boolean shouldMeasureChild(View child, int widthSpec, int heightSpec, RecyclerView.LayoutParams lp) {
        return child.isLayoutRequested() || !isMeasurementCacheEnabled()
                || !fits(child.getWidth(), widthSpec, lp.width) || !fits(child.getHeight(), heightSpec, lp.height);
    }

    private static boolean fits(int size, int spec, int dimension) {
        if (dimension > 0 && size != dimension) {
            return false;
        }
        int specSize = View.MeasureSpec.getSize(spec);
        switch (View.MeasureSpec.getMode(spec)) {
            case View.MeasureSpec.UNSPECIFIED:
                return true;
            case View.MeasureSpec.AT_MOST:
                return specSize >= size;
            case View.MeasureSpec.EXACTLY:
                return specSize == size;
            default:
                return false;
        }
    }
}
