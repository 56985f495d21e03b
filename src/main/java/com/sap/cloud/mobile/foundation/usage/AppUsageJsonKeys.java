/*
 * Holds the JSON field names and the default platform string shared by the usage report's JSON
 * reader and writer code. Each is a package-visible string constant, so serialization and parsing
 * use identical names. Field names written by one side are matched by equals checks on the other,
 * so changing a value here changes both the emitted payload and what is recognized when reading it
 * back.
 */
package com.sap.cloud.mobile.foundation.usage;

final class AppUsageJsonKeys {
    final static String KEY_APP_INFO = "appInfo";
    final static String KEY_APPLICATION = "application";
    final static String KEY_APP_VERSION = "appVersion";
    final static String KEY_DEVICE_INFO = "deviceInfo";
    final static String KEY_PLATFORM = "platform";
    final static String KEY_PLATFORM_VERSION = "platformVersion";
    final static String KEY_DEVICE_MODEL = "deviceModel";
    final static String KEY_DEVICE_ID = "deviceID";
    final static String KEY_SESSION_INFO = "sessionInfo";
    final static String KEY_SESSION_ID = "sessionId";
    final static String KEY_ANONYMOUS = "anonymous";
    final static String KEY_TIME = "time";
    final static String KEY_EVENTS = "events";
    final static String KEY_KEY = "key";
    final static String KEY_CATEGORY = "category";
    final static String KEY_ACTION = "action";
    final static String KEY_VIEW = "view";
    final static String KEY_ELEMENT = "element";
    final static String KEY_TYPE = "type";
    final static String KEY_DURATION = "duration";
    final static String KEY_CASE = "cases";
    final static String KEY_VALUE = "value";
    final static String KEY_MEASUREMENT = "measurement";
    final static String KEY_RESULT = "result";
    final static String KEY_REPORT = "report";
    final static String KEY_SESSIONS = "sessions";
    final static String KEY_BEHAVIOUR = "behavior";
    final static String KEY_OTHERS = "others";
    final static String KEY_SCREEN = "screen";
    final static String KEY_UNIT = "unit";

    final static String DEFAULT_PLATFORM = "Android";

    /**
     * Throws on every call, so no instance can be created. The constants are only reached
     * statically, for example through the static imports in the report class.
     */
    AppUsageJsonKeys() {
        throw new IllegalStateException("Utility class");
    }
}
