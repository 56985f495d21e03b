package com.sap.cloud.mobile.foundation.usage;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * The fields of a usage event in a report, in the order they are written.
 */
enum InfoType {
    KEY(AppUsageJsonKeys.KEY_KEY),
    CATEGORY(AppUsageJsonKeys.KEY_CATEGORY),
    ACTION(AppUsageJsonKeys.KEY_ACTION),
    VIEW(AppUsageJsonKeys.KEY_VIEW),
    ELEMENT(AppUsageJsonKeys.KEY_ELEMENT),
    TYPE(AppUsageJsonKeys.KEY_TYPE),
    DURATION(AppUsageJsonKeys.KEY_DURATION),
    CASE(AppUsageJsonKeys.KEY_CASE),
    VALUE(AppUsageJsonKeys.KEY_VALUE),
    MEASUREMENT(AppUsageJsonKeys.KEY_MEASUREMENT),
    RESULT(AppUsageJsonKeys.KEY_RESULT),
    BEHAVIOR(AppUsageJsonKeys.KEY_BEHAVIOUR),
    OTHERS(AppUsageJsonKeys.KEY_OTHERS),
    SCREEN(AppUsageJsonKeys.KEY_SCREEN),
    UNIT(AppUsageJsonKeys.KEY_UNIT),
    TIME(AppUsageJsonKeys.KEY_TIME);

    private final String key;

    InfoType(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }

    String getValue(AppUsageInfo info) {
        return info.getValues().get(key);
    }

    void setValue(AppUsageInfo info, String value) {
        info.setValue(key, value);
    }

    void writeJson(JsonWriter writer, Map<String, String> values) throws IOException {
        writer.name(key).value(values.get(key));
    }

    /**
     * Reads the field's value; numbers are read as their text.
     */
    String readJson(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }

    /**
     * @return the field of the JSON name; names of no field are {@link #OTHERS}
     */
    static InfoType getType(String jsonName) {
        for (InfoType type : values()) {
            if (type.key.equals(jsonName)) {
                return type;
            }
        }
        return OTHERS;
    }
}
