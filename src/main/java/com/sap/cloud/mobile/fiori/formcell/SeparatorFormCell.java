/*
 * Draws a one-line divider as a filled rectangle in the list border colour, inside the view's
 * padding. It is measured as that line plus the vertical padding. As a form cell it holds no
 * value, takes no edits and reports the Separator cell type; a listener set on it is only stored
 * and returned.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.fiori.R;

/**
 * A thin divider line between form cells (inside the horizontal padding). It holds no value.
 */
public class SeparatorFormCell extends View implements FormCell<Void> {
    private final Paint mPaint = new Paint();
    private final int mLineHeight;
    private CellValueChangeListener<Void> mCellValueChangeListener;

    public SeparatorFormCell(Context context) {
        super(context);
        mPaint.setColor(ContextCompat.getColor(context, R.color.sap_ui_list_border_color));
        // Rounds the screen density to whole pixels, but never below one: density 2.75 gives 3 px,
        // and density 0.75 gives 1 px.
        mLineHeight = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers. The height asks for line plus padding (density
        // 2 with 8 px top and bottom padding gives 18 px), capped by an AT_MOST spec and replaced
        // by an EXACTLY one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mLineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle fills the full height between the paddings, so a parent that forces a
        // taller height makes the line thicker than mLineHeight.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public Void getValue() {
        return null;
    }

    @Override
    public void setValue(Void value) {
    }

    @Override
    public CellValueChangeListener<Void> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<Void> listener) {
        mCellValueChangeListener = listener;
    }

    @Override
    public int getCellType() {
        return WidgetType.Separator.ordinal();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void setEditable(boolean editable) {
    }
}
