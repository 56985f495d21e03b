/*
 * Wraps one grid-row entry that has an "image" key and always reports the image item type. image
 * and bindTo return null when absent, while hasImage treats an absent and an empty image alike.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;

import org.json.JSONObject;

public class GridRowImageItemData extends BaseData implements IGridRowItemData {

  public GridRowImageItemData(JSONObject data) {
    super(data);
  }

  public GridRowItemType type() {
    return GridRowItemType.IMAGE_ITEM;
  }

  public String image() {
    return getData().optString("image", null);
  }

  public String bindTo() {
    return getData().optString("bindTo", null);
  }

  public boolean hasImage() {
    return !getData().optString("image", "").isEmpty();
  }
}
