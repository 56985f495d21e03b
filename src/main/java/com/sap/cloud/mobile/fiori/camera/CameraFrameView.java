/*
 * Draws a dimmed overlay on a camera preview that leaves one rectangle clear and outlines that
 * rectangle in white. The rectangle comes from the crop controller, which is given the view's full
 * bounds in two cases: when a controller is set on a view that already has a size, and whenever
 * the size changes. onDraw then paints four dim bands around the rectangle and the stroke on it.
 * Until there is both a controller and a non-zero size, there is no rectangle and nothing is
 * drawn.
 */
package com.sap.cloud.mobile.fiori.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Overlay of the camera preview: dims everything outside the crop rectangle that its
 * {@link CameraFrameCropController} computes for the view's area, and outlines the rectangle.
 */
public class CameraFrameView extends View {
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private CameraFrameCropController mCropController;
    private Rect mCropRect;

    public CameraFrameView(Context context) {
        this(context, null);
    }

    public CameraFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 128 of 255, so the preview stays visible through the dimmed area.
        mDimPaint.setColor(Color.argb(128, 0, 0, 0));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, so on a density-3 screen the outline is 6 pixels wide.
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropRectCreator(CameraFrameCropController controller) {
        mCropController = controller;
        // Before the first layout the size is zero, and the rectangle is computed later by
        // onSizeChanged instead.
        if (getWidth() > 0 && getHeight() > 0) {
            mCropRect = controller.calculateCropRect(0, 0, getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mCropController != null) {
            mCropRect = mCropController.calculateCropRect(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCropRect == null) {
            return;
        }
        // Four bands cover everything outside the rectangle without overlapping: full-width bands
        // above and below it, then left and right bands limited to its height. For a 100x200 view
        // and a rectangle of (20,50,80,150), the bands are x 0-100 by y 0-50, x 0-100 by y
        // 150-200, x 0-20 by y 50-150, and x 80-100 by y 50-150.
        canvas.drawRect(0, 0, getWidth(), mCropRect.top, mDimPaint);
        canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect, mFramePaint);
    }
}
