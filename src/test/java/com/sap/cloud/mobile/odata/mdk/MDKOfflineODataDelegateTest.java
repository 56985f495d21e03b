/*
 * Checks that the delegate turns offline store states and byte counts into the text of an activity
 * indicator dialog shown on a Robolectric activity. After each update the main looper is idled
 * before the text is read, so any work the delegate queues for the main thread has run by then.
 */
package com.sap.cloud.mobile.odata.mdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.odata.offline.OfflineODataFileDownloadProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataStoreState;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.activityIndicator.ActivityIndicator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MDKOfflineODataDelegateTest {
    @Test
    public void storeStatesAndGrowingByteCountsBecomeIndicatorText() throws Exception {
        // setupActivity takes the activity through its lifecycle, so the indicator has a live
        // window for its dialog.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ActivityIndicator indicator = new ActivityIndicator();
        indicator.show(new JSONObject(), activity);
        TextView text = indicator.getIndicatorDialog().findViewById(R.id.activity_indicator_textview);
        // The DownloadingFile format fills {0} with the amount and {1} with the unit, which gives
        // "File 0.15 KB" below.
        MDKOfflineODataDelegate delegate = new MDKOfflineODataDelegate(activity, new JSONObject("{DownloadingFile:'File {0} {1}'}"));

        delegate.updateStoreState(null, OfflineODataStoreState.Downloading);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preparing to download data…", text.getText().toString());
        // Units are decimal with two places: 2,500,000 bytes / 1,000,000 = 2.50 MB.
        delegate.updateDownloadProgress(null, new OfflineODataProgress(2_500_000, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloaded 2.50 MB of data", text.getText().toString());
        // A count that does not grow, and file progress outside the file state, leave the text.
        delegate.updateDownloadProgress(null, new OfflineODataProgress(2_000_000, 0));
        delegate.updateFileDownloadProgress(null, new OfflineODataFileDownloadProgress(3_000_000, 9_000_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloaded 2.50 MB of data", text.getText().toString());

        // A new phase starts the counters again; the progress text overrides the resource format.
        delegate.updateStoreState(null, OfflineODataStoreState.FileDownloading);
        // After the reset, 150 bytes counts as growth even though it is below the earlier
        // 2,500,000, and 150 / 1000 = 0.15 KB.
        delegate.updateFileDownloadProgress(null, new OfflineODataFileDownloadProgress(150, 9_000_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File 0.15 KB", text.getText().toString());
        indicator.dismiss();
    }
}
