package com.sap.cloud.mobile.onboarding.utility;

import android.content.Intent;

/**
 * Settings of an onboarding screen carried as Intent extras; this base carries the class name of
 * the screen's action handler.
 */
public class Settings {
    private static final String KEY_ACTION_HANDLER = "ActionHandler";

    private String mActionHandler;

    public Settings() {
    }

    public Settings(Intent intent) {
        mActionHandler = intent.getStringExtra(KEY_ACTION_HANDLER);
    }

    public void saveToIntent(Intent intent) {
        if (mActionHandler != null) {
            intent.putExtra(KEY_ACTION_HANDLER, mActionHandler);
        }
    }

    public String getActionHandler() {
        return mActionHandler;
    }

    public void setActionHandler(String className) {
        mActionHandler = className;
    }
}
