package com.sap.mdk.client.ui.fiori.activityIndicator;

import android.content.Context;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.common.ActivityUtil;
import com.sap.mdk.client.ui.common.CommonUtil;

import org.json.JSONObject;

/**
 * Implements the Fiori ActivityIndicator on MDK platform
 */
public class ActivityIndicator {
    /**
     * All state is static, so every instance shares one dialog, one text and one context.
     */
    private static final String TAG = "ActivityIndicator";
    private static ActivityIndicatorDialog _indicator;
    private static String _text = "";
    private static String _subText = "";
    private static Context _context = null;


    /**
     * Shows Activity Indicator on the screen
     *
     * @param controlData the controlData to generate the indicator
     * @param context the context from which ActivityIndicator was called
     */
    public void show(final JSONObject controlData, final Context context) {
        // Any failure is logged and not rethrown, so the caller never sees an error from showing.
        try {
            // A null context keeps the one from an earlier call. After a dismiss there is none, so
            // the first show must pass a context.
            if (context != null) {
                _context = context;
            }
            // This runs before the text fields are updated, so it receives the previously stored
            // text alongside the new control data. Moving it below changes what it is given.
            final String finalText = CommonUtil.prepareIndicatorTextFormat(_context, _text, _subText, controlData);

            // Absent keys keep the earlier text, so a later call can change only one of the two
            // values.
            _text =  controlData.optString("text", _text);
            _subText = controlData.optString("subText", _subText);

            // A visible dialog only has its text updated, on the UI thread. This keeps a second
            // dialog from being stacked on top.
            if (_indicator != null && _indicator.isShowing()) {
                ActivityUtil.getActivity(_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _indicator.setText(finalText);
                    }
                });
            } else {
                // Create new indicator dialog
                _indicator = new ActivityIndicatorDialog(_context, finalText, controlData.optBoolean("screenSharing"));
            }
            if (_indicator != null) {
                _indicator.show();
            }
        } catch (Exception e) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        }
    }

    /**
     * Dismisses the indicator
     */
    public void dismiss() {
        // Resetting clears all shared state, including the context, even when no dialog exists.
        if (_indicator != null) {
            _indicator.dismiss();
        }
        reset();
    }

    /**
     * Shows the indicator on the screen
     *
     * @param controlData The controlData to generate Activity Indicator
     */
    public void show(final JSONObject controlData) {
        show(controlData, null);
    }

    /**
     * Gets the current indicator dialog
     *
     * @return the activity indicator dialog
     */
    public ActivityIndicatorDialog getIndicatorDialog() {
        return _indicator;
    }

    /**
     * Resets the static fields to null to prevent leaks
     */
    private void reset() {
        _indicator = null;
        _text = "";
        _subText = "";
        _context = null;
    }
}
