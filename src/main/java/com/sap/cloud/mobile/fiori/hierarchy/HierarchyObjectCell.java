/*
 * Makes an object cell that reserves a strip beside its content for a hierarchy accessory view.
 * Measuring hands the base cell the width minus the accessory strip and then adds it back. Layout
 * narrows the bounds and padding given to the base cell, restores the padding, and places the
 * accessory at the end side, or on the left in right-to-left layouts. The strip width comes from a
 * dimension resource, and setAccessoryWidth can change it and request a new layout. Taps are
 * hit-tested against the accessory's on-screen rectangle, and selection swaps between two
 * background color resources.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.object.ObjectCell;

/**
 * Object cell displaying hierarchical information.
 */
public class HierarchyObjectCell extends ObjectCell implements SupportsHierarchyAccessory {
    private HierarchyAccessoryView mAccessoryView;
    /**
     * Pixel width reserved for the accessory in measure and layout, truncated from a float
     * dimension; the picker subclass changes it through setAccessoryWidth.
     */
    private int mAccessoryWidth;
    /**
     * Color resource ids applied by setSelected; the setters below replace them, and a new value
     * takes effect on the next setSelected call.
     */
    int mSelectStateBackground = R.color.hierarchy_cell_selected;
    int mUnSelectStateBackground = R.color.sap_ui_background_color;

    public HierarchyObjectCell(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        // Float.valueOf(...).intValue() truncates, so a dimension of 40.7px becomes 40.
        mAccessoryWidth = Float.valueOf(context.getResources().getDimension(R.dimen.hierarchy_view_accessory_width)).intValue();
        mAccessoryView = new HierarchyAccessoryView(context);
        mAccessoryView.setId(View.generateViewId());
        // The accessory is added as a child once here; whether it is measured and laid out is
        // decided each pass by shouldLayout.
        addView(mAccessoryView);
    }

    @Override
    public boolean isAccessoryClicked(MotionEvent ev, View v) {
        // Only the accessory of a HierarchyObjectCell is tested; any other view reports no click.
        if (v instanceof HierarchyObjectCell) {
            View accessoryView = ((HierarchyObjectCell) v).mAccessoryView;
            int[] locations = new int[2];
            accessoryView.getLocationOnScreen(locations);
            // Both the rectangle and the raw event coordinates are in screen space. For example,
            // an accessory at (300,100) sized 48x48 gives 300..348 by 100..148, so a raw touch at
            // (320,120) hits it; Rect.contains excludes the right and bottom edges.
            Rect rect = new Rect(locations[0], locations[1], locations[0] + accessoryView.getWidth(), locations[1] + accessoryView.getHeight());
            return rect.contains(Float.valueOf(ev.getRawX()).intValue(), Float.valueOf(ev.getRawY()).intValue());
        }
        return false;
    }

    @Override
    public View getAccessoryView() {
        return mAccessoryView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (shouldLayout(mAccessoryView)) {
            mAccessoryView.measure(widthMeasureSpec, heightMeasureSpec);
            // The base cell is measured as if the accessory strip did not exist, keeping the
            // original mode, and the strip is then added back. With a 400px spec and a 48px
            // accessory, the base gets 352px; if it reports 352px, the cell reports 400px.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - mAccessoryWidth, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth() + mAccessoryWidth, getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRtlLayout = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (shouldLayout(mAccessoryView)) {
            int accessoryHorizontalGap = (int) mAccessoryView.getResources().getDimension(R.dimen.hierarchy_view_main_cell_right_margin);
            int topPadding = getPaddingTop();
            int bottomPadding = getPaddingBottom();
            int accessoryBottom = getHeight() - bottomPadding;
            int width = right - left;
            int rightPaddingDefault = (int) getResources().getDimension(R.dimen.hierarchy_object_cell_padding_right);
            // The default end padding resource goes on the accessory side: the left in
            // right-to-left layouts, the right otherwise. The other side keeps its current
            // padding.
            int rightPadding = isRtlLayout ? getPaddingRight() : rightPaddingDefault;
            int leftPadding = isRtlLayout ? rightPaddingDefault : getPaddingLeft();
            int accessoryLeft;
            int accessoryRight;
            // Right-to-left layout: the accessory sits after the left padding and the content
            // bounds shift right past it plus the gap. With a left padding of 16, a width of 48
            // and a gap of 8, the accessory spans 16..64 and left grows by 72.
            if (isRtlLayout) {
                accessoryLeft = leftPadding;
                accessoryRight = mAccessoryWidth + leftPadding;
                left += accessoryRight + accessoryHorizontalGap;
                right = width + left;
                setPadding(accessoryHorizontalGap + accessoryRight, topPadding, rightPadding, bottomPadding);
            } else {
                // Left-to-right layout: the accessory ends at the right padding and the content
                // bounds stop one gap before it. With a width of 400, a right padding of 16 and a
                // 48px accessory, the accessory spans 336..384.
                accessoryRight = width - rightPadding;
                accessoryLeft = accessoryRight - mAccessoryWidth;
                right = left + accessoryLeft - accessoryHorizontalGap;
                // Right padding is zeroed only for the base layout, because the narrowed bounds
                // already exclude the accessory strip.
                setPadding(leftPadding, topPadding, 0, bottomPadding);
            }
            super.onLayout(changed, left, top, right, bottom);
            // Padding is restored after the base layout so the next pass starts from the same
            // values; the accessory is then placed in the cell's own coordinates.
            setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            mAccessoryView.layout(accessoryLeft, topPadding, accessoryRight, accessoryBottom);
        } else {
            // Without an accessory, the end-side padding is replaced by the accessory padding gap
            // and is not restored.
            int contentHorizontalGap = (int) getResources().getDimension(R.dimen.hierarchy_view_accessory_padding);
            if (isRtlLayout) {
                setPadding(contentHorizontalGap, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            } else {
                setPadding(getPaddingStart(), getPaddingTop(), contentHorizontalGap, getPaddingBottom());
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundResource(selected ? mSelectStateBackground : mUnSelectStateBackground);
    }

    @Override
    protected int getRemainedWidth(int widthMeasureSpec, int otherElementsWidth) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalPaddingGap = (int) getResources().getDimension(R.dimen.hierarchy_view_accessory_padding);
        if (shouldLayout(mAccessoryView)) {
            boolean isRtlLayout = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if (isRtlLayout) {
                return Math.max(0, width - horizontalPaddingGap - getPaddingRight() - otherElementsWidth);
            } else {
                return Math.max(0, width - getPaddingLeft() - horizontalPaddingGap - otherElementsWidth);
            }
        } else {
            return super.getRemainedWidth(widthMeasureSpec, otherElementsWidth);
        }
    }

    public void setSelectStateBackground(int selectBackground) {
        this.mSelectStateBackground = selectBackground;
    }

    public void setUnSelectStateBackground(int unSelectBackground) {
        this.mUnSelectStateBackground = unSelectBackground;
    }

    /**
     * Package-private so the picker subclass can resize the strip; requestLayout makes the new
     * width apply on the next measure.
     */
    void setAccessoryWidth(int width) {
        mAccessoryWidth = width;
        requestLayout();
    }
}
