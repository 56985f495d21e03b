/*
 * LinearLayout that is measured with its width spec on both axes.
 */
package com.sap.mdk.client.ui.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
    public SquareLayout(Context pContext) {
        super(pContext);
    }

    public SquareLayout(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public SquareLayout(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // For example, an exact 300px width spec also yields a 300px height.
        super.onMeasure(pWidthMeasureSpec, pWidthMeasureSpec);
    }
}
