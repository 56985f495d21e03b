/*
 * A sliding information panel that acts as a bottom sheet on phones and in portrait, and as a side
 * sheet on tablets in other orientations. It inflates the same layout twice and keeps one copy
 * attached. setContentView fills the detached copy, adds it under a slide transition in place of
 * the attached one, and then swaps the two fields so mSheet names the attached copy. The handle,
 * inset and panel fields are pointed again at the copy that was just filled. The coordinator
 * behavior is looked up lazily, and showing or hiding maps to a different behavior state for each
 * sheet type.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * A sliding panel that can be shown and hidden.
 */
public class MapInfoSheet extends LinearLayout {

    /**
     * Length in milliseconds of the slide transition in setContentView.
     */
    private static final int DURATION = 300;
    private LinearLayout mHandle;
    private View mInsetView;
    private LinearLayout mContainerPanel;
    private View mContentView;

    // Device state used to choose between a bottom sheet and a side sheet
    private int mOrientation;
    /**
     * Read once in the constructor together with orientation and night mode. Later configuration
     * changes are not seen by this instance.
     */
    private boolean mIsTablet;
    private boolean mIsNightMode;

    // Two sheet copies swapped when the content changes, so the change can be animated
    private ViewGroup mSheet;
    /**
     * The copy that is not attached, and the target of the next setContentView.
     */
    private ViewGroup mSheetBackup;

    /**
     * Stays white until setTopColor runs. setContentView sets it from the content's toolbar
     * background.
     */
    private int mTopColor = Color.WHITE;
    /**
     * Height of the inset view and expanded offset of the bottom sheet behavior. It is stored so
     * it can be applied when the behavior is created later.
     */
    private int mTopOffset;

    /**
     * Both behaviors are created lazily, and only the one matching isBottomSheet is ever created.
     */
    private MapBottomSheetBehavior mBottomSheetBehavior;
    private SideSheetBehavior mSideSheetBehavior;

    /**
     * Constructs the information sheet.
     */
    public MapInfoSheet(Context context) {
        this(context, null);
    }

    /**
     * Constructs the information sheet.
     */
    public MapInfoSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs the information sheet.
     */
    public MapInfoSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructs the information sheet.
     */
    @SuppressLint("InflateParams")
    public MapInfoSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // These device traits decide, through isBottomSheet, which behavior and which transition
        // direction are used.
        mOrientation = getContext().getResources().getConfiguration().orientation;
        mIsTablet = Utility.isTablet(context);
        mIsNightMode = Utility.isNightMode(context);

        // Inflated with a null parent, so both copies are detached roots. The host layout params
        // are supplied when a copy is added.
        mSheet = (ViewGroup) inflate(context, R.layout.map_info_sheet, null);
        mSheetBackup = (ViewGroup) inflate(context, R.layout.map_info_sheet, null);

        LayoutParams host = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only one copy is attached at a time, always at index 0.
        addView(mSheet,0, host);

        // findViewById searches this view's tree, which now holds only mSheet, so these fields
        // point into the attached copy.
        mHandle = findViewById(R.id.handle);
        mInsetView =  findViewById(R.id.filler);
        mContainerPanel = findViewById(R.id.detail_panel);

