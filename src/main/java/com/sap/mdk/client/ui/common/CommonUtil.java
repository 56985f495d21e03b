/*
 * Static UI helpers. They build progress indicator text from a JSON definition, show a one-time
 * connection info toast from the app config, and convert a configured cache size in megabytes to
 * bytes. The progress format string is loaded lazily and cached in a static field.
 */
package com.sap.mdk.client.ui.common;

import android.content.Context;
import android.view.View;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.toast.Toast;
import com.sap.mdk.client.ui.onboarding.AppConfig;

import org.json.JSONObject;

public class CommonUtil {
    /**
     * Stays empty until first needed, then is filled once from resources and reused.
     */
    private static String _progressIndicatorTextFormat = "";

    public static String prepareIndicatorTextFormat(Context context, String defaultText, String defaultSubText, JSONObject definition)
    {
        /* get the text from the definition or use default */
        String text = definition.optString("text", defaultText);
        String subText = definition.optString("subText", defaultSubText);

        // With text "Syncing" and subText "2 of 5", both go through the full format. With an empty
        // text and subText "2 of 5", the result is just "2 of 5". A null or empty subText leaves
        // text unchanged.
        if (subText != null && !subText.isEmpty()) {
            if (!text.isEmpty()) {
                if(_progressIndicatorTextFormat.isEmpty()) {
                    _progressIndicatorTextFormat = context.getString(R.string.progress_indicator_full_format);
                }
                text = String.format(_progressIndicatorTextFormat, text, subText);
            } else {
                text = subText;
            }
        }
        return text;
    }

    /* Show connection info toast messages to the user */
    public static void showConnectionInfoToast(View view, Context context) {
        /* If there is anything to show */
        String infoToastMessage = AppConfig.getInstance().getConnectionInfoToastMessage();
        if (!infoToastMessage.isEmpty()) {
            Toast toast = new Toast();
            JSONObject options = new JSONObject();
            try {
                options.put("Message", infoToastMessage);
                options.put("Duration", 2);
                // The message is cleared only if show returns without an exception, so a failed
                // toast keeps it for a later call.
                toast.show(options, context, view);
                // Reset, so that we show message only one time.
                AppConfig.getInstance().setConnectionInfoToastMessage("");
            } catch (Exception e) {
            }
        }
    }

    public static long getCacheSize(long defaultSize,String propertyName) {
        final String MB_BYTES = "1048576";
        long cacheSize = defaultSize;
        JSONObject settings = AppConfig.getInstance().getCacheSettings();
        if (settings != null) {
            Double sizeInMB = settings.optDouble(propertyName, 0);
            // Fractions round up, so 0.5 becomes 1, which gives 1048576 bytes. A zero, negative or
            // missing value keeps defaultSize and logs an error, while absent settings keep it
            // silently.
            int value = (int) Math.ceil(sizeInMB);
            if (value > 0) {
                cacheSize = Long.valueOf(value) * Long.valueOf(MB_BYTES);
            } else {
                SharedLoggerManager.mdcError("Invalid / missing cache setting, default will be used: "+propertyName);
            }
        }
        return cacheSize;
    }
}
