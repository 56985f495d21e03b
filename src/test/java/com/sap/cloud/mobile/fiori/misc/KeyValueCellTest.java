/*
 * Builds KeyValueCell instances in a Robolectric activity, lays them out at a fixed width and
 * inspects the ImageButton children that act as the expand toggle. The tests check three things: a
 * long value gets a toggle that changes the value view's max lines and the cell's height; clearing
 * a value detaches the value view; and repeated setExpandable calls keep exactly one toggle, which
 * is hidden when the value fits.
 */
package com.sap.cloud.mobile.fiori.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class KeyValueCellTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Uses an exact 400 px width and an unspecified height, so the cell reports its natural height
     * for that width. It then lays the cell out at the measured size so the children get real
     * bounds.
     */
    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Collects only direct ImageButton children, in child order.
     */
    private static List<ImageButton> toggles(KeyValueCell cell) {
        List<ImageButton> toggles = new ArrayList<>();
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof ImageButton) {
                toggles.add((ImageButton) cell.getChildAt(i));
            }
        }
        return toggles;
    }

    @Test
    public void longValueGetsAToggleThatChangesItsLines() {
        KeyValueCell cell = new KeyValueCell(activity);
        cell.setKey("Notes");
        StringBuilder value = new StringBuilder();
        // Sixty tokens such as "word0 " make a value far longer than two lines at a 400 px width.
        for (int i = 0; i < 60; i++) {
            value.append("word").append(i).append(' ');
        }
        cell.setValue(value);
        cell.setLines(2);
        cell.setExpandable(true);
        measure(cell);

        ImageButton toggle = toggles(cell).get(0);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        int lines = cell.getValueView().getMaxLines();
        int height = cell.getMeasuredHeight();
        toggle.performClick();
        // The cell is measured again because the height only changes in a new measure pass after
        // the click.
        measure(cell);
        assertNotEquals(lines, cell.getValueView().getMaxLines());
        assertNotEquals(height, cell.getMeasuredHeight());
    }

    @Test
    public void clearingTheValueOfAFilledCellLeavesOnlyTheKey() {
        KeyValueCell cell = new KeyValueCell(activity);
        cell.setKey("Plant");
        cell.setValue("1000");
        cell.setValue(null);
        measure(cell);

        assertNull(cell.getValue());
        // The value view has no parent, so it was taken out of the cell rather than left in place
        // with empty text.
        assertNull(cell.getValueView().getParent());
    }

    @Test
    public void shortValueHasNoToggleAndExpandableTwiceKeepsOne() {
        KeyValueCell cell = new KeyValueCell(activity);
        cell.setKey("Plant");
        cell.setValue("1000");
        cell.setExpandable(true);
        // The second call must not add another toggle.
        cell.setExpandable(true);
        measure(cell);

        assertEquals(1, toggles(cell).size());
        // "1000" fits on the line, so the toggle exists but is not visible.
        assertTrue(toggles(cell).get(0).getVisibility() != View.VISIBLE);
        cell.setExpandable(false);
        // Turning expandable off removes the toggle from the children, not just hides it.
        assertEquals(0, toggles(cell).size());
    }
}