        // Deferred with post so it runs once the view is attached and has the parent's layout
        // params. Called directly here, getSheetBehavior would return null.
        post(this::getSheetBehavior);
    }

    /**
     * A bottom sheet is used for any non-tablet and for a tablet in portrait. Only a tablet in
     * another orientation gets the side sheet.
     */
    boolean isBottomSheet() {
        return (!mIsTablet) || mOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns null unless the parent gave CoordinatorLayout params. Each behavior is created only
     * once, and the stored top offset is applied on creation so an earlier setTopOffset still
     * takes effect.
     */
    CoordinatorLayout.Behavior getSheetBehavior() {
        if ( getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            if (isBottomSheet()) {
                if (mBottomSheetBehavior == null){
                    mBottomSheetBehavior = MapBottomSheetBehavior.from(this);
                    mBottomSheetBehavior.setExpandedOffset(mTopOffset);
                }
                return mBottomSheetBehavior;
            } else {
                if (mSideSheetBehavior == null){
                    mSideSheetBehavior = SideSheetBehavior.from(this);
                }
                return mSideSheetBehavior;
            }
        }
        return null;
    }

    void updateSheetHeight() {
        if (getSheetBehavior() instanceof MapBottomSheetBehavior) {
            int top = getTop();
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Above the half-expanded offset, the sheet spans from the expanded offset to the
            // parent's bottom. Otherwise it spans from the half-expanded offset. For example, with
            // parent 2000, expanded 100 and half 1000, a top of 500 gives 1900 and a top of 1200
            // gives 1000.
            int height = (top < mBottomSheetBehavior.halfExpandedOffset) ? mBottomSheetBehavior.parentHeight - mBottomSheetBehavior.getExpandedOffset() : mBottomSheetBehavior.parentHeight - mBottomSheetBehavior.halfExpandedOffset;
            // Layout is requested only when the height actually changes.
            if (height != lp.height) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }
    }

    /**
     * Gets the top color of the sheet.
     * @return the top color of the sheet.
     */
    int getTopColor() {
        return mTopColor;
    }

    /**
     * Sets the top color of the sheet.
     * @param color The color to be set as the top color.
     */
    void setTopColor(int color) {
        mTopColor = color;
        // Only the bottom sheet's handle is tinted. The inset view is recolored in both modes.
        if (isBottomSheet()) {
            mHandle.setBackgroundTintList(ColorStateList.valueOf(mTopColor));
        }
        if (mInsetView != null) {
            mInsetView.setBackgroundColor(mTopColor);
        }
    }

    /**
     * Sets the top offset for the sheet.
     * @param offset The offset to be set as the top offset.
     */
    public void setTopOffset(int offset) {
        // Stored even before the behavior exists, because getSheetBehavior applies it when the
        // behavior is created.
        mTopOffset = offset;
        if (mInsetView != null) {
            ViewGroup.LayoutParams lp = mInsetView.getLayoutParams();
            lp.height = offset;
            mInsetView.setLayoutParams(lp);

        }
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setExpandedOffset(mTopOffset);
        }
     }

    /**
     * Gets the inset view.
     * @return the inset view.
     */
    View getInsetView() {
        return mInsetView;
    }

    /**
     * Displays the information sheet view.
     */
    public void showContentPanel() {
        showContentPanel(false);
    }

    /**
     * Displays the information sheet view.
     */
    public void showContentPanel(boolean expanded) {
        // Does nothing while the view is not in a CoordinatorLayout. For a bottom sheet, the
        // default opens to the half-expanded state.
        if (getSheetBehavior() == null){
            return;
        }
        if (isBottomSheet()) {
            if (expanded) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED );
            } else {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED );
            }
        } else {
            // The side sheet is shown with the COLLAPSED state constant and hidden with EXPANDED.
            mSideSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED );
        }
    }

    /**
     * Hides the information sheet view.
     */
    public void hideContentPanel() {
        if (getSheetBehavior() == null){
            return;
        }
        if (isBottomSheet()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED );
        } else {
            mSideSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED );
        }
    }

    /**
     * Sets the content view.
     * @param contentView the content view.
     */
    public void setContentView(View contentView) {
        // The fields are pointed at the detached copy first, so the setTopColor and setTopOffset
        // calls below style the copy about to appear rather than the one being replaced.
        mHandle = mSheetBackup.findViewById(R.id.handle);
        mInsetView = mSheetBackup.findViewById(R.id.filler);
        mContainerPanel = mSheetBackup.findViewById(R.id.detail_panel);

        // Defaults to white. It takes the panel_toolbar view's color only when that view's
        // background is a plain ColorDrawable.
        int color = Color.WHITE;
        View tabLayout = contentView.findViewById(R.id.panel_toolbar);
        if (tabLayout != null) {
            Drawable background = tabLayout.getBackground();
            if (background instanceof ColorDrawable) {
                color = ((ColorDrawable) background).getColor();
            }
        }
        setTopColor(color);
        // Applies the stored offset again so the new copy's inset view gets the same height.
        setTopOffset(mTopOffset);

        mContentView = contentView;
        // Clears whatever this copy held from its earlier use.
        mContainerPanel.removeAllViews();
        // A view can have only one parent, so the content is detached from its current parent,
        // which may be the other sheet copy. Adding a view that still has a parent throws
        // IllegalStateException.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(contentView);
        }
        LayoutParams contentLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContainerPanel.addView(mContentView, 0, contentLayout);

        TransitionSet set = new TransitionSet();
        // Content slides in from the bottom for a bottom sheet and from the start edge for a side
        // sheet.
        if (isBottomSheet()) {
            set.addTransition(new Slide());
        } else {
            set.addTransition(new Slide(Gravity.START));
        }

        // The transition targets only the incoming copy and leaves any TabLayout unanimated.
        set.excludeTarget(TabLayout.class, true);
        set.addTarget(mSheetBackup);
        set.setDuration(DURATION);
        // Must run before the remove and add so the transition records the old state and animates
        // the swap.
        TransitionManager.beginDelayedTransition(this, set);
        removeView(mSheet);
        LayoutParams host = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSheetBackup,0, host);
        // Swaps the references: the old attached copy becomes the backup, and the newly added one
        // at index 0 becomes mSheet.
        mSheetBackup = mSheet;
        mSheet = (ViewGroup)getChildAt(0);
        // In night mode on a side sheet, the inset, panel and handle take a surface color from the
        // elevation, which replaces the top color set above.
        if (mIsNightMode && !isBottomSheet()) {
            int color2 =  Utility.getTrueSurfaceColor(getContext(), getElevation());
            mInsetView.setBackgroundColor(color2);
            mContainerPanel.setBackgroundColor(color2);
            mHandle.getBackground().setTint(color2);

        }
    }

    /**
     * Gets the content view.
     * @return the content view.
     */
    View getContentView() {
        return mContentView;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the superclass state stored under "super" by onSaveInstanceState. Any other
        // Parcelable is passed through unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("super");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the superclass state is saved. Sheet state and content view are not kept.
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", superState);
        return bundle;
    }
}
