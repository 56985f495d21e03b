package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.formCell.activities.IListPickerActivity;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form cell model for list picker supporting object cells
 */
public class ObjectCellListPickerModel extends ListPickerModel implements ISearchable {
    private ArrayList<ObjectCellData> _objectCellItems;

    public ObjectCellListPickerModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    @Override
    public void initialize(JSONObject data) throws Exception {
        // Reset before super.initialize because the base class calls addItemData for every
        // PickerItems entry. Creating the list later would lose those items, and keeping the old
        // list would duplicate them on re-initialization.
        _objectCellItems = new ArrayList<>();
        super.initialize(data);
    }

    /**
     * Add item at the end of the list
     *
     * @param item Object, JSONObject or String instance that represents the item
     * @throws Exception For type of unknown item
     */
    public void addItemData(Object item) throws Exception {
        // Only object items are accepted. Anything else throws a plain Exception, which
        // _initializeItems does not catch, so initialize fails.
        if (item instanceof JSONObject) {
            JSONObject formattedSelection = ((JSONObject)item).optJSONObject("DisplayValue");
            ObjectCellData objectCellData = new ObjectCellData(formattedSelection);
            _objectCellItems.add(objectCellData);
        } else {
            throw new Exception("Invalid ListPicker data");
        }
    }

    /**
     * Updates PickerItems for search filtering
     *
     */
    public void updateCurrentListItems() {
        // PickerItems already hold the items _objectCellItems was built from by the last
        // initialize; only those objects carry ReturnValue and UniqueId, so they stay as they are.
    }

    /**
     * Returns the number of items
     *
     * @return The number of items
     */
    @Override
    public int getItemCount() {
        return _objectCellItems != null ? _objectCellItems.size() : 0;
    }

    /**
     * Returns the title from the object cell at the given index
     *
     * @param index The index of the ObjectCellData. This can also be a return item's ID.
     * @return The title of the object cell at the given index
     */
    @Override
    public String getLabelForItem(String index) {
        // With unique identifiers, index is a UniqueId resolved through getDataForUUID. Otherwise
        // it is a decimal position, and an out-of-range one gives null.
        if ( this.supportsUniqueIdentifiers() ) {
            return ((ObjectCellData) this.getDataForUUID(index)).title();
        }
        else if ( _objectCellItems != null ) {
            if (Integer.valueOf(index) < _objectCellItems.size()) {
                return _objectCellItems.get(Integer.valueOf(index)).title();
            }
        }
        return null;
    }

    /**
     * Returns the real index based on the return value (simple types) and selection (displayed value)
     *
     * @param returnValue to match ReturnValue at the item
     * @return the index
     */
    @Override
    public int getRealIndex(String returnValue) {
        // Searches the current, possibly filtered, PickerItems, so the returned position is valid
        // only for that list. Returns -1 when no ReturnValue matches.
        JSONArray items = _data.optJSONArray("PickerItems");
        if ( items.length() > 0 ) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                String itemReturnValue = item.optString("ReturnValue");

                if ( returnValue.equals(itemReturnValue) ) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Null when object cells are off or the position is past the end.
     */
    public ObjectCellData getObjectCellDataForItem(String index) {
        if ( usesObjectCells() && _objectCellItems != null ) {
            if (Integer.valueOf(index) < _objectCellItems.size()) {
                return _objectCellItems.get(Integer.parseInt(index));
            }
        }
        return null;
    }

    /**
     * In listpicker fragment the title used to be in action bar which should be changed and search view expanded mode
     * Used to persist the list picker searchView over the action bars.
     * @return true or false
     */
    public boolean isPersistentSearchMode() {
        return _search.isPersistentSearchMode();
    }

    /**
     * In listpicker fragment when search view is expanded related visual feature changes should be done
     * Used to persist the list picker searchView over the action bars.
     * @param expanded true for expanded mode false for regular mode
     */
    public void listPickerSearchViewChanged(Boolean expanded) {
        // Either side may be missing; each one present is told the new expanded state.
        IListPickerActivity activity = this.getActivity();
        if (activity != null) {
            activity.updateActionBarTheme(expanded);
        }
        if (_adapter != null) {
            _adapter.updateByActionViewState(expanded);
        }
    }

}
