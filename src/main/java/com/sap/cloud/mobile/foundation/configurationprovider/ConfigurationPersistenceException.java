package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * The configuration could not be persisted.
 */
public class ConfigurationPersistenceException extends Exception {
    public ConfigurationPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
