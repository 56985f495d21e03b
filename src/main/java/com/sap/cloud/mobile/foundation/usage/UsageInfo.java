package com.sap.cloud.mobile.foundation.usage;

import java.util.HashMap;
import java.util.Map;

/**
 * The values recorded with a usage event, by name.
 */
public class UsageInfo {
    final Map<String, String> values;

    public UsageInfo() {
        this(new HashMap<>());
    }

    UsageInfo(Map<String, String> values) {
        this.values = values;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
