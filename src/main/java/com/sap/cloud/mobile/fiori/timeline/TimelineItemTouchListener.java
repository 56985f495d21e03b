/*
 * Watches touches on the RecyclerView without ever taking them. For each event over a cell that
 * the inherited gesture detector reports as handled, it reports either a card click or a plain
 * click with the cell's adapter position.
 */
package com.sap.cloud.mobile.fiori.timeline;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

/**
 * Turns taps and long presses on the cells of a timeline into {@link TimelineItemClickListener} calls; a tap on the
 * card of a cell is a card click.
 */
public class TimelineItemTouchListener extends FioriItemTouchListener {
    private final TimelineItemClickListener mClickListener;

    public interface TimelineItemClickListener extends FioriItemClickListener {
        void onCardClick(View view, int position);
    }

    public TimelineItemTouchListener(RecyclerView recyclerView, TimelineItemClickListener clickListener) {
        super(recyclerView, clickListener);
        mClickListener = clickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector sees an event only when it is over a child and a listener is set.
        if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            // May be RecyclerView.NO_POSITION (-1) when the cell is no longer bound to an item,
            // for example while it is being removed.
            int position = recyclerView.getChildAdapterPosition(child);
            if (child instanceof TimelineCellView && ((TimelineCellView) child).isCardClicked(e, child)) {
                mClickListener.onCardClick(child, position);
            } else {
                mClickListener.onClick(child, position);
            }
        }
        // Returning false lets the event go on to the cells, so this listener only observes.
        return false;
    }
}
