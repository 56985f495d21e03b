/*
 * Holds a form cell's raw JSON definition plus its parsed name, validation properties and styles,
 * and exposes shared settings such as caption, editability and visibility. initialize parses
 * params; it is called from the constructor and again from redraw, which compares visibility
 * before and after to set one-shot flags. requiresRedraw, requiresRemoval and requiresDisplay each
 * return their flag and clear it. Value changes and search text go out through the
 * IFormCellCallback.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.foundation.SharedLoggerManager;

import org.json.JSONObject;

public class BaseFormCellModel {
    private static final String TAG = "BaseFormCellModel";
    protected JSONObject _data;
    protected JSONObject _styles = null;
    private ValidationProperties _validationProperties;
    private String _name;
    protected IFormCellCallback _callback;

    protected Boolean _requiresRedraw = false;
    private Boolean _requiresRemoval = false;
    private Boolean _requiresDisplay = false;

    /**
     * The callback is stored before initialize runs, so callback() already works inside initialize
     * overrides. Java runs subclass field initializers only after this constructor returns, so a
     * subclass field given an initializer would overwrite whatever its initialize override stored
     * there.
     */
    public BaseFormCellModel(JSONObject params, IFormCellCallback callback) throws Exception {
        _callback = callback;
        initialize(params);
    }

    /**
     * Returns null when the cell has no "Styles" object or that style name is absent.
     */
    public String getStyle(String name) {
        if (_styles != null) {
            return _styles.optString(name, null);
        }
        return null;
    }

    public IFormCellCallback callback() {
        return _callback;
    }

    public String caption() {
        return _data.optString("Caption", "");
    }

    /**
     * "_Name" is required, since getString throws JSONException when it is missing;
     * "validationProperties" and "Styles" are optional.
     */
    public void initialize(JSONObject params) throws Exception {
        if (params == null) {
            throw new Exception("Form Cell params cannot be null");
        }

        _data = params;
        _name = params.getString("_Name");

        JSONObject validationPropertiesJSONObj = params.optJSONObject("validationProperties");
        _validationProperties = new ValidationProperties(validationPropertiesJSONObj);
        _styles = params.optJSONObject("Styles");
    }

    public Boolean isEditable() {
        return _data.optBoolean("IsEditable" , true);
    }

    public Boolean isVisible() {
        return _data.optBoolean( "IsVisible", true);
    }

    public String name() { return _name; }

    public void notifyCallback(Object newValue) {
        try {
            callback().valueChanged(newValue);
        }
        catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }
    }

    /**
     * Example: a cell that was visible and whose new params set "IsVisible" false gets
     * _requiresRemoval true and loses any pending redraw; the reverse change sets
     * _requiresDisplay. If initialize throws, the redraw request is dropped and the error logged.
     */
    public void redraw(JSONObject params) {
        _requiresRedraw = _requiresRedraw || params.optBoolean("_redraw", false);
        Boolean isVisible = isVisible();
        try {
            initialize(params);
            if (isVisible != isVisible()) {
                _requiresRedraw = false;
                if (isVisible) {
                    // mark for removal if the cell is visible and now invisible
                        _requiresRemoval = true;
                    } else {
                        // and vice versa
                        _requiresDisplay = true;
                    }
                }
        } catch (Exception ex) {
            _requiresRedraw = false;
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }
    }

    /**
     * Read-and-clear: a second call returns false until redraw sets the flag again; the two
     * methods below work the same way.
     */
    public Boolean requiresRedraw() {
        Boolean currentValue = _requiresRedraw;
        _requiresRedraw = false;
        return currentValue;
    }

    public Boolean requiresRemoval() {
        Boolean currentValue = _requiresRemoval;
        _requiresRemoval = false;
        return currentValue;
    }

    public Boolean requiresDisplay() {
        Boolean currentValue = _requiresDisplay;
        _requiresDisplay = false;
        return currentValue;
    }

    /**
     * Subclasses must override this; the base class has no widget type and throws.
     */
    public FormCell.WidgetType widgetType() {
        throw new RuntimeException("Invalid call to widgetType - not implemented");
    }

    public ValidationProperties validationProperties() {
        return _validationProperties;
    }

    /**
     * Return the unparsed parameters for this form cell.
     * @return Unparsed parameters for this form cell
     */
    public JSONObject getData() {
        return _data;
    }

    /**
     * Unlike notifyCallback, exceptions from the callback are not caught here.
     */
    public void callSearchCallback(String query) {
        _callback.searchUpdated(query);
    }
}
