/*
 * Covers ObjectCell. The tests check where the headline, subheadline, status and icon land at a
 * 1080 px width, that resetCell clears the footnote, and that status slots keep their indexes when
 * one is cleared or swapped for an icon. A final test checks that a list of rows, one with a
 * detail progress bar, reaches a state with no layout pending.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ObjectCellTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Uses an exact width and an unspecified height so the cell takes its natural height, then
     * lays it out at the measured size so child bounds can be compared.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void rowLaysOutTextsStatusesAndIcons() {
        ObjectCell cell = new ObjectCell(activity);
        cell.setHeadline("Pump 7");
        cell.setSubheadline("Hall B");
        cell.setFootnote("Due today");
        cell.setDetailImageCharacter("P");
        cell.setStatus("High", 0);
        cell.setIcon("1", 0);
        // 1080 px wide, with the headline, subheadline, footnote, detail character, one status and
        // one icon all set.
        layout(cell, 1080);

        assertEquals("Pump 7", cell.getHeadline().toString());
        View headline = cell.getHeadlineView();
        View status = cell.getStatusView(0);
        View subheadline = cell.getSubheadlineView();
        assertEquals(View.VISIBLE, headline.getVisibility());
        assertTrue(headline.getWidth() > 0);
        // Texts stack below each other, the status sits right of the text column and the icon stack left of it.
        assertTrue(subheadline.getTop() >= headline.getBottom());
        assertTrue(status.getLeft() >= headline.getRight());
        // The icon ends at or before the keyline start, so it sits to the left of the text column.
        assertTrue(cell.getIconView(0).getRight() <= cell.getKeylineStart());
        assertTrue(cell.getMeasuredHeight() >= cell.getResources().getDimensionPixelSize(
                com.sap.cloud.mobile.fiori.R.dimen.object_cell_height_2));
    }

    @Test
    public void resetCellClearsTheFootnote() {
        ObjectCell cell = new ObjectCell(activity);
        cell.setHeadline("Pump 7");
        cell.setFootnote("Due today");
        cell.resetCell();

        // resetCell leaves the footnote null, not empty text.
        assertNull(cell.getFootnote());
    }

    @Test
    public void clearingAStatusKeepsTheOthersAtTheirIndexes() {
        ObjectCell cell = new ObjectCell(activity);
        cell.setStatus("Open", 0);
        cell.setStatus("Late", 1);
        TextView second = (TextView) cell.getStatusView(1);

        // An empty string clears slot 0 and removes its view.
        cell.setStatus("", 0);

        assertNull(cell.getStatusView(0));
        // Slot 1 still holds the very same TextView, so clearing one slot does not shift the
        // others.
        assertSame(second, cell.getStatusView(1));
        cell.setStatus("Closed", 0);
        // A new status in slot 0 shows its own text, and slot 1 is untouched.
        assertEquals("Closed", ((TextView) cell.getStatusView(0)).getText().toString());
        assertEquals("Late", ((TextView) cell.getStatusView(1)).getText().toString());
    }

    @Test
    public void anIconReplacingATextStatusDetachesTheText() {
        ObjectCell cell = new ObjectCell(activity);
        cell.setStatus("Open", 0);
        View text = cell.getStatusView(0);

        cell.setStatus(activity.getDrawable(com.sap.cloud.mobile.fiori.R.drawable.circle), 0, "open");

        assertTrue(cell.getStatusView(0) instanceof ImageView);
        // The old TextView has no parent, so it was detached instead of being kept hidden next to
        // the image.
        assertNull(text.getParent());
    }

    @Test
    public void aRowWithAProgressBarLetsTheLayoutSettle() {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        ObjectCell[] rows = new ObjectCell[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ObjectCell(activity);
            rows[i].setHeadline("Work order " + i);
            rows[i].setSubheadline("Pump " + i);
            list.addView(rows[i]);
        }
        // Only the middle row gets the progress bar, so it is the one whose layout must settle.
        rows[1].showDetailProgressBar();
        rows[1].setProgress(40);
        // Layout passes are counted so that a layout that never settles fails instead of running on.
        int[] passes = {0};
        list.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (++passes[0] > 20) {
                throw new AssertionError("layout does not settle");
            }
        });
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        // A later change starts a new layout after the first one has settled, and that one must
        // settle too.
        rows[0].setLines(1);
        ShadowLooper.idleMainLooper();

        // No layout is still pending once the looper is idle.
        assertFalse(list.isLayoutRequested());
    }
}
