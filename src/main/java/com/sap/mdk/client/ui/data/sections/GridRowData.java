/*
 * Parses a grid row's JSON items into image or text item wrappers in the constructor and derives
 * one column width per item.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;
import com.sap.mdk.client.ui.fiori.sections.models.AccessoryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridRowData extends BaseData {
  private final List<IGridRowItemData> _items = new ArrayList<IGridRowItemData>();

  public GridRowData(JSONObject data) {
    super(data);

    JSONArray internalItems = data.optJSONArray("items");
    if (internalItems != null) {
      for (int i = 0; i < internalItems.length(); ++i) {
        JSONObject item = internalItems.optJSONObject(i);
        if (item != null) {
          // Any entry with an image key, even an empty one, becomes an image item; all others
          // become text items.
          if (item.has("image")) {
            _items.add(new GridRowImageItemData(item));
          } else {
            _items.add(new GridRowTextItemData(item));
          }
        }
      }
    }
  }

  public List<IGridRowItemData> gridItems() {
    return _items;
  }

  /**
   * columnWidthPercentage wins over columnWidth. Missing or non-numeric entries give 0 and extra
   * entries are ignored. With neither key, each of, say, four items gets 0.25, and with no items
   * the array is empty.
   */
  public float[] getColumnWidths() {
    JSONArray widths = getData().optJSONArray("columnWidthPercentage");
    if (widths == null) widths = getData().optJSONArray("columnWidth");
    float[] finalWidths = new float[gridItems().size()];
    if (widths != null) {
      for (int i = 0; i < gridItems().size(); ++i) {
        finalWidths[i] = (i < widths.length()) ? (float) widths.optDouble(i, 0) : 0;
      }
    } else {
      if (gridItems().size() > 0) {
        Arrays.fill(finalWidths, 1f / gridItems().size());
      }
    }
    return finalWidths;
  }

  public AccessoryType accessoryType() {
    // The key here is lowercase accessoryType, with default "none".
    return new AccessoryType(getData().optString("accessoryType", "none"));
  }

  public boolean disableSelectionStyle() {
    return getData().optBoolean("disableSelectionStyle", false);
  }
}
