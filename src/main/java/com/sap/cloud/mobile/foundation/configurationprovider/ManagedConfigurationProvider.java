package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.content.RestrictionsManager;

import org.json.JSONObject;

/**
 * Takes the configuration from the managed configuration (application restrictions) an MDM
 * solution published for the application. Without any it succeeds without data, so the next
 * provider is tried.
 */
public class ManagedConfigurationProvider implements ConfigurationProvider {
    private final Context context;
    private final ManagedConfigToJsonConverter converter = new DefaultManagedConfigToJsonConverter();

    public ManagedConfigurationProvider(Context context) {
        this.context = context;
    }

    @Override
    public ProviderIdentifier getProviderIdentifier() {
        return ProviderIdentifier.MANAGED_CONFIGURATION_PROVIDER;
    }

    @Override
    public ProviderInputs getExpectedInput() {
        return new ProviderInputs();
    }

    @Override
    public ProviderConfiguration provideConfiguration(ProviderInputs providerInputs) {
        RestrictionsManager restrictions = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        // The converter reads the published bundle alone, so no restrictions schema is passed.
        JSONObject configuration = converter.convertManagedConfigToJson(restrictions.getApplicationRestrictions(), null);
        if (configuration != null) {
            return new ProviderConfiguration(configuration);
        }
        if (converter.getLastError() == ConfigurationProviderError.NO_DATA_FOUND) {
            return new ProviderConfiguration();
        }
        return new ProviderConfiguration(converter.getLastError());
    }
}
