/*
 * Robolectric test of MultiSortFormCell that works only through its views. It finds option rows by
 * walking the view tree, taps them by their label text, and drags a row's handle with synthetic
 * touch events. A single test runs a series of taps, a direct setValue and a drag. After each step
 * it checks the cell's value, the order the rows are shown in, and the last list passed to the
 * change listener.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Checked options move to the top in check order and are reordered by drag; unchecked ones go back to their place. */
@RunWith(RobolectricTestRunner.class)
public class MultiSortFormCellTest {
    @Test
    public void checkedOptionsLeadInOrderAndUncheckedReturnToTheirPlace() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MultiSortFormCell cell = new MultiSortFormCell(activity);
        // Collects each value handed to the listener, so the latest report can be compared with
        // getValue.
        List<List<String>> reported = new ArrayList<>();
        cell.setCellValueChangeListener(new FormCell.CellValueChangeListener<List<String>>() {
            @Override
            protected void cellChangeHandler(List<String> value) {
                reported.add(value);
            }
        });
        // All options start unchecked and are shown in this order.
        cell.setValueOptions(Arrays.asList("A", "B", "C", "D"));

        tap(cell, "C");
        tap(cell, "A");
        // C was tapped first, so it leads the value.
        assertEquals(Arrays.asList("C", "A"), cell.getValue());
        assertEquals(Arrays.asList("C", "A", "B", "D"), shownOrder(cell));

        tap(cell, "C");
        assertEquals(Arrays.asList("A"), cell.getValue());
        assertEquals(Arrays.asList("A", "B", "C", "D"), shownOrder(cell));
        assertEquals(Arrays.asList("A"), reported.get(reported.size() - 1));

        // X is not one of the options, yet it is kept in the value and shown as a row ahead of the
        // remaining options.
        cell.setValue(Arrays.asList("D", "X"));
        assertEquals(Arrays.asList("D", "X"), cell.getValue());
        assertEquals(Arrays.asList("D", "X", "A", "B", "C"), shownOrder(cell));

        // Dragging D's handle past the middle of X puts X first.
        activity.setContentView(cell);
        // The cell must be attached and laid out so that row heights are real and touch events
        // land on the handle.
        ShadowLooper.idleMainLooper();
        View handle = rows(cell).get(0).findViewById(R.id.handler);
        int rowHeight = rows(cell).get(0).getHeight();
        drag(handle, MotionEvent.ACTION_DOWN, 0);
        // The move is 1.2 row heights, so the dragged row travels more than half of X's row height
        // past its own start, which is the point named in the comment above.
        drag(handle, MotionEvent.ACTION_MOVE, rowHeight * 1.2f);
        drag(handle, MotionEvent.ACTION_UP, rowHeight * 1.2f);
        // The drag reorders only the checked items; the unchecked A, B and C keep their order
        // after them.
        assertEquals(Arrays.asList("X", "D"), cell.getValue());
        assertEquals(Arrays.asList("X", "D"), reported.get(reported.size() - 1));
        assertEquals(Arrays.asList("X", "D", "A", "B", "C"), shownOrder(cell));
    }

    /**
     * Builds a single-pointer event at x = 5 and dispatches it straight to the handle view,
     * bypassing its parents. The event is recycled afterwards because obtain takes it from a pool.
     */
    private static void drag(View handle, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 5, y, 0);
        handle.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Clicks the first row whose text matches. An unknown label fails the test with that label as
     * the message.
     */
    private static void tap(MultiSortFormCell cell, String label) {
        for (View row : rows(cell)) {
            if (((TextView) row.findViewById(R.id.filter_text)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(label);
    }

    /**
     * Reads the labels in the order the tree walk meets the rows, which is child index order.
     */
    private static List<String> shownOrder(MultiSortFormCell cell) {
        List<String> labels = new ArrayList<>();
        for (View row : rows(cell)) {
            labels.add(((TextView) row.findViewById(R.id.filter_text)).getText().toString());
        }
        return labels;
    }

    private static List<View> rows(MultiSortFormCell cell) {
        List<View> rows = new ArrayList<>();
        collect(cell, rows);
        return rows;
    }

    /**
     * A view counts as an option row when it holds a filter_check CheckBox and a filter_text
     * label, is neither the checkbox itself nor the cell, and is a direct child of a
     * DragLinearLayout. The walk stops at a row, so views nested inside it are never collected as
     * separate rows.
     */
    private static void collect(View view, List<View> rows) {
        if (view.findViewById(R.id.filter_check) instanceof CheckBox && view.getId() != R.id.filter_check
                && view.findViewById(R.id.filter_text) != null && !(view instanceof MultiSortFormCell)
                && view.getParent() instanceof com.sap.cloud.mobile.fiori.misc.interactive.DragLinearLayout) {
            rows.add(view);
            return;
        }
        // Otherwise the walk goes depth-first into every child, in index order.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), rows);
            }
        }
    }
}
