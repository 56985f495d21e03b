package com.sap.cloud.mobile.fiori.maps;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The bottom sheet behavior of a {@link MapInfoSheet}: it stops half way, opens up to the expanded offset, and keeps
 * the sheet's height fitted to the part that shows while it slides.
 */
public class MapBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Top of the sheet when half expanded, in pixels from the top of the parent.
     */
    int halfExpandedOffset;
    /**
     * Height of the parent, in pixels.
     */
    int parentHeight;

    public MapBottomSheetBehavior() {
        // Half expanded and expanded offset need the sheet not to be fitted to its content.
        setFitToContents(false);
        addBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                onSlide(bottomSheet, 0);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (bottomSheet instanceof MapInfoSheet) {
                    ((MapInfoSheet) bottomSheet).updateSheetHeight();
                }
            }
        });
    }

    /**
     * @return the behavior of the sheet, which gets one if its CoordinatorLayout params hold none
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> MapBottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof MapBottomSheetBehavior)) {
            behavior = new MapBottomSheetBehavior<V>();
            ((CoordinatorLayout.LayoutParams) params).setBehavior(behavior);
        }
        return (MapBottomSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parentHeight = parent.getHeight();
        halfExpandedOffset = (int) (parentHeight * (1 - getHalfExpandedRatio()));
        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
