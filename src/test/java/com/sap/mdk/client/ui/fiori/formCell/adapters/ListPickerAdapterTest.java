/*
 * Tests list picker form cells filled through AdapterFactory. A picker activity started from the
 * cell returns the chosen positions, and a picker page hosted in a modal dialog refreshes the
 * script when left. A scanned barcode filters the picker list. An object-cell picker keyed by
 * unique ids reports ids and asks for more rows. PickerHost answers the picker callbacks by giving
 * the foreground activity, recording refreshes and counting page requests; ModalPage gives a
 * dialog whose content view a host can fill; row and contains find a laid-out row by its text.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCell;
import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.ListPickerFragmentContainer;
import com.sap.mdk.client.ui.fiori.formCell.FormCellContainerTest.Recorder;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKObjectCellListPickerFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKStringListPickerFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.models.IListPickerFormCellCallback;
import com.sap.mdk.client.ui.fiori.formCell.models.ObjectCellListPickerModel;
import com.sap.mdk.client.ui.fiori.formCell.models.TextListPickerModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPickerAdapterTest {
    /** The script side of a picker page: the foreground activity, and what it is asked to do. */
    public static class PickerHost implements IListPickerFormCellCallback {
        /**
         * The activity every picker is started from or shown in.
         */
        final FragmentActivity activity;
        /**
         * Each sender given to refreshForSelections, in order; the modal test reads the selected
         * positions from it.
         */
        final List<Object> refreshed = new ArrayList<>();
        int pagesCreated;

        public PickerHost(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public FragmentActivity getForegroundActivity() {
            return activity;
        }

        @Override
        public void refreshForSelections(Object sender) {
            refreshed.add(sender);
        }

        @Override
        public void closeListPickerFragmentPage() {
        }

        @Override
        public void createListPickerFragmentPage() {
            pagesCreated++;
        }

        @Override
        public String getModalFrameTag() {
            // An empty modal frame tag.
            return "";
        }

        @Override
        public void updateActionViewExpandedStatus(boolean isExpanded) {
        }
    }

    /** A modal page of the script side: a dialog whose content the script fills. */
    public static class ModalPage extends DialogFragment {
        FrameLayout content;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            content = new FrameLayout(requireContext());
            return content;
        }
    }

    /**
     * Lays the list out at 480 px wide and up to 4000 px high, then returns the first child whose
     * view tree contains the text; a missing row fails the test with an AssertionError.
     */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean contains(View view, String text) {
        // An object cell matches by its headline and is checked before the generic cases; a
        // TextView must match its whole text; other groups are searched depth-first through their
        // children.
        if (view instanceof ObjectCell) {
            return text.equals(String.valueOf(((ObjectCell) view).getHeadline()));
        }
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pickerActivityHandsTheChosenPositionsToTheScript() throws Exception {
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        Recorder recorder = new Recorder();
        TextListPickerModel model = new TextListPickerModel(new JSONObject("{_Name:'Fruit', Caption:'Fruit', "
                + "PickerItems:['Apple','Banana','Cherry'], Value:[1], AllowMultipleSelection:true, PickerPrompt:'Pick'}"),
                recorder);
        model.setListPickerCallback(new PickerHost(page));
        GenericListPickerFormCell cell = new GenericListPickerFormCell(page);
        AdapterFactory.fillCell(cell, model);
        // Value [1] selects the second item, so the cell shows "Banana".
        assertEquals("Banana", cell.getDisplayValue().toString());

        cell.performClick();
        // Clicking the cell starts the string picker for result; that intent is then used to build
        // the picker activity.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MDKStringListPickerFormCellActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MDKStringListPickerFormCellActivity> picker =
                Robolectric.buildActivity(MDKStringListPickerFormCellActivity.class, started).setup();
        // Caption becomes the picker's title and PickerPrompt its footer.
        assertEquals("Fruit", picker.get().getSupportActionBar().getTitle());
        assertEquals("Pick", ((TextView) picker.get().findViewById(R.id.footer)).getText().toString());

        // With multiple selection, Cherry is added to Banana, and up leaves the picker.
        row(picker.get().findViewById(R.id.filterList), "Cherry").performClick();
        shadowOf(picker.get()).clickMenuItem(android.R.id.home);
        // The selections arrive as a local broadcast, before Android takes the finished picker down.
        shadowOf(Looper.getMainLooper()).idle();
        picker.pause().stop().destroy();

        // Cherry's position is added after Banana's, giving [1, 2] and the joined display text.
        assertEquals("Banana, Cherry", cell.getDisplayValue().toString());
        assertArrayEquals(new int[]{1, 2}, (int[]) recorder.values.get(recorder.values.size() - 1));
    }

    @Test
    public void pickerPageInAModalDialogRefreshesTheScriptWhenLeft() throws Exception {
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        ModalPage modal = new ModalPage();
        modal.show(page.getSupportFragmentManager(), "modal");
        shadowOf(Looper.getMainLooper()).idle();
        ListPickerFragmentContainer container = new ListPickerFragmentContainer();
        TextListPickerModel model = new TextListPickerModel(new JSONObject(
                "{_Name:'Fruit', PickerItems:['Apple','Banana','Cherry'], Value:[0]}"), new Recorder());
        // When asked to create the page, this host puts the container's view into the dialog's
        // content, so the picker fragment ends up among the dialog's child fragments.
        PickerHost host = new PickerHost(page) {
            @Override
            public void createListPickerFragmentPage() {
                modal.content.addView(container.create(model, page, modal.content));
            }
        };
        model.setListPickerCallback(host);
        GenericListPickerFormCell cell = new GenericListPickerFormCell(page);
        AdapterFactory.fillCell(cell, model);

        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Called by hand once the view is in place, after which the picker fragment exists under
        // the dialog.
        container.onFragmentContainerLoaded();
        Fragment picker = modal.getChildFragmentManager().getFragments().get(0);
        row(picker.getView().findViewById(R.id.filterList), "Cherry").performClick();
        // Going back reports the selection and removes the picker fragment; without multiple
        // selection, Cherry replaces the initial Apple, leaving [2].
        container.onNavigatingBack();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new int[]{2}, (int[]) host.refreshed.get(0));
        assertEquals(0, modal.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void scannedBarcodeSearchesThePickerList() throws Exception {
        // The reader activity built below uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        TextListPickerModel model = new TextListPickerModel(new JSONObject("{_Name:'Fruit', "
                + "PickerItems:['Apple','Banana','Cherry'], Search:{Enabled:true, BarcodeScanner:true}}"), new Recorder());
        model.setListPickerCallback(new PickerHost(page));
        GenericListPickerFormCell cell = new GenericListPickerFormCell(page);
        AdapterFactory.fillCell(cell, model);
        cell.performClick();
        MDKStringListPickerFormCellActivity picker = Robolectric.buildActivity(MDKStringListPickerFormCellActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The search must be expanded before its edit frame, which holds the scan button, is in
        // the view tree.
        shadowOf(picker).getOptionsMenu().findItem(R.id.menu_search).expandActionView();

        // The search view's scan button (the one view of its edit frame without an id) starts the reader.
        ViewGroup editFrame = picker.findViewById(R.id.search_edit_frame);
        for (int i = 0; i < editFrame.getChildCount(); i++) {
            if (editFrame.getChildAt(i).getId() == View.NO_ID) {
                editFrame.getChildAt(i).performClick();
            }
        }
        Intent scan = shadowOf(picker).getNextStartedActivityForResult().intent;
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, scan).setup().get();
        SimplePropertyAdapterTest.scan(reader, "Cherry");
        shadowOf(picker).receiveResult(scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // Filtering finishes off the main thread, so this polls in real time for up to 5 seconds
        // until one item is left, then idles to apply the result to the list.
        for (long end = System.currentTimeMillis() + 5000; model.getItemCount() != 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, model.getItemCount());
        // Fails unless the single row left is Cherry.
        row(picker.findViewById(R.id.filterList), "Cherry");
        // Left as the user leaves it: back closes the search, up closes the picker.
        picker.getSupportActionBar().collapseActionView();
        shadowOf(picker).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void objectCellPickerOnUniqueIdsReportsTheIdsAndAsksForMoreRows() throws Exception {
        AppCompatActivity page = Robolectric.setupActivity(AppCompatActivity.class);
        List<String> loads = new ArrayList<>();
        Recorder recorder = new Recorder() {
            @Override
            public void loadMoreItems() {
                loads.add("more");
            }
        };
        // IsDataSourceRequiringUniqueIdentifiers makes the picker report UniqueId values; the
        // current Value P9 is not among the items but is still shown by its title.
        ObjectCellListPickerModel model = new ObjectCellListPickerModel(new JSONObject("{_Name:'Product', Caption:'Product', "
                + "UsesObjectCells:true, IsDataSourceRequiringUniqueIdentifiers:true, AllowMultipleSelection:true, PickerItems:["
                + "{UniqueId:'P1', ReturnValue:'1', DisplayValue:{Title:'Notebook'}},"
                + "{UniqueId:'P2', ReturnValue:'2', DisplayValue:{Title:'Screen'}}],"
                + "Value:[{UniqueId:'P9', DisplayValue:{Title:'Printer'}}]}"), recorder);
        model.setListPickerCallback(new PickerHost(page));
        GenericListPickerFormCell cell = new GenericListPickerFormCell(page);
        AdapterFactory.fillCell(cell, model);
        assertEquals("Printer", cell.getDisplayValue().toString());

        cell.performClick();
        ActivityController<MDKObjectCellListPickerFormCellActivity> picker = Robolectric.buildActivity(
                MDKObjectCellListPickerFormCellActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Screen is added alongside the existing Printer selection, since multiple selection is
        // allowed.
        row(picker.get().findViewById(R.id.filterList), "Screen").performClick();
        shadowOf(picker.get()).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        picker.pause().stop().destroy();

        assertEquals("Printer, Screen", cell.getDisplayValue().toString());
        // The ids come back in selection order: the existing P9, then the new P2.
        assertArrayEquals(new String[]{"P9", "P2"}, (String[]) recorder.values.get(recorder.values.size() - 1));
        // loadMoreItems is counted rather than matched exactly, because the picker may ask for
        // more rows more than twice.
        assertTrue(loads.size() >= 2);
    }
}
