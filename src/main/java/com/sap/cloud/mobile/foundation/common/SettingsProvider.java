package com.sap.cloud.mobile.foundation.common;

/**
 * Holds the SettingsParameters the SDK services use, as ClientProvider holds their client.
 */
public class SettingsProvider {

    private static SettingsParameters sSettingsParameters;

    private SettingsProvider() {
    }

    /**
     * @param settingsParameters the parameters to use, or null to clear them
     */
    public synchronized static void set(SettingsParameters settingsParameters) {
        sSettingsParameters = settingsParameters;
    }

    /**
     * @return the parameters set last, or null when none were set
     */
    public synchronized static SettingsParameters get() {
        return sSettingsParameters;
    }
}
