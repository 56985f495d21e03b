/*
 * Gives a RecyclerView a configurable solid color for its fading edges. The color starts as the
 * white color resource and can be replaced at any time through the setter.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * CustomFadingEdgeRecyclerView extends {@link RecyclerView}, and allows to set a custom edge color to cover the
 * vertical fading edge (white by default).
 */

public class CustomFadingEdgeRecyclerView extends RecyclerView {

    private int mFadingEdgeColor;

    public CustomFadingEdgeRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomFadingEdgeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFadingEdgeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFadingEdgeColor = this.getResources().getColor(R.color.white, context.getTheme());
    }

    @Override
    public int getSolidColor() {
        // A non-zero value here tells the view system that the view sits on a solid background, so
        // the fading edges are drawn toward this color.
        return mFadingEdgeColor;
    }

    public void setFadingEdgeColor(int c) {
        // The new color is used at the next draw, since getSolidColor reads the field each time.
        mFadingEdgeColor = c;
    }
}
