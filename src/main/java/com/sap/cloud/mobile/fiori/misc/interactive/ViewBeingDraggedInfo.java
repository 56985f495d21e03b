/*
 * Holds the state of one drag of a View: the view, a bitmap snapshot of it, its top and list
 * position at drag start, and the accumulated drag offset. startDragWithView begins a drag and
 * stopDraggingView ends it, restoring the view's visibility and full alpha and clearing the other
 * fields to null, -1 or 0. Callers pass the offset through setTotalOffset, which recomputes the
 * target offset from the view's current top.
 */
package com.sap.cloud.mobile.fiori.misc.interactive;

import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sap.cloud.mobile.fiori.common.Utility;

class ViewBeingDraggedInfo {

    /**
     * Alpha applied by hideViewBeingDragged to dim the original view while it is dragged;
     * stopDraggingView puts it back to 1.0.
     */
    private static final float HANDLE_ALPHA = .4f;
    private int mTopOfViewAtDragStart;
    private int mLastKnownPosition;
    private View mViewBeingDragged;
    private BitmapDrawable mDragDrawable;
    private int mTotalDragOffset;
    private int mTargetTopOffset;
    private ValueAnimator mSettleAnimation;
    private int mStartVisibility;

    void startDragWithView(View v, int lastKnownPosition) {
        mViewBeingDragged = v;
        // Recorded so stopDraggingView can restore whatever visibility the view had before the
        // drag.
        mStartVisibility = v.getVisibility();
        mDragDrawable = Utility.convertViewToDrawable(v);
        mLastKnownPosition = lastKnownPosition;

        mTopOfViewAtDragStart = mViewBeingDragged.getTop();
        mTotalDragOffset = 0;
        mTargetTopOffset = 0;
        mSettleAnimation = null;
    }
    /*
     * set the mDragDrawable to null and mLastKnownPosition to -1 when stop
     */
    void stopDraggingView() {
        if (mSettleAnimation != null) {
            // end() jumps the animator to its final value and runs its end listeners before the
            // state below is cleared.
            mSettleAnimation.end();
        }

        // Stop highlighting the View being dragged
        if (mViewBeingDragged != null) {
            mViewBeingDragged.setVisibility(mStartVisibility);
            mViewBeingDragged.setAlpha(1.0f);
        }
        mViewBeingDragged = null;
        mStartVisibility = -1;

        mDragDrawable = null;
        mLastKnownPosition = -1;

        mTopOfViewAtDragStart = -1;
        mTotalDragOffset = 0;
        mTargetTopOffset = 0;
        mSettleAnimation = null;
    }

    void hideViewBeingDragged() {
        // hide the View being dragged to visually highlight it is being dragged
        if (mViewBeingDragged != null) {
            mViewBeingDragged.setAlpha(HANDLE_ALPHA);
        }
    }


    void setTotalOffset(int totalOffset) {
        mTotalDragOffset = totalOffset;
        updateTargetTop();
    }

    void updateTargetTop() {
        // Needs an active drag, since it reads the dragged view's current top; for example, start
        // top 100, current top 60 and total offset 30 give 100 - 60 + 30 = 70.
        mTargetTopOffset = mTopOfViewAtDragStart - mViewBeingDragged.getTop() + mTotalDragOffset;
    }

    /**
     * Settling is marked only by a stored animator, and stopDraggingView clears it.
     */
    boolean isSettling() {
        return mSettleAnimation != null;
    }

    View getViewBeingDragged() {
        return mViewBeingDragged;
    }

    BitmapDrawable getDragDrawable() {
        return mDragDrawable;
    }

    int getLastKnownPos() {
        return mLastKnownPosition;
    }

    void setLastKnownPos(int lastKnownPosition) {
        mLastKnownPosition = lastKnownPosition;
    }

    int getStartTop() {
        return mTopOfViewAtDragStart;
    }

    int getTotalDragOffset() {
        return mTotalDragOffset;
    }

    int getTargetTopOffset() {
        return mTargetTopOffset;
    }

    ValueAnimator getSettleAnimation() {
        return mSettleAnimation;
    }

    void setSettleAnimation(ValueAnimator settleAnimation) {
        this.mSettleAnimation = settleAnimation;
    }
}
