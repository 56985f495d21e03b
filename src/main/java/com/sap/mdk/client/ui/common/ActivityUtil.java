package com.sap.mdk.client.ui.common;

import android.app.Activity;
import android.content.Context;

import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * Finds the Activity that hosts a view's context.
 */
public final class ActivityUtil {
    private ActivityUtil() {
    }

    /**
     * The Activity found by unwrapping the context's ContextWrapper chain, or null when no Activity hosts it.
     */
    public static Activity getActivity(Context context) {
        return Utility.findActivity(context);
    }
}
