package com.sap.cloud.mobile.fiori.maps;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The side sheet behavior of a {@link MapInfoSheet} on tablets in landscape: the sheet slides in from the start edge
 * beside the map. It takes the states of {@link BottomSheetBehavior}: {@code STATE_COLLAPSED} shows the sheet,
 * {@code STATE_EXPANDED} hides it (the map is expanded).
 */
public class SideSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private static final int DURATION = 300;
    private int mState = BottomSheetBehavior.STATE_EXPANDED;
    private V mSheet;

    /**
     * @return the behavior of the sheet, which gets one if its CoordinatorLayout params hold none
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> SideSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof SideSheetBehavior)) {
            behavior = new SideSheetBehavior<V>();
            ((CoordinatorLayout.LayoutParams) params).setBehavior(behavior);
        }
        SideSheetBehavior<V> sideSheetBehavior = (SideSheetBehavior<V>) behavior;
        sideSheetBehavior.mSheet = view;
        return sideSheetBehavior;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        if (mSheet != null && mSheet.getWidth() > 0) {
            mSheet.animate().translationX(hiddenOffset(mSheet)).setDuration(DURATION).start();
        }
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        mSheet = child;
        parent.onLayoutChild(child, layoutDirection);
        child.animate().cancel();
        child.setTranslationX(hiddenOffset(child));
        return true;
    }

    /**
     * The sheet moves out past the start edge when hidden.
     */
    private float hiddenOffset(V sheet) {
        if (mState == BottomSheetBehavior.STATE_COLLAPSED) {
            return 0;
        }
        boolean rtl = sheet.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return rtl ? sheet.getWidth() : -sheet.getWidth();
    }
}
