/*
 * Builds a form page with FormCellContainer from section metadata, adds three form cell models
 * that report to a Recorder, then lays out the page's RecyclerView and inspects its rows. It
 * checks the section header, each cell's value and the separator between sections. It also checks
 * that edits and theme styling reach the cells and the Recorder, and that hiding a cell and
 * redrawing removes its row. The adapter tests reuse Recorder as their script-side callback.
 */
package com.sap.mdk.client.ui.fiori.formCell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.NoteFormCell;
import com.sap.cloud.mobile.fiori.formcell.SeparatorFormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.formcell.SwitchFormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.models.IFormCellCallback;
import com.sap.mdk.client.ui.fiori.formCell.models.NoteModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SimplePropertyModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SwitchModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormCellContainerTest {
    /** The script side of a form cell: records the values it is told about. */
    public static class Recorder implements IFormCellCallback {
        public final List<Object> values = new ArrayList<>();
        public final List<Integer> presses = new ArrayList<>();
        /**
         * Assign before filling a cell that hosts a script view; the extension tests read it back
         * through getView.
         */
        public Object view;

        @Override
        public Object getView() {
            return view;
        }

        @Override
        public void onPress(int clickedIndex, View sender) {
            presses.add(clickedIndex);
        }

        @Override
        public void loadMoreItems() {
        }

        @Override
        public void valueChanged(Object newValue) {
            values.add(newValue);
        }

        @Override
        public void searchUpdated(String query) {
        }
    }

    /**
     * Idles the main looper so posted adapter updates apply, then measures at 480 px wide and up
     * to 4000 px high and lays out, so the RecyclerView creates a child for every row that fits;
     * the tall bound is what lets all five rows appear.
     */
    private static List<View> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    @Test
    public void formPageShowsItsSectionsAndFollowsVisibilityChanges() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        File theme = File.createTempFile("theme", ".json");
        // Style "Toggle" sets a blue tint and a green on-tint; it is applied before any cell
        // exists so the switch created later picks it up.
        Files.write(theme.toPath(), "{\"Toggle\": {\"tint-color\": \"#0000FF\", \"on-tint-color\": \"#00FF00\"}}".getBytes());
        StylingHelper.sharedInstance.applySDKTheme(theme.getPath());
        Recorder recorder = new Recorder();
        FormCellContainer container = new FormCellContainer();
        View page = container.create(new JSONObject(
                "{numberOfSections:2, numberOfRowsInSection:[2,1], sectionNames:['Customer','']}"), activity, root);
        root.addView(page);
        SimplePropertyModel name = new SimplePropertyModel(
                new JSONObject("{_Name:'Name', Caption:'Name', Value:'Ann'}"), recorder);
        // Cells are placed in the order added, filling section 0's two rows first and then section
        // 1.
        container.addFormCell(name);
        container.addFormCell(new SwitchModel(new JSONObject("{_Name:'Vip', Caption:'VIP', Value:true, Styles:{Switch:'Toggle'}}"), recorder));
        container.addFormCell(new NoteModel(new JSONObject("{_Name:'Note', Value:'Call back'}"), recorder));

        RecyclerView list = page.findViewById(R.id.recycle_view);
        List<View> rows = rows(list);
        assertEquals(5, rows.size());
        assertEquals("Customer", ((FormCell<?>) rows.get(0)).getValue());
        assertEquals("Ann", ((SimplePropertyFormCell) rows.get(1)).getValue().toString());
        assertEquals(Boolean.TRUE, ((SwitchFormCell) rows.get(2)).getValue());
        assertTrue(rows.get(3) instanceof SeparatorFormCell);
        assertEquals("Call back", ((NoteFormCell) rows.get(4)).getValue().toString());

        // Drops values reported while the cells were being filled, so only the edits below are
        // counted.
        recorder.values.clear();
        ((SimplePropertyFormCell) rows.get(1)).getValueView().setText("Bob");
        assertEquals(List.of("Bob"), recorder.values);
        SwitchFormCell vip = (SwitchFormCell) rows.get(2);
        // The switch starts on (Value true), so its track tint for the current state is the green
        // on-tint from the theme.
        assertEquals(Color.GREEN, vip.getSwitch().getTrackTintList().getColorForState(vip.getSwitch().getDrawableState(), 0));
        // Clicking turns the switch off, which reaches the Recorder as false after "Bob".
        vip.performClick();
        assertEquals(List.of("Bob", false), recorder.values);

        name.redraw(new JSONObject("{_Name:'Name', Caption:'Name', Value:'Bob', IsVisible:false}"));
        // The model alone does not change the page; only the container's redraw rebuilds the rows,
        // leaving 4, with Vip moved up to index 1 under the header.
        container.redraw(page, null);
        rows = rows(list);
        assertEquals(4, rows.size());
        assertTrue(rows.get(1) instanceof SwitchFormCell);
    }
}
