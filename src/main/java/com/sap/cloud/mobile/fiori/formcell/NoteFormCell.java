package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sap.cloud.mobile.fiori.R;

public class NoteFormCell extends SimplePropertyFormCell {
    /**
     * Instantiates a new NoteFormCell.
     *
     * @param context A context for the view.
     */
    public NoteFormCell(Context context) {
        this(context, null);
    }

    /**
     * Create a new NoteFormCell with attribute where it supports custom attributes.
     *
     * @param context A context for the view.
     * @param attrs   AttributeSet for the view from an XML tag.
     */
    public NoteFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoteFormCell, 0, 0);

        setSingleLine(a.getBoolean(R.styleable.NoteFormCell_android_singleLine, false));
        // Notes show at most 6 lines unless android:maxLines overrides it.
        setMaxLines(a.getInt(R.styleable.NoteFormCell_android_maxLines, 6));

        // Overscroll and scrollbar styles are applied only when given in XML, so the value view
        // keeps its own defaults otherwise.
        if (a.hasValue(R.styleable.NoteFormCell_android_overScrollMode)) {
            setValueOverScrollMode(a.getInteger(R.styleable.NoteFormCell_android_overScrollMode, OVER_SCROLL_ALWAYS));
        }

        if (a.hasValue(R.styleable.NoteFormCell_android_scrollbarStyle)) {
            setValueScrollbarStyle(a.getInteger(R.styleable.NoteFormCell_android_scrollbarStyle, SCROLLBARS_INSIDE_INSET));
        }
        a.recycle();
    }

    /**
     * Sets the overscroll mode of the value view of this NoteFormCell
     *
     * @param overScrollMode the OverScroll style for this FormCell
     */
    public void setValueOverScrollMode(int overScrollMode) {
        mValue.setOverScrollMode(overScrollMode);
    }

    /**
     * Sets the ScrollBar style for this FormCell
     *
     * @param scrollBarStyle the scroll bar style to use.  Can be one of
     *        {@link View#SCROLLBARS_INSIDE_OVERLAY},
     *        {@link View#SCROLLBARS_INSIDE_INSET},
     *        {@link View#SCROLLBARS_OUTSIDE_OVERLAY}, or
     *        {@link View#SCROLLBARS_OUTSIDE_INSET}.
     */
    protected void setValueScrollbarStyle(int scrollBarStyle) {
        mValue.setScrollBarStyle(scrollBarStyle);
    }

    /**
     * Enable vertical scrolling on this NoteFormCell.
     */
    public void enableVerticalScrollOnNoteFormCell() {
        // Replaces any touch listener previously set on the value view.
        setValueOnTouchListener(getDefaultScrollTouchListener());
    }

    private OnTouchListener getDefaultScrollTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While focused, the parent is asked not to intercept, so a scrolling container
                // does not take the gestures that scroll the note.
                if (hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // An ACTION_SCROLL event gives interception back to the parent and is consumed
                    // here.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }
                // Returning false lets the value view still handle the touch itself, for example
                // cursor placement and scrolling.
                return false;
            }
        };
    }
}
