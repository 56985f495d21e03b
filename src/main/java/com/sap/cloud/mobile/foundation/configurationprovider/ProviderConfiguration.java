/*
 * Carries one provider's outcome in one of three forms chosen by constructor: success without
 * data, failure with an error, or success with a configuration. All fields are final, so an
 * instance never changes.
 */
package com.sap.cloud.mobile.foundation.configurationprovider;

import org.json.JSONObject;

/**
 * What a {@link ConfigurationProvider} found: configuration data, success without data, or a failure.
 */
public class ProviderConfiguration {
    private final boolean success;
    private final JSONObject configuration;
    private final ConfigurationProviderError error;

    /** Success without data. */
    public ProviderConfiguration() {
        this(true, null, null);
    }

    /** Failure. */
    public ProviderConfiguration(ConfigurationProviderError error) {
        this(false, null, error);
    }

    /** Success with data. */
    public ProviderConfiguration(JSONObject configuration) {
        this(true, configuration, null);
    }

    /**
     * Only this constructor sets fields, so the public ones never set success and an error
     * together; a null JSONObject passed to the data constructor gives success without data.
     */
    private ProviderConfiguration(boolean success, JSONObject configuration, ConfigurationProviderError error) {
        this.success = success;
        this.configuration = configuration;
        this.error = error;
    }

    public boolean getProviderSuccess() {
        return success;
    }

    public boolean hasConfigurationData() {
        return configuration != null;
    }

    public JSONObject getConfiguration() {
        return configuration;
    }

    public ConfigurationProviderError getReturnError() {
        return error;
    }
}
