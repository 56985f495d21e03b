/*
 * Wraps a RecyclerView between an optional header and footer TextView and switches it between a
 * single-row linear layout, a non-scrollable linear layout and an auto-spanning grid. The
 * constructor inflates the layout, reads the styled layout type, header and footer, then installs
 * an item decoration and a touch listener that both read the current layout manager or listener
 * when they run, so later changes take effect without re-registering. setCollectionLayoutType
 * replaces the layout manager, adjusts the RecyclerView's margins and width, and re-sets the
 * adapter so items are rebound under the new manager. The nested adapter always builds
 * CollectionViewItem views and keeps a reference to its RecyclerView while attached, which it uses
 * to choose view types and to size the placeholder image.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.AutoSpanGridLayoutManager;
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This guy is the wrapper of the recyclerView.
 * There are two different layout manager which is called linear and grid.
 */
@SuppressWarnings("unused")
public class CollectionView extends ConstraintLayout {

    /**
     * Declaration order matters: the collectionLayoutType attribute is used as an index into
     * values(), so 0 is LINEAR, 1 is GRID and 2 is LINEAR_NON_SCROLLABLE.
     */
    public enum LayoutType {
        LINEAR,
        GRID,
        LINEAR_NON_SCROLLABLE
    }
    private RecyclerView mRecyclerView;

    private TextView mHeader;
    private TextView mFooter;
    /**
     * Read on every click or long click by the touch listener installed in the constructor, so it
     * may be set or replaced at any time, and null simply drops the events.
     */
    private FioriItemClickListener mFioriItemClickListener;

    public CollectionView(@NonNull Context context) {
        this(context, null);
    }

