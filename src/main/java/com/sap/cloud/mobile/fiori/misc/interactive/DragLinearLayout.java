/*
 * Keeps a map from each draggable child to its handle. A touch on a handle goes to onHandleTouch,
 * which starts a drag on down, tracks the finger offset on move, and settles on up or cancel. The
 * dragged child stays in the layout while dispatchDraw paints its picture at the child's top plus
 * the target offset. Swaps move the neighbours around the dragged child and relayout at once. Only
 * one drag or settle runs at a time, and mDraggedItem holds that state for all these methods.
 */
package com.sap.cloud.mobile.fiori.misc.interactive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertical LinearLayout whose registered children can be reordered by dragging their handles. While a child is
 * dragged a picture of it follows the finger; it swaps places with a registered neighbour once it passes that
 * neighbour's middle, and settles into its slot when released.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Told each time a dragged child swaps places with a neighbour.
     */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /**
     * Length of the settle animation in milliseconds.
     */
    private static final long SETTLE_DURATION = 150;

    /**
     * Keys are the draggable children; a child that is not in this map is never swapped with.
     */
    private final Map<View, View> mDragHandles = new HashMap<>();
    private final ViewBeingDraggedInfo mDraggedItem = new ViewBeingDraggedInfo();
    private OnViewSwapListener mSwapListener;
    /**
     * Raw screen Y of the down event; raw coordinates do not shift when swaps move the handle
     * inside this layout.
     */
    private float mDownRawY;

    public DragLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        mSwapListener = listener;
    }

    /**
     * Puts the child after the draggable children, which lead the layout, and lets it be dragged by its handle.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addDragView(final View child, View dragHandle) {
        if (child.getParent() == this) {
            removeView(child);
        }
        // Counts the draggable children to find the slot. With draggable A and B and a plain C,
        // the new child goes in at 2, before C. A child that was already here has been removed
        // first, so it does not count itself.
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            position += mDragHandles.containsKey(getChildAt(i)) ? 1 : 0;
        }
        addView(child, position);
        mDragHandles.put(child, dragHandle);
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(child, event);
            }
        });
    }

    /**
     * Takes the child out of this layout and of the draggable children.
     */
    public void removeDragView(View child) {
        removeView(child);
        View handle = mDragHandles.remove(child);
        if (handle != null) {
            handle.setOnTouchListener(null);
        }
        if (child == mDraggedItem.getViewBeingDragged()) {
            mDraggedItem.stopDraggingView();
            invalidate();
        }
    }

    private boolean onHandleTouch(View child, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refused while another drag or a settle is running; returning false leaves the
                // gesture to the handle's own touch handling.
                if (mDraggedItem.isSettling() || mDraggedItem.getViewBeingDragged() != null) {
                    return false;
                }
                // Keeps a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownRawY = event.getRawY();
                mDraggedItem.startDragWithView(child, indexOfChild(child));
                mDraggedItem.hideViewBeingDragged();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDraggedItem.getViewBeingDragged() == child && !mDraggedItem.isSettling()) {
                    // The offset is the total finger travel since down: a down at 400 and a move
                    // now at 470 give 70.
                    mDraggedItem.setTotalOffset((int) (event.getRawY() - mDownRawY));
                    swapWithPassedNeighbour();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDraggedItem.getViewBeingDragged() == child) {
                    settle();
                }
                // Released on up and on cancel, even when this handle started no drag.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    private void swapWithPassedNeighbour() {
        View dragged = mDraggedItem.getViewBeingDragged();
        int position = mDraggedItem.getLastKnownPos();
        // Compares the middle of the drawn picture with each neighbour's middle. With a child top
        // of 100, a height of 50 and a target offset of 60, the middle is 185. That is past a
        // draggable neighbour below at top 150 and height 50, whose middle is 175, so the two
        // swap. At most one neighbour moves per move event.
        int middle = dragged.getTop() + mDraggedItem.getTargetTopOffset() + dragged.getHeight() / 2;
        View above = position > 0 ? getChildAt(position - 1) : null;
        View below = position + 1 < getChildCount() ? getChildAt(position + 1) : null;
        if (above != null && mDragHandles.containsKey(above) && middle < above.getTop() + above.getHeight() / 2) {
            // The neighbour moves, not the dragged child: removing the child would cancel the touch on its handle.
            removeViewAt(position - 1);
            addView(above, position);
            swapped(dragged, position, above, position - 1);
        } else if (below != null && mDragHandles.containsKey(below)
                && middle > below.getTop() + below.getHeight() / 2) {
            removeViewAt(position + 1);
            addView(below, position);
            swapped(dragged, position, below, position + 1);
        }
    }

    private void swapped(View dragged, int from, View neighbour, int to) {
        // The dragged child now sits at the neighbour's old index.
        mDraggedItem.setLastKnownPos(to);
        // Lay out at once so the neighbour's place is known for the next move.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        // onLayout then refreshes the target top, because a drag is active.
        layout(getLeft(), getTop(), getRight(), getBottom());
        if (mSwapListener != null) {
            // firstPosition is the dragged child's old index; secondPosition is its new index,
            // which was the neighbour's.
            mSwapListener.onSwap(dragged, from, neighbour, to);
        }
    }

    private void settle() {
        View dragged = mDraggedItem.getViewBeingDragged();
        // The offset at which the picture lies exactly over the child's slot.
        int restingOffset = dragged.getTop() - mDraggedItem.getStartTop();
        // Animates the offset from where the finger left it to the resting offset. A drag that
        // started at top 100 and sits at top 150 after one swap down rests at 50, so a release at
        // 70 runs from 70 to 50.
        ValueAnimator settle = ValueAnimator.ofInt(mDraggedItem.getTotalDragOffset(), restingOffset);
        settle.setDuration(SETTLE_DURATION);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips frames once no view is dragged, for example after removeDragView stopped
                // the drag during a settle.
                if (mDraggedItem.getViewBeingDragged() != null) {
                    mDraggedItem.setTotalOffset((Integer) animation.getAnimatedValue());
                    invalidate();
                }
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animation still recorded as current ends the drag, so a finished stale
                // animation cannot stop another drag.
                if (mDraggedItem.getSettleAnimation() == animation) {
                    mDraggedItem.setSettleAnimation(null);
                    mDraggedItem.stopDraggingView();
                    invalidate();
                }
            }
        });
        mDraggedItem.setSettleAnimation(settle);
        settle.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mDraggedItem.getViewBeingDragged() != null) {
            mDraggedItem.updateTargetTop();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the picture lies over them.
        super.dispatchDraw(canvas);
        View dragged = mDraggedItem.getViewBeingDragged();
        BitmapDrawable drawable = mDraggedItem.getDragDrawable();
        if (dragged != null && drawable != null) {
            int top = dragged.getTop() + mDraggedItem.getTargetTopOffset();
            drawable.setBounds(dragged.getLeft(), top, dragged.getRight(), top + dragged.getHeight());
            drawable.draw(canvas);
        }
    }
}
