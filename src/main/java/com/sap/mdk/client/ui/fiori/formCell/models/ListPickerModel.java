package com.sap.mdk.client.ui.fiori.formCell.models;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCellActivity;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.common.Search;
import com.sap.mdk.client.ui.fiori.formCell.activities.IListPickerActivity;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKListPickerFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters.IMDKListPickerAdapter;
import com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters.MDKListPickerFormCellAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form cell model of the list picker.
 */
public abstract class ListPickerModel extends BaseFormCellModel {
    /**
     * Tag passed to the error log so failures from this model can be told apart from other form
     * cells.
     */
    private final static String TAG = "ListPickerModel";

    /**
     * Unfiltered PickerItems, captured once by initialize and not replaced afterwards. Searches
     * always filter from this copy, and an empty search restores it, so one search never narrows a
     * list that is already filtered.
     */
    protected JSONArray _originalItems;
    /**
     * Item objects of selected entries, keyed by UniqueId. Created only when unique identifiers
     * are on, and kept across re-initialization, so getDataForUUID can still show a selection that
     * the current filter has removed from PickerItems.
     */
    protected HashMap<String, JSONObject> _selectedDataCache;
    /**
     * Set by updateSelectionChanges and cleared by setActivity. unregisterActivity pushes
     * selections to the callback only while it is true.
     */
    private boolean _selectMade = false;
    private List<String> _selectedIndexes;
    /**
     * Selections collected during a search, held as UniqueIds or as return or display values
     * rather than positions. Positions shift whenever the filter changes.
     */
    protected ArrayList<String> _selectedObjects = new ArrayList<>();
    /**
     * Selections that the current filter hides. findSelectedObjects and findStaticSelectedObjects
     * move them back into _selectedObjects before each new pass.
     */
    protected ArrayList<String> _selectedButNotInListObjects = new ArrayList<>();
    protected boolean _searchInProgress = false;
    protected boolean _mustRefreshSelections = false;
    protected String _currentSearchString = "";
    private ArrayList<String> _selections;
    /**
     * Weak so the model does not keep a finished activity alive. Read it through getActivity,
     * which returns null once the activity is gone.
     */
    WeakReference<IListPickerActivity> _activityWeakReference;
    IMDKListPickerAdapter _adapter;
    Fragment _modalPageFragment;
    protected ArrayList<String> _uuid;
    private String _uniqueID;
    protected IListPickerFormCellCallback _listPickerCallback;
    protected Search _search;

