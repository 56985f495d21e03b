/*
 * Describes a section's grid layout. Column count and item spacing are read from the section JSON
 * on each call, falling back to constructor defaults. Top spacing and the divider are fixed at
 * construction. For example, LayoutModel(data, 2, 12, true) with no minimumInteritemSpacing gives
 * itemSpacing 12 and no divider.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import org.json.JSONObject;

public class LayoutModel {
    private JSONObject _data;
    private int _defaultNumberOfColumns;
    /**
     * Stays 0 unless the four-argument constructor sets it.
     */
    private int _defaultSpacing = 0;
    private boolean _applyTopSpacing = false;
    protected boolean _divider = false;

    public LayoutModel(JSONObject data, int defaultColumns, boolean divider) {
        this(data, defaultColumns);
        _divider = divider;
    }

    public LayoutModel(JSONObject data, int defaultNumberOfColumns) {
        _data = data;
        _defaultNumberOfColumns = defaultNumberOfColumns;
    }

    /**
     * Leaves the divider off; only the three-argument constructor sets it.
     */
    public LayoutModel(JSONObject data, int defaultNumberOfColumns, int defaultItemSpacing, boolean applyTopSpacing) {
        this(data, defaultNumberOfColumns);
        _defaultSpacing = defaultItemSpacing;
        _applyTopSpacing = applyTopSpacing;
    }

    public int numberOfColumns() {
        return _data.optInt("numberOfColumns", _defaultNumberOfColumns);
    }

    public int itemSpacing() {
        // A spacing found in the data overrides the default given to the constructor.
        return  _data.optInt("minimumInteritemSpacing", _defaultSpacing);
    }

    public boolean applyTopSpacing() {
        return _applyTopSpacing;
    }

    public boolean hasDivider() {
        return _divider;
    }
}
