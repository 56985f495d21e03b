package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.RestrictionEntry;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a <code>RestrictionsManager</code> generated bundle to a JSON object based on details present in the bundle.
 */
public class DefaultManagedConfigToJsonConverter implements ManagedConfigToJsonConverter {
    /**
     * Depth limit for nested bundles. The top-level bundle is level 0, and each nested Bundle or
     * bundle-array element raises the level by one. Example: ten levels of nesting convert, while
     * a bundle at the eleventh level becomes JSONObject.NULL with
     * NESTED_RESTRICTIONS_LIMIT_EXCEEDED.
     */
    private static final int MAX_NESTED_BUNDLE_LEVEL = 10;
    private static Logger logger = LoggerFactory.getLogger(DefaultManagedConfigToJsonConverter.class);
    /**
     * Conversion state is kept in fields, so one instance must not convert two bundles at the same
     * time.
     */
    private ConfigurationProviderError lastError = null;
    /**
     * Set by any failure below the top level. It is cleared only by convertManagedConfigToJson,
     * after it has been read.
     */
    private boolean hadNestedError = false;
    private int nestedBundleLevel = 0;

    /**
     * Fetches the last error recorded during a call to {@link #convertManagedConfigToJson}. This is required because the method returns a null object both for
     * a null or empty bundle and for conversion errors.
     *
     * @return the last recorded error, <code>null</code> before the first conversion.
     *
     * @see #convertManagedConfigToJson
     */
    @Override
    public ConfigurationProviderError getLastError() {
        return this.lastError;
    }

    /**
     * This method interprets a supplied <code>RestrictionsManager</code> bundle and returns a <code>JSONObject</code> representing the same data.
     *
     * @param managedConfiguration the representation of the restrictions data published by the MDM solution.
     * @param restrictionsSchema the representation of the restrictions definition for the application.
     *
     * @return the <code>JSONObject</code> representing the published restrictions data in the <code>managedConfiguration</code> bundle.
     * A null object will be returned if a) <code>managedConfiguration</code> is null or empty or b) an error occurs while converting the bundle.
     *
     * @see #getLastError
     */
    @Override
    public JSONObject convertManagedConfigToJson(final Bundle managedConfiguration, final List<RestrictionEntry> restrictionsSchema) {
        JSONObject converted = null;

        // Preset before the bundle is checked. A successful conversion does not change it, so
        // lastError is meaningful only when the return value is null.
        this.lastError = ConfigurationProviderError.NO_DATA_FOUND;
        if ((managedConfiguration != null) && (!managedConfiguration.isEmpty())) {
            JSONObject raw = this.convertRestrictionsBundleToJson(managedConfiguration);
            // Nested failures are stored as JSONObject.NULL inside an otherwise valid object. This
            // flag is the only sign of them, so the whole result is discarded.
            if (this.hadNestedError) {
                this.hadNestedError = false;
            } else {
                converted = raw;
            }
        }

        return converted;
    }

    /**
     * Helper method to convert a bundle to a <code>JSONObject</code>. The method will set the instance variable <code>lastError</code> if it encounters
     * an error while processing the bundle.
     * <p>
     * <b>Note</b>: The <code>managedConfiguration</code> parameter may not be null.
     * </p>
     *
     * @param managedConfiguration the <code>Bundle</code> to be converted.
     *
     * @return the <code>JSONObject</code> representing the bundle. The returned object will be null if errors are encountered during conversion.
     */
    private JSONObject convertRestrictionsBundleToJson(final Bundle managedConfiguration) {
        JSONObject jsonData = new JSONObject();
        boolean hadUnexpected = false;
        boolean hadJsonException = false;

        // A bad entry does not stop the loop: every entry is tried and logged before the object is
        // rejected.
        for (final String curEntryName : managedConfiguration.keySet()) {
            Object curEntryValue = managedConfiguration.get(curEntryName);
            try {
                if ((curEntryValue instanceof Boolean) || (curEntryValue instanceof Integer) || (curEntryValue instanceof String)) {
                    jsonData.put(curEntryName, curEntryValue);
                } else if (curEntryValue instanceof String[]) {
                    // The JSONArray constructor accepts any array.
                    JSONArray jsonEntryArray = new JSONArray(curEntryValue);
                    jsonData.put(curEntryName, jsonEntryArray);
                } else if (curEntryValue instanceof Bundle) {
                    jsonData.put(curEntryName, this.convertRestrictionsBundleToObject((Bundle) curEntryValue));
                } else if (curEntryValue instanceof Parcelable[]) {
                    // Encountered an array of nested bundles (restrictions). Create a JSONArray to hold the converted data.
                    JSONArray jsonEntryArray = new JSONArray();
                    for (final Parcelable nestedRestriction : (Parcelable[]) curEntryValue) {
                        jsonEntryArray.put(this.convertRestrictionsBundleToObject((Bundle) nestedRestriction));
                    }
                    jsonData.put(curEntryName, jsonEntryArray);
                } else {
                    hadUnexpected = true;
                    if (curEntryValue == null) {
                        logger.error("Encountered an unexpected null value while adding the restriction with key, \"{}\"", curEntryName);
                    } else {
                        logger.error("Encountered an unexpected data type, \"{}\", while adding the restriction with key, \"{}\"", curEntryValue.getClass().toString(), curEntryName);
                    }
                }
            } catch (final JSONException je) {
                logger.error("A JSON Exception was encountered while adding the restriction with key, \"{}\": {}", curEntryName, je);
                hadJsonException = true;
            }
        }

        // When both occur, a JSON error takes precedence over an unexpected type.
        if (hadJsonException) {
            this.lastError = ConfigurationProviderError.JSON_OBJECT_EXCEPTION;
            jsonData = null;
        } else if (hadUnexpected) {
            this.lastError = ConfigurationProviderError.UNEXPECTED_RESTRICTION_TYPE;
            jsonData = null;
        }

        return jsonData;
    }

    /**
     * Helper method to convert a nested restriction bundle to a <code>Object</code>. The method will set the instance variable <code>lastError</code> and
     * <code>hadNestedError</code> if it encounters an error while processing the bundle.
     * <p>
     * <b>Note</b>: The <code>managedConfiguration</code> parameter may not be null.
     * </p>
     *
     * @param managedConfiguration the <code>Bundle</code> to be converted.
     *
     * @return a <code>Object</code> representing the bundle. The return value will be <code>JSONObject.NULL</code> if errors are encountered during conversion or the nested
     * limit is exceeded.
     */
    private Object convertRestrictionsBundleToObject(final Bundle managedConfiguration) {
        Object converted;

        if (this.nestedBundleLevel >= MAX_NESTED_BUNDLE_LEVEL) {
            this.lastError = ConfigurationProviderError.NESTED_RESTRICTIONS_LIMIT_EXCEEDED;
            this.hadNestedError = true;
            // JSONObject.NULL rather than null, because JSONObject.put with a null value removes
            // the key instead of storing it.
            converted = JSONObject.NULL;
            logger.error("The nested restrictions limit has been exceeded.");
        } else {
            // Incremented before and decremented after recursing, so sibling bundles are checked
            // against the same depth.
            this.nestedBundleLevel += 1;
            converted = this.convertRestrictionsBundleToJson(managedConfiguration);
            // The nested call has already set lastError. The flag makes the top-level call reject
            // the result.
            if (null == converted) {
                converted = JSONObject.NULL;
                this.hadNestedError = true;
            }
            this.nestedBundleLevel -= 1;
        }

        return converted;
    }
}
