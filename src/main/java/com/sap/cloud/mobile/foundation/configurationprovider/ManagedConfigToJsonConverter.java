package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.RestrictionEntry;
import android.os.Bundle;

import java.util.List;

import org.json.JSONObject;

/**
 * Converts managed configuration (application restrictions) to JSON.
 */
public interface ManagedConfigToJsonConverter {
    /**
     * @return the error of the last conversion that returned null
     */
    ConfigurationProviderError getLastError();

    /**
     * @return the JSON form of the restrictions, or null when there are none or they cannot be converted
     */
    JSONObject convertManagedConfigToJson(Bundle managedConfiguration, List<RestrictionEntry> restrictionsSchema);
}
