package com.sap.cloud.mobile.onboarding.utility;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Enlarges the touchable area of small buttons.
 */
public final class ButtonHelper {
    private static final int EXTRA_TOUCH_DP = 12;

    private ButtonHelper() {
    }

    /**
     * Lets the parent of the view pass touches within 12dp around the view on to it.
     */
    public static void addTouchableDelegate(final View view, final Context context) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(() -> {
            Rect area = new Rect();
            view.getHitRect(area);
            int extra = (int) (EXTRA_TOUCH_DP * context.getResources().getDisplayMetrics().density);
            area.inset(-extra, -extra);
            parent.setTouchDelegate(new TouchDelegate(area, view));
        });
    }
}
