/*
 * Reads an object cell's display fields from its JSON state: text, images, status, icons and
 * accessory. Most has* checks treat an absent key and an empty string alike, since optString
 * yields "" for a missing key. updateProgressIndicator changes the stored JSON in place, so later
 * getters, equals and hashCode see the new value. contains searches the text getters without
 * regard to case.
 */
package com.sap.mdk.client.ui.data;

import com.sap.mdk.client.ui.fiori.sections.models.AccessoryType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectCellData extends BaseData {

  public ObjectCellData(JSONObject data) {
    super(data);
  }

  public boolean hasDescription() {
    return getData().has("Description") && !getData().optString("Description").isEmpty();
  }

  public String description() {
    return getData().optString("Description");
  }

  public JSONObject styles() {
    return getData().optJSONObject("Styles");
  }

  public String title() {
    return getData().optString("Title");
  }

  public String subhead() {
    return getData().optString("Subhead");
  }

  public boolean hasFootnote() {
    // No has check is needed here, because a missing Footnote reads as "" and so counts as absent.
    return !getData().optString("Footnote").isEmpty();
  }

  public String footnote() {
    return getData().optString("Footnote");
  }

  public boolean detailImageIsCircular() {
    return getData().has("DetailImageIsCircular") && getData().optBoolean("DetailImageIsCircular");
  }

  public boolean hasDetailImage() {
    return getData().has("DetailImage") && !detailImage().isEmpty();
  }

  public String detailImage() {
    return getData().optString("DetailImage");
  }

  /**
   * Unlike the other has* checks, an empty DetailImageText still counts as present.
   */
  public boolean hasDetailImageText() {
    return getData().has("DetailImageText")
        && getData().optString("DetailImageText", null) != null;
  }

  public String detailImageText() {
    return getData().optString("DetailImageText");
  }

  public boolean hasStatusImage() {
    return getData().has("StatusImage") && !getData().optString("StatusImage").isEmpty();
  }

  public String statusImage() {
    return getData().optString("StatusImage");
  }

  public boolean hasStatusText() {
    return getData().has("StatusText") && !getData().optString("StatusText").isEmpty();
  }

  public String statusText() {
    return getData().optString("StatusText", "");
  }

  public boolean hasSubstatusImage() {
    return getData().has("SubstatusImage") && !getData().optString("SubstatusImage").isEmpty();
  }

  public String substatusImage() {
    return getData().optString("SubstatusImage");
  }

  /**
   * Presence alone decides, so an empty SubstatusText counts as present.
   */
  public boolean hasSubstatusText() {
    return getData().has("SubstatusText");
  }

  public String subStatusText() {
    return getData().optString("SubstatusText", "");
  }

  public boolean preserveIconStackSpacing() {
    return getData().optBoolean("PreserveIconStackSpacing", true);
  }

  /**
   * Keeps only the first three icons. With five entries a new array holding indices 0 to 2 is
   * built, three or fewer return the stored array itself, and a missing key returns null.
   */
  public JSONArray icons() {
    JSONArray icons = getData().optJSONArray("Icons");
    if (icons != null && icons.length() > 3) {
      JSONArray result = new JSONArray();
      for (int i = 0; i < 3; i++) {
        result.put(icons.opt(i));
      }
      return result;
    }
    return icons;
  }

  /* A 'ProgressIndicator' value, when present, takes precedence over 'AccessoryType'. */
  public AccessoryType accessoryType() {
    if (getData().has("ProgressIndicator")) {
      return new AccessoryType(getData().optString("ProgressIndicator", "none"));
    }
    return new AccessoryType(getData().optString("AccessoryType", "none"));
  }

  public boolean disableSelectionStyle() {
    return getData().optBoolean("disableSelectionStyle", false);
  }

  /**
   * Only replaces an existing ProgressIndicator, so a cell without one keeps using AccessoryType.
   * putOpt skips a null value, which leaves the old one in place.
   */
  public void updateProgressIndicator(String progressIndicator) {
    JSONObject data = getData();
    if (data != null && data.has("ProgressIndicator")) {
      try {
        data.putOpt("ProgressIndicator", progressIndicator);
      } catch (JSONException err) {
        // impossible put error
      }
    }
  }

  /**
   * Lowercases the query and six text fields with the default locale, so "PUMP" matches a title
   * "Water pump". The query must be non-null. An empty query matches any cell, because these
   * getters return "" for absent keys.
   */
  public boolean contains(String string) {
    string = string.toLowerCase();
    return (statusText() != null && statusText().toLowerCase().contains(string))
        || (title() != null && title().toLowerCase().contains(string))
        || (subhead() != null && subhead().toLowerCase().contains(string))
        || (footnote() != null && footnote().toLowerCase().contains(string))
        || (description() != null && description().toLowerCase().contains(string))
        || (subStatusText() != null && subStatusText().toLowerCase().contains(string));
  }
}