    public CollectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionView(@NonNull final Context context, @Nullable final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first because the findViewById calls below look up children of the
        // inflated layout.
        inflate(context, R.layout.collection_view, this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mHeader = findViewById(R.id.header);
        mFooter = findViewById(R.id.footer);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFadingEdgeLength((int) getResources().getDimension(R.dimen.collection_view_fading_edge_length));
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CollectionView, defStyleAttr, 0);
        // With no attribute given, the default 0 selects LINEAR.
        LayoutType layoutType = LayoutType.values()[a.getInteger(R.styleable.CollectionView_collectionLayoutType, 0)];
        // unused horizontal linear layout created before the real layout manager is set
        CollectionViewLinearLayout dummy = new CollectionViewLinearLayout(getContext());
        dummy.setOrientation(RecyclerView.HORIZONTAL);
        // setup layout from the styled attribute
        setCollectionLayoutType(layoutType);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int mItemMargin = (int) getResources().getDimension(R.dimen.collection_view_item_width_margin);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Fetched per call instead of captured, so the offsets follow whichever manager
                // setCollectionLayoutType installed last.
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                int position = parent.getChildLayoutPosition(view);
                if (layoutManager != null) {
                    if (layoutManager instanceof AutoSpanGridLayoutManager) {
                        // Integer division gives the row index: with a span count of 3, positions
                        // 0 to 2 are row 0 and get no top gap, while position 4 gives 4 / 3 = 1
                        // and gets a top margin.
                        if (position / ((AutoSpanGridLayoutManager) layoutManager).getSpanCount() > 0) {
                            // offset the margin for items below the first row only.
                            outRect.top = mItemMargin;
                        }
                        // Each grid item gets half the margin on both sides, so two neighbours are
                        // a full margin apart; the outer halves are cancelled by the negative
                        // RecyclerView margins set in grid mode.
                        outRect.left = mItemMargin/2;
                        outRect.right = mItemMargin/2;
                    } else {
                        // Every item except the first gets a leading gap, placed on the right in
                        // RTL and on the left otherwise, so no gap appears before the first item.
                        if (position > 0) {
                            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                                outRect.right = mItemMargin;
                            } else {
                                outRect.left = mItemMargin;
                            }
                        }
                    }
                }
            }
        });
        mRecyclerView.addOnItemTouchListener(
                new FioriItemTouchListener(
                        mRecyclerView,
                        new FioriItemClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                if (mFioriItemClickListener != null) {
                                    mFioriItemClickListener.onClick(view, position);
                                }
                            }

                            @Override
                            public void onLongClick(View view, int position) {
                                if (mFioriItemClickListener != null) {
                                    mFioriItemClickListener.onLongClick(view, position);
                                }
                            }
                        }));
        // A missing header or footer attribute yields null, which hides that TextView.
        setHeader(a.getString(R.styleable.CollectionView_header));
        setFooter(a.getString(R.styleable.CollectionView_footer));
        // Recycled only after the last attribute read; the TypedArray must not be used after this.
        a.recycle();
    }

    /**
     * method to cause the last item/card in a horizontally scrolling list to fade out in order
     * to indicate to the user to scroll to see more items.
     * Applies only to LINEAR and LINEAR_NON_SCROLLABLE layout types.
     * @param gradientStrength specifies strength of fading
     */
    public void setPartialChildGradient(int gradientStrength) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // The instanceof check also matches the non-scrollable layout, assigned through the
        // CollectionViewLinearLayout type, and does nothing in grid mode. The gradient belongs to
        // the current manager instance, and setCollectionLayoutType creates a new one, so call
        // this again after changing the layout type.
        if (layoutManager instanceof CollectionViewLinearLayout)
            ((CollectionViewLinearLayout) layoutManager).setPartialChildGradient(getContext(), gradientStrength);
    }

    /**
     * Set the adapter for this view
     * @param adapter for this view
     */
    public void setCollectionViewAdapter(CollectionViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * set collection view header with res id
     * @param resId res id of header string
     */
    public void setHeader(@StringRes int resId) {
        // Resolves the string and delegates, so the same null and visibility rules apply.
        setHeader(getContext().getString(resId));
    }

    /**
     * set collection view header
     * @param header header string
     */
    public void setHeader(CharSequence header) {
        mHeader.setText(header);
        // Only null hides the header; an empty string still leaves it VISIBLE.
        if (header == null) {
            mHeader.setVisibility(GONE);
        }else {
            mHeader.setVisibility(VISIBLE);
        }
    }

    /**
     * set collection view footer with res id
     * @param resId res id of footer string
     */
    public void setFooter(@StringRes int resId) {
        setFooter(getContext().getString(resId));
    }

    /**
     * set collection view footer
     * @param footer footer string
     */
    public void setFooter(CharSequence footer) {
        mFooter.setText(footer);
        // Only null hides the footer; an empty string still leaves it VISIBLE.
        if (footer == null) {
            mFooter.setVisibility(GONE);
        }else {
            mFooter.setVisibility(VISIBLE);
        }
    }

    /**
     * set collection view layout type
     * when LINEAR class supports to show only one row view
     * when GRID class supports to show multiple rows view.
     * @param layoutType layout type
     */
    public void setCollectionLayoutType(LayoutType layoutType) {
        // Detaches the old manager first so the RecyclerView is never left holding it while the
        // new one is configured.
        mRecyclerView.setLayoutManager(null);
        Context context = getContext();

        if (layoutType == LayoutType.LINEAR || layoutType == LayoutType.LINEAR_NON_SCROLLABLE) {
            // This is for the single row view.
            CollectionViewLinearLayout linearLayoutManager;
            if (layoutType == LayoutType.LINEAR)
                linearLayoutManager = new CollectionViewLinearLayout(context);
            else
                linearLayoutManager = new CollectionViewNonScrollableLinearLayout(context);
            // Only the scrolling LINEAR type enables the vertical fading edge; switching to
            // LINEAR_NON_SCROLLABLE does not turn it off but clears the foreground instead.
            if (layoutType == LayoutType.LINEAR)
                mRecyclerView.setVerticalFadingEdgeEnabled(true);
            if (layoutType == LayoutType.LINEAR_NON_SCROLLABLE)
                mRecyclerView.setForeground(null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mRecyclerView.getLayoutParams());
            // Left and right margins are reset to 0, undoing the negative margins a previous GRID
            // layout applied; top and bottom margins are kept.
            layoutParams.setMargins(0,
                    layoutParams.topMargin,
                    0,
                    layoutParams.bottomMargin);
            // recalculate total view width for LINEAR RecyclerView
            if (layoutParams.width > 0) {
                // Only a fixed positive width is replaced with this view's current width;
                // MATCH_PARENT and WRAP_CONTENT are negative and stay untouched.
                layoutParams.width = getWidth();
            }
            mRecyclerView.setLayoutParams(layoutParams);
            mRecyclerView.setLayoutManager(linearLayoutManager);
        } else {
            // This is for the Grid mode, with "maintainSquareLayout=false".
            AutoSpanGridLayoutManager layoutManager =
                    new AutoSpanGridLayoutManager.Builder(getContext(),
                            null,
                            0,
                            0)
                            .horizontalMarginStandard((int) getResources().getDimension(R.dimen.collection_view_item_width_margin))
                            .itemWidthMin(getResources().getDimension(R.dimen.collection_view_item_width_min))
                            .maintainSquareLayout(false)
                            .build();

            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setForeground(null);
            mRecyclerView.setVerticalFadingEdgeEnabled(false);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mRecyclerView.getLayoutParams());
            int itemMargin = (int) getResources().getDimension(R.dimen.collection_view_item_width_margin) / 2;
            // The RecyclerView is pulled outward by half an item margin on each side to cancel the
            // half margins the decoration adds at the outer edges. For example, a margin dimension
            // of 16 gives itemMargin 8, so a left margin of 0 becomes -8.
            layoutParams.setMargins(layoutParams.leftMargin - itemMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin - itemMargin,
                    layoutParams.bottomMargin);
            // recalculate total view width for GRID RecyclerView
            if(layoutParams.width > 0){
                // A fixed width grows by both pulled-out halves, so with itemMargin 8 a width of
                // 300 becomes 316 and the content area keeps its original size.
                layoutParams.width = layoutParams.width + itemMargin * 2;
            }
            mRecyclerView.setLayoutParams(layoutParams);
        }

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            // Clears the adapter's cached placeholder so it is rebuilt for the new item width.
            if (adapter instanceof CollectionViewAdapter) {
                ((CollectionViewAdapter) adapter).invalidatePlaceholder();
            }
        }
        // Setting the adapter again, even when it is the same one or null, makes the RecyclerView
        // rebind its items under the newly installed layout manager.
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Pass the remove-recycle-on-measurement-change flag to the grid layout manager.
     * Has no effect for linear layouts.
     * @param removeRecycleOnMeasurementChange flag to set
     */
    public void removeRecycleOnMeasurementChange(boolean removeRecycleOnMeasurementChange) {
        // Only the grid manager supports this flag; linear layouts ignore the call.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof AutoSpanGridLayoutManager) {
            ((AutoSpanGridLayoutManager) layoutManager).setRemoveRecycleOnMeasurementChange(removeRecycleOnMeasurementChange);
        }
    }

    /**
     * set collection view item click listener
     * @param listener listener
     */
    public void setItemClickListener(FioriItemClickListener listener) {
        mFioriItemClickListener = listener;
    }

    /**
     * Registers on the footer TextView directly, separately from the item click listener.
     */
    public void setFooterClickListener(OnClickListener onClickListener) {
        mFooter.setOnClickListener(onClickListener);
    }

    /**
     * get header view
     * @return header textview
     */
    public TextView getHeaderView() {
        return mHeader;
    }

    /**
     * get footer view
     * @return footer textview
     */
    public TextView getFooterView() {
        return mFooter;
    }

    /**
     * Package-private access to the wrapped RecyclerView.
     */
    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * The CollectionViewItem adapter for CollectionView
     * It is used to provide CollectionViewItem for each section of recycler view
     */
    public static abstract class CollectionViewAdapter extends RecyclerView.Adapter<CollectionViewAdapter.CollectionViewItemHolder> {
        /**
         * A drawable resource id, replaceable through setDetailPlaceHolderIcon; it is read each
         * time a placeholder is built.
         */
        private int mDetailPlaceHolderIcon = R.drawable.ic_collection_view_place_holder_icon_48dp;

        private Drawable mPlaceHolderDrawable;
        /**
         * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView;
         * getItemViewType and getDefaultPlaceHolder read it.
         */
        private RecyclerView mRecyclerView;

        public CollectionViewAdapter() {

        }

        @Override
        public final CollectionViewItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CollectionViewItem collectionViewItem = new CollectionViewItem(parent.getContext());
            return new CollectionViewItemHolder(collectionViewItem);
        }

        @Override
        public void onViewRecycled(@NonNull CollectionViewItemHolder holder) {
            super.onViewRecycled(holder);
            // Runs reset on each recycled holder so stale text and images do not show when the
            // holder is bound to another position.
            reset(holder);
        }

        @Override
        public int getItemViewType(int position) {
            // Distinguish Linear vs Grid layouts
            if (mRecyclerView != null) {
                // Linear and grid return different types, so the RecyclerView keeps their holders
                // apart when the layout changes instead of reusing a holder sized for the other
                // layout. Without an attached RecyclerView or with another manager, it falls back
                // to the default type.
                if (mRecyclerView.getLayoutManager() instanceof CollectionViewLinearLayout)
                    return 0;

                if (mRecyclerView.getLayoutManager() instanceof AutoSpanGridLayoutManager)
                    return 1;
            }
            return super.getItemViewType(position);
        }

        /**
         * Reset the CollectionViewItem for view holder
         * reset text's of headline, subheadline, description, detailImageChar fields and set placeholder image.
         * @param holder The view holder to reset
         */
        protected void reset(@NonNull CollectionViewItemHolder holder) {
            // Fails fast on a null holder before any field is touched.
            Objects.requireNonNull(holder);
            holder.collectionViewItem.setHeadline(null);
            holder.collectionViewItem.setSubheadline(null);
            holder.collectionViewItem.setDescription(null);
            holder.collectionViewItem.setDetailImageCharacter(null);
            // The placeholder is set only when the item has a detail image view.
            if (holder.collectionViewItem.getDetailImageView() != null) {
                holder.collectionViewItem.setDetailImage(getDefaultPlaceHolder(holder.collectionViewItem.getContext()));
            }
        }

        private Drawable getDefaultPlaceHolder(Context context) {
            if (mPlaceHolderDrawable != null)
                return null;

            // Builds two layers: a tinted rectangle as the background and the placeholder icon on
            // top.
            List<Drawable> layers = new ArrayList<>();
            ShapeDrawable background = new ShapeDrawable(new RectShape());
            background.setTintList(context.getColorStateList(R.color.sap_ui_collection_view_default_color));
            layers.add(background);
            Drawable detailPlaceHolderIcon = context.getResources().getDrawable(mDetailPlaceHolderIcon, context.getTheme());
            detailPlaceHolderIcon.setTintList(context.getColorStateList(R.color.sap_ui_background_color));
            // Alpha is on the 0 to 255 scale, so the icon is drawn slightly translucent.
            detailPlaceHolderIcon.setAlpha(222);
            int margin = (int) context.getResources().getDimension(R.dimen.collection_view_place_holder_icon);
            // Without an attached RecyclerView, childWidth stays 0 and the inset below comes out
            // negative.
            RecyclerView.LayoutManager layoutManager = mRecyclerView != null ? mRecyclerView.getLayoutManager() : null;
            Double childWidth = 0.0;
            if (layoutManager != null) {
                if (layoutManager instanceof CollectionViewLinearLayout) {
                    CollectionViewLinearLayout collectionViewLayout = (CollectionViewLinearLayout) layoutManager;
                    // When the manager reports no child width yet, generateDefaultLayoutParams is
                    // called and the width is read again afterwards.
                    if (collectionViewLayout.getChildWidth() == null) {
                        layoutManager.generateDefaultLayoutParams();
                    }
                    childWidth = collectionViewLayout.getChildWidth();
                } else if (layoutManager instanceof AutoSpanGridLayoutManager) {
                    AutoSpanGridLayoutManager gridLayoutManager = (AutoSpanGridLayoutManager) layoutManager;
                    if (gridLayoutManager.getChildWidth() == null) {
                        layoutManager.generateDefaultLayoutParams();
                    }
                    childWidth = gridLayoutManager.getChildWidth();
                }
            }
            // Set placeholder icon in center of background
            margin = (childWidth.intValue() - margin) / 2;
            layers.add(new InsetDrawable(detailPlaceHolderIcon, margin));
            return new LayerDrawable(layers.toArray(new Drawable[0]));
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Stored so the adapter can inspect the current layout manager.
            mRecyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            mRecyclerView = null;
        }

        /**
         * Set detail place holder icon. Default is ic_collection_view_place_holder_icon_48dp icon.
         * @param icon res id of the detail place holder icon
         */
        public void setDetailPlaceHolderIcon(int icon) {
            // Affects only placeholders built after this call.
            mDetailPlaceHolderIcon = icon;
        }

        void invalidatePlaceholder() {
            // Called by setCollectionLayoutType before it re-sets the adapter.
            mPlaceHolderDrawable = null;
        }

        public static class CollectionViewItemHolder extends RecyclerView.ViewHolder {

            public CollectionViewItem collectionViewItem;

            CollectionViewItemHolder(View view) {
                super(view);
                // The cast holds because onCreateViewHolder always passes a new
                // CollectionViewItem.
                collectionViewItem = (CollectionViewItem) view;
            }
        }

    }
}
