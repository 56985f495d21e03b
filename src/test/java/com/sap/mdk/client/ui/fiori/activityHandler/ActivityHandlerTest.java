/*
 * Checks that ActivityHandler routes activity results and permission results, by request code, as
 * local broadcasts to the control waiting for them. Attachment picks and permissions go out under
 * the attachment actions, and a scan result under request code 100 goes to the expanded search
 * view. Every listener appends to one list, so the order of the broadcasts is checked too. Local
 * broadcasts are delivered through the main looper, which the test idles once after all calls.
 */
package com.sap.mdk.client.ui.fiori.activityHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.mdk.client.ui.fiori.barcodescanner.QRCodeReaderActionHandlerImpl;
import com.sap.mdk.client.ui.fiori.common.MDKCollectionsSearchView;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectTableModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityHandlerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Broadcasts from all listened actions, in the order they arrived.
     */
    private final List<Intent> received = new ArrayList<>();

    private void listen(String... actions) {
        for (String action : actions) {
            // One receiver per action, all writing to the same list.
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            }, new IntentFilter(action));
        }
    }

    @Test
    public void resultsAndPermissionsReachTheControlThatAskedForThem() throws Exception {
        listen(AttachmentFormCell.ATTACHMENT_ITEMS_SELECTED, "ATTACH_ACTION_PERMISSIONS_REQ", "SEARCHVIEW-SCAN");
        MDKCollectionsSearchView search = new MDKCollectionsSearchView(activity);
        // A search view with search enabled, expanded so that it waits for a scan under
        // SEARCHVIEW-SCAN.
        search.initialize(new ObjectTableModel(new JSONObject("{Search: {Enabled: true}}"), new RecordingCallback()));
        search.onActionViewExpanded();
        Barcode barcode = new Barcode();
        barcode.displayValue = "4711";
        // Stores "4711" as the pending barcode that a later successful result under code 100 hands
        // on.
        new QRCodeReaderActionHandlerImpl().validateBarcode(new Fragment(), barcode);

        // A cancelled attachment pick that carries no data.
        ActivityHandler.onActivityResult(AttachmentFormCell.REQUEST_CODE, Activity.RESULT_CANCELED, null, activity);
        Intent picked = new Intent();
        // The picked file travels in the clip data, which the broadcast keeps.
        picked.setClipData(ClipData.newRawUri("", Uri.parse("content://files/1")));
        ActivityHandler.onActivityResult(AttachmentFormCell.REQUEST_CODE, Activity.RESULT_OK, picked, activity);
        ActivityHandler.onRequestPermissionsResult(AttachmentFormCell.REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED}, activity);
        ActivityHandler.onActivityResult(100, Activity.RESULT_CANCELED, null, activity);
        // The successful scan result brings out the pending "4711".
        ActivityHandler.onActivityResult(100, Activity.RESULT_OK, null, activity);
        // Local broadcasts are queued on the main looper, so none arrive before this idle.
        ShadowLooper.idleMainLooper();

        // A cancelled pick is handed on, so that the cell waiting for it stops waiting; a cancelled scan is not.
        assertEquals(4, received.size());
        assertEquals(Activity.RESULT_CANCELED, received.get(0).getIntExtra("RESULT_CODE", -1));
        // The pick comes second, with its clip data and RESULT_OK.
        assertEquals("content://files/1", received.get(1).getClipData().getItemAt(0).getUri().toString());
        assertEquals(Activity.RESULT_OK, received.get(1).getIntExtra("RESULT_CODE", -1));
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, received.get(2).getIntArrayExtra("ATTACH_ACTION_PERMISSIONS_RESULT"));
        // The scan result arrives last, under SCAN-RESULT.
        assertEquals("4711", received.get(3).getStringExtra("SCAN-RESULT"));
    }
}
