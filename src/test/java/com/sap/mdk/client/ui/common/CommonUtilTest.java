/*
 * Checks how CommonUtil reads cache sizes from the AppConfig singleton's cache settings, and that
 * it shows the pending connection message once, as a snackbar on the page.
 */
package com.sap.mdk.client.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.mdk.client.ui.onboarding.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    @Test
    public void cacheSizeIsTheSettingInWholeMegabytesOrTheDefault() throws Exception {
        AppConfig.getInstance().setCacheSettings(null);
        // With no settings, the default comes back unchanged, 7.
        assertEquals(7L, CommonUtil.getCacheSize(7L, "DocumentCacheSizeMB"));
        AppConfig.getInstance().setCacheSettings(new JSONObject("{DocumentCacheSizeMB:2.3, ImageCacheSizeMB:0}"));
        // 2.3 is rounded up to 3 whole megabytes and turned into bytes: 3 × 1048576 = 3145728.
        assertEquals(3L * 1048576, CommonUtil.getCacheSize(7L, "DocumentCacheSizeMB"));
        // A setting of 0 falls back to the default, which is returned without conversion to bytes.
        assertEquals(7L, CommonUtil.getCacheSize(7L, "ImageCacheSizeMB"));
        // The settings live on the shared singleton, so they are cleared for later tests.
        AppConfig.getInstance().setCacheSettings(null);
    }

    @Test
    public void pendingConnectionMessageIsToastedOnce() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        AppConfig.getInstance().setConnectionInfoToastMessage("Connected to the test server");
        View page = activity.findViewById(android.R.id.content);
        CommonUtil.showConnectionInfoToast(page, activity);
        // The snackbar is added through the main looper, so it appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(text);
        assertEquals("Connected to the test server", text.getText().toString());
        // Showing the message empties it, so a second call would have nothing to show.
        assertEquals("", AppConfig.getInstance().getConnectionInfoToastMessage());
    }
}
