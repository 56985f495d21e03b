/*
 * Reports taps and long presses on RecyclerView rows to a click listener without consuming any
 * touch events. Every event that reaches onInterceptTouchEvent is fed to one GestureDetector. When
 * the detector reports a handled event, onClick is called for the row under it. The long-press
 * callback finds its own row and calls onLongClick.
 */
package com.sap.cloud.mobile.fiori.common;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on the items of a RecyclerView into {@link FioriItemClickListener} calls; the touch
 * events go on to the RecyclerView.
 */
public class FioriItemTouchListener implements RecyclerView.OnItemTouchListener {
    protected GestureDetector mGestureDetector;
    private final FioriItemClickListener mClickListener;

    public FioriItemTouchListener(RecyclerView recyclerView, FioriItemClickListener clickListener) {
        mClickListener = clickListener;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap's up event as handled, and that
                // is the signal onInterceptTouchEvent turns into onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mClickListener != null) {
                    // The position is the adapter position, which can be RecyclerView.NO_POSITION
                    // for a row that is being removed.
                    mClickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            mClickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false keeps every event flowing to the RecyclerView and its rows, so scrolling
        // and child clicks still work.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
