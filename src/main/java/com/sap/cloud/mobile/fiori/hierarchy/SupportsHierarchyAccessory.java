package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.MotionEvent;
import android.view.View;

/**
 * A hierarchy cell with an accessory: a tap on the accessory opens the children of the row, a tap elsewhere on the
 * row selects it.
 */
public interface SupportsHierarchyAccessory {
    /**
     * Whether the touch hit the accessory of the cell v.
     */
    boolean isAccessoryClicked(MotionEvent ev, View v);

    View getAccessoryView();
}
