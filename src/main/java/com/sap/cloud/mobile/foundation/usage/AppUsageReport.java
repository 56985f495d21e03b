/*
 * Models an app usage report and converts it to and from JSON with Android's streaming JsonReader
 * and JsonWriter. A report holds an ID, app info, device info and an insertion-ordered map of
 * sessions keyed by session ID. Each session holds an ordered list of events, and each event holds
 * a key plus a name-to-value map. Reading and writing run top-down: the report handles its own
 * fields and hands each nested object to that class's read or write, which expects the reader or
 * writer to be positioned at that value. Lookups address sessions by position in insertion order,
 * and events by key plus occurrence count.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.DEFAULT_PLATFORM;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_ANONYMOUS;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_APPLICATION;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_APP_INFO;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_APP_VERSION;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_DEVICE_ID;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_DEVICE_INFO;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_DEVICE_MODEL;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_EVENTS;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_PLATFORM;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_PLATFORM_VERSION;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_REPORT;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_SESSIONS;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_SESSION_ID;
import static com.sap.cloud.mobile.foundation.usage.AppUsageJsonKeys.KEY_SESSION_INFO;

/**
 * A container to hold the application usage records of an upload session,
 * serialized as a JSON payload. A sample payload JSON message is listed below.
 * <p>
 * {
 * "report": "2A0E9582-E2B7-907E-C73C-CE17C28BFD8B",
 * "appInfo": {
 * "appVersion": "1.0",
 * "application": "com.example.FooBar"
 * },
 * "deviceInfo": {
 * "platform": "Android",
 * "platformVersion": "7.1.1",
 * "deviceModel": "OnePlus A3000",
 * "deviceID": ""
 * },
 * "sessions": [
 * {
 * "sessionInfo": {
 * "sessionId": "1902781470402825015",
 * "anonymous": "false"
 * },
 * "events": [
 * {
 * "type": "Performance",
 * "cases": "Case1",
 * "action": "MyAction",
 * "measurement": "23 ms",
 * "duration": "345.97",
 * "element": "MyElement",
 * "key": "#Foo#Bar#"
 * },
 * {
 * "type": "Behavior",
 * "cases": "Case2",
 * "action": "MyAction",
 * "element": "MyElement",
 * "result": "MyResult",
 * "key": "#Foo#Bar#"
 * }
 * ]
 * },
 * {
 * "sessionInfo": {
 * "sessionId": "1902951234029516915",
 * "anonymous": "false"
 * },
 * "events": [
 * {
 * "type": "Behavior",
 * "cases": "Case1",
 * "action": "MyAction",
 * "element": "MyElement",
 * "result": "MyResult",
 * "key": "#Foo#Bar#"
 * },
 * {
 * "type": "Performance",
 * "cases": "Case2",
 * "action": "MyAction",
 * "measurement": "23 ms",
 * "duration": "345.97",
 * "element": "MyElement",
 * "key": "#Foo#Bar#"
 * }
 * ]
 * }
 * ]
 * }
 * <p>
 * This class contains the following top level elements:
 * - A string "report" which is an unique ID (actually, an UUID)
 * - The application and device information.
 * - An array of sessions.
 */
final class AppUsageReport {
    /**
     * Stays empty after the no-argument constructor until read replaces it from the "report"
     * field.
     */
    private String reportId = "";  // report ID
    /**
     * Iteration order is first-insertion order, and both write and the index-based lookups depend
     * on it. Putting a session whose ID is already present replaces the value but keeps the
     * original position.
     */
    private LinkedHashMap<String, SessionInfo> sessions = new LinkedHashMap<>();
    /**
     * Both this and deviceInfo are null after the no-argument constructor. write dereferences
     * both, so they must be set first, either by the full constructor or by read.
     */
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;

    /**
     * Leaves the report empty so that read can populate it from JSON.
     */
    AppUsageReport() {
    }

    AppUsageReport(Context context, String appId, String appVersion) {
        // A random UUID string, upper-cased, in the same shape as the "report" value in the sample
        // above.
        reportId = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        appInfo = new AppInfo(appId, appVersion);

        // Setup the device information.
        String platformVersion = Build.VERSION.RELEASE;
        // Manufacturer and model joined by a single space, as in "OnePlus A3000".
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        // The ANDROID_ID secure setting, read through the given context's content resolver,
        // becomes the written deviceID.
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceInfo = new DeviceInfo(DEFAULT_PLATFORM, platformVersion, deviceModel, androidID);
    }

