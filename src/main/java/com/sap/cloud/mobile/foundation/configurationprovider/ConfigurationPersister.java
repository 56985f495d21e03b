package com.sap.cloud.mobile.foundation.configurationprovider;

import org.json.JSONObject;

/**
 * Persists the configuration a {@link ConfigurationLoader} found.
 */
public interface ConfigurationPersister {
    void persistConfiguration(JSONObject configuration) throws ConfigurationPersistenceException;
}
