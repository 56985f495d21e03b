/*
 * Y-axis renderer that sets a fixed x offset for its labels and a translucent grid paint. Its grid
 * drawing skips the line lying at the pixel height of the value zero, within a clip that is saved
 * and restored around the loop. The zero line is still drawn separately when the axis has it
 * enabled.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class FioriYAxisRenderer extends YAxisRenderer {
    public static final int X_OFFSET_FOR_Y_AXIS_LABEL_SPACING = 4;
    public static final int GRID_PAINT_ALPHA = 90;

    public FioriYAxisRenderer(final ViewPortHandler viewPortHandler, final YAxis yAxis, final Transformer trans) {
        super(viewPortHandler, yAxis, trans);
        mYAxis.setXOffset(X_OFFSET_FOR_Y_AXIS_LABEL_SPACING);
        // Alpha 90 of 255 makes the grid paint partly transparent.
        this.mGridPaint.setAlpha(GRID_PAINT_ALPHA);
    }

    @Override
    public void renderGridLines(Canvas c) {

        if (!mYAxis.isEnabled())
            return;

        if (mYAxis.isDrawGridLinesEnabled()) {

            int clipRestoreCount = c.save();
            c.clipRect(getGridClippingRect());

            float[] positions = getTransformedPositions();

            mGridPaint.setColor(mYAxis.getGridColor());
            mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
            mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());

            Path gridLinePath = mRenderGridLinesPath;
            gridLinePath.reset();

            // The pixel y of value 0; a grid line at this height is skipped in the loop below.
            MPPointD bottomGridLine = mTrans.getPixelForValues(0, 0);

            // draw the grid
            for (int i = 0; i < positions.length; i += 2) {
                if(positions[i + 1] != bottomGridLine.y){
                    // The path is reset after each draw so that every call to linePath starts a
                    // new single line.
                    c.drawPath(linePath(gridLinePath, i, positions), mGridPaint);
                    gridLinePath.reset();
                }

            }

            c.restoreToCount(clipRestoreCount);
        }

        if (mYAxis.isDrawZeroLineEnabled()) {
            drawZeroLine(c);
        }
    }

    /**
     * A value of 0 leaves the paint's current letter spacing unchanged.
     */
    public void setLetterSpacing(float spacePx) {
        if(spacePx != 0) {
            this.mAxisLabelPaint.setLetterSpacing(spacePx);
        }
    }
}
