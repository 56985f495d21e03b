/*
 * Holds the search settings read from a definition's 'Search' object and debounces query changes.
 * Each schedule cancels the previous timer, so only the latest pending search runs, on a
 * java.util.Timer thread. When the delay passes, it either reloads a list picker's static data for
 * the text or passes the text to the model's search callback.
 */
package com.sap.mdk.client.ui.fiori.common;

import com.sap.mdk.client.ui.fiori.formCell.models.ListPickerModel;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Search {
    /**
     * The last scheduled text; the same text is never scheduled twice in a row.
     */
    private String _searchString = "";
    private String _placeHolder = "";
    private boolean _barcodeScanner = false;
    private long _delay = 0;
    private int _minimumCharacterThreshold = 0;
    private boolean _enabled = false;
    private String _mode = "Expandable";
    private Timer _timer;
    private boolean _isSearching;

    /**
     * Without a 'Search' object every default stays: disabled, no scanner, no delay or threshold,
     * and Expandable mode.
     */
    public Search(JSONObject jsonDef) {
        JSONObject searchDef = jsonDef.optJSONObject("Search");
        if(searchDef != null) {
            _enabled = searchDef.optBoolean("Enabled", false);
            _placeHolder = searchDef.optString("Placeholder", "");
            _barcodeScanner = searchDef.optBoolean("BarcodeScanner", false);
            _minimumCharacterThreshold = searchDef.optInt("MinimumCharacterThreshold", 0);
            _delay = searchDef.optLong("Delay", 0);
            _mode = searchDef.optString("Mode", "Expandable");
        }
    }

    public boolean isSearchStringEmpty()
    {
        return _searchString.isEmpty();
    }

    public String getPlaceHolder() { return _placeHolder; }
    public boolean isScanEnabled() { return _barcodeScanner;}
    public boolean isSearchEnabled()
    {
        return _enabled;
    }

    /**
     * Compared case-insensitively, so 'Persistent' and 'PERSISTENT' both count.
     */
    public boolean isPersistentSearchMode()
    {
        return _mode.toLowerCase().equals("persistent");
    }
    public void searchActive(boolean value) { _isSearching = value; }
    public boolean searchActive() { return _isSearching; }

    public void scheduleWithDelay(final String searchStr, final ISearchable model)
    {
        schedule(searchStr, model, _delay);
    }
    public void scheduleImmediate(final String searchStr, final ISearchable model)
    {
        schedule(searchStr, model, 0);
    }

    private void schedule(final String searchStr, final ISearchable model, final long delay)
    {
        // Delayed text that grows but stays under the threshold is dropped without updating
        // _searchString. With a threshold of 3, 'a' and 'ab' are dropped and 'abc' is scheduled.
        // Deleting back to 'ab' is scheduled because the text got shorter.
        if(_searchString.equals(searchStr)) return;
        if((delay > 0) && (searchStr.length() > _searchString.length()) &&
                (searchStr.length() < _minimumCharacterThreshold)) return;

        _searchString = searchStr;
        // Cancelling the old timer drops its pending task, so only the newest text runs.
        if(_timer!= null){
            _timer.cancel();
        }

        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(model instanceof ListPickerModel){
                    ((ListPickerModel) model).findSelectedObjects();
                    ((ListPickerModel) model).mustRefreshSelections(true);
                    if(!((ListPickerModel) model).supportsUniqueIdentifiers()) {

                        try {
                            ((ListPickerModel) model).initialize(((ListPickerModel) model).getStaticListData(searchStr));
                        } catch (Exception e) {
                            Log.e("Search", "List picker search failed", e);
                        }
                    }
                    else {
                        // The callback receives _searchString as it is when the task runs, while
                        // the static list reload uses searchStr as it was captured at scheduling.
                        model.callSearchCallback(_searchString);
                    }
                }
                else {
                    model.callSearchCallback(_searchString);
                }
            }
        }, delay);
    }
}
