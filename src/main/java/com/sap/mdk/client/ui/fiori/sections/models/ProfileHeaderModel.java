/*
 * Profile header section model that requires an items object and exposes its headline, image and
 * style fields. Activity entries are turned into ActivityItemData once, in the constructor, from
 * the ActivityItems array. redraw replaces only the items object, so the activity list keeps its
 * first contents while the other getters reflect the new data.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.BaseData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileHeaderModel extends BaseModel {

    private static final String TAG = "ProfileHeaderModel";
    private final List<ActivityItemData> _activityItems;
    private JSONObject _items;

    public ProfileHeaderModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        // Throws when items is absent; it must run before the ActivityItems read that follows.
        setItems(data);
        _activityItems = new ArrayList<>();
        JSONArray activityItems = _items.optJSONArray("ActivityItems");
        if (activityItems != null) {
            for (int i = 0; i < activityItems.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                JSONObject activityItem = activityItems.optJSONObject(i);
                if (activityItem != null) {
                    _activityItems.add(new ActivityItemData(activityItem));
                }
            }
        }
    }

    /* Properties */

    public List<ActivityItemData> activityItems() {
        // Returns the live list built at construction, not a copy.
        return _activityItems;
    }

    public String description() {
        return _items.optString("Description");
    }

    public boolean detailImageIsNotCircular() {
        // True only when the flag is present and false. Example: absent gives false, true gives
        // false, false gives true.
        return _items.has("DetailImageIsCircular") && !_items.optBoolean("DetailImageIsCircular");
    }

    public String detailImage() {
        return _items.optString("DetailImage");
    }

    public boolean hasDetailImage() {
        // False both when DetailImage is absent and when it is an empty string.
        return _items.has("DetailImage") && !_items.optString("DetailImage","").isEmpty();
    }

    public String headline() {
        return _items.optString("Headline");
    }

    public String subheadline() {
        return _items.optString("Subheadline");
    }

    public boolean hasSubheadline() {
        // An absent Subheadline reads as an empty string and gives false.
        return !_items.optString("Subheadline").isEmpty();
    }

    public JSONObject styles() {
        // Styles live inside items here, not at the section's top level.
        return _items.optJSONObject("Styles");
    }

    public boolean disableSelectionStyle() {
        return _items.optBoolean("disableSelectionStyle", false);
    }

    /* Overrides */

    @Override
    public SectionType sectionType() {
        return SectionType.PROFILE_HEADER;
    }

    @Override
    public void redraw(JSONObject data) {
        try {
            // A missing items object is logged and the previous items are kept.
            setItems(data);
        } catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }

        super.redraw(data);
    }

    /**
     * The field is assigned only after the check, so it keeps its previous value when the exception is thrown.
     */
    private void setItems(JSONObject data) throws Exception {
        JSONObject items = data.optJSONObject("items");
        if (items == null) {
            throw new Exception("Profile Header missing required data");
        }
        _items = items;
    }

    /**
     * Inner class wrapping one activity entry; ActivityType and ActivityValue return an empty
     * string when absent.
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
}
