/*
 * Reports version details from the bundled VersionInfo.json asset, which is expected to hold a
 * "Root" array of objects that each carry one key-value pair. getVersionInfo rewrites each pair's
 * value through getValue and returns the whole document as JSON text. The rewrite substitutes the
 * definitions version saved in SharedPreferences, and a fixed string for five library keys.
 * getMDKClientVersion reads a single entry without substitution. setDefinitionVersionInfo and
 * getDefinitionVersionInfo share one preferences file and key.
 */
package com.sap.mdk.client.foundation;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoBridge {

	private static final String TAG = "VersionInfoBridge";
	
	/**
	 * Only the first key of each entry is read and rewritten. JSON errors are logged through the
	 * MDC logger and yield null.
	 */
	public static String getVersionInfo(Context context) {
        JSONObject jsObject = null;
        try {
            jsObject = new JSONObject(loadSettingsFromAsset(context));
            JSONArray arrayObj = jsObject.getJSONArray("Root");
            for (int i = 0; i < arrayObj.length(); i++) {
                JSONObject jsObject1 = arrayObj.getJSONObject(i);
                String key = jsObject1.keys().next();
                String value = getValue(context, key, jsObject1.getString(key));
                jsObject1.put(key, value);
            }
        }
        catch (JSONException e) {
        	SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
            return null;
        }
        return jsObject.toString();
    }

    /**
     * Returns the value of the first entry whose first key is "MDKClient Version", or null if no
     * entry matches or parsing fails.
     */
    public static String getMDKClientVersion(Context context) {
        JSONObject jsObject = null;
        try {
            jsObject = new JSONObject(loadSettingsFromAsset(context));
            JSONArray arrayObj = jsObject.getJSONArray("Root");
            for (int i = 0; i < arrayObj.length(); i++) {
                JSONObject jsObject1 = arrayObj.getJSONObject(i);
                String key = jsObject1.keys().next();
                if (key.equals("MDKClient Version")) {
                    return jsObject1.getString(key);
                }
            }
            return null;
        }
        catch (JSONException e) {
        	SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Reads as many bytes as available() reports in a single read call and decodes them as UTF-8.
     * On an IOException the error is logged and null is returned. The stream is closed in finally,
     * and close errors are ignored.
     */
    public static String loadSettingsFromAsset(Context context) {
        String json = null;
        InputStream is = null;
        try {
            is = context.getAssets().open("VersionInfo.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            if (is.read(buffer) != -1) {
            	json = new String(buffer, "UTF-8");
            }
        } catch (IOException ex) {
        	SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());            
        } finally {
            try {
                if (is != null)
                    is.close();
            }
            catch (Exception ignored) {
            }
        }
        return json;
    }

    /**
     * Any key not listed keeps its asset value. For example, an entry keyed "Definitions Version"
     * gets whatever setDefinitionVersionInfo last stored, or an empty string if nothing has been
     * stored.
     */
    public static String getValue(Context context, String key, String defaultValue) {
        switch(key) {
            case "Definitions Version":
                defaultValue = getDefinitionVersionInfo(context);
                break;
            case "com.sap.cloud.android:foundation":
            case "com.sap.cloud.android:onboarding":
            case "com.sap.cloud.android:fiori":
            case "com.sap.cloud.android:odata":
            case "com.sap.cloud.android:offline-odata":
                defaultValue = "3.1.3";
        }
        return defaultValue;
    }
	
	public static String getDefinitionVersionInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("VersionInfo", Context.MODE_PRIVATE);
		return prefs.getString("Definitions Version", "");
	}

	public static void setDefinitionVersionInfo(Context context, String version) {
		SharedPreferences prefs = context.getSharedPreferences("VersionInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("Definitions Version", version);
		// commit writes synchronously, and its boolean result is not checked.
		ed.commit();
	}	
}
