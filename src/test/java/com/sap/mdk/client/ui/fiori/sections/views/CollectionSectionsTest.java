/*
 * Robolectric tests that build collection sections (object table, contact table, grid table and
 * object collection) from JSON definitions, show them on a real activity and drive them with
 * clicks, scrolls and reloads. Each test first fills the shared RecordingCallback's rows with the
 * data the script side would return. It then builds a model over that callback and shows it
 * through SectionedTable or Sections.table. The assertions read back the strings the callback
 * recorded, in call order, and the texts and views inside the RecyclerView. The main looper is
 * idled after each create, reload or redraw so that queued layout and adapter work has run before
 * views are read.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.contact.ContactCell;
import com.sap.cloud.mobile.fiori.object.GridObjectCell;
import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ContactTableModel;
import com.sap.mdk.client.ui.fiori.sections.models.GridTableModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectCollectionModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectTableModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode gives views real measured sizes, which the scroll-to-bottom and
 * tile-spacing assertions depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CollectionSectionsTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with its own
     * activity and callback.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Its rows stand for what the script side returns; calls collects each callback method invoked
     * as a string such as "onPress 1", and the tests compare it through toString.
     */
    private final RecordingCallback callback = new RecordingCallback();

    /** A page that is one full-page list, as the script side shows a list page. */
    private RecyclerView show(BaseModel list) {
        // create needs a parent to inflate into; the parent is then made the content view so the
        // page is attached and laid out.
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(new SectionedTable().create(new BaseModel[]{list}, activity, parent));
        activity.setContentView(parent);
        // Idling runs the pending layout passes, so the adapter has bound its first rows before
        // the caller looks for children.
        ShadowLooper.idleMainLooper();
        // A lone full-page list fills the page itself, so the list is looked up by its
        // section_list id rather than through a table wrapper.
        return parent.findViewById(R.id.section_list);
    }

    /**
     * Scrolling 100000 pixels overshoots any list here, so one call reaches the bottom; idling for
     * three seconds lets the smooth scroll finish and any load-more request fire.
     */
    private static void scrollToBottom(RecyclerView list) {
        list.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * With 40 rows available and maxItemCount 20, only the first 20 are bound. Three scrolls to
     * the bottom yield exactly two loadMoreItems calls in all, and after reloadData(40) the
     * adapter holds every row.
     */
    @Test
    public void objectTableRowsComeFromTheScriptAPageAtATime() throws Exception {
        for (int i = 0; i < 40; i++) {
            callback.rows.put(new JSONObject().put("Title", "Item " + i).put("AccessoryType", "detailButton"));
        }
        ObjectTableModel table = new ObjectTableModel(new JSONObject(
                "{isFullPageList: true, maxItemCount: 20, usesFooter: true, footerTitle: 'All items'}"), callback);
        RecyclerView list = show(table);

        // maxItemCount caps the first page: 20 of the 40 rows.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(RecordingCallback.texts(list).containsAll(Arrays.asList("Item 0", "Item 1")));
        // Child 1 is the second row, so both its press and its accessory press report index 1.
        ObjectCell second = (ObjectCell) list.getChildAt(1);
        second.performClick();
        // The detailButton accessory renders as an ImageButton inside the cell; clicking it goes
        // to onAccessoryPress rather than onPress.
        RecordingCallback.find(second, android.widget.ImageButton.class).get(0).performClick();
        scrollToBottom(list);
        scrollToBottom(list);
        // The script side answers with the next page; reaching the bottom again asks for more.
        table.reloadData(40);
        ShadowLooper.idleMainLooper();
        scrollToBottom(list);
        // After reloadData(40) and the scroll, all 40 rows are in the adapter.
        assertEquals(40, list.getAdapter().getItemCount());
        ((View) list.getParent()).findViewById(R.id.section_footer_title).performClick();

        // The order checks that row presses, accessory presses, page requests and the footer press
        // each reach their own callback method.
        assertEquals("[onPress 1, onAccessoryPress 1, loadMoreItems, loadMoreItems, footerPressed]", callback.calls.toString());
    }

    /**
     * The Pager item gets no action view, so Email becomes action 0 and Phone action 1; grid rows
     * then show one text per entry of their items array.
     */
    @Test
    public void contactRowsOfferTheirActionsAndGridRowsTheirColumns() throws Exception {
        // A registered activity handling SENDTO with a mailto scheme lets the email action
        // resolve, so its click starts an activity instead of being disabled.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mail = new ComponentName("mail", "mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        callback.rows.put(new JSONObject("{Headline: 'Grace Hopper', Subheadline: 'Navy', ActivityItems: ["
                + "{ActivityType: 'Pager', ActivityValue: '1'}, {ActivityType: 'Email', ActivityValue: 'grace@navy.example'},"
                + " {ActivityType: 'Phone', ActivityValue: '555'}]}"));
        RecyclerView contacts = show(new ContactTableModel(new JSONObject("{isFullPageList: true, maxItemCount: 1}"), callback));

        ContactCell cell = (ContactCell) contacts.getChildAt(0);
        assertTrue(RecordingCallback.texts(cell).containsAll(Arrays.asList("Grace Hopper", "Navy")));
        cell.getContactActionView(0).performClick();
        // The started intent carries a mailto URI built from the Email item's ActivityValue.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:grace@navy.example", sent.getData().toString());
        // No dialer is installed: the phone action stays disabled.
        assertFalse(cell.getContactActionView(1).isEnabled());

        // The same callback is reused with new rows; each grid row's items become its columns.
        callback.rows = new JSONArray("[{items: [{text: 'P-100'}, {text: '12 pcs'}]}, {items: [{text: 'P-200'}, {text: '3 pcs'}]}]");
        RecyclerView grid = show(new GridTableModel(new JSONObject("{isFullPageList: true, maxItemCount: 2}"), callback));
        // Grid rows are found by type anywhere under the list rather than by child index.
        List<GridObjectCell> rows = RecordingCallback.find(grid, GridObjectCell.class);
        assertEquals(2, rows.size());
        assertTrue(RecordingCallback.texts(rows.get(1)).containsAll(Arrays.asList("P-200", "3 pcs")));
        rows.get(1).performClick();
        // Only the grid press is recorded: the contact action click went out as an intent, not to
        // the callback.
        assertEquals("[onPress 1]", callback.calls.toString());
    }

    /**
     * Without extensions each item is an object cell; with Uses_Extensions the callback's getView
     * supplies the item's view, and pressing it still reports onPress with the item index.
     */
    @Test
    public void objectCollectionShowsObjectCellsOrTheScriptsExtensionViews() throws Exception {
        callback.rows.put(new JSONObject("{Title: 'Pump', Subhead: 'Hall 1'}"));
        RecyclerView cells = show(new ObjectCollectionModel(new JSONObject("{isFullPageList: true, maxItemCount: 1}"), callback));
        assertTrue(RecordingCallback.texts(cells).containsAll(Arrays.asList("Pump", "Hall 1")));

        android.widget.TextView custom = new android.widget.TextView(activity);
        custom.setText("Tile");
        // getView returns this same view for every position it is asked for.
        callback.view = custom;
        RecyclerView tiles = show(new ObjectCollectionModel(new JSONObject(
                "{maxItemCount: 1, Uses_Extensions: true, Extension_Height: 60}"), callback));
        assertTrue(RecordingCallback.texts(tiles).contains("Tile"));
        // "getView 0" shows that the model asked the callback for item 0's view.
        assertTrue(callback.calls.contains("getView 0"));
        // performClick only runs the view's own listener, so the onPress 0 that follows proves the
        // press handler is set on the returned view itself.
        custom.performClick();
        assertEquals("onPress 0", callback.calls.get(callback.calls.size() - 1));
    }

    /**
     * After a configuration change is dispatched from the root, the grid must keep its decoration
     * count, so a rebuilt layout does not stack a second divider on the first.
     */
    @Test
    public void aConfigurationChangeKeepsOneDividerOnTheCollectionGrid() throws Exception {
        callback.rows.put(new JSONObject("{Title: 'Pump'}"));
        RecyclerView cells = show(new ObjectCollectionModel(new JSONObject("{isFullPageList: true, maxItemCount: 1}"), callback));

        int decorations = cells.getItemDecorationCount();
        cells.getRootView().dispatchConfigurationChanged(activity.getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        assertEquals(decorations, cells.getItemDecorationCount());
    }

    @Test
    public void aHorizontalStripOfExtensionsKeepsItsSpacingAfterAPageLoad() throws Exception {
        // getView returns a fresh labelled TextView for each position, so every tile in the strip
        // is a distinct view.
        RecordingCallback tiles = new RecordingCallback() {
            @Override
            public View getView(int itemPosition) {
                android.widget.TextView tile = new android.widget.TextView(activity);
                tile.setText("Tile " + itemPosition);
                return tile;
            }
        };
        // maxItemCount 3 is raised to five by reloadData(5) after the first layout.
        ObjectCollectionModel strip = new ObjectCollectionModel(new JSONObject("{maxItemCount: 3, layoutType: 'HorizontalScroll',"
                + " Uses_Extensions: true, Extension_Height: 60, Extension_MaxWidth: 60}"), tiles);
        RecyclerView cells = Sections.table(activity, strip).findViewById(R.id.section_list);

        strip.reloadData(5);
        ShadowLooper.idleMainLooper();

        // The gap between tiles 0 and 1 must be positive and equal to the gap between tiles 2 and
        // 3; tile 3 exists only after the reload, so spacing is also applied to tiles loaded
        // later.
        int gap = cells.getChildAt(1).getLeft() - cells.getChildAt(0).getRight();
        assertTrue(gap > 0);
        assertEquals(gap, cells.getChildAt(3).getLeft() - cells.getChildAt(2).getRight());
    }
}
