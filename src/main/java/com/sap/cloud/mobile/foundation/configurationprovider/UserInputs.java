package com.sap.cloud.mobile.foundation.configurationprovider;

import java.util.HashMap;

/**
 * The input of several {@link ConfigurationProvider}s, by provider.
 */
public class UserInputs extends HashMap<ProviderIdentifier, ProviderInputs> {
    public void addProvider(ProviderIdentifier provider, ProviderInputs inputs) {
        put(provider, inputs);
    }

    public ProviderInputs getInputs(ProviderIdentifier provider) {
        return get(provider);
    }

    /**
     * @return true when the inputs are null or no provider's inputs hold a value
     */
    public static boolean isNullOrHasNoValues(UserInputs inputs) {
        return inputs == null || inputs.values().stream().allMatch(ProviderInputs::isNullOrHasNoValues);
    }
}
