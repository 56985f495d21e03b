/*
 * Checks TimelinePreviewView on a 700dp-wide screen. Three events, one of them spanning three
 * days, become five ordered cells; the first four are laid out side by side beside an "Upcoming"
 * label and a "See all" button that counts all cells. The button's click reaches the listener set
 * on the view. Replacing the list must then remove the old cells and update the count on the same
 * button. Events are built with the helper from TimelineViewTest.
 */
package com.sap.cloud.mobile.fiori.timeline;

import static com.sap.cloud.mobile.fiori.timeline.TimelineViewTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.timeline.views.TimelinePreviewCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode gives views real measured sizes, which the side-by-side position check
 * relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TimelinePreviewViewTest {

    /**
     * The view also holds a label and a button, so only the cell children are collected.
     */
    private static List<TimelinePreviewCellView> cells(TimelinePreviewView view) {
        List<TimelinePreviewCellView> cells = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TimelinePreviewCellView) {
                cells.add((TimelinePreviewCellView) view.getChildAt(i));
            }
        }
        return cells;
    }

    @Test
    @Config(qualifiers = "w700dp-h400dp")
    public void previewShowsTheFirstCellsSideBySideAndTheirCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimelinePreviewView view = new TimelinePreviewView(activity);
        // Survey is on day 1, Repair on days 2 to 4 and Audit on day 9. Ordering puts Survey
        // first, then the first Repair day.
        view.setCellList(activity, List.of(event(activity, "Audit", 9, 9), event(activity, "Repair", 2, 4),
                event(activity, "Survey", 1, 1)));
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        // A 700dp screen shows four cells; "Repair" spans three days.
        List<TimelinePreviewCellView> cells = cells(view);
        assertEquals(4, cells.size());
        // 1 Survey + 3 Repair days + 1 Audit = 5 ordered cells, even though only 4 are laid out.
        assertEquals(5, view.getOrderedCellsList().size());
        assertEquals("Survey", view.getOrderedCellsList().get(0).getHeadline().toString());
        assertEquals("Repair (1/3)", view.getOrderedCellsList().get(1).getHeadline().toString());
        // Side by side: the second cell starts at or after the first cell's right edge.
        assertTrue(cells.get(1).getLeft() >= cells.get(0).getRight());
        Button seeAll = null;
        boolean upcoming = false;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof Button) {
                seeAll = (Button) child;
            } else if (child instanceof TextView) {
                // Ored so that any TextView child reading "Upcoming" satisfies the check.
                upcoming |= "Upcoming".contentEquals(((TextView) child).getText());
            }
        }
        assertTrue(upcoming);
        // The count covers all five ordered cells, not just the four on screen.
        assertEquals("See all (5)", seeAll.getText().toString());
        List<String> clicks = new ArrayList<>();
        view.setSeeAllOnClickListener(v -> clicks.add("all"));
        seeAll.performClick();
        assertEquals(List.of("all"), clicks);

        // A new, shorter list leaves no cell of the old one behind.
        view.setCellList(activity, List.of(event(activity, "Survey", 1, 1)));
        ShadowLooper.idleMainLooper();
        assertEquals(1, cells(view).size());
        // The same button object is reused; only its count text changes to 1.
        assertEquals("See all (1)", seeAll.getText().toString());
    }
}