    /**
     * A session with the same ID replaces the earlier one, so the count does not grow.
     */
    void addSession(final SessionInfo sessionInfo) {
        sessions.put(sessionInfo.getId(), sessionInfo);
    }

    /**
     * Consumes one whole JSON array of session objects. Each session is keyed by the ID it read,
     * so a later duplicate ID overwrites an earlier one.
     */
    private void readSessions(final JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.read(reader);
            sessions.put(sessionInfo.getId(), sessionInfo);
        }
        reader.endArray();
    }

    int getSessionCount() {
        return sessions.size();
    }

    /**
     * Walks the sessions in insertion order, counting up to the index. For sessions A, B, C, index
     * 1 returns B, while index 3, or any negative index, returns null.
     */
    private SessionInfo getSessionInfo(final int index) {
        int sessionIndex = 0;
        for (SessionInfo session : sessions.values()) {
            if (sessionIndex++ == index) {
                return session;
            }
        }
        return null;
    }

    EventInfo getEventInfo(final int sessionIndex, final String key) {
        return getEventInfo(sessionIndex, key, 0);
    }

    /**
     * Returns null when either index is negative, the key is null or empty, the session index is
     * past the end, or the session has no matching occurrence.
     */
    EventInfo getEventInfo(final int sessionIndex, final String key, final int eventIndex) {
        if ((sessionIndex < 0) || (key == null) || key.isEmpty() || (eventIndex < 0)) {
            return null;
        }
        SessionInfo info = getSessionInfo(sessionIndex);
        if (info != null) {
            return info.getEventInfo(key, eventIndex);
        }
        return null;
    }

    /**
     * An out-of-range index yields 0, the same result as an existing session with no events.
     */
    int getSessionEventCount(final int sessionIndex) {
        SessionInfo info = getSessionInfo(sessionIndex);
        if (info == null) {
            return 0;
        }
        return info.getEventCount();
    }

    /**
     * Emits one object in a fixed order: report ID, appInfo, deviceInfo, then the sessions array.
     * The two info objects write their own field names, while each session is a nameless array
     * element.
     */
    void write(final JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name(KEY_REPORT).value(reportId);
        appInfo.write(writer);
        deviceInfo.write(writer);

        writer.name(KEY_SESSIONS).beginArray();
        for (SessionInfo session : sessions.values()) {
            session.write(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    void read(final JsonReader reader) throws IOException {
        reader.beginObject();
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();  // We don't handle this more sophisticated but rely on the same structure / order.
            if (KEY_REPORT.equals(name)) {
                reportId = reader.nextString();
            } else if (KEY_APP_INFO.equals(name)) {
                appInfo = new AppInfo();
                appInfo.read(reader);
            } else if (KEY_DEVICE_INFO.equals(name)) {
                deviceInfo = new DeviceInfo();
                deviceInfo.read(reader);
            } else {
                // Any name that is not report, appInfo or deviceInfo is taken to be the sessions
                // array and parsed as one.
                readSessions(reader);
            }
        }
        reader.endObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object another) {
        boolean result = false;
        if (another == null) {
            return false;
        } else if (!getClass().equals(another.getClass())) {
            return false;
        }
        AppUsageReport that = (AppUsageReport) another;

        // Equality needs matching report IDs, non-null and equal app and device info, and equal
        // session maps. Map equality compares entries regardless of their order.
        if (this.reportId.equals(that.reportId) &&
                this.appInfo != null && this.appInfo.equals(that.appInfo) &&
                this.deviceInfo != null && this.deviceInfo.equals(that.deviceInfo) &&
                this.sessions.equals(that.sessions)) {
            result = true;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Sums the hashes of the same fields that equals compares, so equal reports always get
        // equal hashes.
        int result = (this.reportId == null) ? 0 : this.reportId.hashCode();
        result += (this.appInfo == null) ? 0 : this.appInfo.hashCode();
        result += (this.deviceInfo == null) ? 0 : this.deviceInfo.hashCode();
        result += this.sessions.hashCode();
        return result;
    }

    /**
     * One session: an ID, an anonymous flag kept as a string, and its events in the order they
     * were added or read.
     */
    static class SessionInfo {
        private String sessionId = "";
        /**
         * Stored and written as given, but not compared by equals.
         */
        private String anonymous = "false";
        private List<EventInfo> events = new ArrayList<>();

        SessionInfo() {
        }

        SessionInfo(String id) {
            sessionId = id;
        }

        void addEvent(final EventInfo event) {
            events.add(event);
        }

        EventInfo getEventInfo(final String key) {
            return getEventInfo(key, 0);
        }

        /**
         * Counts only events whose key matches. For events keyed X, Y, X, the call
         * getEventInfo("X", 1) returns the third event, and getEventInfo("X", 2) returns null.
         */
        EventInfo getEventInfo(final String key, final int eventIndex) {
            int index = 0;
            for (EventInfo eventInfo : events) {
                if (eventInfo.getKey().equals(key)) {
                    if (index++ == eventIndex) {
                        return eventInfo;
                    }
                }
            }
            return null;
        }

        String getId() {
            return sessionId;
        }

        int getEventCount() {
            return events.size();
        }

        private void readEvents(final JsonReader reader) throws IOException {
            reader.beginArray();
            while (reader.hasNext()) {
                EventInfo event = new EventInfo();
                event.read(reader);
                events.add(event);
            }
            reader.endArray();
        }

        void read(final JsonReader reader) throws IOException {
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                if (KEY_SESSION_INFO.equals(name)) {
                    // The sessionInfo object must contain exactly sessionId then anonymous, in
                    // that order, as write emits them. nextName is called twice without checking,
                    // and a name that does not match has its value left unconsumed.
                    reader.beginObject();
                    name = reader.nextName();
                    if (KEY_SESSION_ID.equals(name)) {
                        sessionId = reader.nextString();
                    }
                    name = reader.nextName();
                    if (KEY_ANONYMOUS.equals(name)) {
                        anonymous = reader.nextString();
                    }
                    reader.endObject();
                }
                // Within one loop pass the events name is read right after sessionInfo, so each
                // session object must hold sessionInfo first and events second.
                name = reader.nextName();
                if (KEY_EVENTS.equals(name)) {
                    readEvents(reader);
                }
            }
            reader.endObject();
        }

        /**
         * Writes the sessionInfo and events pair in the order that read requires.
         */
        void write(final JsonWriter writer) throws IOException {
            writer.beginObject();
            writer.name(KEY_SESSION_INFO).beginObject();
            writer.name(KEY_SESSION_ID).value(sessionId);
            writer.name(KEY_ANONYMOUS).value(anonymous);
            writer.endObject();
            writer.name(KEY_EVENTS).beginArray();
            for (EventInfo event : events) {
                event.write(writer);
            }
            writer.endArray();
            writer.endObject();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object another) {
            boolean result = false;
            if (another == null) {
                return false;
            } else if (!getClass().equals(another.getClass())) {
                return false;
            }
            SessionInfo that = (SessionInfo) another;
            // Compares only the ID and the event list in order. Two sessions that differ only in
            // their anonymous flag are equal.
            if (this.sessionId.equals(that.sessionId) &&
                    this.events.equals(that.events)) {
                result = true;
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // The summed event hashes ignore order. Since equal event lists are also equal element
            // by element, equal sessions still hash alike.
            int result = (this.sessionId == null) ? 0 : this.sessionId.hashCode();
            for (EventInfo info : this.events) {
                result += info.hashCode();
            }
            return result;
        }
    }

    /**
     * One event: a key used for lookups, plus every field of the event as name/value strings.
     */
    static class EventInfo {
        private String key = "";
        private Map<String, String> nameValueMappings;

        EventInfo() {
            nameValueMappings = new HashMap<>();
        }

        /**
         * Keeps the given map reference as is. The key is taken from the argument, not looked up
         * in the map.
         */
        EventInfo(final String keyIn, final Map<String, String> mappings) {
            key = keyIn;
            nameValueMappings = mappings;
        }

        void read(final JsonReader reader) throws IOException {
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                // The InfoType looked up for the field name reads the value. An entry of type KEY
                // also sets the key field.
                InfoType type = InfoType.getType(name);
                String value = type.readJson(reader);
                if (type.equals(InfoType.KEY)) {
                    key = value;
                }
                // Every field is stored under its JSON name, the key included.
                nameValueMappings.put(name, value);
            }
            reader.endObject();
        }

        void write(final JsonWriter writer) throws IOException {
            writer.beginObject();
            // Output order follows the order of InfoType.values(), not map order. Map entries
            // whose name matches no type's key, or whose value is null, are not written.
            for (InfoType type : InfoType.values()) {
                if (nameValueMappings.get(type.getKey()) != null) {
                    type.writeJson(writer, nameValueMappings);
                }
            }
            writer.endObject();
        }

        Map<String, String> getValues() {
            return nameValueMappings;
        }

        String getValue(final InfoType infoType) {
            return nameValueMappings.get(infoType.getKey());
        }

        String getKey() {
            return key;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object another) {
            boolean result = false;
            if (another == null) {
                return false;
            } else if (!another.getClass().equals(getClass())) {
                return false;
            }
            EventInfo that = (EventInfo) another;
            if (this.key.equals(that.key) && this.nameValueMappings.equals(that.nameValueMappings)) {
                result = true;
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares.
            return ((this.key == null) ? 0 : this.key.hashCode()) + nameValueMappings.hashCode();
        }
    }

    static class DeviceInfo {
        private String platform = "";
        private String platformVersion = "";
        private String deviceModel = "";
        private String deviceId = "";

        DeviceInfo() {
        }

        DeviceInfo(String aPlatform, String version, String model, String id) {
            platform = aPlatform;
            platformVersion = version;
            deviceModel = model;
            deviceId = id;
        }

        /**
         * Any name other than platform, platformVersion or deviceModel is taken as the device ID.
         */
        void read(final JsonReader reader) throws IOException {
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                if (KEY_PLATFORM.equals(name)) {
                    platform = reader.nextString();
                } else if (KEY_PLATFORM_VERSION.equals(name)) {
                    platformVersion = reader.nextString();
                } else if (KEY_DEVICE_MODEL.equals(name)) {
                    deviceModel = reader.nextString();
                } else {
                    deviceId = reader.nextString();
                }
            }
            reader.endObject();
        }

        /**
         * Writes its own field name before the object, whereas read expects the caller to have
         * already consumed the name.
         */
        void write(final JsonWriter writer) throws IOException {
            writer.name(KEY_DEVICE_INFO);
            writer.beginObject();
            writer.name(KEY_PLATFORM).value(platform);
            writer.name(KEY_PLATFORM_VERSION).value(platformVersion);
            writer.name(KEY_DEVICE_MODEL).value(deviceModel);
            writer.name(KEY_DEVICE_ID).value(deviceId);
            writer.endObject();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object another) {
            boolean result = false;
            if (another == null) {
                return false;
            } else if (!getClass().equals(another.getClass())) {
                return false;
            }
            DeviceInfo that = (DeviceInfo) another;
            // All four strings must match. An instance built with a null argument, such as a null
            // Android ID, fails here with an exception rather than returning false.
            if (this.platform.equals(that.platform) &&
                    this.platformVersion.equals(that.platformVersion) &&
                    this.deviceModel.equals(that.deviceModel) &&
                    this.deviceId.equals(that.deviceId)) {
                result = true;
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            int code = (this.platform == null) ? 0 : this.platform.hashCode();
            code += (this.platformVersion == null) ? 0 : this.platformVersion.hashCode();
            code += (this.deviceModel == null) ? 0 : this.deviceModel.hashCode();
            code += (this.deviceId == null) ? 0 : this.deviceId.hashCode();
            return code;
        }
    }

    static class AppInfo {
        private String appId = "";
        private String appVersion = "";

        AppInfo() {
        }

        AppInfo(String id, String version) {
            appId = id;
            appVersion = version;
        }

        /**
         * Any name other than application is stored as the app version.
         */
        void read(final JsonReader reader) throws IOException {
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                if (KEY_APPLICATION.equals(name)) {
                    appId = reader.nextString();
                } else {
                    appVersion = reader.nextString();
                }
            }
            reader.endObject();
        }

        /**
         * Like DeviceInfo.write, this emits its own "appInfo" name, so the report writes these
         * objects without naming them itself.
         */
        void write(final JsonWriter writer) throws IOException {
            writer.name(KEY_APP_INFO);
            writer.beginObject();
            writer.name(KEY_APPLICATION).value(appId);
            writer.name(KEY_APP_VERSION).value(appVersion);
            writer.endObject();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object another) {
            boolean result = false;
            if (another == null) {
                return false;
            } else if (!getClass().equals(another.getClass())) {
                return false;
            }
            AppInfo that = (AppInfo) another;
            // Uses the same two fields that hashCode sums, so equal instances hash alike.
            if (this.appId.equals(that.appId) && this.appVersion.equals(that.appVersion)) {
                result = true;
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            int code = (this.appId == null) ? 0 : this.appId.hashCode();
            code += (this.appVersion == null) ? 0 : this.appVersion.hashCode();
            return code;
        }
    }
}
