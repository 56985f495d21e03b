/*
 * Viewport handler whose pan limits depend on a y-inverted flag set through setYAxisInverted.
 * limitTransAndScale reads scale and translation from the matrix and clamps each scale to its min
 * and max. It clamps translation so the zoomed content stays within the content rectangle plus the
 * drag offsets. It then stores the clamped values in the fields and writes them back into the same
 * matrix.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class HorizontalViewPortHandler extends ViewPortHandler {

    private boolean yAxisInverted = false;

    public void setYAxisInverted(boolean inverted1) {
        yAxisInverted = inverted1;
    }

    public boolean isYAxisInverted() { return yAxisInverted; }

    @Override
    public void limitTransAndScale(Matrix matrix, RectF content) {
        matrix.getValues(matrixBuffer);
        float currentTransX = matrixBuffer[Matrix.MTRANS_X];
        float currentScaleX = matrixBuffer[Matrix.MSCALE_X];
        float currentTransY = matrixBuffer[Matrix.MTRANS_Y];
        float currentScaleY = matrixBuffer[Matrix.MSCALE_Y];

        // Match values to limits of the graph
        mScaleX = Math.min(Math.max(mMinScaleX, currentScaleX), mMaxScaleX);

        mScaleY = Math.min(Math.max(mMinScaleY, currentScaleY), mMaxScaleY);

        float width = 0.0f;
        float height = 0.0f;

        // With null content, width and height stay zero, so translation is bounded only by the
        // drag offsets.
        if (content != null) {
            width = content.width();
            height = content.height();
        }

        // Width 300 at scale 2 gives maxTransX -300, so transX is kept between -300 -
        // mTransOffsetX and mTransOffsetX.
        float maxTransX = -width * (mScaleX - 1.f);
        mTransX = Math.min(Math.max(currentTransX, maxTransX - mTransOffsetX), mTransOffsetX);

        if (yAxisInverted) {
            float maxTransY = -height * (mScaleY - 1.f);
            mTransY = Math.min(Math.max(currentTransY, maxTransY - mTransOffsetY), mTransOffsetY);
        } else {
            // Not inverted, translation runs positive: height 200 at scale 2 keeps transY between
            // -mTransOffsetY and 200 + mTransOffsetY.
            float maxTransY = height * (mScaleY - 1.f);
            mTransY = Math.max(Math.min(currentTransY, maxTransY + mTransOffsetY), -mTransOffsetY);
        }

        matrixBuffer[Matrix.MTRANS_X] = mTransX;
        matrixBuffer[Matrix.MSCALE_X] = mScaleX;
        matrixBuffer[Matrix.MTRANS_Y] = mTransY;
        matrixBuffer[Matrix.MSCALE_Y] = mScaleY;

        matrix.setValues(matrixBuffer);
    }
}
