/*
 * Robolectric tests for changes made after sections are shown: an object table's indicator state,
 * row reload, data reload and redraw, and a view holder rebound with different data. They also
 * cover an object header's progress bar and a grid that rebinds on a configuration change or
 * layout redraw. Data changes go into the shared RecordingCallback's rows first, then the model is
 * told to reload or redraw and the main looper is idled before views are read. The assertions
 * therefore show which rows the callback was asked for again.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.adapters.SectionedTableAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.GridTableModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectHeaderModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectTableModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ObjectCellViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SectionUpdatesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback callback = new RecordingCallback();

    @Test
    public void tableRowsReloadRedrawAndSwapTheirProgressIndicators() throws Exception {
        callback.rows = new JSONArray("[{Title: 'Manual', ProgressIndicator: 'toDownload'}, {Title: 'Drawing'}]");
        ObjectTableModel table = new ObjectTableModel(new JSONObject("{maxItemCount: 2}"), callback);
        RecyclerView rows = Sections.table(activity, table).findViewById(R.id.section_list);
        ObjectCell manual = (ObjectCell) rows.getChildAt(0);
        assertTrue(manual.getSecondaryActionIcon() instanceof GradientDrawable);

        // setIndicatorState takes effect without idling the looper, and the inProgress state turns
        // the icon into a RotateDrawable.
        table.setIndicatorState(new JSONObject("{row: 0, state: 'inProgress'}"));
        assertTrue(manual.getSecondaryActionIcon() instanceof RotateDrawable);

        // The row's JSON is changed in place; reloadRow(1) makes the table fetch row 1 again, so
        // the new title appears.
        callback.rows.getJSONObject(1).put("Title", "Drawing v2");
        table.reloadRow(1);
        ShadowLooper.idleMainLooper();
        assertTrue(RecordingCallback.texts(rows).contains("Drawing v2"));

        callback.rows.put(new JSONObject("{Title: 'Spec'}"));
        table.reloadData(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows.getAdapter().getItemCount());

        // A redraw with maxItemCount 0 and a caption leaves only the placeholder; the next redraw
        // with maxItemCount 1 shows the first row again, so the placeholder is replaced rather
        // than kept.
        table.redraw(new JSONObject("{maxItemCount: 0, emptySectionCaption: 'Nothing to download'}"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Nothing to download"), RecordingCallback.texts(rows));
        table.redraw(new JSONObject("{maxItemCount: 1}"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(RecordingCallback.texts(rows).contains("Manual"));
    }

    /**
     * Binding a row without a Description must not leave the cell's description width changed for
     * the next bind: after both binds the width equals the fresh cell's.
     */
    @Test
    public void aRowBoundAfterOneWithoutADescriptionShowsItsDescription() throws Exception {
        ObjectCell cell = new ObjectCell(activity);
        float shown = cell.getDescriptionWidthPercent();
        ObjectCellViewHolder holder = new ObjectCellViewHolder(cell, callback);
        holder.configureCell(new ObjectCellData(new JSONObject("{Title: 'Manual'}")));
        holder.configureCell(new ObjectCellData(new JSONObject("{Title: 'Drawing', Description: 'Rev. B'}")));
        assertEquals(shown, cell.getDescriptionWidthPercent(), 0f);
    }

    @Test
    public void headersShowProgressAndSectionsRebindOnAConfigurationChange() throws Exception {
        ObjectHeaderModel header = new ObjectHeaderModel(new JSONObject("{items: {HeadlineText: 'Order'}}"), callback);
        callback.rows = new JSONArray("[{items: [{text: 'P-100'}]}]");
        GridTableModel grid = new GridTableModel(new JSONObject("{maxItemCount: 1}"), callback);
        RecyclerView page = Sections.table(activity, header, grid);

        // updateProgressBar switches the header's progress bar between VISIBLE and GONE without
        // idling the looper.
        header.updateProgressBar(true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.object_header_progress_bar).getVisibility());
        header.updateProgressBar(false);
        assertEquals(View.GONE, page.findViewById(R.id.object_header_progress_bar).getVisibility());

        // The rows are swapped before the notification, so P-101 appearing proves the grid asks
        // the callback again on a configuration change.
        callback.rows = new JSONArray("[{items: [{text: 'P-101'}]}]");
        ((SectionedTableAdapter) page.getAdapter()).notifySectionsOfConfigChange();
        ShadowLooper.idleMainLooper();
        assertTrue(RecordingCallback.texts(page).contains("P-101"));

        callback.rows = new JSONArray("[{items: [{text: 'P-102'}]}]");
        // redrawLayout likewise rebinds the grid from the callback's current rows.
        grid.redrawLayout();
        ShadowLooper.idleMainLooper();
        assertTrue(RecordingCallback.texts(page).contains("P-102"));
    }
}
