/*
 * Robolectric tests for SectionedTable, which turns an array of section models into one page.
 * Several sections become rows of one RecyclerView inside a SectionedTableView, one adapter item
 * per section with SectionType view types, and only the last row hides its separator. A lone
 * full-page list instead fills the page itself with its search view. create builds the page,
 * redraw swaps sections or layouts in the same container, and scrolling past an object header is
 * reported to the callback for the action bar elevation.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.common.MDKCollectionsSearchView;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ButtonSectionModel;
import com.sap.mdk.client.ui.fiori.sections.models.KeyValueModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectHeaderModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectTableModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SectionedTableTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One parent per test, used by create and redraw; create inflates against it and the test adds
     * the result itself.
     */
    private final FrameLayout parent = new FrameLayout(activity);
    private final RecordingCallback callback = new RecordingCallback();

    private ViewGroup create(BaseModel... sections) {
        ViewGroup page = (ViewGroup) new SectionedTable().create(sections, activity, parent);
        parent.addView(page);
        activity.setContentView(parent);
        // Idling lets the adapter bind and lay out the section rows before the test inspects them.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /**
     * Tops up the callback's rows to the requested count, keeping rows already there; more goes
     * inside the JSON object and must start with a comma, e.g. table(3, ", isFullPageList: true")
     * gives "{maxItemCount: 3, isFullPageList: true}".
     */
    private ObjectTableModel table(int rows, String more) throws Exception {
        for (int i = callback.rows.length(); i < rows; i++) {
            callback.rows.put(new JSONObject().put("Title", "Row " + i));
        }
        return new ObjectTableModel(new JSONObject("{maxItemCount: " + rows + more + "}"), callback);
    }

    @Test
    public void sectionsAreRowsOfOneTableByTheirType() throws Exception {
        // Four sections give four adapter items, one per section however many rows it holds; the
        // table's two rows live inside its ObjectTableSection.
        BaseModel[] sections = {
                new ObjectHeaderModel(new JSONObject("{items: {HeadlineText: 'Order 4711'}}"), callback),
                new KeyValueModel(new JSONObject("{items: [{key: 'Customer', value: 'ACME'}]}"), callback),
                new ButtonSectionModel(new JSONObject("{items: [{Title: 'Approve'}]}"), callback),
                table(2, "")};

        ViewGroup page = create(sections);

        SectionedTableView table = (SectionedTableView) page.getChildAt(0);
        RecyclerView rows = table.findViewById(R.id.st_recycle_view);
        assertEquals(4, rows.getAdapter().getItemCount());
        // View types are SectionType ordinals, so position 2, the button section, maps to
        // BUTTON_SECTION.
        assertEquals(SectionType.BUTTON_SECTION.ordinal(), rows.getAdapter().getItemViewType(2));
        assertTrue(rows.getChildAt(0) instanceof ObjectHeaderSection);
        assertTrue(rows.getChildAt(1) instanceof KeyValueSection);
        assertTrue(rows.getChildAt(2) instanceof ButtonSection);
        assertTrue(rows.getChildAt(3) instanceof ObjectTableSection);
        assertTrue(RecordingCallback.texts(page).containsAll(java.util.Arrays.asList("Order 4711", "Customer", "ACME", "Approve", "Row 0", "Row 1")));
        // Only the last section drops its separator.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.separator).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.separator).getVisibility());
    }

    @Test
    public void aSectionThatIsNoLongerLastAfterARedrawShowsItsSeparatorAgain() throws Exception {
        KeyValueModel customer = new KeyValueModel(new JSONObject("{items: [{key: 'Customer', value: 'ACME'}]}"), callback);
        SectionedTable sectionedTable = new SectionedTable();
        parent.addView(sectionedTable.create(new BaseModel[]{customer}, activity, parent));
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();

        // The same customer model is kept and a second one appended, so the former last row must
        // show its separator again.
        sectionedTable.redraw(new BaseModel[]{customer,
                new KeyValueModel(new JSONObject("{items: [{key: 'Plant', value: 'Walldorf'}]}"), callback)}, activity, parent);
        ShadowLooper.idleMainLooper();

        RecyclerView rows = parent.findViewById(R.id.st_recycle_view);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.separator).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.separator).getVisibility());
    }

    @Test
    public void aLoneFullPageListFillsThePageWithItsSearchAndRedrawSwapsTheLayouts() throws Exception {
        // Search is enabled in Persistent mode with a placeholder, which the section's search view
        // shows as its query hint.
        ObjectTableModel list = table(3, ", isFullPageList: true, Search: {Enabled: true, Mode: 'Persistent', Placeholder: 'Find'}");
        ViewGroup page = create(list);

        ObjectTableSection section = (ObjectTableSection) page.getChildAt(0);
        MDKCollectionsSearchView search = section.findViewById(R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals("Find", search.getQueryHint().toString());
        assertEquals(View.GONE, section.findViewById(R.id.separator).getVisibility());

        SectionedTable sectionedTable = new SectionedTable();
        // A second SectionedTable is built over the same list; adding a header on redraw switches
        // its container to a SectionedTableView, and a redraw with no sections hides and empties
        // that container.
        ViewGroup swapped = (ViewGroup) sectionedTable.create(new BaseModel[]{list}, activity, parent);
        sectionedTable.redraw(new BaseModel[]{new ObjectHeaderModel(new JSONObject("{items: {}}"), callback), list}, activity, parent);
        assertTrue(swapped.getChildAt(0) instanceof SectionedTableView);
        sectionedTable.redraw(new BaseModel[0], activity, parent);
        assertEquals(View.GONE, swapped.getVisibility());
        assertEquals(0, swapped.getChildCount());
    }

    @Test
    public void scrollingPastTheObjectHeaderTellsTheScriptToElevateTheActionBar() throws Exception {
        ViewGroup page = create(new ObjectHeaderModel(new JSONObject("{items: {HeadlineText: 'Order'}}"), callback), table(40, ""));
        RecyclerView rows = page.findViewById(R.id.st_recycle_view);

        // Scrolling 5000 pixels passes the header and reports true; the next 10 pixels report
        // nothing because the state has not changed, and scrolling back up reports false.
        rows.scrollBy(0, 5000);
        rows.scrollBy(0, 10);
        rows.scrollBy(0, -10000);

        assertEquals("[updateActionBarElevation true, updateActionBarElevation false]", callback.calls.toString());
    }
}
