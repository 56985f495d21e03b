/*
 * Draws a prebuilt StaticLayout as a lightweight label with no editing or interaction.
 * setStaticLayout supplies the layout and mirrors its text into the content description. onMeasure
 * sizes the view from the layout width plus padding, and from the line count times getLineHeight.
 * onDraw shifts the canvas down by getExtendedPaddingTop, which applies the vertical part of the
 * gravity, then lets the layout draw itself. getBaseline uses the same offset, so baseline
 * alignment in a parent matches the drawn text.
 */
package com.sap.cloud.mobile.fiori.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.View;

/**
 * A custom, non-interactive text label control that wraps a {@link StaticLayout}. It is a very lightweight
 * replacement for {@link android.widget.TextView} and is often used as part of another control.
 */
public class StaticLayoutTextView extends View {
    @SuppressWarnings("unused")
    private static final String TAG = "StaticLayoutTextView";
    /**
     * When set, onDraw outlines the view bounds in red.
     */
    private boolean DEBUG = false;

    private StaticLayout mStaticLayout;
    private int mGravity;
    /**
     * Created on the first debug draw and reused afterwards.
     */
    private Paint mBoxPaint;

    /**
     * Constructs a StaticLayoutTextView.
     * @param context The context.
     */
    public StaticLayoutTextView(Context context) {
        super(context);
    }

    /**
     * Sets the layout.
     * @param layout The layout.
     */
    public void setStaticLayout(StaticLayout layout) {
        mStaticLayout = layout;
        // Accessibility services read the same text that is drawn, and the description is cleared
        // when the layout is removed.
        if (mStaticLayout != null)
            setContentDescription(mStaticLayout.getText());
        else
            setContentDescription(null);
    }

    /**
     * Sets the gravity. Only the vertical gravity affects where the layout is drawn.
     * @param gravity The gravity.
     */
    public void setGravity(int gravity) {
        // Missing horizontal or vertical bits default to START and TOP. For example, passing only
        // CENTER_VERTICAL stores CENTER_VERTICAL | START.
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0)
            gravity |= Gravity.START;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
            gravity |= Gravity.TOP;
        // Redraws only when the normalized value differs from the stored one.
        if (gravity != mGravity)
            invalidate();
        mGravity = gravity;
    }

    /**
     * Gets the gravity.
     * @return The gravity.
     */
    public int getGravity() {
        return mGravity;
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save and restore pair undoes the padding translation, so later drawing on this
        // canvas is not shifted.
        canvas.save();
        if (mStaticLayout != null) {
            if (DEBUG) {
                if (mBoxPaint == null) {
                    mBoxPaint = new Paint();
                    mBoxPaint.setStyle(Paint.Style.STROKE);
                    mBoxPaint.setColor(0xffff0000);
                }
                canvas.drawRect(0, 0, getWidth(), getHeight(), mBoxPaint);
            }
            int top = getExtendedPaddingTop();
            if (top > 0)
                canvas.translate(0, top);
            mStaticLayout.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Gets the extended padding.
     * @return The extended padding.
     */
    public int getExtendedPaddingTop() {
        if (mStaticLayout == null)
            return getPaddingTop();
        int layoutHeight = mStaticLayout.getHeight();
        int vgrav = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top = getPaddingTop();
        int myHeight = getHeight();
        // Before the first layout pass getHeight is zero, so the measured height is used instead.
        if (myHeight == 0)
            myHeight = getMeasuredHeight();
        // A layout taller than the view is drawn from the top padding, whatever the gravity.
        if (layoutHeight > myHeight)
            return top;
        // Bottom and center offsets do not include padding. For example, a 100-pixel view with a
        // 60-pixel layout gives 40 for BOTTOM and 20 for CENTER_VERTICAL.
        if (vgrav == Gravity.BOTTOM)
            return myHeight - layoutHeight;
        if (vgrav == Gravity.CENTER_VERTICAL)
            return (myHeight - layoutHeight) / 2;
        return top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mStaticLayout != null) {
            int padw = getPaddingStart() + getPaddingEnd();
            int padh = getPaddingTop() + getPaddingBottom();
            // Height comes from the line count times the computed line height, not from the
            // layout's own height. For example, 3 lines at 20 pixels with 8 pixels of vertical
            // padding measure 68.
            int linesh = mStaticLayout.getLineCount() * getLineHeight();
            // The measure specs are not consulted here, so the parent's constraints do not change
            // the size.
            setMeasuredDimension(mStaticLayout.getWidth() + padw, linesh + padh);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getLineHeight() {
        if (mStaticLayout == null)
            return 0;
        // The font's line spacing is scaled by the layout's multiplier, the extra spacing is
        // added, and the result is rounded. For example, 19 with a multiplier of 1.2 and no extra
        // spacing gives 23.
        return Math.round(mStaticLayout.getPaint().getFontMetricsInt(null) * mStaticLayout.getSpacingMultiplier() + mStaticLayout.getSpacingAdd());
    }

    @Override
    public int getBaseline() {
        if (mStaticLayout == null)
            return super.getBaseline();
        // The first line's baseline is offset by the same amount that onDraw translates by.
        return getExtendedPaddingTop() + mStaticLayout.getLineBaseline(0);
    }

    public StaticLayout getStaticLayout() {
        return mStaticLayout;
    }
}
