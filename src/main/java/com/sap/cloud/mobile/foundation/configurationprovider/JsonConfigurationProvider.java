/*
 * Supplies configuration from a single input value, checked in a fixed order: no inputs, missing
 * key, null value, then type. A JSONObject is passed through as is, a String is parsed, and each
 * failure maps to its own error.
 */
package com.sap.cloud.mobile.foundation.configurationprovider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the configuration from its input: a JSON string or a JSONObject under {@link #JSON_INPUT}.
 */
public class JsonConfigurationProvider implements ConfigurationProvider {
    public static final String JSON_INPUT = "json_input";

    @Override
    public ProviderIdentifier getProviderIdentifier() {
        return ProviderIdentifier.JSON_CONFIGURATION_PROVIDER;
    }

    @Override
    public ProviderInputs getExpectedInput() {
        ProviderInputs expectedInput = new ProviderInputs();
        // The null value marks the key as wanted but not yet supplied, as the interface's contract
        // for expected input asks.
        expectedInput.put(JSON_INPUT, null);
        return expectedInput;
    }

    @Override
    public ProviderConfiguration provideConfiguration(ProviderInputs providerInputs) {
        if (providerInputs == null) {
            return new ProviderConfiguration(ConfigurationProviderError.NULL_INPUT_DATA);
        }
        if (!providerInputs.containsKey(JSON_INPUT)) {
            return new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_KEY);
        }
        Object input = providerInputs.get(JSON_INPUT);
        if (input == null) {
            return new ProviderConfiguration(ConfigurationProviderError.NULL_INPUT_VALUE);
        }
        // The JSONObject is returned as the same instance, not copied, so later changes to it show
        // in the result.
        if (input instanceof JSONObject) {
            return new ProviderConfiguration((JSONObject) input);
        }
        if (!(input instanceof String)) {
            return new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_DATA_TYPE);
        }
        try {
            // Example: "{\"a\":1}" yields an object with key a, while "[1]" or "abc" throws
            // JSONException and yields INVALID_INPUT_JSON.
            return new ProviderConfiguration(new JSONObject((String) input));
        } catch (JSONException e) {
            return new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_JSON);
        }
    }
}
