/*
 * Fills an AttachmentFormCell from an AttachmentModel holding one saved file. It then adds a
 * picked PDF through the add dialog and ActivityHandler.onActivityResult, and removes the saved
 * file by touching its remove icon. After each step it checks the count in the title and the
 * change map that reaches the Recorder. The cached file-provider roots are cleared and a shared
 * HTTP client is set before every test.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.attachment.FileProviderRoots;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.mdk.client.ui.fiori.activityHandler.ActivityHandler;
import com.sap.mdk.client.ui.fiori.formCell.FormCellContainerTest.Recorder;
import com.sap.mdk.client.ui.fiori.formCell.models.AttachmentModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class AttachmentAdapterTest {
    @Before
    public void freshFileProviderRoots() throws Exception {
        // Clears roots kept from earlier tests, so this test's cache and files directories are
        // used.
        FileProviderRoots.forget();
        // The app's Glide module loads through the shared client, which the sign-in sets before any page shows.
        ClientProvider.set(new OkHttpClient());
    }

    @Test
    public void savedAndPickedFilesReachTheScriptWithTheirContent() throws Exception {
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        File saved = new File(page.getCacheDir(), "visit.jpg");
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        Recorder recorder = new Recorder();
        // The title format's %d becomes the attachment count; allowing only "pdf" makes the picker
        // ask for application/pdf; the single Value entry is the saved file, with the readLink the
        // script knows it by.
        AttachmentModel model = new AttachmentModel(new JSONObject().put("_Name", "Files")
                .put("AttachmentTitle", "Files (%d)").put("AttachmentActionType", new JSONArray().put("SelectFile"))
                .put("AllowedFileTypes", new JSONArray().put("pdf"))
                .put("Value", new JSONArray().put(new JSONObject().put("urlString", saved.getPath())
                        .put("uriPath", "/unused").put("readLink", "Attachments(1)"))), recorder);
        AttachmentFormCell cell = new AttachmentFormCell(page);
        page.setContentView(cell);
        AdapterFactory.fillCell(cell, model);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Files (1)", cell.getKey().toString());
        // The saved file is exposed as a content Uri of the app's own provider, not as a plain
        // file path.
        assertEquals("sap.mdkclient.fileprovider", cell.getValue().get(0).getUri().getAuthority());

        cell.findViewById(R.id.attachment_add_btn).performClick();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.attachment_action_list);
        // SelectFile is the only action type, so the first list item starts the document picker
        // for result.
        shadowOf(actions).performItemClick(0);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("application/pdf", started.intent.getType());
        File picked = new File(page.getFilesDir(), "report.pdf");
        Files.write(picked.toPath(), "%PDF".getBytes());
        // The document picker answers with a content Uri (here one of the app's own provider).
        Uri content = FileProvider.getUriForFile(page, "sap.mdkclient.fileprovider", picked);
        // The request code from the started intent routes the result back to this cell.
        ActivityHandler.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(content), page);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Files (2)", cell.getKey().toString());
        // The last change map lists both attachments under Value, each with its bytes read into
        // "content"; the new file also appears under AddedAttachments, and nothing has been
        // deleted yet.
        Map<?, ?> change = (Map<?, ?>) recorder.values.get(recorder.values.size() - 1);
        JSONArray value = (JSONArray) change.get("Value");
        assertEquals(2, value.length());
        assertEquals("Attachments(1)", value.getJSONObject(0).getString("readLink"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) value.getJSONObject(0).get("content"));
        JSONObject added = (JSONObject) change.get("AddedAttachments");
        assertEquals("report.pdf", added.getString("filename"));
        assertArrayEquals("%PDF".getBytes(), (byte[]) added.get("content"));
        assertTrue(!change.containsKey("DeletedAttachments"));

        // Tapping the saved file's remove icon deletes it; the script gets it back with its readLink.
        RecyclerView list = cell.findViewById(R.id.recycler);
        // The remove icon gets a real touch down and up instead of performClick; screen
        // coordinates are shifted by the list's own screen origin into list-local ones, and the
        // extra pixel puts the touch inside the icon.
        View remove = list.getChildAt(0).findViewById(R.id.remove_btn_icon);
        int[] at = new int[2];
        int[] origin = new int[2];
        remove.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0);
            event.offsetLocation(-origin[0], -origin[1]);
            list.dispatchTouchEvent(event);
        }
        change = (Map<?, ?>) recorder.values.get(recorder.values.size() - 1);
        assertEquals("Attachments(1)", ((JSONObject) change.get("DeletedAttachments")).getString("readLink"));
        // The count drops back from 2 to 1 after the removal.
        assertEquals("Files (1)", cell.getKey().toString());
    }
}
