/*
 * Tests drag-to-reorder in DragLinearLayout. Three 100 px rows are stacked in a 300 px layout,
 * only the first two are registered as drag views, and synthetic touch events on row 0's handle
 * drag it downward. The swap listener appends each reported position pair to the swaps list.
 * Assertions then read that list, the child order and the alpha after the main looper has run the
 * settle phase, and finally check that a removed drag view ignores its handle.
 */
package com.sap.cloud.mobile.fiori.misc.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
public class DragLinearLayoutTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One {firstPos, secondPos} entry for each swap the layout reports.
     */
    private final List<int[]> swaps = new ArrayList<>();

    /**
     * Builds an event at x 5, inside the 40 px handle, and the given y in the handle's
     * coordinates, sends it to the handle, and then recycles it back to the MotionEvent pool.
     */
    private static void touch(View handle, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
        handle.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingAHandleSwapsRowsAndSettles() {
        DragLinearLayout layout = new DragLinearLayout(activity);
        View[] handles = new View[3];
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(activity);
            handles[i] = new View(activity);
            row.addView(handles[i], new LinearLayout.LayoutParams(40, 100));
            row.addView(new TextView(activity));
            // Each row is 300 by 100 px, so the rows start at y 0, 100 and 200.
            layout.addView(row, new LinearLayout.LayoutParams(300, 100));
            rows[i] = row;
        }
        // Only the first two rows can be dragged.
        layout.addDragView(rows[0], handles[0]);
        layout.addDragView(rows[1], handles[1]);
        layout.setOnViewSwapListener((first, firstPos, second, secondPos) -> swaps.add(new int[]{firstPos, secondPos}));
        activity.setContentView(layout);
        // An explicit measure and layout give the rows their positions before any touch arrives.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 300);

        // The moves go 70 px and then 210 px below the down point, which carries row 0 past row 1
        // and toward row 2.
        touch(handles[0], MotionEvent.ACTION_DOWN, 50);
        touch(handles[0], MotionEvent.ACTION_MOVE, 120);
        touch(handles[0], MotionEvent.ACTION_MOVE, 260);
        touch(handles[0], MotionEvent.ACTION_UP, 260);
        // One second of looper time lets the posted settle animation finish before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // It passed the middle of row 1 but not row 2, which is not draggable.
        assertEquals(1, swaps.size());
        assertEquals(0, swaps.get(0)[0]);
        assertEquals(1, swaps.get(0)[1]);
        assertSame(rows[1], layout.getChildAt(0));
        assertSame(rows[0], layout.getChildAt(1));
        assertSame(rows[2], layout.getChildAt(2));
        // After the drop, the dragged row is back at full opacity.
        assertEquals(1f, rows[0].getAlpha(), 0f);

        // A removed drag view no longer reacts to its handle.
        layout.removeDragView(rows[0]);
        // The handle is dragged up to y 0, which would move a live drag row; the swap count must
        // stay at 1.
        touch(handles[0], MotionEvent.ACTION_DOWN, 50);
        touch(handles[0], MotionEvent.ACTION_MOVE, 0);
        assertEquals(1, swaps.size());
    }
}
