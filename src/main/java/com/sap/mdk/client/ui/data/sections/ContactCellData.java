/*
 * Wraps a contact cell's JSON, exposing headline, subheadline, description, detail image and
 * styles. It also holds activity items, built once in the constructor from the ActivityItems
 * array.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** For "Contact" */
public class ContactCellData extends BaseData {
  /**
   * Non-static inner class, so each activity item keeps a reference to its enclosing contact cell.
   * It reads ActivityType and ActivityValue, giving "" when absent.
   */
  public class ActivityItemData extends BaseData {
    public ActivityItemData(JSONObject data) {
      super(data);
    }

    public String type() {
      return getData().optString("ActivityType");
    }

    public String value() {
      return getData().optString("ActivityValue");
    }
  }

  private final List<ContactCellData.ActivityItemData> _activityItems =
      new ArrayList<ContactCellData.ActivityItemData>();

  /**
   * Reads ActivityItems straight from the argument, so data must be non-null. Entries that are not
   * JSON objects are skipped, and later changes to the JSON are not reflected in the list.
   */
  public ContactCellData(JSONObject data) {
    super(data);

    // Activity items
    JSONArray internalItems = data.optJSONArray("ActivityItems");
    if (internalItems != null) {
      for (int i = 0; i < internalItems.length(); ++i) {
        JSONObject item = internalItems.optJSONObject(i);
        if (item != null) {
          _activityItems.add(new ContactCellData.ActivityItemData(item));
        }
      }
    }
  }

  /**
   * Returns the internal list itself, so changes made by callers alter this cell's items.
   */
  public List<ContactCellData.ActivityItemData> activityItems() {
    return _activityItems;
  }

  public String description() {
    return getData().optString("Description");
  }

  public String detailImage() {
    return getData().optString("DetailImage");
  }

  public boolean hasDetailImage() {
    return getData().has("DetailImage") && !getData().optString("DetailImage", "").isEmpty();
  }

  public String headline() {
    return getData().optString("Headline");
  }

  public String subheadline() {
    return getData().optString("Subheadline");
  }

  public boolean hasSubheadline() {
    return !getData().optString("Subheadline").isEmpty();
  }

  public JSONObject styles() {
    return getData().optJSONObject("Styles");
  }

  public boolean disableSelectionStyle() {
    return getData().optBoolean("disableSelectionStyle", false);
  }
}
