package com.sap.cloud.mobile.odata.core;

import android.content.Context;

/**
 * Access to the running Android application.
 */
public abstract class AndroidSystem {
    /**
     * The application's context; throws UndefinedException when no application is running.
     */
    public static Context getRequiredContext() {
        Object application = null;
        try {
            application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Ignore.valueOf_any(e);
        }
        return (Context) CheckProperty.isDefined(AndroidSystem.class, "application", application);
    }
}
