/*
 * Makes an overlay toolbar button checkable: the checked flag tints the icon and adds
 * state_checked to the drawable state, so state-list drawables can react to it.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.widget.Checkable;

import com.sap.cloud.mobile.fiori.R;

/**
 * A toolbar button that stays pressed in (checked) until toggled again; checked buttons show the accent color.
 */
public class CheckableOverlayToolbarButton extends OverlayToolbarButton implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean mChecked;

    public CheckableOverlayToolbarButton(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips equal values, so nothing is tinted or refreshed when nothing changes;
        // refreshDrawableState leads to onCreateDrawableState below.
        if (mChecked != checked) {
            mChecked = checked;
            setColorFilter(checked ? getContext().getColor(R.color.colorAccent) : 0);
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates needs to append state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
