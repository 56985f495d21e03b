// Stand-in for the chart library's x axis (the library is not served); written from the project's callers.
package com.github.mikephil.charting.components;

/** The category axis. The label sizes are filled by its renderer from the longest label. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public int mLabelWidth = 1;
    public int mLabelHeight = 1;
    public int mLabelRotatedWidth = 1;
    public int mLabelRotatedHeight = 1;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    /** Labels are drawn upright. */
    public float getLabelRotationAngle() {
        return 0f;
    }

    /** The first and last labels are not pulled inside the content. */
    public boolean isAvoidFirstLastClippingEnabled() {
        return false;
    }
}
