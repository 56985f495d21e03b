package com.sap.cloud.mobile.foundation.configurationprovider;

import java.util.HashMap;

/**
 * The input of one {@link ConfigurationProvider}, by key.
 */
public class ProviderInputs extends HashMap<String, Object> {
    /**
     * @return true when the inputs are null or hold no non-null value
     */
    public static boolean isNullOrHasNoValues(ProviderInputs inputs) {
        return inputs == null || !inputs.values().stream().anyMatch(value -> value != null);
    }
}
