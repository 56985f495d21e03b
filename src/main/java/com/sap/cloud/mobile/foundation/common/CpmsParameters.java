/*
 * Keeps one process-wide SettingsParameters object in a singleton. init stores the first settings
 * it is given, and later calls only log a warning until reset clears the instance.
 * getSettingsParameters returns the stored settings, or throws IllegalStateException before init
 * or after reset.
 */
package com.sap.cloud.mobile.foundation.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CpmsParameters {
    private static Logger logger = LoggerFactory.getLogger(CpmsParameters.class);
    private static CpmsParameters cpmsParameters = null;
    private SettingsParameters settingsParameters;

    private CpmsParameters(final SettingsParameters newSettings) {
        String backendUrl = newSettings.getBackendUrl();
        String appId = newSettings.getApplicationId();
        // A null application version becomes an empty string here for logging only; the stored
        // settings object is not changed.
        String appVersion = newSettings.getApplicationVersion() == null ? "" : newSettings.getApplicationVersion();
        String deviceId = newSettings.getDeviceId();
        settingsParameters = newSettings;
        logger.debug("Set backend URL[{}], appID[{}], appVersion[{}], device ID[{}}.", backendUrl, appId, appVersion, deviceId);
    }

    public static synchronized void init(final SettingsParameters newSetting) {
        // To replace existing settings, call reset first, because a second init keeps the original
        // instance.
        if (!initialized()) {
            cpmsParameters = new CpmsParameters(newSetting);
        } else {
            logger.warn("Initialization completed already.");
        }
    }

    public static synchronized void reset() {
        cpmsParameters = null;
    }

    public static SettingsParameters getSettingsParameters() {
        return getInstance().get();
    }

    private SettingsParameters get() {
        return settingsParameters;
    }

    private static synchronized CpmsParameters getInstance() {
        // This check runs under the class lock, so it is consistent with concurrent init and reset
        // calls.
        if (!initialized()) {
            throw new IllegalStateException("Not initialized.");
        }
        return cpmsParameters;
    }

    private static boolean initialized() {
        return cpmsParameters != null;
    }
}
