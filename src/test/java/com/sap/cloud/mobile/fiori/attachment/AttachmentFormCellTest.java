/*
 * Drives an AttachmentFormCell inside a Robolectric activity through its add-attachment flow: an
 * action is reached by clicking the add button and tapping a row of the action dialog, and the
 * activity it asks to start is read back from the shadow activity. That activity's result, or a
 * permission answer, is handed to the cell's static onReceiveSelection or
 * onRequestPermissionsResult together with the host activity. The main looper is then idled before
 * the cell's value is checked, and every value the change listener receives is recorded for
 * comparison. Further tests cover taps on attachment rows and parceling of an icon attachment.
 */
package com.sap.cloud.mobile.fiori.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.actions.AttachmentActionSelectDocuments;
import com.sap.cloud.mobile.fiori.attachment.actions.AttachmentActionSelectPicture;
import com.sap.cloud.mobile.fiori.attachment.actions.AttachmentActionTakePicture;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.foundation.common.ClientProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class AttachmentFormCellTest {
    /**
     * Authority given to the take-picture action; the test checks that the photo Uri carries it.
     */
    private static final String AUTHORITY = "sap.mdkclient.fileprovider";
    private AppCompatActivity host;
    private AttachmentFormCell cell;
    /**
     * Values passed to the change listener, in order, so a test can compare the last report with
     * getValue.
     */
    private final List<List<Attachment>> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test gets a new data directory, so FileProvider's cached roots from an earlier test
        // are cleared first.
        FileProviderRoots.forget();
        // The app's Glide module loads through the shared client, which the sign-in sets before any page shows.
        ClientProvider.set(new OkHttpClient());
        // setup() takes the activity through create, start and resume, so the cell sits in a live
        // window and its dialog can show.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        cell = new AttachmentFormCell(host);
        host.setContentView(cell);
        cell.setEditable(true);
        cell.setCellValueChangeListener(new FormCell.CellValueChangeListener<List<Attachment>>() {
            @Override
            protected void cellChangeHandler(List<Attachment> value) {
                // Storing a copy keeps later changes to the passed list from altering what was
                // recorded.
                reported.add(new ArrayList<>(value));
            }
        });
    }

    /**
     * Registers the single action, opens the dialog, checks that row 0 shows the action's title,
     * taps it, and returns the next activity started for a result, or null when the action started
     * none.
     */
    private ShadowActivity.IntentForResult pickAction(AttachmentAction action) {
        cell.addAttachmentActions(List.of(action));
        cell.findViewById(R.id.attachment_add_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView actions = dialog.findViewById(R.id.attachment_action_list);
        assertEquals(action.getTitle(), ((android.widget.TextView) actions.getAdapter().getView(0, null, actions)
                .findViewById(R.id.attachment_action_title)).getText());
        shadowOf(actions).performItemClick(0);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /**
     * Creates the directory if needed and writes a short PDF header, so the picked Uri points to a
     * real file.
     */
    private static File fileIn(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        return file;
    }

    @Test
    public void pickedDocumentBecomesAttachment() throws Exception {
        ShadowActivity.IntentForResult started = pickAction(new AttachmentActionSelectDocuments(cell));
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("application/pdf", started.intent.getType());
        assertEquals(AttachmentFormCell.REQUEST_CODE, started.requestCode);

        // A file Uri: no provider answers for it, so the type comes from the name.
        Uri picked = Uri.fromFile(fileIn(host.getFilesDir(), "report.pdf"));
        // The result goes back with the request code the action started with, as an activity's
        // onActivityResult would pass it on; the data carries the picked Uri.
        AttachmentFormCell.onReceiveSelection(started.requestCode, Activity.RESULT_OK, new Intent().setData(picked), host);
        // Runs work the cell posted to the main looper before its value is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Attachment> value = cell.getValue();
        assertEquals(1, value.size());
        assertEquals(picked, value.get(0).getUri());
        assertEquals("application/pdf", value.get(0).getMimeType());
        // The last reported value equals the current one, so the listener saw the addition.
        assertEquals(value, reported.get(reported.size() - 1));
    }

    @Test
    public void takePictureAsksCameraPermissionFirstAndKeepsThePhoto() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves on
        // the shadow package manager.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        pickAction(new AttachmentActionTakePicture(cell, AUTHORITY));
        // Nothing starts yet: the action waits for the camera permission.
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        String[] asked = {Manifest.permission.CAMERA};
        // Simulates the user granting the permission, with the same request code.
        AttachmentFormCell.onRequestPermissionsResult(AttachmentFormCell.REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED}, host);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The Uri the camera is told to write to; its authority must be the one given to the
        // action.
        Uri photo = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, photo.getAuthority());

        // Null data: the photo is expected at the EXTRA_OUTPUT Uri, not in a result intent.
        AttachmentFormCell.onReceiveSelection(started.requestCode, Activity.RESULT_OK, null, host);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(photo, cell.getValue().get(0).getUri());
        assertTrue(cell.getValue().get(0).getMimeType().startsWith("image/"));
    }

    @Test
    public void separatorOnTopShiftsRowsToTheirActions() {
        cell.addAttachmentActions(List.of(new AttachmentActionSelectDocuments(cell), new AttachmentActionSelectPicture(cell)));
        cell.setSeparatorPosition(0);
        cell.findViewById(R.id.attachment_add_btn).performClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.attachment_action_list);
        shadowOf(actions).performItemClick(2);
        assertEquals("image/*", shadowOf(host).getNextStartedActivityForResult().intent.getType());
    }

    @Test
    public void cancelledPickKeepsValue() {
        ShadowActivity.IntentForResult started = pickAction(new AttachmentActionSelectDocuments(cell));
        // A cancelled result must leave the value empty.
        AttachmentFormCell.onReceiveSelection(started.requestCode, Activity.RESULT_CANCELED, null, host);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell.getValue().isEmpty());
    }

    @Test
    public void tappedAttachmentIsReportedToItemListeners() {
        Uri photo = Uri.parse("content://photos/1");
        // One attachment, so the list has exactly one row, at position 0.
        cell.setValue(List.of(new Attachment(photo, "image/png")));
        List<Integer> tapped = new ArrayList<>();
        cell.addAttachmentTouchListener(new AttachmentItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                tapped.add(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }

            @Override
            public void onClickDelete(Attachment attachment) {
            }
        });
        RecyclerView list = cell.findViewById(R.id.recycler);
        // Width is fixed at 480px and height is left unspecified, so layout gives the row real
        // bounds and the touch at (100, 10) lands on row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        // A down and an up 50ms apart at the same point form a tap, well short of a long press, so
        // onClick receives position 0.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals(List.of(0), tapped);
    }

    @Test
    public void iconAttachmentKeepsItsIconThroughParcel() {
        Attachment icon = new Attachment(Uri.parse("content://docs/1"));
        icon.setIcon(R.drawable.ic_pdf_24dp);
        Parcel parcel = Parcel.obtain();
        icon.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        Attachment copy = Attachment.CREATOR.createFromParcel(parcel);
        // The icon flag set by setIcon must survive the round trip.
        assertTrue(copy.isUseIcon());
        assertEquals(icon.getUri(), copy.getUri());
    }
}
