/*
 * Reads button settings from a form cell's JSON: the title serves as caption, text alignment maps
 * to an Android Gravity, and the button type is lowercased, with value changes sent to the
 * callback.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import android.view.Gravity;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.foundation.SharedLoggerManager;

import org.json.JSONObject;

public class  ButtonModel  extends  BaseFormCellModel {
    private static final String TAG = "ButtonModel";

    public ButtonModel(JSONObject params, IFormCellCallback callback) throws Exception {
        super(params, callback);

    }

    /**
     * Matching ignores case; a missing "TextAlignment" falls back to "left" and yields START,
     * while any unrecognized value yields CENTER.
     */
    public int alignment()
    {
        switch (_data.optString("TextAlignment", "left").toLowerCase())
        {
            case "left":
                return Gravity.START;
            case "right":
                return Gravity.END;
            case "center":
                return Gravity.CENTER;

        }
        return Gravity.CENTER;
    }

    public String caption() { return _data.optString("Title"); }

    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.BUTTON;
    }

    /**
     * Same as the base version but logs under this class's tag.
     */
    public void notifyCallback(Object newValue) {
        try {
            callback().valueChanged(newValue);
        }
        catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }
    }

    public String buttonType()
    {
        // Lowercased; a missing "ButtonType" gives an empty string.
        return _data.optString("ButtonType", "").toLowerCase();
    }

}
