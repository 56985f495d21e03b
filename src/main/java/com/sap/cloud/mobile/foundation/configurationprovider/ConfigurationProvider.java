package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * One source of configuration for a {@link ConfigurationLoader}.
 */
public interface ConfigurationProvider {
    /**
     * @return the provider's identifier, never null
     */
    ProviderIdentifier getProviderIdentifier();

    /**
     * @return the keys of the input the provider needs (with null values), empty when it needs none; never null
     */
    ProviderInputs getExpectedInput();

    /**
     * @param providerInputs the input, empty for a provider that needs none
     * @return the configuration found, success without data, or the failure
     */
    ProviderConfiguration provideConfiguration(ProviderInputs providerInputs);
}
