/*
 * Captures a TextView's background, current text and hint colors, text size and typeface so they
 * can be restored later, which StylingHelper.applyStyle(TextView, TextViewStyle) does by reading
 * each getter back onto a view.
 */
package com.sap.mdk.client.ui.styling;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextViewStyle {

    protected Drawable _textBackground = null;
    protected int _textColor = 0;
    protected int _textHintColor = 0;
    protected float _textSizeInPixels = 0.f;
    protected Typeface _typeface = null;

    /**
     * Leaves every field at its default: no background, color 0, size 0 and no typeface.
     */
    public TextViewStyle() {
    }

    public TextViewStyle(TextView view) {
        Drawable drawable = view.getBackground();
        // A fresh drawable from the constant state keeps the snapshot a separate instance from the
        // one the view keeps using.
        _textBackground = (drawable != null) ? drawable.getConstantState().newDrawable() : null;
        _textColor = view.getCurrentTextColor();
        _textHintColor = view.getCurrentHintTextColor();
        // getTextSize reports pixels, which is why the restore uses COMPLEX_UNIT_PX rather than
        // DIP.
        _textSizeInPixels = view.getTextSize();
        _typeface = view.getTypeface();
    }

    public Drawable getTextBackground() {
        // Each call hands out a new drawable, so restoring onto several views never shares one
        // instance.
        return (_textBackground != null) ? _textBackground.getConstantState().newDrawable() : null;
    }

    public int getTextColor() {
        return _textColor;
    }

    public int getTextHintColor() {
        return _textHintColor;
    }

    public float getTextSizeInPixels() {
        return _textSizeInPixels;
    }

    public Typeface getTypeface() {
        return _typeface;
    }
}
