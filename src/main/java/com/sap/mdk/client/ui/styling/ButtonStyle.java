/*
 * Records a Button's text color state list and typeface in the constructor and returns them
 * through getters; both are read only once.
 */
package com.sap.mdk.client.ui.styling;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.Button;

public class ButtonStyle {
    private ColorStateList _colorList;
    private Typeface _typeface = null;


    public ButtonStyle(Button button){
        this._colorList = button.getTextColors();
        this._typeface = button.getTypeface();
    }

    public ColorStateList getTextColors() { return _colorList; }

    public Typeface getTypeface() { return _typeface; }
}
