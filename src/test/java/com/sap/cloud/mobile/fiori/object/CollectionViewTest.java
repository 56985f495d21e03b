/*
 * Checks CollectionView's three layout types. show builds the view with an eight-item adapter, a
 * header and a click listener, puts it in a FrameLayout content view, and runs the main looper so
 * the RecyclerView lays out its children. The tests check a scrolling linear strip, including a
 * tap reported through the listener into the clicks list, a non-scrollable strip that fills the
 * width, and a grid that wraps into rows.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CollectionViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Binds "Item n" and "Attr n" from the position and always reports 8 items, so child text maps
     * directly to the adapter position.
     */
    private static class Adapter extends CollectionView.CollectionViewAdapter {
        @Override
        public void onBindViewHolder(@NonNull CollectionViewItemHolder holder, int position) {
            holder.collectionViewItem.setHeadline("Item " + position);
            holder.collectionViewItem.setAttribute("Attr " + position);
        }

        @Override
        public int getItemCount() {
            return 8;
        }
    }

    /**
     * Each call builds a fresh view. The parent gives it the full width and lets it choose its
     * height.
     */
    private CollectionView show(CollectionView.LayoutType type) {
        CollectionView view = new CollectionView(activity);
        view.setCollectionLayoutType(type);
        view.setHeader("Products");
        view.setCollectionViewAdapter(new Adapter());
        view.setItemClickListener(new FioriItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                clicks.add(position);
            }

            @Override
            public void onLongClick(View v, int position) {
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // The layout is posted, so the RecyclerView has no children until the looper runs.
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void linearStripShowsItemsAndReportsTaps() {
        CollectionView view = show(CollectionView.LayoutType.LINEAR);
        RecyclerView recycler = view.getRecyclerView();
        assertEquals("Products", view.getHeaderView().getText().toString());
        assertEquals(View.VISIBLE, view.getHeaderView().getVisibility());
        // Child index 1 is the second bound item, so its headline is "Item 1".
        CollectionViewItem second = (CollectionViewItem) recycler.getChildAt(1);
        assertEquals("Item 1", second.getHeadline().toString());
        // One row: the second item sits right of the first.
        assertEquals(recycler.getChildAt(0).getTop(), second.getTop());
        // The second item starts to the right of the first item's end, so the items sit in a
        // single row.
        assertTrue(second.getLeft() > recycler.getChildAt(0).getRight());

        // A point 5 px inside the second item's top-left corner, in the recycler's coordinates.
        float x = second.getLeft() + 5;
        float y = second.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down followed by an up 50 ms later at the same spot counts as a tap.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The listener received the adapter position of the tapped item and nothing else.
        assertEquals(List.of(1), clicks);
    }

    @Test
    public void nonScrollableStripFillsTheWidthWithoutClippingTheLastItem() {
        CollectionView view = show(CollectionView.LayoutType.LINEAR_NON_SCROLLABLE);
        RecyclerView recycler = view.getRecyclerView();
        View last = recycler.getChildAt(recycler.getChildCount() - 1);
        assertTrue(recycler.getChildCount() > 1);
        // Only the truncation of each width to whole pixels may stay free.
        assertTrue(last.getRight() <= recycler.getWidth());
        // For example, 1000 px split over 3 items truncates to 333 px each, which is 999 px in
        // total; the 1 px left free is fewer than the 3 children.
        assertTrue(recycler.getWidth() - last.getRight() < recycler.getChildCount());
    }

    @Test
    public void gridWrapsItemsIntoRows() {
        CollectionView view = show(CollectionView.LayoutType.GRID);
        RecyclerView recycler = view.getRecyclerView();
        View first = recycler.getChildAt(0);
        View last = recycler.getChildAt(recycler.getChildCount() - 1);
        // The last child starts lower than the first, so the items wrapped onto more than one row.
        assertTrue(last.getTop() > first.getTop());
        // The first and last items share one width, so the columns are equal.
        assertEquals(first.getWidth(), last.getWidth());
    }
}
