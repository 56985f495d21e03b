/*
 * Records a view's four padding values at construction, together with a background color.
 */
package com.sap.mdk.client.ui.styling;

import android.view.View;

import com.sap.cloud.mobile.fiori.R;

public class ButtonViewStyle {

    private int _backgroundColor = 0;
    private int _paddingLeft = 0;
    private int _paddingTop = 0;
    private int _paddingRight = 0;
    private int _paddingBottom = 0;

    public ButtonViewStyle(View bv){
        // The background color is not read from the view: it always comes from the sap_ui_link
        // color resource resolved through the view's context, whatever background the view has.
        _backgroundColor = bv.getContext().getColor(R.color.sap_ui_link);
        _paddingLeft = bv.getPaddingLeft();
        _paddingTop = bv.getPaddingTop();
        _paddingRight = bv.getPaddingRight();
        _paddingBottom = bv.getPaddingBottom();
    }

    public int getBackgroundColor() { return _backgroundColor; }

    public int getPaddingLeft() { return _paddingLeft; }

    public int getPaddingTop() { return _paddingTop; }

    public int getPaddingRight() { return _paddingRight; }

    public int getPaddingBottom() { return _paddingBottom; }

}