    public ListPickerModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
        // Random for each model instance and unchanged by later initialize calls, so fragments can
        // be matched to this model across redraws.
        _uniqueID = UUID.randomUUID().toString();
        // initialize also creates a Search when _search is still null, so either way the model
        // ends with one built from the form cell data.
        _search = new Search(data);
    }

    @Override
    public void initialize(JSONObject data) throws Exception {
        super.initialize(data);
        if (_search == null) {
            _search = new Search(data);
        }
        // The cache must exist before _initializeSelections, which puts every selected UniqueId
        // object into it. It is created only once, so cached selections survive re-initialization.
        if (this.supportsUniqueIdentifiers() && _selectedDataCache == null) {
            _selectedDataCache = new HashMap<>();
        }
        _initializeItems();
        _initializeSelections();
        // Redraw only after items and selections are rebuilt. The adapter is null while no list
        // picker page is attached.
        IMDKListPickerAdapter adapter = _adapter;
        if (adapter != null) {
            adapter.redraw();
        }
        if (_mustRefreshSelections) {
            // Cleared before updateSelections, so a pending refresh is applied once per request.
            _mustRefreshSelections = false;
            updateSelections();
            // Search mode stays active while the user is still searching.
            if (!_searchInProgress) {
                _search.searchActive(false);
            }
        }
        // Only the first non-null PickerItems is kept as the unfiltered list. After
        // getStaticListData, _data may hold a filtered array, so it must not replace this copy.
        if (_originalItems == null) _originalItems = _data.optJSONArray("PickerItems");
        IListPickerActivity activity = getActivity();
        if (activity != null) activity.redraw();
    }

    /**
     * Set list picker activity to this model
     *
     * @param activity The list picker activity
     */
    public void setActivity(IListPickerActivity activity) {
        // A new activity starts with no pending changes, so unregisterActivity cannot apply
        // selections recorded for an earlier page.
        _selectedIndexes = null;
        _selectMade = false;
        _activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Set list picker adapter to this model
     *
     * @param adapter The list picker adapter
     */
    public void setAdapter(IMDKListPickerAdapter adapter) {
        _adapter = adapter;
    }

    /**
     * Unregisters the adapter
     *
     */
    public void unregisterAdapter() {_adapter = null;}

    /**
     * Loads more items when scrolling to end of list
     *
     */
    public void loadMoreItems() {
        _callback.loadMoreItems();
    }

    /**
     * Returns the uniqueID associated with the model
     *
     * Used for identifying the corresponding fragments.
     * @return uniqueID
     */
    public String uniqueID() {
        return _uniqueID;
    }

    /**
     * Stores the modal page fragment for the model.
     *
     * @param modalPageFragment The modal page fragment
     */
    public void setModalPageFragment(Fragment modalPageFragment) {
        _modalPageFragment = modalPageFragment;
    }

    /**
     * Returns the modal page fragment for the model.
     *
     * @return The modal page fragment
     */
    public Fragment getModalPageFragment() {
        return _modalPageFragment;
    }

    /**
     * Returns the widget type of this model.
     *
     * @return The widget type
     */
    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.GENERIC_LISTPICKER;
    }

    /**
     * Returns Search associated with this model.
     *
     * @return search The Search object
     */
    public Search getSearch() {
        return _search;
    }

    /**
     * Return whether search should be enabled
     *
     * @return Whether search should be enabled
     */
    public boolean isSearchEnabled() {
        return _search.isSearchEnabled();
    }

    /**
     * Return whether search should be cancelled after choosing a selection
     *
     * @return Whether search should be cancelled after choosing a selection
     */
    public boolean isSearchCancelledAfterSelection() {
        return _data.optBoolean("IsSearchCancelledAfterSelection", false);
    }

    public void setListPickerCallback(IListPickerFormCellCallback callback) {
        _listPickerCallback = callback;
    }

    /**
     * Creates a fragment page for the modal page.
     *
     * The fragment contains a list picker page for mobile.
     */
    public void createListPickerFragmentPage() {
        _listPickerCallback.createListPickerFragmentPage();
    }

    /**
     * Closes the fragment page for the modal page.
     */
    public void closeListPickerFragmentPage() {
        _listPickerCallback.closeListPickerFragmentPage();
    }

    /**
     * Returns the foreground activity of the modal page.
     *
     * @return The foreground activity
     */
    public FragmentActivity getForegroundActivity() {
        return _listPickerCallback.getForegroundActivity();
    }

    /**
     * Returns modal frame tag for the modal frame.
     *
     * @return The modal frame tag
     */
    public String getModalFrameTag() {
        return _listPickerCallback.getModalFrameTag();
    }

    /**
     * Update action view expanded status via callback
     *
     * @param expanded The action view expanded status.
     */
    public void updateActionViewExpandedStatus(boolean expanded) {
         _listPickerCallback.updateActionViewExpandedStatus(expanded);
    }

    /**
     * Set the value of list picker
     *
     * @param PickerItems The updated PickerItems array
     */
    public void updateValueCallback(Object PickerItems) {
        try {
            _listPickerCallback.refreshForSelections(PickerItems);
        } catch (Exception e) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        }
    }

    /**
     * Store any selection changes
     *
     * @param selections The selections made
     */
    public void updateSelectionChanges(List<String> selections) {
        // Selections are only recorded here. The form cell callback receives them when
        // unregisterActivity runs.
        _selectedIndexes = selections;
        _selectMade = true;
    }

    /**
     * Unregister any selection changes made before leaving list picker page.
     */
    public void unregisterActivity() {
        // Selections reach the callback as UniqueId strings when unique identifiers are on,
        // otherwise as parsed int positions.
        _activityWeakReference = null;
        if (_selectMade) {          //_selectedIndexes may be empty when deselecting and no selection is made
            if (this.supportsUniqueIdentifiers()) {
                _updateSelectedIds(_selectedIndexes);
            } else {
                 _updateSelectedIndexes(_selectedIndexes);
            }
        }
    }

    /**
     * Return whether empty selection is allowed
     *
     * @return Whether empty selection is allowed
     */
    public Boolean allowEmptySelection() {
        return _data.optBoolean("AllowEmptySelection", false);
    }

    /**
     * Return whether multiple selection is allowed
     *
     * @return Whether multiple selection is allowed
     */
    public Boolean allowMultipleSelection() {
        return _data.optBoolean("AllowMultipleSelection", false);
    }

    /**
     * Return whether selected section should be displayed
     *
     * @return Whether the selected section is enabled
     */
    public Boolean selectedSectionEnabled() {
        return _data.optBoolean("IsSelectedSectionEnabled", false);
    }

    /**
     * Return whether the picker items source requires unique identifiers
     *
     * @return whether the picker items source contains unique identifiers
     */
    public Boolean supportsUniqueIdentifiers(){
        return _data.optBoolean("IsDataSourceRequiringUniqueIdentifiers", false);
    }

    /**
     * If the picker is dismissed on selection
     *
     * @return if the picker is dismissed on selection
     */
    public Boolean isPickerDismissedOnSelection() {
        return _data.optBoolean("IsPickerDismissedOnSelection", false);
    }

    /**
     * Return the prompt of the list picker
     *
     * @return The prompt
     */
    public String prompt() {
        return _data.optString("PickerPrompt", "");
    }

    /**
     * Return the return value at the index
     *
     * Return the "DisplayValue" if the item is a simple string
     * Return the "ReturnValue" if the item is an object
     *
     * @return The content of the item
     */
    public String returnValueAtIndex(String index) {
        // index is a decimal position in the current, possibly filtered, PickerItems; a
        // non-numeric string throws NumberFormatException. Object items yield UniqueId when unique
        // identifiers are on, otherwise ReturnValue for object cells; a missing key is logged and
        // gives "". Plain lists yield DisplayValue or the string element itself.
        JSONArray staticItems;
        JSONObject item;
        Boolean supportsUniqueIDs = this.supportsUniqueIdentifiers();

        staticItems = _data.optJSONArray("PickerItems");
        item = staticItems.optJSONObject(Integer.parseInt(index));
        if (usesObjectCells() || supportsUniqueIDs) {
            if (item != null) {
                try {
                    if (supportsUniqueIDs) {
                        return item.getString("UniqueId");
                    }
                    else {
                        return item.getString("ReturnValue");
                    }
                } catch (JSONException e) {
                    SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
                }
            } else {
                return "";
            }
        } else {
            if (item != null) {
                return item.optString("DisplayValue");
            } else {
                return staticItems.optString(Integer.parseInt(index));
            }
        }

        return "";
    }

    /**
     * Return the value of the list picker
     *
     * @return The selected PickerItems indexes
     */
    public ArrayList<String> value() {
        // Holds UniqueIds or decimal positions, rebuilt from "Value" by each initialize.
        // updateSelectionChanges does not change it.
        return _selections;
    }

    /**
     * Return whether object cells are used
     *
     * @return whether object cells are used
     */
    public boolean usesObjectCells() {
        return _data.optBoolean("UsesObjectCells", false);
    }

    /**
     * If search is in progress, finds the selected objects based on the currently visible indices.
     */
    public void findSelectedObjects() {
        // When both exist, the adapter's selections replace the activity's because they are read
        // last. Nothing else happens unless a search is active.
        List<String> selectedIndices = null;

        IListPickerActivity activity = this.getActivity();

        if ( activity != null ) {
            selectedIndices = ((GenericListPickerFormCellActivity) activity).getSelections();
        }

        if ( _adapter != null ) {
            selectedIndices = ((MDKListPickerFormCellAdapter) _adapter).getSelections();
        }
        
        if (selectedIndices == null) {
            return;
        }
        if ( _search != null && _search.searchActive() ) {
            if( this.supportsUniqueIdentifiers() ) {
                int i;
                // Cache each selected item while it is still in the filtered list, so its display
                // data survives when the next search hides it.
                for( String uuid : selectedIndices) {
                    if (!_selectedDataCache.containsKey(uuid)) {
                        _selectedDataCache.put(uuid, this.getObjectForUUID(uuid));
                    }
                }

                // Previously hidden selections are merged back first, so adjustIndicesForDisplay
                // can sort all of them again against the new list.
                _selectedObjects.addAll(_selectedButNotInListObjects);
                _selectedButNotInListObjects.clear();
                for( i = 0; i < selectedIndices.size(); i++) {
                    _selectedObjects.add(selectedIndices.get(i));
                }
            } else {
                findStaticSelectedObjects(selectedIndices);
            }
        }
    }

    /**
     * When searchbar is in effect, adjust indices to have entries not in list appear at top of list
     * being displayed
     *
     * @param list Currently visible indices as provided from listview
     */
    public List<String> adjustIndicesForDisplay(List<String> list) {
        // Consumes _selectedObjects. With a non-empty search, UniqueIds not in _uuid are held in
        // _selectedButNotInListObjects and the rest are returned, and _selectedObjects is left
        // empty. With nothing pending, list is copied only when unique identifiers are on;
        // otherwise the result is empty.
        List<String> adjustedIndices = new ArrayList<>();
        if ( this.supportsUniqueIdentifiers() && !_selectedObjects.isEmpty() ) {
            for ( String selectedObject: _selectedObjects ) {
                if ( !_search.isSearchStringEmpty() && !_uuid.contains(selectedObject) ) {
                    _selectedButNotInListObjects.add(selectedObject);
                } else {
                    adjustedIndices.add(selectedObject);
                }
            }
            _selectedObjects.clear();
            return adjustedIndices;
        } else if( !list.isEmpty() ) {
            for( int i = 0; i < list.size(); i++ ) {
                if( this.supportsUniqueIdentifiers() ) {
                    adjustedIndices.add(list.get(i));
                }
            }
        }
        return adjustedIndices;
    }

    /**
     * Returns UUID for item
     *
     * Returns null if supportsUniqueIdentifiers is false
     * @param index item index
     * @return uuid for item
     */
    public String getUUIDForItemAt(int index) {
        // Returns null when unique identifiers are off or the entry is not an object, and "" when
        // the object has no UniqueId.
        String uuid = null;
        if ( this.supportsUniqueIdentifiers() ) {
            JSONArray items = _data.optJSONArray("PickerItems");
            JSONObject    item = items.optJSONObject(index);
            if ( item != null ) {
                uuid = item.optString("UniqueId");
            }
        }
        return uuid;
    }

    /**
     * Returns data object for UUID
     *
     * @param uuid target object uuid
     * @return object identified by UUID
     */
    protected JSONObject getObjectForUUID(String uuid) {
        // Linear scan of the current PickerItems, comparing UniqueId as a string. Returns null
        // when no item matches, including items removed by a filter.
        JSONArray items = _data.optJSONArray("PickerItems");
        for (int i=0; i<items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optString("UniqueId").equals(uuid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns value for UUID
     *
     * Used to display a selected value when no longer in list
     * @param uuid target object uuid
     * @return object value identified by UUID
     */
    public Object getDataForUUID(String uuid) {
        uuid = String.valueOf(uuid);    //IDs can be a number
        // Current PickerItems are searched first, then the selection cache, so a selected item
        // filtered out of the list still shows its DisplayValue. Returns ObjectCellData for object
        // cells, a String otherwise, or null.
        JSONArray items = _data.optJSONArray("PickerItems");
        for (int i=0; i<items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optString("UniqueId").equals(uuid)) {
                if ( usesObjectCells() ) {
                    JSONObject formattedSelection = item.optJSONObject("DisplayValue");
                    ObjectCellData objectCellData = new ObjectCellData(formattedSelection);
                    return objectCellData;
                } else {
                    return item.optString("DisplayValue");
                }
            }
        }

        if ( !_selectedDataCache.isEmpty() && _selectedDataCache.get(uuid) != null ) {
            if ( usesObjectCells() ) {
                JSONObject formattedSelection = _selectedDataCache.get(uuid).optJSONObject("DisplayValue");
                ObjectCellData objectCellData = new ObjectCellData(formattedSelection);
                return objectCellData;
            } else {
                return _selectedDataCache.get(uuid).optString("DisplayValue");
            }
        }

        return null;
    }

    /**
     * Adjust the selected indices based on searching
     *
     * @param list the current list picker's items
     * @return list with indices adjusted
     */
    public List<String> adjustStaticIndicesForDisplay(List<String> list) {
        // Maps selections to positions in the current PickerItems through getRealIndex. Pending
        // _selectedObjects take precedence: matched ones are returned, unmatched ones are held
        // back, and the list argument is ignored.
        List<String> fullObjectList = new ArrayList<>();
        JSONArray items = _data.optJSONArray("PickerItems");

        if ( !_selectedObjects.isEmpty() ) {
            try {
                for ( Object selectedObject : _selectedObjects ) {
                    String selection = "";

                    if ( selectedObject instanceof JSONObject ) {
                        selection = ((JSONObject) selectedObject).optString("DisplayValue");
                    }
                    else if ( selectedObject instanceof String ) {
                        selection = selectedObject.toString();
                    }

                    int selectedIndex = this.getRealIndex(selection);
                    if ( selectedIndex >= 0 ) {
                        fullObjectList.add(String.valueOf(selectedIndex));
                    } else {
                        _selectedButNotInListObjects.add(selection);
                    }
                }
                _selectedObjects.clear();
                return fullObjectList;
            } catch ( Exception e ) {
            }
        }

        // Each visible position is translated through its ReturnValue or display text. -1 is kept
        // for no match, so the result has the same length as list.
        if ( !list.isEmpty() ) {
            for ( int i = 0; i < list.size(); i++ ) {
                int index = -1;
                if ( usesObjectCells() ) {
                    JSONObject    item        = items.optJSONObject(Integer.parseInt(list.get(i)));
                    String        returnValue = item.optString("ReturnValue");
                    index = this.getRealIndex(returnValue);
                } else {
                    try {
                        Object itemValue = items.get(Integer.parseInt(list.get(i)));
                        String    selection = "";
                        if ( itemValue instanceof JSONObject ) {
                            selection = ((JSONObject) itemValue).optString("DisplayValue");
                        }
                        else if ( itemValue instanceof String ) {
                            selection = itemValue.toString();
                        }
                        index = this.getRealIndex(selection);
                    } catch ( JSONException e ) {
                    }
                }
                fullObjectList.add(String.valueOf(index));
            }
        }

        return fullObjectList;
    }

    /**
     * Finds static selected objects based on currently visible index selections
     *
     * Handles the case when search bar is being used.
     *
     * @param selections Currently visible index selections
     */
    void findStaticSelectedObjects(List<String> selections) {
        // Stores return values or display text instead of positions, because a position in one
        // filtered list points to a different item in the next.
        _selectedObjects.addAll(_selectedButNotInListObjects);
        _selectedButNotInListObjects.clear();

        for (int i = 0; i < selections.size(); i++) {
            if( usesObjectCells() ) {
                _selectedObjects.add(this.returnValueAtIndex(selections.get(i)));
            } else {
                JSONArray items = _data.optJSONArray("PickerItems");
                try {
                    String selection = "";
                    Object itemValue = items.get(Integer.parseInt(selections.get(i)));
                    if ( itemValue instanceof JSONObject ) {
                        selection = ((JSONObject) itemValue).optString("DisplayValue");
                    }
                    else if ( itemValue instanceof String ) {
                        selection = itemValue.toString();
                    }
                    _selectedObjects.add(selection);
                } catch (JSONException e) {}
            }
        }

    }

    /**
     * Get the data of static listpickers
     *
     * @param searchString the filter string for the list
     * @return The whole formcell data where PickerItems is the filtered JSONArray
     */
    public JSONObject getStaticListData(String searchString) {

        // Mutates _data and returns that same object. An empty string restores _originalItems, the
        // same string reuses updateCurrentListItems, and a new string filters _originalItems
        // case-insensitively. For example, "AP" keeps "Apple" and "Grape" from ["Apple", "Banana",
        // "Grape"]. Object cells are matched by ObjectCellData.contains instead.
        try {
            if (searchString.isEmpty()) {
                _currentSearchString = "";
                _data.putOpt("PickerItems", _originalItems);
            } else {
                if (_currentSearchString.equals(searchString)) {
                    this.updateCurrentListItems();
                } else {
                    _currentSearchString = searchString;
                    JSONArray tempArray = new JSONArray();      //yes, construct a new array to prevent the data array to grow
                    for (int i = 0; i < _originalItems.length(); i++){
                        if ( _originalItems.get(i) instanceof JSONObject ) {
                            JSONObject item = _originalItems.getJSONObject(i);
                            if ( usesObjectCells() ) {
                                JSONObject objectCellJSONObject = item.optJSONObject("DisplayValue");
                                ObjectCellData objectCellData = new ObjectCellData(objectCellJSONObject);
                                if (objectCellData.contains(_currentSearchString)) {
                                    tempArray.put(item);
                                }
                            } else if (item.optString("DisplayValue").toLowerCase().contains(searchString.toLowerCase())) {
                                tempArray.put(item);
                            }
                        } else if ( _originalItems.get(i) instanceof String ) {
                            if (_originalItems.getString(i).toLowerCase().contains(searchString.toLowerCase())) {
                                tempArray.put(_originalItems.getString(i));
                            }                        }
                    }
                    _data.putOpt("PickerItems", tempArray);
                }
            }
        } catch (JSONException e) {}
        return _data;
    }

    /**
     * Indicates whether the search is still active
     *
     * @param active Whether the search is still active
     */
    public void searchInProgress(boolean active) {
        _searchInProgress = active;
    }

    /**
     * Indicates whether to refresh selection indices
     *
     * @param mustRefresh Whether to refresh selection indices
     */
    public void mustRefreshSelections(boolean mustRefresh) {
        _mustRefreshSelections = mustRefresh;
    }

    /**
     * If search is in progress, and there were selections made,
     * adjust displays to show search string.
     *
     */
    public void updateSelections() {
        if ( _search != null && _search.searchActive() ) {
            IListPickerActivity activity = getActivity();
            if ( activity != null ) {
                ((MDKListPickerFormCellActivity) activity).setSelectedIndices();
            }

            if ( _adapter != null ) {
                ((MDKListPickerFormCellAdapter) _adapter).setSelectedIndices();
            }
        }
    }

    /**
     * Indicates that no searching is in progress
     *
     */
    public boolean isNoSearch() {
        // True for null or "", the state getStaticListData sets when the search text is cleared.
        return (_currentSearchString == null || _currentSearchString.length() == 0);
    }

    /**
     * Return the length of the PickerItems of list picker
     *
     * @return The length of the PickerItems of list picker
     */
    public abstract int getItemCount();

    /**
     * Returns the real index based on the return value (simple types) and selection (displayed value)
     *
     * @param search for the item determined by part displayed by list picker agent
     * @return the index
     */
    public abstract int getRealIndex(String search);

    /**
     * Return the value at the index
     *
     * @param index The target index
     * @return The content of the item
     */
    public abstract String getLabelForItem(String index);

    /**
     * Updates PickerItems for search filtering
     *
     */
    public abstract void updateCurrentListItems() ;

    /**
     * Add an item at the end of the PickerItems
     *
     * @param item Object, JSONObject or String instance that represents the item
     * @throws Exception For type of unknown item
     */
    public abstract void addItemData(Object item) throws Exception;


    /**
     * Null when no activity was set, after unregisterActivity, or once the activity has been
     * garbage collected.
     */
    protected IListPickerActivity getActivity() {
        IListPickerActivity activity = null;
        if ( _activityWeakReference != null ) {
             activity = _activityWeakReference.get();
        }

        return activity;
    }


    /*
     * Initialize the PickerItems of list picker
     */
    private void _initializeItems() throws Exception {
        // _uuid is rebuilt on each call from object items only. A JSONException is logged and
        // skips that entry entirely, before addItemData sees it; any other exception from
        // addItemData aborts initialize.
        Boolean supportsUniqueIDs = this.supportsUniqueIdentifiers();
        if ( supportsUniqueIDs ) {
            _uuid = new ArrayList<>();
        }

        JSONArray itemsData = _data.optJSONArray("PickerItems");
        if (itemsData != null) {
            for (int i = 0; i < itemsData.length(); i++) {
                try {
                    JSONObject item = itemsData.optJSONObject(i);
                    if ( item != null && supportsUniqueIDs) {
                        _uuid.add(item.getString("UniqueId"));
                    }
                    this.addItemData(itemsData.get(i));
                } catch( JSONException e) {
                    SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
                }
            }
        }

    }

    /*
     * Initialize the Value property of list picker
     */
    private void _initializeSelections() {
        // Rebuilt on each call. With unique identifiers, each Value entry must be an object whose
        // UniqueId is stored and cached. Otherwise entries are read as ints, e.g. [0, 2] becomes
        // ["0", "2"]. Unreadable entries are logged and skipped.
        _selections = new ArrayList<>();
        JSONArray items;
        Boolean supportsUniqueIDs = this.supportsUniqueIdentifiers();

        items = _data.optJSONArray("Value");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    if ( supportsUniqueIDs ) {
                        JSONObject item = items.optJSONObject(i);
                        String uuid = item.getString("UniqueId");
                        _selections.add(uuid);
                        _selectedDataCache.put(uuid, item);
                    } else {
                        _selections.add(String.valueOf(items.getInt(i)));
                    }
                } catch ( JSONException e) {
                    SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
                }
            }
        }
    }

    /*
     * Do the callback to update the UUID content
     */
    private void _updateSelectedIds(List<String> selections) {
        // UniqueIds are passed on as strings, unlike the int positions of _updateSelectedIndexes.
        notifyCallback(selections.toArray(new String[0]));
    }

    /*
     * Do the callback to update selected indices
     */
    private void _updateSelectedIndexes(List<String> selections) {
        // Entries must be decimal strings: ["1", "3"] becomes [1, 3], and a non-numeric entry
        // throws NumberFormatException.
        int[] selectedIndices = new int[selections.size()];
        for (int i = 0; i < selections.size(); i++) {
            selectedIndices[i] = Integer.parseInt(selections.get(i));
        }

        notifyCallback(selectedIndices);
    }
}
