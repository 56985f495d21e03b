/*
 * Turns a form cell's "Value" string into a Date and exposes it with a picker mode that defaults
 * to "datetime"; the date is computed in each initialize, so value() reflects the last params
 * given.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import android.util.Log;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class DateTimeModel extends BaseFormCellModel {
    /**
     * Has no initializer, so the value stored by initialize during the base constructor is not
     * overwritten afterwards.
     */
    private Date _value;
    public DateTimeModel(JSONObject params, IFormCellCallback callback) throws Exception {
        super(params, callback);
    }

    @Override
    public void initialize(JSONObject params) throws Exception  {
        super.initialize(params);
        // Fallback: a missing or empty "Value", or one that fails to parse, leaves the current
        // time.
        Date currentDate = new Date();

        try {
            //Convert date string to desired format
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String dateString = params.optString("Value", "");
            if (!dateString.isEmpty()) {
                // The string is read as UTC wall-clock time, then formatted and reparsed in the
                // device's default zone. Example: "…T08:00:00" read as UTC on a device at UTC+2
                // formats as "…T10:00:00" and parses back in that zone to the same moment.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date serverDate= simpleDateFormat.parse(dateString);
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                currentDate = simpleDateFormat.parse(simpleDateFormat.format(serverDate));
            }
        }
        catch (ParseException e)
        {
            Log.d("Date FormCell", "ParseException" + e.getMessage() );
        }


        _value = currentDate;
    }

    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.DATE_TIME_PICKER;
    }

    public String mode()
    {
        return _data.optString("Mode", "datetime");
    }

    public Date value() { return _value;}
}
