/*
 * Tests TimelineView and TimelineCellProvider. Events made by the event helper, which
 * TimelinePreviewViewTest also imports, are sorted by date and split into one cell per day. They
 * are mixed with month marker cells and a today cell, and shown in a RecyclerView whose rows
 * report card taps and row taps separately. Further tests replace the list and the adapter and
 * read a cell attribute from an attribute set. Two more check where today lands when an event
 * falls later today, or when all events lie in an earlier month.
 */
package com.sap.cloud.mobile.fiori.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {
    /**
     * A new activity for each test, since JUnit creates a new instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fixes the hour at 10 before moving by whole days, so each date sits well away from midnight.
     * Minutes and seconds keep the current time's values. inDays(-70) is 70 days ago at 10
     * o'clock.
     */
    static Date inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Every event is a detailed, upcoming cell stamped with a date and due from startDay to
     * endDay. A multi-day span is split per day by the provider.
     */
    static TimelineCellData event(Activity activity, String headline, int startDay, int endDay) {
        TimelineCellData data = new TimelineCellData(activity);
        data.setHeadline(headline);
        data.setCellType(TimelineCellView.TimelineCellType.DETAILED);
        data.setState(TimelineCellView.TimelineCellState.UPCOMING);
        data.setTimestampType(TimelineCellView.TimelineCellTimestampType.DATE);
        data.setDueDate(inDays(startDay), inDays(endDay));
        return data;
    }

    @Test
    public void eventsAreOrderedSplitPerDayAndTappable() {
        TimelineView view = new TimelineView(activity);
        TimelineCellProvider provider = new TimelineCellProvider();
        view.setAdapter(provider);
        List<String> taps = new ArrayList<>();
        view.setClickListener(new TimelineItemTouchListener.TimelineItemClickListener() {
            @Override
            public void onCardClick(View v, int position) {
                taps.add("card " + position);
            }

            @Override
            public void onClick(View v, int position) {
                taps.add("row " + position);
            }

            @Override
            public void onLongClick(View v, int position) {
            }
        });
        // Given out of date order (+70, +3 to +5, -70), so the assertions below check that the
        // provider sorts.
        provider.setCellList(activity, List.of(event(activity, "Audit", 70, 70), event(activity, "Repair", 3, 5),
                event(activity, "Survey", -70, -70)));
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        List<String> detailed = new ArrayList<>();
        int markers = 0;
        // Markers are only counted; each other cell is recorded as its headline plus its time
        // state.
        for (TimelineCellData data : provider.getOrderedCellsList()) {
            if (data.getCellType() == TimelineCellView.TimelineCellType.MARKER) {
                markers++;
            } else {
                detailed.add(data.getHeadline() + " " + data.getTimeState());
            }
        }
        // Survey is past, then the today cell, whose headline is null because no event falls
        // today. Repair then becomes three numbered days and Audit comes last.
        assertEquals(List.of("Survey PAST", "null TODAY_NO_EVENT", "Repair (1/3) FUTURE", "Repair (2/3) FUTURE",
                "Repair (3/3) FUTURE", "Audit FUTURE"), detailed);
        // Events 70 days back, today and 70 days ahead fall in at least three different months,
        // each with a marker.
        assertTrue(markers >= 3);
        assertEquals(TimelineCellView.TimelineCellType.MARKER, provider.getTimelineCellType(0));
        assertEquals(TimelineCellView.TimelineTimeState.TODAY_NO_EVENT,
                provider.getOrderedCellsList().get(provider.getTodayIndex()).getTimeState());

        // A tap on the card of the "Survey" row, then beside the card.
        RecyclerView list = view.getRecyclerView();
        // Child 0 is the month marker and child 1 is Survey's row, which matches position 1 in the
        // ordered list because the list is scrolled to the top.
        TimelineCellView survey = (TimelineCellView) list.getChildAt(1);
        View card = null;
        for (int i = 0; i < survey.getChildCount(); i++) {
            if (survey.getChildAt(i) instanceof androidx.cardview.widget.CardView) {
                card = survey.getChildAt(i);
            }
        }
        int[] location = new int[2];
        card.getLocationOnScreen(location);
        // The card's centre should report onCardClick; 2 px to the left of the card, still inside
        // the row, should report onClick. Both are at position 1.
        tap(activity, location[0] + card.getWidth() / 2f, location[1] + card.getHeight() / 2f);
        tap(activity, location[0] - 2, location[1] + card.getHeight() / 2f);
        assertEquals(List.of("card 1", "row 1"), taps);
    }

    /**
     * Sends a down and an up 10 ms apart at the same point, a tap rather than a long press. The
     * main looper is then idled so click handlers posted by the touch handling run before the
     * caller asserts.
     */
    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void replacingTheListAndTheAdapterKeepsTheViewConsistent() {
        TimelineView view = new TimelineView(activity);
        TimelineCellProvider provider = new TimelineCellProvider();
        provider.setCellList(activity, List.of(event(activity, "Audit", 70, 70), event(activity, "Repair", 3, 5)));
        view.setAdapter(provider);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        // A shorter list replaces the longer one.
        provider.setCellList(activity, List.of(event(activity, "Survey", 1, 1)));
        ShadowLooper.idleMainLooper();
        RecyclerView list = view.getRecyclerView();
        // After the shorter list, the RecyclerView holds exactly as many children as the provider
        // has items, so no row of the old list is left.
        assertEquals(provider.getItemCount(), list.getChildCount());

        // One sticky month header whatever the number of adapters set.
        view.setAdapter(new TimelineCellProvider());
        view.setAdapter(provider);
        // Setting a second adapter must not add a second sticky header decoration.
        assertEquals(1, list.getItemDecorationCount());

        // Without an adapter the empty state shows.
        view.setAdapter(null);
        view.setEmptyHeadline("Nothing planned");
        // The empty state is checked after a layout pass run by idling the looper.
        view.requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, view.getEmptyHeadlineView().getVisibility());
    }

    @Test
    public void aCellTakesItsAttributeTextFromTheLayout() {
        // The attribute set built in code stands in the layout for the timelineAttribute value.
        TimelineCellView cell = new TimelineCellView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.sap.cloud.mobile.fiori.R.attr.timelineAttribute, "Room 4").build());
        assertEquals("Room 4", cell.getAttribute().toString());
    }

    @Test
    public void anEventLaterTodayIsTodaysEvent() {
        Calendar tonight = Calendar.getInstance();
        tonight.set(Calendar.HOUR_OF_DAY, 23);
        tonight.set(Calendar.MINUTE, 59);
        tonight.set(Calendar.SECOND, 59);
        TimelineCellData review = event(activity, "Review", 0, 0);
        // Due at 23:59:59 today, which is later than the current time for every moment except the
        // last second of the day.
        review.setDueDate(tonight.getTime(), tonight.getTime());
        TimelineCellProvider provider = new TimelineCellProvider();
        provider.setCellList(activity, List.of(review));

        List<TimelineCellData> cells = provider.getOrderedCellsList();
        // Two cells, the month marker and Review. The event takes today's place, so no separate
        // today cell is added.
        assertEquals(2, cells.size());
        assertEquals("Review", cells.get(provider.getTodayIndex()).getHeadline());
        assertEquals(TimelineCellView.TimelineTimeState.TODAY_EVENT, cells.get(provider.getTodayIndex()).getTimeState());
    }

    @Test
    public void todayAfterOnlyEventsOfAnEarlierMonthIsUnderItsOwnMonth() {
        TimelineCellProvider provider = new TimelineCellProvider();
        // The only event is 70 days ago, so today's cell belongs to another month. The row just
        // before it must be that month's header, not the Survey cell.
        provider.setCellList(activity, List.of(event(activity, "Survey", -70, -70)));

        int today = provider.getTodayIndex();
        assertEquals(TimelineCellView.TimelineTimeState.TODAY_NO_EVENT, provider.getOrderedCellsList().get(today).getTimeState());
        assertTrue(provider.isHeader(today - 1));
    }
}
