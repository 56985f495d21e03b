package com.sap.cloud.mobile.foundation.mobileservices;

import android.app.Application;

import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;

/**
 * Base for services passed to MobileServices.start(). Each subclass needs a public static
 * no-argument getInstance(), because start finds and calls it by reflection.
 */
public abstract class MobileService {
    /**
     * Auto call back, when mobile session created, session stop, resume, destroy
     * @param eventType get the EventType
     */
    protected void onEvent(SDKApplicationState.SDKEventType eventType) {

    }
    /**
     * Called once, use this to initial application variables, notification subscribe
     *
     * @param application the android Application
     * @param settingsParameters the parameters for the settings
     */
    protected abstract void init(Application application, SettingsParameters settingsParameters);
}
