/*
 * Attaches an ObjectCellSwipeControl through ItemTouchHelper to a RecyclerView of three ObjectCell
 * rows, then swipes the middle row to the left with synthetic touch events. The control's callback
 * records the direction and adapter position in a list. After the looper has run the swipe
 * through, that list must hold exactly one LEFT swipe at position 1.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ObjectCellSwipeControlTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void swipingARowLeftReportsItsPositionAndDirection() {
        // The mutable list backs the adapter; rows are bound from it by position.
        List<String> rows = new ArrayList<>(List.of("Pump", "Valve", "Motor"));
        // Each entry is {direction, position}, as the callback hands them over.
        List<int[]> swiped = new ArrayList<>();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ObjectCell cell = new ObjectCell(parent.getContext());
                // Full width, so the swipe has the whole row to travel across.
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // cell.
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ObjectCell) holder.itemView).setHeadline(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        new ItemTouchHelper(new ObjectCellSwipeControl(activity,
                (holder, direction, position) -> swiped.add(new int[]{direction, position})))
                .attachToRecyclerView(recycler);
        activity.setContentView(recycler);
        ShadowLooper.idleMainLooper();

        // The middle row; the touch y is at its vertical centre.
        View row = recycler.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // The finger goes down at x 400, then ten moves of 35 px at 10 ms steps bring it to x 50,
        // a 350 px leftward drag in 100 ms, and it lifts at 120 ms.
        recycler.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int i = 1; i <= 10; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    400 - i * 35, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, 50, y, 0));
        // A second of looper time lets ItemTouchHelper finish the swipe animation and deliver the
        // callback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, swiped.size());
        assertEquals(ItemTouchHelper.LEFT, swiped.get(0)[0]);
        assertEquals(1, swiped.get(0)[1]);
    }
}
