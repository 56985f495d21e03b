/*
 * Draws a divider drawable beneath each RecyclerView child except the last, inset by the padding
 * on both sides. The drawable and padding come from resources at construction and can be replaced
 * later. skipDrawing is a hook that a subclass can override to suppress the divider between a
 * given pair of adjacent children.
 */
package com.sap.mdk.client.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable _Divider;
    private int _Padding;

    public DividerItemDecoration(@NonNull Context context) {
        _Divider = context.getDrawable(R.drawable.list_divider);
        _Padding = context.getResources().getDimensionPixelOffset(R.dimen.list_divider_padding);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        View child = null;
        // The loop stops one short of the last child, so dividers appear only between adjacent
        // pairs. child reuses the previous iteration's nextChild to avoid a second lookup.
        for (int i = 0; i < childCount - 1; i++) {
            if (child == null) {
                child = parent.getChildAt(i);
            }
            final View nextChild = (i < childCount - 1) ? parent.getChildAt(i + 1) : null;
            if (!skipDrawing(child, nextChild)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() + _Padding;
                final int right = child.getRight() - _Padding;
                // The divider starts just under the child's bottom margin and is as tall as the
                // drawable's intrinsic height. For example, a bottom of 200, a margin of 8 and a
                // height of 2 give bounds from 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + _Divider.getIntrinsicHeight();
                _Divider.setBounds(left, top, right, bottom);
                _Divider.draw(c);
            }

            child = nextChild;
        }
    }

    public void setPadding(int padding) {
        _Padding = padding;
    }

    public int getPadding() {
        return _Padding;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        _Divider = drawable;
    }

    @NonNull
    public Drawable getDrawable() {
        return _Divider;
    }

    @SuppressWarnings("unused")
    public boolean skipDrawing(@NonNull View child, @Nullable View nextChild) {
        return false;
    }
}
