/*
 * Wraps one JSON object as a widget's data state and gives typed reads with defaults, which
 * subclasses extend with their own keys. Two instances are equal only when they share a runtime
 * class and their JSON objects compare equal.
 */
package com.sap.mdk.client.ui.data;

import org.json.JSONObject;

/** Base data object that represents a widget data state in the JSON format. */
public class BaseData implements IData {
  private final JSONObject _data;

  public BaseData(JSONObject data) {
    _data = data;
  }

  @Override
  public final JSONObject getData() {
    return _data;
  }

  public boolean enabled() {
    return getData().optBoolean("Enabled", true);
  }

  public String style() {
    // Returns null, not an empty string, when Style is absent.
    return getData().optString("Style", null);
  }

  @Override
  public boolean equals(final Object obj) {
    boolean result = false;

    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    if (obj == this) {
      return true;
    }

    final BaseData rhs = (BaseData) obj;
    if (rhs != null && getData().equals(rhs.getData())) {
      result = true;
    }

    return result;
  }

  @Override
  public int hashCode() {
    return _data == null ? 0 : _data.hashCode();
  }
}
