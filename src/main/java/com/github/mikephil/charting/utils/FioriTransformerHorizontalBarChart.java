/*
 * Builds the offset and value-to-pixel matrices for a horizontal bar chart whose axes can each be
 * flipped by the constructor flags. The inverted argument of prepareMatrixOffset is not used. The
 * origin is bottom-left by default and top-left when y is inverted. When x is inverted, a
 * horizontal mirror is used whatever the y flag. prepareMatrixValuePx negates the y scale unless y
 * is inverted.
 */
package com.github.mikephil.charting.utils;

@SuppressWarnings("unused")
public class FioriTransformerHorizontalBarChart extends TransformerHorizontalBarChart {
    boolean xInverted;
    boolean yInverted;

    public FioriTransformerHorizontalBarChart(ViewPortHandler viewPortHandler, boolean xInv, boolean yInv) {
        super(viewPortHandler);
        xInverted = xInv;
        yInverted = yInv;
    }

    @Override
    public void prepareMatrixOffset(boolean inverted) {
        mMatrixOffset.reset();
        if (!xInverted) {
            if (!yInverted) {
                mMatrixOffset.postTranslate(mViewPortHandler.offsetLeft(), mViewPortHandler.getChartHeight() - mViewPortHandler.offsetBottom());
            } else {
                mMatrixOffset.postTranslate(mViewPortHandler.offsetLeft(), mViewPortHandler.offsetTop());
            }
        } else {
            // Translate then mirror gives x' = (chartWidth - offsetRight) - x, so value pixel 0
            // sits at the right content edge; with width 500 and offsetRight 20, x 0 maps to 480
            // and x 100 to 380.
            mMatrixOffset.setTranslate(-(mViewPortHandler.getChartWidth() - mViewPortHandler.offsetRight()),
                    mViewPortHandler.getChartHeight() - mViewPortHandler.offsetBottom());
            mMatrixOffset.postScale(-1.0f, 1.0f);
        }

    }

    @Override
    public void prepareMatrixValuePx(float chartXMin, float deltaX, float deltaY, float chartYMin) {
        float scaleX = (mViewPortHandler.contentWidth() / deltaX);
        float scaleY = (mViewPortHandler.contentHeight() / deltaY);

        // A zero delta makes the scale infinite, and zero collapses the axis instead.
        if (Float.isInfinite(scaleX)) {
            scaleX = 0;
        }
        if (Float.isInfinite(scaleY)) {
            scaleY = 0;
        }

        // setup all matrices
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-chartXMin, -chartYMin);
        // With chartYMin 10, deltaY 50 and contentHeight 200 the scale is 4, so y 20 becomes (20 -
        // 10) * 4 = 40, negated to -40 unless y is inverted.
        mMatrixValueToPx.postScale(scaleX, !yInverted ? -scaleY : scaleY);
    }
}
