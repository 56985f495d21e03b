/*
 * Drives the signature form cell end to end on Robolectric, in two ways. In the first, tapping the
 * cell's action button starts MDKSignatureCaptureFormCellActivity for a result, and that result is
 * fed back through ActivityHandler. In the second, the script callback builds the pad inside a
 * modal dialog page, and the page's toolbar submits it. In both, strokes are synthesised on the
 * drawing pad and the test checks that the cell's status text changes and that the model's
 * recorder receives a PNG payload. SignatureHost, ModalPage and Page stand in for the script side
 * that would normally host the pad.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tns.Runtime;
import com.sap.cloud.mobile.fiori.formcell.SignatureCaptureFormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.SignatureCaptureFragmentContainer;
import com.sap.mdk.client.ui.fiori.activityHandler.ActivityHandler;
import com.sap.mdk.client.ui.fiori.formCell.FormCellContainerTest.Recorder;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKSignatureCaptureFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.models.ISignatureCaptureFormCellCallback;
import com.sap.mdk.client.ui.fiori.formCell.models.SignatureCaptureModel;

import org.json.JSONObject;
import org.nativescript.widgets.GridLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignatureCaptureAdapterTest {
    /** The script side of a signature page. */
    static class SignatureHost implements ISignatureCaptureFormCellCallback {
        /**
         * The activity this host hands out as the foreground activity; the adapter uses it to
         * start the pad.
         */
        final FragmentActivity activity;

        SignatureHost(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Always answers with the activity given at construction, so the pad launches from the
         * test's page.
         */
        @Override
        public FragmentActivity getForegroundActivity() {
            return activity;
        }

        /**
         * Both page callbacks do nothing here, because the first test runs the pad as a separate
         * activity rather than as a fragment page.
         */
        @Override
        public void closeSignatureCaptureFragmentPage() {
        }

        @Override
        public void createSignatureCaptureFragmentPage() {
        }

        @Override
        public String getModalFrameTag() {
            return "";
        }
    }

    /** The script's modal dialog and the page in it: a NativeScript grid holding the page's toolbar and content. */
    public static class ModalPage extends DialogFragment {
        /**
         * The frame gets a generated id so that onViewCreated can use it as the container for the
         * child Page fragment.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(requireContext());
            frame.setId(View.generateViewId());
            return frame;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // commitNow adds Page synchronously, so it is already in the child fragment manager
            // when the test looks it up after idling the looper.
            getChildFragmentManager().beginTransaction().add(view.getId(), new Page()).commitNow();
        }
    }

    /**
     * Mirrors a NativeScript page: a grid with a toolbar and a content frame. The fields are
     * filled in onCreateView and read directly by the test.
     */
    public static class Page extends Fragment {
        FrameLayout content;
        Toolbar toolbar;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridLayout grid = new GridLayout(requireContext());
            toolbar = new Toolbar(requireContext());
            content = new FrameLayout(requireContext());
            grid.addView(toolbar);
            grid.addView(content);
            return grid;
        }
    }

    /**
     * Draws one stroke on the pad. It goes down at (20,20), then makes ten moves 10 ms apart, each
     * 15 px right and 5 px down, reaching (170,70) at 100 ms. It lifts at (170,70) at 120 ms, so
     * the pad records a non-empty diagonal line.
     */
    static void sign(View pad) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 5, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 170, 70, 0));
    }

    @Test
    public void signatureFromThePadReachesTheScriptAsPng() throws Exception {
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        Recorder recorder = new Recorder();
        SignatureCaptureModel model = new SignatureCaptureModel(new JSONObject("{_Name:'Sign', Caption:'Signature', "
                + "InitialStatusText:'Tap to sign', CapturedStatusText:'Signed', WatermarkText:'Customer', "
                + "WatermarkTextMaxLines:2, ShowXMark:false}"), recorder);
        model.setSignatureCallback(new SignatureHost(page));
        SimplePropertyFormCell cell = new SimplePropertyFormCell(page);
        AdapterFactory.fillCell(cell, model);
        // Before anything is signed, the cell shows the InitialStatusText from the model.
        assertEquals("Tap to sign", cell.getValue().toString());

        // Taps within half a second of the last one (of boot time, for the first) are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The click goes through the tap guard only because the clock was advanced by a second
        // just before.
        cell.findViewById(com.sap.cloud.mobile.fiori.R.id.SimplePropertyFormCellActionButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SignatureCaptureAdapter.REQUEST_CODE, started.requestCode);
        // Starts the pad activity from the exact intent the adapter sent, so the title, watermark
        // lines and X mark are read from that intent.
        Activity pad = Robolectric.buildActivity(MDKSignatureCaptureFormCellActivity.class, started.intent).setup().get();
        assertEquals("Signature", pad.getTitle().toString());
        SignatureCaptureFormCell padCell = pad.findViewById(R.id.signature_capture_form_cell);
        // The watermark title's max lines comes from WatermarkTextMaxLines (2), and
        // ShowXMark:false turns off the X mark.
        assertEquals(2, ((TextView) padCell.findViewById(com.sap.cloud.mobile.fiori.R.id.title)).getMaxLines());
        assertFalse(padCell.isXmarkEnabled());

        // Runs the pending main-looper work so the pad is laid out and can take touches.
        shadowOf(Looper.getMainLooper()).idle();
        // The drawing surface is taken to be the form cell's last child.
        sign(padCell.getChildAt(padCell.getChildCount() - 1));
        // Submitting is expected to set a result and finish the pad.
        shadowOf(pad).clickMenuItem(R.id.submit_menu_item);
        assertTrue(pad.isFinishing());
        Intent result = shadowOf(pad).getResultIntent();
        // The page's activity hands its results to the ActivityHandler, as the script side does.
        ActivityHandler.onActivityResult(started.requestCode, shadowOf(pad).getResultCode(), result, page);

        // After the result is delivered, the cell switches to CapturedStatusText.
        assertEquals("Signed", cell.getValue().toString());
        // The recorder holds every value the model reported, so the last entry is the signature.
        JSONObject value = (JSONObject) recorder.values.get(recorder.values.size() - 1);
        assertEquals("images/png", value.getString("contentType"));
        byte[] png = (byte[]) value.get("content");
        // Decoding the bytes back into a bitmap of positive width proves they form a readable
        // image, not just bytes labelled PNG.
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
    }

    @Test
    public void signaturePageInAModalDialogSendsItsPngFromTheToolbarsDone() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ModalPage modal = new ModalPage();
        modal.show(activity.getSupportFragmentManager(), "modal");
        shadowOf(Looper.getMainLooper()).idle();
        // Page is the only child fragment, added by ModalPage.onViewCreated.
        Page page = (Page) modal.getChildFragmentManager().getFragments().get(0);
        Recorder recorder = new Recorder();
        SignatureCaptureModel model = new SignatureCaptureModel(new JSONObject("{_Name:'Sign', InitialStatusText:'Tap'}"),
                recorder);
        SignatureCaptureFragmentContainer container = new SignatureCaptureFragmentContainer();
        List<String> closed = new ArrayList<>();
        // The script side's callback object, through its generated binding.
        model.setSignatureCallback(Runtime.newInstance(
                com.tns.gen.com.sap.mdk.client.ui.fiori.formCell.models.ISignatureCaptureFormCellCallback::new,
                (method, args) -> {
                    switch (method) {
                        case "createSignatureCaptureFragmentPage":
                            page.content.addView(container.create(model, activity, page.content));
                            return null;
                        case "closeSignatureCaptureFragmentPage":
                            return closed.add("closed");
                        default:
                            return method.equals("getForegroundActivity") ? activity : "";
                    }
                }));
        SimplePropertyFormCell cell = new SimplePropertyFormCell(activity);
        AdapterFactory.fillCell(cell, model);
        // Moving the clock forward a second gets past the guard that ignores early taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.findViewById(com.sap.cloud.mobile.fiori.R.id.SimplePropertyFormCellActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Called by hand to signal that the container's view is in place, as the script side would
        // after building the page.
        container.onFragmentContainerLoaded();

        SignatureCaptureFormCell padCell = page.content.findViewById(R.id.signature_capture_form_cell);
        sign(padCell.getChildAt(padCell.getChildCount() - 1));
        // Submitting from the page's own toolbar menu is what should close the page and hand over
        // the signature.
        page.toolbar.getMenu().performIdentifierAction(R.id.submit_menu_item, 0);

        // Exactly one close request is expected, with no repeats.
        assertEquals(List.of("closed"), closed);
        // No CapturedStatusText is configured here, so the cell falls back to the library's
        // signature_captured string.
        assertEquals(activity.getString(R.string.signature_captured), cell.getValue().toString());
        assertEquals("images/png", ((JSONObject) recorder.values.get(recorder.values.size() - 1)).getString("contentType"));
    }
}
