/*
 * Snapshots a view's background drawable and four paddings so StylingHelper.applyStyle(View,
 * ViewStyle) can put them back; the background field holds any Drawable, not only a color.
 */
package com.sap.mdk.client.ui.styling;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewStyle {

    protected Drawable _backgroundColor = null;
    protected int _paddingLeft = 0;
    protected int _paddingTop = 0;
    protected int _paddingRight = 0;
    protected int _paddingBottom = 0;

    /**
     * Leaves no background and all paddings at zero.
     */
    public ViewStyle() {
    }

    public ViewStyle(View view) {

        Drawable drawable = view.getBackground();
        // A view with no background yields null here, and getBackgroundColor then returns null as
        // well.
        if (drawable == null) {
            _backgroundColor = null;
        } else {
            _backgroundColor = drawable.getConstantState().newDrawable();
        }
        // Paddings are the raw pixel values the view reports, so they are restored without density
        // conversion.
        _paddingLeft = view.getPaddingLeft();
        _paddingTop = view.getPaddingTop();
        _paddingRight = view.getPaddingRight();
        _paddingBottom = view.getPaddingBottom();
    }

    public Drawable getBackgroundColor() {
        // A new drawable per call keeps each restored view from sharing the stored instance.
        return (_backgroundColor != null) ? _backgroundColor.getConstantState().newDrawable() : null;
    }

    public int getPaddingLeft() {
        return _paddingLeft;
    }

    public int getPaddingTop() {
        return _paddingTop;
    }

    public int getPaddingRight() {
        return _paddingRight;
    }

    public int getPaddingBottom() {
        return _paddingBottom;
    }
}
