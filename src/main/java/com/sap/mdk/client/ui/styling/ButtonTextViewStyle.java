/*
 * Records a TextView's current text color, hint color, text size and typeface at construction so
 * they can be read later. The colors are the resolved values for the view's current state rather
 * than full state lists, and the size is in pixels.
 */
package com.sap.mdk.client.ui.styling;

import android.graphics.Typeface;
import android.widget.TextView;

public class ButtonTextViewStyle {
    private int _textColor = 0;
    private int _textHintColor = 0;
    private float _textSizeInPixels = 0;
    private Typeface _typeface = null;

    public ButtonTextViewStyle(TextView tv){
        this._textColor = tv.getCurrentTextColor();
        this._textHintColor = tv.getCurrentHintTextColor();
        this._textSizeInPixels = tv.getTextSize();
        this._typeface = tv.getTypeface();
    }

    public int getTextColor() { return _textColor; }

    public int getTextHintColor() { return _textHintColor; }

    public float getTextSizeInPixels() { return _textSizeInPixels; }

    public Typeface getTypeface() { return _typeface; }
}
