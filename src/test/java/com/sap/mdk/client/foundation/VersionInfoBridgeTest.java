/*
 * Checks that VersionInfoBridge reports the definitions version that was set, the offline OData
 * library version, and the same client version that getMDKClientVersion returns. The report is
 * JSON whose "Root" array holds one-key objects, which the loop merges into one object.
 */
package com.sap.mdk.client.foundation;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoBridgeTest {
    @Test
    public void versionInfoOfTheAssetWithTheDefinitionsVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VersionInfoBridge.setDefinitionVersionInfo(context, "7.2");

        JSONArray root = new JSONObject(VersionInfoBridge.getVersionInfo(context)).getJSONArray("Root");
        JSONObject all = new JSONObject();
        for (int i = 0; i < root.length(); i++) {
            // Each entry has a single key, for example "Definitions Version" with "7.2". A
            // repeated key would overwrite the earlier value.
            String key = root.getJSONObject(i).keys().next();
            all.put(key, root.getJSONObject(i).getString(key));
        }
        assertEquals("7.2", all.getString("Definitions Version"));
        assertEquals("3.1.3", all.getString("com.sap.cloud.android:offline-odata"));
        assertEquals(all.getString("MDKClient Version"), VersionInfoBridge.getMDKClientVersion(context));
    }
}
