/*
 * Robolectric tests of HierarchyView as a column browser over a small fixed tree. The adapter
 * reads children, parents and titles from the TREE map and records item clicks. Each test shows
 * the view in an activity, taps real screen points through the decor view, and inspects the outer
 * RecyclerView, whose items are themselves RecyclerView columns. Together they cover drilling down
 * and back on a phone, replacing the adapter, saving and restoring open columns, rebuilding
 * columns after a parent change, and the wider tablet layout with side slivers.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HierarchyViewTest {
    private static final Map<String, List<String>> TREE = Map.of(
            "", List.of("Plant", "Office"),
            "Plant", List.of("Line 1", "Line 2"),
            "Line 1", List.of("Pump"),
            "Office", List.of());
    /**
     * Ids passed to onItemClick, in tap order.
     */
    private final List<String> clicked = new ArrayList<>();

    static class Holder extends HierarchyView.CellHolder<HierarchyObjectCell> {
        Holder(HierarchyObjectCell cell) {
            super(cell);
        }
    }

    private class Adapter extends HierarchyViewItemAdapter<String, Holder> {
        @Override
        public int getChildCount(String parent) {
            // A null parent reads the root key. An id with no entry, such as Pump, falls back to
            // an empty list and gives 0.
            return TREE.getOrDefault(parent == null ? "" : parent, List.of()).size();
        }

        @NonNull
        @Override
        public String getChildId(String parent, int position) {
            // Uses get rather than getOrDefault, so it may only be called with a parent that has a
            // TREE entry.
            return TREE.get(parent == null ? "" : parent).get(position);
        }

        @Override
        public String getParentId(@NonNull String id) {
            // Scans the entries for the list that holds id. The root key maps back to null, and an
            // id found in no list, such as the root itself, also returns null.
            for (Map.Entry<String, List<String>> entry : TREE.entrySet()) {
                if (entry.getValue().contains(id)) {
                    return entry.getKey().isEmpty() ? null : entry.getKey();
                }
            }
            return null;
        }

        @Override
        public CharSequence getTitle(@NonNull String id) {
            // Upper-casing keeps titles distinct from row headlines; Plant's title is PLANT.
            return id.toUpperCase();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(new HierarchyObjectCell(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, @NonNull String id) {
            HierarchyObjectCell cell = (HierarchyObjectCell) holder.itemView;
            // The accessory text is the child count, for example 2 for Plant and 0 for Office.
            cell.setHeadline(id);
            ((HierarchyAccessoryView) cell.getAccessoryView()).setAccessoryText(String.valueOf(getChildCount(id)));
        }

        @Override
        public void onItemClick(@NonNull Holder holder, @NonNull String id) {
            clicked.add(id);
        }
    }

    /**
     * Sends a down and an up at the same screen point through the decor view, so normal touch
     * dispatch and hit testing run. An accessory tap aims at the accessory's centre; a row tap
     * aims 5 pixels in from the row's left edge. Both are at mid height.
     */
    private static void tap(Activity activity, View target, boolean onAccessory) {
        View view = onAccessory ? ((HierarchyObjectCell) target).getAccessoryView() : target;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + (onAccessory ? view.getWidth() / 2f : 5);
        float y = location[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the looper by 2 seconds lets posted and delayed work from the click run before
        // the caller checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static RecyclerView column(HierarchyView view, int position) {
        // The given position must be laid out, or the holder lookup returns null and this line
        // throws.
        return (RecyclerView) view.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private HierarchyView show(Activity activity) {
        HierarchyView view = new HierarchyView(activity);
        view.setHierarchyAdapter(new Adapter());
        activity.setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // One second of looper time lets the first layout and adapter setup complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return view;
    }

    @Test
    public void phoneDrillsDownOneColumnPerScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HierarchyView view = show(activity);
        // On a phone the view starts with a single column holding the root's children.
        assertEquals(1, view.getRecyclerView().getAdapter().getItemCount());
        RecyclerView top = column(view, 0);
        // That column spans the full width of the outer list.
        assertEquals(view.getRecyclerView().getWidth(), top.getWidth());
        HierarchyObjectCell plant = (HierarchyObjectCell) top.getChildAt(0);
        assertEquals("Plant", plant.getHeadline().toString());

        // A tap beside the accessory selects, a tap on it opens the children.
        tap(activity, plant, false);
        assertEquals(List.of("Plant"), clicked);
        // A plain tap selects the row without opening a new column.
        assertEquals(1, view.getRecyclerView().getAdapter().getItemCount());
        tap(activity, column(view, 0).getChildAt(0), true);

        // The accessory tap adds Plant's children as a second column.
        assertEquals(2, view.getRecyclerView().getAdapter().getItemCount());
        RecyclerView children = column(view, 1);
        assertEquals(2, children.getChildCount());
        assertEquals("Line 1", ((HierarchyObjectCell) children.getChildAt(0)).getHeadline().toString());
        // The second column fills the screen and the header names its parent.
        assertEquals(0, children.getLeft());
        // The header shows the parent's title, which getTitle upper-cases.
        assertEquals("PLANT", view.getHeader().mLabelTextView.getText().toString());

        // Back to the first column with the left arrow.
        view.getHeader().mLeftNav.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After going back, the first column is at the left edge again and the header label is
        // empty for the root.
        assertEquals(0, column(view, 0).getLeft());
        assertEquals("", view.getHeader().mLabelTextView.getText().toString());
        // The row whose children are open is the selected one.
        assertTrue(column(view, 0).getChildAt(0).isSelected());
        assertFalse(column(view, 0).getChildAt(1).isSelected());
    }

    @Test
    public void aNewAdapterReplacesTheShownColumns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HierarchyView view = show(activity);
        tap(activity, column(view, 0).getChildAt(0), true);
        assertEquals(2, view.getRecyclerView().getAdapter().getItemCount());

        // The new adapter lists the top level in reverse order.
        view.setHierarchyAdapter(new Adapter() {
            @NonNull
            @Override
            public String getChildId(String parent, int position) {
                // Reverses positions only at the root. With 2 root children, position 0 reads
                // index 1, which is Office.
                return super.getChildId(parent, parent == null ? getChildCount(null) - 1 - position : position);
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The new adapter drops the opened Plant column and leaves only the root column.
        assertEquals(1, view.getRecyclerView().getAdapter().getItemCount());
        assertEquals("Office", ((HierarchyObjectCell) column(view, 0).getChildAt(0)).getHeadline().toString());
    }

    @Test
    public void savedColumnsComeBackAndAParentColumnCanBeAddedInFront() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HierarchyView view = show(activity);
        tap(activity, column(view, 0).getChildAt(0), true);
        tap(activity, column(view, 1).getChildAt(0), true);
        assertEquals(3, view.getRecyclerView().getAdapter().getItemCount());
        Parcelable state = view.onSaveInstanceState();

        HierarchyView restored = new HierarchyView(activity);
        // Here the state is restored before any adapter is set; the three columns reappear once
        // the adapter is set and layout runs.
        restored.onRestoreInstanceState(state);
        restored.setHierarchyAdapter(new Adapter());
        activity.setContentView(restored);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, restored.getRecyclerView().getAdapter().getItemCount());
        assertEquals("Pump", ((HierarchyObjectCell) column(restored, 2).getChildAt(0)).getHeadline().toString());

        // "Line 1" moved: the columns above its children go, and come back one by one on request.
        HierarchyOrchestrator<?, ?> orchestrator = (HierarchyOrchestrator<?, ?>) restored.getRecyclerView().getAdapter();
        // After the parent change only one column remains.
        restored.getDataSource().notifyParentChanged("Line 1");
        assertEquals(1, orchestrator.getItemCount());
        // Each call adds one column, bringing the count back up to three. Column 0 then lists the
        // root's children (parent null) and column 1 lists Plant's children.
        orchestrator.requestTopColumn();
        orchestrator.requestTopColumn();
        orchestrator.requestTopColumn();
        assertEquals(3, orchestrator.getItemCount());
        assertEquals(null, orchestrator.getRecordCache().getAdapter(0).getParentId());
        assertEquals("Plant", orchestrator.getRecordCache().getAdapter(1).getParentId());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletShowsFullColumnsBetweenSlivers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HierarchyView view = show(activity);
        // No header on tablets; a sliver before and after the top column.
        assertEquals(null, view.getHeader().getParent());
        RecyclerView columns = view.getRecyclerView();
        assertEquals(3, columns.getAdapter().getItemCount());
        int sliver = activity.getResources().getDimensionPixelSize(
                com.sap.cloud.mobile.fiori.R.dimen.hierarchy_view_overflow_width);
        assertTrue(columns.getChildAt(0) instanceof FrameLayout);
        // The first outer item is a plain FrameLayout sliver whose width equals the overflow
        // dimension.
        assertEquals(sliver, columns.getChildAt(0).getWidth());
        // Collapsed landscape: two full columns.
        assertEquals((1280 - 2 * sliver) / 2, column(view, 1).getWidth());

        tap(activity, column(view, 1).getChildAt(0), true);
        tap(activity, column(view, 2).getChildAt(0), true);
        // Three data columns expand the landscape layout to three full columns.
        assertEquals(5, columns.getAdapter().getItemCount());
        // With integer division, the width left after the two slivers is now split three ways
        // instead of two.
        assertEquals((1280 - 2 * sliver) / 3, column(view, 3).getWidth());
        assertEquals("Pump", ((HierarchyObjectCell) column(view, 3).getChildAt(0)).getHeadline().toString());
    }
}
