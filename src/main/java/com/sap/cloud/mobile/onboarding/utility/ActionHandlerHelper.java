package com.sap.cloud.mobile.onboarding.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Makes the action handlers of the onboarding screens by class name.
 */
public final class ActionHandlerHelper {
    private static final String TAG = "ActionHandlerHelper";

    private ActionHandlerHelper() {
    }

    /**
     * @return a new instance of the named class, or null if it is missing or not of the given type
     */
    public static ActionHandler initializeActionHandler(Class<? extends ActionHandler> type, String className) {
        try {
            return type.cast(Class.forName(className).getConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "cannot create action handler " + className, e);
            return null;
        }
    }

    /**
     * Makes the handler whose class name the activity's manifest entry registers as meta-data under
     * the key; null when it registers none.
     */
    public static ActionHandler initializeActionHandler(Context activity, String key, Class<? extends ActionHandler> type) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(
                    ((Activity) activity).getComponentName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData != null ? metaData.getString(key) : null;
            return className != null ? initializeActionHandler(type, className) : null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "activity not declared", e);
            return null;
        }
    }
}
