/*
 * Backs a list picker whose entries are plain strings, held in _items and written back to the JSON
 * as PickerItems. _items must exist before addItemData runs, so initialize creates it before
 * delegating to the parent. Labels are found either by unique identifier or by reading the item as
 * a list index, and search view changes are passed on to the picker activity and adapter.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.mdk.client.ui.fiori.formCell.activities.IListPickerActivity;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextListPickerModel extends ListPickerModel implements ISearchable {

    private ArrayList<String> _items;

    public TextListPickerModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    @Override
    public void initialize(JSONObject json) throws Exception {
        // Created before super.initialize so any items added during the parent's setup go into a
        // fresh, empty list.
        _items = new ArrayList<>();
        super.initialize(json);
    }

    @Override
    public int getItemCount() {
        return (_items != null ? _items.size() : 0);
    }

    @Override
    public void updateCurrentListItems() {
        try {
            // Replaces PickerItems with the current strings; a JSONException from putOpt is
            // ignored.
            _data.putOpt("PickerItems", new JSONArray(_items));
        } catch (JSONException e) {
        }
    }

    @Override
    public String getLabelForItem(String item) {
        // With unique identifiers the item is an id resolved through getDataForUUID; otherwise it
        // is a decimal index, so "2" returns the third string and an index at or past the end
        // returns null.
        if (supportsUniqueIdentifiers()) {
            return (String) getDataForUUID(item);
        }
        // If no unique identifiers, then item is actually Integer index.
        if (_items != null && Integer.valueOf(item) < _items.size()) {
            return _items.get(Integer.valueOf(item));
        }
        return null;
    }

    @Override
    public void addItemData(Object dataObject) throws Exception {
        if (dataObject instanceof String) {
            _items.add((String)dataObject);
        } else if (dataObject instanceof JSONObject) {
            // A JSONObject contributes only its DisplayValue, or an empty string when absent;
            // anything other than a String or JSONObject is rejected with an exception.
            String itemDisplayValue = ((JSONObject)dataObject).optString("DisplayValue", "");
            _items.add(itemDisplayValue);
        } else {
            throw new Exception("Invalid ListPicker data");
        }
    }

    @Override
    public int getRealIndex(String item) {
        // Returns the first position whose string equals item, so duplicates resolve to the
        // earliest one; -1 when no match or the list is empty.
        if (!_items.isEmpty()) {
            for (int index = 0; index < _items.size(); index++) {
                if (item.equals(_items.get(index))) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isPersistentSearchMode() {
        return _search.isPersistentSearchMode();
    }

    @Override
    public void listPickerSearchViewChanged(Boolean active) {
        // Either target may be null; each is updated only when present.
        IListPickerActivity listPickerActivity = getActivity();
        if (listPickerActivity != null) {
            listPickerActivity.updateActionBarTheme(active);
        }
        if (_adapter != null) {
            _adapter.updateByActionViewState(active);
        }
    }
}
