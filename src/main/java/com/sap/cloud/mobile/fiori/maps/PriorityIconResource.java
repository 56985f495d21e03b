/*
 * Maps each marker priority level to its drawable; FioriMarkerOptions.Builder.priority stores the
 * drawable id of the chosen level.
 */
package com.sap.cloud.mobile.fiori.maps;

import androidx.annotation.DrawableRes;

import com.sap.cloud.mobile.fiori.R;

/**
 * The priority badges a marker can carry, lowest first.
 */
public enum PriorityIconResource {
    LOW(R.drawable.ic_priority_low),
    MEDIUM(R.drawable.ic_priority_medium),
    HIGH(R.drawable.ic_priority_high),
    VERY_HIGH(R.drawable.ic_priority_very_high);

    /**
     * A drawable resource id, fixed per constant.
     */
    private final int mIconResId;

    PriorityIconResource(@DrawableRes int iconResId) {
        mIconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }
}
