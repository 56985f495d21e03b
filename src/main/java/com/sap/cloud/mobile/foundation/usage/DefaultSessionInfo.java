package com.sap.cloud.mobile.foundation.usage;

import android.os.Build;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Establish default metrics & criteria for initiating a new Application Sessions to a Usage Analytics server.
 */
enum DefaultSessionInfo {

    /**
     * Each key is used both as the JSON property name written out and as the key in the map from
     * get(). Renaming a key changes both.
     */
    APPLICATION_ID("application"),
    APPLICATION_VERSION("appVersion"),
    DEVICE_IDENTIFIER("deviceID"),
    DEVICE_MODEL("deviceModel"),
    PLATFORM("platform"),
    PLATFORM_VERSION("platformVersion"),
    SESSION_IDENTIFIER("sessionId"),
    ANONYMOUS("anonymous");

    private final static String DEVICE_PLATFORM = "Android";
    private String key;

    DefaultSessionInfo(String key) {
        this.key = key;
    }

    /**
     * @return key into the session info dictionary corresponding to this enum.
     */
    String getKey() {
        return key;
    }

    /**
     * Writes a JSON property with key and value corresponding to this enum.
     *
     * @param info    the session info containing all default dictionary keys-value pairs.
     * @param json    the {@link JsonWriter} object for writing session metrics.
     * @throws IOException if write object errors.
     */
    void writeJson(JsonWriter json, Map<String, String> info) throws IOException {
        // A key absent from info is written as a JSON null value.
        json.name(key).value(info.get(key));
    }

    /**
     * Writes a JSON property with key and value corresponding to this enum.
     *
     * @param value the string associated to this object.
     * @param json the {@link JsonWriter} object for writing session metrics.
     * @throws IOException if write object errors.
     */
    void writeJson(JsonWriter json, String value) throws IOException {
        json.name(key).value(value);
    }

    /**
     * Writes the "appInfo" and "deviceInfo" objects of the default session info.
     *
     * @param applicationId      ApplicationId.
     * @param applicationVersion ApplicationVersion.
     * @param deviceId           DeviceId.
     * @param json               {@link JsonWriter} used to construct the JSON properties.
     * @throws IOException if write object errors.
     */
    static void writeJson(JsonWriter json, String applicationId, String applicationVersion, String deviceId)
            throws IOException {
        // get() also generates a sessionId, but only the two app keys and four device keys are
        // written here.
        Map<String, String> info = get(applicationId, applicationVersion, deviceId);

        // The caller must already have opened an enclosing JSON object, because name() is only
        // valid inside one.
        json.name("appInfo");
        json.beginObject();
        APPLICATION_ID.writeJson(json, info);
        APPLICATION_VERSION.writeJson(json, info);
        json.endObject();

        json.name("deviceInfo");
        json.beginObject();
        PLATFORM.writeJson(json, info);
        PLATFORM_VERSION.writeJson(json, info);
        DEVICE_MODEL.writeJson(json, info);
        DEVICE_IDENTIFIER.writeJson(json, info);
        json.endObject();
    }

    /**
     * Returns a dictionary instance mapping default values to the session info keys.
     *
     * @param applicationId      ApplicationId.
     * @param applicationVersion ApplicationVersion.
     * @param deviceId           DeviceId.
     * @return dictionary of default values mapped to their session info key.
     */
    static HashMap<String, String> get(String applicationId, String applicationVersion, String deviceId) {
        // Every call creates a new random sessionId, so two calls never share one. The anonymous
        // key is never set here.
        HashMap<String, String> map = new HashMap<>();

        // Application

        map.put(APPLICATION_ID.getKey(), applicationId);
        map.put(APPLICATION_VERSION.getKey(), applicationVersion);

        // Session

        map.put(SESSION_IDENTIFIER.getKey(), UUID.randomUUID().toString());

        // Device

        map.put(DEVICE_IDENTIFIER.getKey(), deviceId);
        // Manufacturer and model are joined by a single space.
        map.put(DEVICE_MODEL.getKey(), Build.MANUFACTURER + " " + Build.MODEL);
        map.put(PLATFORM.getKey(), DEVICE_PLATFORM);
        map.put(PLATFORM_VERSION.getKey(), Build.VERSION.RELEASE);

        return map;
    }
}
