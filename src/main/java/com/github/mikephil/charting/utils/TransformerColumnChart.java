/*
 * Column-chart transformer that keeps the parent's matrices but shifts every x value by DX.
 */
package com.github.mikephil.charting.utils;

public class TransformerColumnChart  extends Transformer {
    public TransformerColumnChart(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }
    public static final float DX = 0.4f;

    @Override
    public void prepareMatrixValuePx(float chartXMin, float deltaX, float deltaY, float chartYMin) {
        super.prepareMatrixValuePx(chartXMin, deltaX, deltaY, chartYMin);
        // preTranslate runs before the parent's translate and scale, so x is mapped as if it were
        // x + 0.4 value units.
        mMatrixValueToPx.preTranslate(DX,0);
    }

    @Override
    public void prepareMatrixOffset(boolean inverted) {
        super.prepareMatrixOffset(inverted);
    }

}
