/*
 * Names a configuration provider by a string and compares by that string alone, so an identifier
 * built anew from the same text matches one of the constants here, for example as a key of the
 * per-provider input map.
 */
package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * Identifies a {@link ConfigurationProvider}; equal when the identifier strings are.
 */
public class ProviderIdentifier {
    public static final ProviderIdentifier MANAGED_CONFIGURATION_PROVIDER = new ProviderIdentifier("ManagedConfigurationProvider");
    public static final ProviderIdentifier FILE_CONFIGURATION_PROVIDER = new ProviderIdentifier("FileConfigurationProvider");
    public static final ProviderIdentifier DISCOVERY_SERVICE_CONFIGURATION_PROVIDER = new ProviderIdentifier("DiscoveryServiceConfigurationProvider");
    public static final ProviderIdentifier JSON_CONFIGURATION_PROVIDER = new ProviderIdentifier("JsonConfigurationProvider");

    private final String identifierString;

    /**
     * A null string makes equals and hashCode on this instance throw NullPointerException.
     */
    public ProviderIdentifier(String identifierString) {
        this.identifierString = identifierString;
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProviderIdentifier && identifierString.equals(((ProviderIdentifier) other).identifierString);
    }

    @Override
    public int hashCode() {
        // Hashing the same string that equals compares keeps equal identifiers in the same hash
        // bucket.
        return identifierString.hashCode();
    }

    @Override
    public String toString() {
        return identifierString;
    }
}
