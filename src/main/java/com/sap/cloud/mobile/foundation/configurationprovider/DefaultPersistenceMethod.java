/*
 * Writes the found configuration as its JSON text under one key of a private preferences file,
 * replacing what was stored there, and turns a failed write into a checked exception.
 */
package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;

import org.json.JSONObject;

/**
 * Keeps the configuration in the application's private preferences.
 */
public class DefaultPersistenceMethod implements ConfigurationPersister {
    static final String PREFERENCES = "ConfigurationProvider";
    static final String KEY = "configuration";

    private final Context context;

    public DefaultPersistenceMethod(Context context) {
        // Only the application context is kept, so the persister holds no reference to the
        // component that created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public void persistConfiguration(JSONObject configuration) throws ConfigurationPersistenceException {
        // commit() writes at once and returns false when the write fails, which is the only case
        // that throws; no cause is attached.
        if (!context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, configuration.toString()).commit()) {
            throw new ConfigurationPersistenceException("The configuration could not be written.", null);
        }
    }
}
