/*
 * A vertical layout that shows hierarchical data as columns in a RecyclerView and switches between
 * a phone mode (one column with a navigation header) and a tablet mode (no header). Setting an
 * adapter, a size change that crosses the width threshold, or forcing a layout type leads to the
 * private setHierarchyAdapter(), which builds a new orchestrator (the RecyclerView adapter) and a
 * matching layout manager and may hand over the previous orchestrator's record cache. The header
 * buttons and the phone-mode listeners all read the current orchestrator's mRecordCache and layout
 * manager through the fields, so they follow whatever the latest rebuild created. Saved state is
 * held in fields after a restore and consumed by the next rebuild.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.Objects;

public class HierarchyView extends LinearLayout {
    /**
     * Created once in the constructor, but attached only in phone mode; setHierarchyAdapter()
     * inserts it at index 0 or removes it.
     */
    private final ColumnHeader mHeader;
    private RecyclerView mRecyclerView;

    /**
     * Bundle from a restored state, handed to the next orchestrator's constructor and then cleared
     * so it is applied to one build only.
     */
    private Bundle mOrchestratorMetaData;

    private HierarchyViewItemAdapter mDataSource;

    /**
     * Null until the first build, and reset to null when a different adapter is set, which makes
     * shouldReInitialize() request a fresh build.
     */
    private HierarchyOrchestrator mHierarchyOrchestrator;

    private HierarchyLayoutManager mHierarchyLayoutManager;

    /**
     * Column to jump to after the next build, taken from saved state; -1 means no jump is pending.
     */
    private int mScrollToPos = -1;

    /**
     * UNSPECIFIED lets the measured width choose between phone and tablet; PHONE and TABLET
     * override the width.
     */
    private LayoutType mLayoutType;
    /**
     * Width in pixels from a dimension resource; with an unspecified layout type, widths at or
     * above it select tablet mode.
     */
    private final int mThresholdWidth;

    /**
     * Created lazily and kept so the same instances can be removed when a rebuild switches to
     * tablet mode.
     */
    private RecyclerView.OnScrollListener mPhoneModeScrollListener;
    private OnLayoutChangeListener mPhoneModeLayoutChangeListener;

    /**
     * init() maps the integer layoutType attribute to a constant by ordinal, so the declaration
     * order must match the attribute's values.
     */
    public enum LayoutType {
        PHONE,
        TABLET,
        UNSPECIFIED,
    }

    public HierarchyView(Context context) {
        this(context, null);
    }

    public HierarchyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HierarchyView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The threshold and the header are assigned before init(), because init() installs listeners
     * on the header and calls forceLayoutType(); no adapter is set yet, so that call does not
     * build anything.
     */
    public HierarchyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mThresholdWidth = (int) getResources().getDimension(R.dimen.hierarchy_object_cell_width_threshold);
        mHeader = new ColumnHeader(context);
        mLayoutType = LayoutType.UNSPECIFIED;
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.HierarchyView, defStyleAttr, defStyleRes);
        // The autoLoadSiblings attribute is still read, but its setter does nothing.
        setAutoLoadSiblings(arr.getBoolean(R.styleable.HierarchyView_autoLoadSiblings, true));
        forceLayoutType(LayoutType.values()[arr.getInteger(R.styleable.HierarchyView_layoutType, LayoutType.UNSPECIFIED.ordinal())]);
        arr.recycle();

        // Vertical orientation stacks the header (when present) above the RecyclerView.
        this.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // The header is only configured here; it is added later, in phone mode only.
        mHeader.setId(View.generateViewId());
        mHeader.setLayoutParams(params);

        // Moves forward by one column; nothing happens when the last completely visible column is
        // already the last cache entry or no column is completely visible (-1). Example: with
        // three cached columns and column 1 fully visible, it scrolls to 2; at 2 it stays.
        mHeader.mRightNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = mHierarchyLayoutManager.findLastCompletelyVisibleItemPosition();
                if (i != mHierarchyOrchestrator.mRecordCache.size()-1 && i !=-1) {
                    mRecyclerView.smoothScrollToPosition(++i);
                }
            }
        });
        mHeader.mLeftNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result of 0 or -1 (no column completely visible) both take the else branch.
                int i = mHierarchyLayoutManager.findFirstCompletelyVisibleItemPosition();
                if(i > 0) {
                    // Not reached first column yet.
                    mRecyclerView.smoothScrollToPosition(--i);
                } else {
                    // On the first column.
                    mHierarchyOrchestrator.requestTopColumn();
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        // The RecyclerView is added here and stays below the header, because the header is always
        // inserted at index 0.
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(View.generateViewId());
        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(mRecyclerView);
        this.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds only when a build is missing or the width crossed the threshold; other size
        // changes leave the current orchestrator in place.
        if (shouldReInitialize(oldw, w)) {
            setHierarchyAdapter();
        }
    }

    /**
     * Example with a 600px threshold: 500 to 700 returns true, 700 to 800 returns false, and width
     * 0 (not yet measured) or no adapter returns false. Any positive width with no orchestrator
     * returns true, even if the width is unchanged.
     */
    private boolean shouldReInitialize(int oldWidth, int width) {
        if (mDataSource == null || width <= 0) {
            return false;
        }
        if (mHierarchyOrchestrator == null) {
            return true;
        }
        if (width == oldWidth) {
            return false;
        }
        return (oldWidth < mThresholdWidth) != (width < mThresholdWidth);
    }

    /**
     * Set the {@link HierarchyViewItemAdapter} as new data source of the hierarchy view.
     * @param hierarchyItemAdapter An adapter that should be in charge of providing data and view holders.
     */
    public <T extends Serializable, K extends CellHolder> void setHierarchyAdapter(HierarchyViewItemAdapter<T, K> hierarchyItemAdapter) {
        final HierarchyViewItemAdapter previousDataSource = mDataSource;
        mDataSource = Objects.requireNonNull(hierarchyItemAdapter);
        if (previousDataSource != mDataSource) {
            // A different adapter gets a fresh orchestrator, without the previous adapter's columns.
            mHierarchyOrchestrator = null;
        }
        // Passing 0 as the old width makes the first build happen as soon as the view has been
        // measured. For the same adapter with an existing orchestrator, 0 counts as below the
        // threshold, so this call only rebuilds when the current width is at or above it.
        if (shouldReInitialize(0, getMeasuredWidth())) {
            setHierarchyAdapter();
        }
    }

    /**
     * Tablet mode applies when TABLET is forced, or when PHONE is not forced and getWidth() is at
     * or above the threshold. Example with a 600px threshold and width 900: UNSPECIFIED gives
     * tablet, forced PHONE gives phone. It can run before measurement, in which case width 0 with
     * UNSPECIFIED gives phone.
     */
    private <T extends Serializable, K extends CellHolder> void setHierarchyAdapter() {
        if (mDataSource == null) {
            return;
        }
        boolean isTablet = (mLayoutType == LayoutType.TABLET || (mLayoutType != LayoutType.PHONE && getWidth() >= mThresholdWidth));

        // The relayout is posted rather than done here, because this method can run from
        // onSizeChanged() during a layout pass.
        if (isTablet && mHeader.getParent() != null) {
            this.removeView(mHeader);
            layoutChanged();
        } else if (!isTablet && mHeader.getParent() == null) {
            this.addView(mHeader, 0);
            layoutChanged();
        }

        // The previous orchestrator is kept only so its record cache can be handed over below.
        HierarchyOrchestrator<T, K> previousHierarchyOrchestrator = this.mHierarchyOrchestrator;

        if (isTablet) {
            this.mHierarchyOrchestrator = new HierarchyOrchestratorTab<>(mDataSource, mOrchestratorMetaData);
            mOrchestratorMetaData = null;
            mHierarchyLayoutManager = new HierarchyLayoutManagerTab<>(mRecyclerView, mHierarchyOrchestrator);
            // Tablet mode has no header, so the phone listeners that update it are detached.
            mRecyclerView.removeOnScrollListener(mPhoneModeScrollListener);
            mRecyclerView.removeOnLayoutChangeListener(mPhoneModeLayoutChangeListener);
        } else {
            this.mHierarchyOrchestrator = new HierarchyOrchestratorPhone<>(mDataSource, mOrchestratorMetaData);
            mOrchestratorMetaData = null;
            mHierarchyLayoutManager = new HierarchyLayoutManagerPhone<>(mRecyclerView, mHierarchyOrchestrator);
            if (mPhoneModeScrollListener == null) {
                mPhoneModeScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // After scrolling, the header shows the title of the first completely
                        // visible column's parent and dims the left button when that parent id is
                        // null, meaning the root. The right button is dimmed at the last cached
                        // column; for example, with three columns and i == 2 it is dimmed.
                        final int i = mHierarchyLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if(i >= 0) {
                            HierarchyItemAdapterInternal hierarchyItemAdapterInternal = mHierarchyOrchestrator.mRecordCache.getAdapter(i);
                            if(hierarchyItemAdapterInternal != null) {
                                final Serializable id = hierarchyItemAdapterInternal.getParentId();
                                HierarchyView.this.mHeader.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(id != null) {
                                            mHeader.mLabelTextView.setText(mDataSource.getTitle(id));
                                            mHeader.mLeftNav.setAlpha(1.0f);
                                        } else {
                                            mHeader.mLabelTextView.setText(""); // Clear header title.
                                            mHeader.mLeftNav.setAlpha(0.5f);
                                        }
                                    }
                                });
                            }
                            if(i < mHierarchyOrchestrator.mRecordCache.size() - 1) {
                                mHeader.mRightNav.setAlpha(1.0f);
                            } else {
                                mHeader.mRightNav.setAlpha(0.5f);
                            }
                        }
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                };
            }
            if (mPhoneModeLayoutChangeListener == null) {
                mPhoneModeLayoutChangeListener = new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Repeats the header update on layout changes, so the header is correct
                        // after the first layout or a rebuild without any scrolling.
                        final int i = mHierarchyLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if(i >= 0) {
                            HierarchyItemAdapterInternal hierarchyItemAdapterInternal = mHierarchyOrchestrator.mRecordCache.getAdapter(i);
                            if(hierarchyItemAdapterInternal != null) {
                                final Serializable id = hierarchyItemAdapterInternal.getParentId();
                                if(id != null) {
                                    HierarchyView.this.mHeader.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHeader.mLabelTextView.setText(mDataSource.getTitle(id));
                                            mHeader.mLeftNav.setAlpha(1.0f);
                                        }
                                    });
                                } else {
                                    HierarchyView.this.mHeader.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHeader.mLabelTextView.setText(""); // Clear header title.
                                        }
                                    });
                                    // Unlike the title, the left button alpha is set immediately
                                    // rather than posted.
                                    mHeader.mLeftNav.setAlpha(0.5f);
                                }
                            }
                            if(i < mHierarchyOrchestrator.mRecordCache.size() - 1) {
                                mHeader.mRightNav.setAlpha(1.0f);
                            } else {
                                mHeader.mRightNav.setAlpha(0.5f);
                            }
                        }
                    }
                };
            }
            mRecyclerView.addOnScrollListener(mPhoneModeScrollListener);
            mRecyclerView.addOnLayoutChangeListener(mPhoneModeLayoutChangeListener);
        }
        // Cache handover rules: phone to phone and tablet to phone always reuse the previous
        // cache, while any switch to tablet reuses it only when it holds at least three entries.
        // Example: a phone layout with two cached columns turning into a tablet gives the tablet
        // orchestrator its own cache; with four entries the cache object is shared by reference.
        if (previousHierarchyOrchestrator != null) {
            boolean restoreCache = previousHierarchyOrchestrator instanceof HierarchyOrchestratorPhone && this.mHierarchyOrchestrator instanceof HierarchyOrchestratorPhone;
            if (!restoreCache) {
                if (this.mHierarchyOrchestrator instanceof HierarchyOrchestratorTab) {
                    //Only restore cache for the tablet layout if the previous one held at least three columns.
                    restoreCache = 3 <= previousHierarchyOrchestrator.getRecordCache().size();
                } else {
                    //Restore cache when switching from tablet to phone.
                    restoreCache = true;
                }
            }
            if (restoreCache) {
                this.mHierarchyOrchestrator.mRecordCache = previousHierarchyOrchestrator.mRecordCache;
            }
        }
        // The column count is set from the (possibly inherited) cache before the orchestrator is
        // attached as the adapter.
        mHierarchyOrchestrator.updateNumberOfColumns(mHierarchyOrchestrator.mRecordCache.size());
        mRecyclerView.setLayoutManager(mHierarchyLayoutManager);
        mRecyclerView.setAdapter(mHierarchyOrchestrator);

        // A pending restored column is applied once and then cleared.
        if (mScrollToPos >= 0) {
            mRecyclerView.scrollToPosition(mScrollToPos);
            mScrollToPos = -1;
        }
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under "super", because onRestoreInstanceState() unwraps
        // it there.
        bundle.putParcelable("super", super.onSaveInstanceState());
        final HierarchyOrchestrator hierarchyOrchestrator = this.mHierarchyOrchestrator;
        final HierarchyLayoutManager hierarchyLayoutManager = this.mHierarchyLayoutManager;
        // Orchestrator data is saved only after a build; the saved column is the first visible
        // one, even if only partly visible.
        if (hierarchyOrchestrator != null && hierarchyLayoutManager != null) {
            bundle.putBundle("mOrchestratorMetaData", hierarchyOrchestrator.parcel());
            bundle.putInt("lastColumn", hierarchyLayoutManager.findFirstVisibleItemPosition());
            // The empty Intent only marks that orchestrator data was saved; restoring checks for
            // it before reading the other keys.
            bundle.putParcelable("parents", new Intent());
        }

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            Intent savedParents = bundle.getParcelable("parents");
            if (savedParents != null) {
                // The restored values are not applied here; the next setHierarchyAdapter() build
                // picks them up.
                this.mOrchestratorMetaData = bundle.getBundle("mOrchestratorMetaData");
                this.mScrollToPos = bundle.getInt("lastColumn", -1);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void layoutChanged() {
        this.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Get the {@link HierarchyViewItemAdapter} that is currently set as the adapter of this view.
     * @return {@link HierarchyViewItemAdapter} that is currently set as the adapter of this view or {@code null} if no adapter has been set.
     */
    HierarchyViewItemAdapter getDataSource() {
        return mDataSource;
    }

    ColumnHeader getHeader() {
        return mHeader;
    }

    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Force the layout to adaptive phone layout or tablet layout
     * @param layoutType Specifies which layout to adapt
     */
    public void forceLayoutType(LayoutType layoutType) {
        // Unlike size changes, this rebuilds at once whenever an adapter exists, without checking
        // the threshold or the width.
        this.mLayoutType = layoutType;
        if (mDataSource != null) {
            setHierarchyAdapter();
        }
    }

    /**
     * @deprecated No longer functional.
     * @param autoLoadSiblings No longer functional.
     */
    @Deprecated
    public void setAutoLoadSiblings(boolean autoLoadSiblings) {

    }

    /**
     * A header with a row of left button, centered title and right button, and a divider line
     * below it; its fields are package-private so HierarchyView can set listeners, alpha and text
     * directly.
     */
    static class ColumnHeader extends LinearLayout {
        AppCompatImageButton mLeftNav;
        AppCompatImageButton mRightNav;
        TextView mLabelTextView;

        public ColumnHeader(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.hierarchy_view_column_title_height)));
            // Dimension values are floats in pixels and are truncated to whole pixels here.
            int margin = Float.valueOf(context.getResources().getDimension(R.dimen.hierarchy_view_header_margin_v)).intValue();
            int p = Float.valueOf(context.getResources().getDimension(R.dimen.hierarchy_view_nav_btn_padding)).intValue();

            // Left nav
            mLeftNav = new AppCompatImageButton(new android.view.ContextThemeWrapper(context, R.style.FioriButton_Flat), null, 0);
            mLeftNav.setId(View.generateViewId());
            mLeftNav.setImageResource(R.drawable.ic_chevron_left_black_24dp);
            mLeftNav.setImageTintList(context.getColorStateList(R.color.sap_ui_button_text_color));
            mLeftNav.setPadding(p, p, p, p);
            LinearLayout.LayoutParams leftImageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftImageViewParams.topMargin = 0;
            leftImageViewParams.bottomMargin = 0;
            leftImageViewParams.gravity = Gravity.CENTER_VERTICAL;
            leftImageViewParams.weight = 0;
            mLeftNav.setLayoutParams(leftImageViewParams);
            linearLayout.addView(mLeftNav);

            // Title
            LinearLayout.LayoutParams labelTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelTextViewParams.gravity = Gravity.CENTER;
            // Weight 1 gives the title all the width the two buttons don't use, which pushes the
            // buttons to the edges.
            labelTextViewParams.weight = 1.0f;
            labelTextViewParams.topMargin = margin;
            labelTextViewParams.bottomMargin = margin;
            mLabelTextView = new AppCompatTextView(context);
            mLabelTextView.setId(View.generateViewId());
            mLabelTextView.setLayoutParams(labelTextViewParams);
            mLabelTextView.setTextAppearance(R.style.TextAppearance_Fiori_OVERLINE);
            mLabelTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            linearLayout.addView(mLabelTextView);

            // Right nav
            mRightNav = new AppCompatImageButton(new android.view.ContextThemeWrapper(context, R.style.FioriButton_Flat), null, 0);
            mRightNav.setId(View.generateViewId());
            mRightNav.setImageResource(R.drawable.ic_chevron_right_black_24dp);
            // Only the right button starts dimmed; the phone listeners set both alphas once a
            // column is visible.
            mRightNav.setAlpha(0.5f);
            mRightNav.setPadding(p, p, p, p);
            mRightNav.setImageTintList(context.getColorStateList(R.color.sap_ui_button_text_color));
            LinearLayout.LayoutParams rightImageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rightImageViewParams.gravity = Gravity.CENTER_VERTICAL;
            rightImageViewParams.weight = 0;
            rightImageViewParams.topMargin =  0;
            rightImageViewParams.bottomMargin = 0;
            mRightNav.setLayoutParams(rightImageViewParams);

            linearLayout.addView(mRightNav);
            // Divider
            View divider = new View(getContext());
            divider.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.hierarchy_divider_height)));
            divider.setBackgroundResource(R.color.sap_ui_list_border_color);

            addView(linearLayout);
            addView(divider);
            this.setOrientation(VERTICAL);
        }
    }

    /**
     * Cell views must be Views that also implement SupportsHierarchyAccessory; the constructor
     * replaces their layout params with full width and wrap-content height.
     */
    public static abstract class CellHolder<V extends View & SupportsHierarchyAccessory> extends RecyclerView.ViewHolder {

        public CellHolder(V itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
