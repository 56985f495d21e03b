/*
 * Checks that form cell models, added to a FormCellSectionModel, appear as rows of a section on a
 * page built by SectionedTable. It also checks that changing a cell's visibility and calling
 * updateFormCells drops that row. laidOut forces RecyclerView layout so rows exist as child views,
 * and both the outer page list and the inner section list go through it before the test looks at
 * their children.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.formcell.SwitchFormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.FormCellContainerTest.Recorder;
import com.sap.mdk.client.ui.fiori.formCell.models.SimplePropertyModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SwitchModel;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.views.FormCellSection;
import com.sap.mdk.client.ui.fiori.sections.views.SectionedTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormCellSectionModelTest {
    /**
     * A RecyclerView creates its children only during layout. This runs pending main-looper work,
     * measures at 480 px wide (up to 4000 px tall), and lays out at that size.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void formCellsShowAsASectionOfASectionedPageAndFollowVisibility() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        Recorder recorder = new Recorder();
        // itemCount is 2, matching the two form cell models added below. The header title should
        // show as "Contact".
        FormCellSectionModel section = new FormCellSectionModel(
                new JSONObject("{itemCount:2, usesHeader:true, headerTitle:'Contact'}"), new RecordingCallback());
        SimplePropertyModel phone = new SimplePropertyModel(
                new JSONObject("{_Name:'Phone', Caption:'Phone', Value:'555-0100'}"), recorder);
        // Cells appear in the order they are added: the phone cell, then the switch.
        section.setFormCellSectionItem(phone);
        section.setFormCellSectionItem(new SwitchModel(new JSONObject("{_Name:'Vip', Caption:'VIP'}"), recorder));
        root.addView(new SectionedTable().create(new BaseModel[]{section}, activity, root));

        // The section is the first row of the page's recycler view.
        FormCellSection view = (FormCellSection) laidOut(root.findViewById(R.id.st_recycle_view)).getChildAt(0);
        RecyclerView cells = laidOut(view.findViewById(R.id.section_list));
        assertTrue(RecordingCallback.texts(view).contains("Contact"));
        assertEquals(2, cells.getChildCount());
        assertEquals("555-0100", ((SimplePropertyFormCell) cells.getChildAt(0)).getValue().toString());

        // Hiding the phone cell takes effect only after updateFormCells and a fresh layout, which
        // leaves the switch as the only row.
        phone.redraw(new JSONObject("{_Name:'Phone', IsVisible:false}"));
        section.updateFormCells();
        laidOut(cells);
        assertEquals(1, cells.getChildCount());
        assertTrue(cells.getChildAt(0) instanceof SwitchFormCell);
    }
}
