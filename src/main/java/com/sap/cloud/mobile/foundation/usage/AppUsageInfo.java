/*
 * Builds the name-to-value map of one usage event. Each fluent setter stores its value under a
 * fixed AppUsageJsonKeys key and returns this instance, so calls chain, for example new
 * AppUsageInfo().screen("home").element("button").
 */
package com.sap.cloud.mobile.foundation.usage;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of an application usage event, set by name or with the fluent setters.
 */
public class AppUsageInfo extends UsageInfo {
    public AppUsageInfo() {
    }

    public AppUsageInfo(HashMap<String, String> values) {
        super(values);
    }

    public AppUsageInfo screen(String screen) {
        // Setting the same key again replaces the earlier value, as with any Map put.
        return setValue(AppUsageJsonKeys.KEY_SCREEN, screen);
    }

    public AppUsageInfo view(String view) {
        return setValue(AppUsageJsonKeys.KEY_VIEW, view);
    }

    public AppUsageInfo element(String element) {
        return setValue(AppUsageJsonKeys.KEY_ELEMENT, element);
    }

    public AppUsageInfo action(String action) {
        return setValue(AppUsageJsonKeys.KEY_ACTION, action);
    }

    public AppUsageInfo behavior(String behavior) {
        return setValue(AppUsageJsonKeys.KEY_BEHAVIOUR, behavior);
    }

    public AppUsageInfo value(String value) {
        return setValue(AppUsageJsonKeys.KEY_VALUE, value);
    }

    public AppUsageInfo setCase(String useCase) {
        return setValue(AppUsageJsonKeys.KEY_CASE, useCase);
    }

    /**
     * Copies the values over this info's.
     */
    public AppUsageInfo setValues(Map<String, String> values) {
        // putAll overwrites keys present in both maps and keeps the rest, e.g. existing {x=a, y=b}
        // plus {y=c} gives {x=a, y=c}.
        this.values.putAll(values);
        return this;
    }

    public AppUsageInfo setValue(String key, String value) {
        values.put(key, value);
        return this;
    }
}
