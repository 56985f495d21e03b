/*
 * Base for section models. It holds the section's JSON config, its view and its callback, and
 * reads common settings with defaults. Redraw, reload and progress changes go to the view, and
 * user events go to the callback. Header and footer models are created on first access and given
 * the current data on each later access, so the same instances survive redraws. Subclasses
 * override sectionType, getLayout and the redraw hooks.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import android.view.View;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.views.ISectionView;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {

    protected ISectionView _view;
    protected JSONObject _data;
    protected FooterModel _footerModel; //needs to persist across redraws
    protected HeaderModel _headerModel; //needs to persist across redraws
    private ISectionCallback _callback;
    private boolean _progressBarVisible;

    /**
     * Leaves _data and _callback null. Accessors that read _data throw NullPointerException until
     * setData is called, and no setter for the callback exists.
     */
    public BaseModel() {
    }

    /**
     * Rejects a null data or callback with a checked Exception.
     */
    public BaseModel(JSONObject data, ISectionCallback callback) throws Exception {
        if ((data == null) || (callback == null)) {
            throw new Exception("Null data or callback.");
        }
        this._callback = callback;
        setData(data);
    }

    public void setData(JSONObject data) {
        this._data = data;
    }
    public ISectionCallback getCallback() {
        return _callback;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public int maxItemCount() {
        return _data.optInt("maxItemCount", 0);
    }
    /**
     * Created on first call, then given the current _data on each later call, so it reflects the
     * latest redraw.
     */
    public HeaderModel headerModel() {
        if (_headerModel == null) {
            _headerModel = new HeaderModel(this._data);
        } else {
            _headerModel.setData(this._data);
        }
        return _headerModel;
    }

    public FooterModel footerModel() {
        if (_footerModel == null) {
            _footerModel = new FooterModel(this._data, this._callback);
        } else {
            _footerModel.setData(this._data);
        }
        return _footerModel;
    }

    /**
     * Checks only that the key is present, so an empty caption still counts.
     */
    public boolean hasEmptySection() {
        return _data.has("emptySectionCaption");
    }

    public String emptySectionCaption() {
        return _data.optString("emptySectionCaption");
    }
    /**
     * Returns false both when the key is missing and when its value is "", because optString gives
     * "" for a missing key.
     */
    public boolean hasEmptySectionStyle() { return !_data.optString("emptySectionStyle").isEmpty(); }
    public String emptySectionStyle() { return _data.optString("emptySectionStyle"); }

    public void setView(ISectionView view) {
        _view = view;
    }

    public ISectionView getView() {
        return _view;
    }

    public boolean progressBarVisible() {return _progressBarVisible;};

    /**
     * Writes into the shared _data object, so the value lasts until a redraw replaces _data.
     */
    public void setMaxItemCount(int count) {
        try {
            _data.putOpt("maxItemCount", count);
        } catch (JSONException jsonException) {
            //ignore failure to store the value
        }
    }

    /**
     * Defaults to visible when the key is absent.
     */
    public boolean visible() {
        return _data.optBoolean("visible", true);
    }

    /**
     * Swaps the data and redraws the view if one is attached. Header and footer pick up the new
     * data the next time they are accessed.
     */
    public void redraw(JSONObject data) {
        this._data = data;
        if (_view != null) {
            _view.redraw(data);
        }
    }

    /**
     * Needs a view to be set. Unlike redraw, it has no null check, so it throws
     * NullPointerException without a view.
     */
    public void reloadData(int maxItemCount) {
        _view.reloadData(maxItemCount );
    }

    public void reloadRow(int index) {
        _view.reloadRow(index);
    }

    /**
     * The flag is stored even when no view is attached, so a view attached later can read it
     * through progressBarVisible.
     */
    public void updateProgressBar(boolean visible) {
        _progressBarVisible = visible;
        if (_view != null)
            _view.updateProgressBar();
    }

    public boolean usesExtensions() { return false; }

    public SectionType sectionType() {
        return SectionType.UNIMPLEMENTED;
    }

    public LayoutModel getLayout() {
        return null;
    }

    public String getLayoutType() {
        // Returns null, not an empty string, when "layoutType" is absent.
        return _data.optString("layoutType", null);
    }

    public void redrawLayout() { }

    public void refreshIndicators() {}

    public void setIndicatorState(JSONObject item) {}

    public void callSearchCallback(String query) {
        _callback.searchUpdated(query);
    }

    public void onPressCallback(int index, View view) {
        _callback.onPress(index, view);
    }

    public void callUpdateActionBarElevation(boolean hasElevation) {
        _callback.updateActionBarElevation(hasElevation);
    }

}
