package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * The specialized GridLayoutManager that automatically adjust item spans and width according to maximum width for
 * each grid item.
 */
public class AutoSpanGridLayoutManager extends GridLayoutManager {
    /**
     * Held weakly so the manager does not keep the RecyclerView alive; set on attach and cleared
     * on detach, so get() may return null.
     */
    private WeakReference<RecyclerView> mRecyclerViewRef;
    private GridLayoutSpanCalculator mSpanCalculator;
    private boolean mMaintainSquareLayout;
    private boolean mRemoveRecycleOnMeasurementChange = false;

    /**
     * This constructor should NOT be called manually, use Builder() to get an instance.
     */
    private AutoSpanGridLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Square sizing is applied to the existing children before super lays them out. It uses
        // the item width from the most recent span calculation.
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            if (childView != null) {
                if (mMaintainSquareLayout) {
                    // always keep square layout
                    ViewGroup.LayoutParams lp = childView.getLayoutParams();
                    lp.width = (int) mSpanCalculator.mItemWidth;
                    lp.height = lp.width;
                    childView.setLayoutParams(lp);
                }
            }
        }
        super.onLayoutChildren(recycler, state);
    }


    /**
     * Use this method to get the calculated width of every child item.
     *
     * @return value Double presenting the width of item.
     */
    public Double getChildWidth() {
        return (double) mSpanCalculator.mItemWidth;
    }

    /**
     * Use this method to get the span count.
     *
     * @return value int presenting the actual span count.
     */
    @Override
    public int getSpanCount() {
        // The calculator uses this manager's current width, and each call also overwrites the
        // calculator's stored item width.
        return mSpanCalculator.getSpanCount();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerViewRef = new WeakReference<>(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (mRecyclerViewRef != null) {
            mRecyclerViewRef.clear();
        }
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec,
            int heightSpec) {
        // Order matters: super measures first, the optional recycle drops views laid out for the
        // old width, and only then is the span count recalculated.
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        if (mRemoveRecycleOnMeasurementChange) {
            removeAndRecycleAllViews(recycler);
        }
        // use the recyclerview's measured width to calculate the span count if possible, otherwise fall back to
        //  the size in widthSpec
        int measuredWidth = mRecyclerViewRef != null && mRecyclerViewRef.get() != null ?
                mRecyclerViewRef.get().getMeasuredWidth() : View.MeasureSpec.getSize(widthSpec);
        // This also updates the item width that onLayoutChildren and getChildWidth read.
        setSpanCount(mSpanCalculator.getSpanCount(measuredWidth));
    }

    /**
     * Use this method to set the flag for whether removing and recycling all views when recalculating the span count
     * and item width
     *
     * @param remove true means removing and recycling all views; false otherwise
     */
    public void setRemoveRecycleOnMeasurementChange(boolean remove) {
        mRemoveRecycleOnMeasurementChange = remove;
    }

    /**
     * The span calculator for layout manager
     */
    public static class GridLayoutSpanCalculator {
        private GridLayoutManager mGridLayoutManager;
        private float mHMarginStandard;
        private float mItemWidth;
        private float mItemWidthMin;

        /**
         * With no manager attached the width is 0, which gives 0 columns before the clamp in
         * getSpanCount(int).
         */
        int getSpanCount() {
            return getSpanCount(mGridLayoutManager != null ? mGridLayoutManager.getWidth() : 0);
        }

        int getSpanCount(int rvWidth) {
            // Each column needs the minimum width plus one margin. For example, width 1000,
            // minimum 200 and margin 16 give floor(1000 / 216) = 4 spans. The item width is then
            // round((1000 - 16 * 3) / 4) = 238.
            int actualSpan = Math.max((int) Math.floor(rvWidth / ((double) mItemWidthMin + mHMarginStandard)), 1);
            mItemWidth = Math.round((rvWidth - mHMarginStandard * (actualSpan - 1)) / actualSpan);
            // At least one span is returned, and the item width above is computed with that same
            // clamped count.
            return actualSpan;
        }
    }

    /**
     * The builder class for layout manager, use this class to get layout manager instance.
     */
    public static class Builder {
        float mItemWidthMin;
        /**
         * Column spacing defaults to 0 unless horizontalMarginStandard is called.
         */
        float mHMarginStandard = 0f;
        private boolean mMaintainSquareLayout;
        Context mContext;
        AttributeSet mAttributeSet;
        int mDefaultStyleAttr;
        int mDefaultStyleRes;

        /**
         * The builder class for layout manager
         *
         * @param context The context associated with this layout manager.
         * @param attrs   Attributes for initializing the composition class.
         */
        public Builder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            mContext = Objects.requireNonNull(context);
            mAttributeSet = attrs;
            mDefaultStyleAttr = defStyleAttr;
            mDefaultStyleRes = defStyleRes;
        }

        /**
         * Use this method to set the column spacing.
         *
         * @param hMarginStandard float presenting the column spacing.
         * @return Builder
         */
        public Builder horizontalMarginStandard(float hMarginStandard) {
            mHMarginStandard = hMarginStandard;
            return this;
        }

        /**
         * Use this method to set the minimum width of items.
         *
         * @param itemWidthMin float presenting the minimum width of items.
         * @return Builder
         */
        public Builder itemWidthMin(float itemWidthMin) {
            mItemWidthMin = itemWidthMin;
            return this;
        }

        /**
         * Use the method to set the flag for whether keeping square layout of the items.
         *
         * @param keep true means keeping square layout; false otherwise
         * @return Builder
         */
        public Builder maintainSquareLayout(boolean keep) {
            this.mMaintainSquareLayout = keep;
            return this;
        }

        /**
         * Use this method to get a layout manager instance according to the input parameters.
         *
         * @return AutoSpanGridLayoutManager the instance of grid layout manager
         */
        public AutoSpanGridLayoutManager build() {
            // The calculator keeps a back reference to the manager so the no-argument getSpanCount
            // can read its width.
            AutoSpanGridLayoutManager manager = new AutoSpanGridLayoutManager(mContext, mAttributeSet, mDefaultStyleAttr, mDefaultStyleRes);
            manager.mMaintainSquareLayout = mMaintainSquareLayout;
            manager.mSpanCalculator = new GridLayoutSpanCalculator();
            manager.mSpanCalculator.mGridLayoutManager = manager;
            manager.mSpanCalculator.mItemWidthMin = mItemWidthMin;
            manager.mSpanCalculator.mHMarginStandard = mHMarginStandard;
            return manager;
        }
    }
}
