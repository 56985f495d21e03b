/*
 * Holds a form cell's validation display settings: whether the validation view is hidden, its
 * message, and its text and background colors. Each key is read in its own try block, so a missing
 * or mistyped key keeps its default while the others still load. Colors are stored as strings with
 * a "#" prefix and parsed into Android color ints only when asked for.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for FormCell validation data. By default creates a `viewIsHidden` property that is true.
 * If given a JSONObject, will only overwrite `viewIsHidden` if a `ValidationViewIsHidden` key exists
 * in the `JSONObject`.
 */

public class ValidationProperties {

    private Boolean _viewIsHidden = true;
    private String _validationMessage = new String("");
    /**
     * An empty color string means no color was given; the AsInt accessors then return null instead
     * of parsing.
     */
    private String _validationMessageColor = new String("");
    private String _validationMessageBackgroundColor = new String("");

    public ValidationProperties() {
    }

    public ValidationProperties(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            _viewIsHidden = jsonObject.getBoolean("ValidationViewIsHidden");
        } catch (JSONException e) {
        }
        try {
            _validationMessage = jsonObject.getString("ValidationMessage");
        } catch (JSONException e) {
        }
        try {
            // The JSON holds the hex digits alone, so "FF0000" becomes "#FF0000", the form
            // Color.parseColor accepts.
            _validationMessageColor = "#" + jsonObject.getString("ValidationMessageColor");
        } catch (JSONException e) {
        }
        try {
            _validationMessageBackgroundColor = "#" + jsonObject.getString("ValidationViewBackgroundColor");
        } catch (JSONException e) {
        }
    }

    public Boolean viewIsHidden() {
        return _viewIsHidden;
    }

    public String validationMessage() {
        return _validationMessage;
    }

    boolean isValid(String color) {
        return (color != null) && (!color.isEmpty());
    }

    public String validationMessageColor() { return _validationMessageColor; }

    public String validationMessageBackgroundColor() { return _validationMessageBackgroundColor; }

    /**
     * Returns null for an empty color; otherwise, for example, "#FF0000" parses to the int
     * 0xFFFF0000.
     */
    public Integer validationMessageColorAsInt() {
        return isValid(validationMessageColor()) ? Color.parseColor(validationMessageColor()) : null;
    }

    public Integer validationMessageBackgroundColorAsInt() {
        return isValid(validationMessageBackgroundColor()) ? Color.parseColor(validationMessageBackgroundColor()) : null;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ValidationProperties) {
            return (validationMessage().equals(((ValidationProperties)other).validationMessage()) && viewIsHidden() == ((ValidationProperties)other).viewIsHidden());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * (validationMessage() != null ? validationMessage().hashCode() : 0) + (viewIsHidden() != null ? viewIsHidden().hashCode() : 0);
    }
}
