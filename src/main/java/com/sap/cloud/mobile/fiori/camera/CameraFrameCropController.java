package com.sap.cloud.mobile.fiori.camera;

import android.graphics.Rect;

/**
 * Controller for creating crop rectangle for capturing frames from camera
 */
public class CameraFrameCropController {
    /**
     * Notified on every calculateCropRect call that happens while a listener is set.
     */
    public interface OnCropRectCalculated {
        /**
         * Provides crop rect frame that has been calculated and the entire area of the scanning area through
         * the view port.
         */
        abstract void onCropRectCalculated(Rect cropRectangle, Rect fullRectangle);
    }

    /**
     * Defaults: the crop spans 80% of the width and 40% of the height, centred in the full area.
     */
    private float mHorizontalCropFraction = 0.8f;
    private float mVerticalCropFraction = 0.4f;

    /**
     * preferably used to mutate the existing crop rect instead of setting a new one
     */
    private Rect mCropRect = new Rect();

    /**
     * Reused on every call and also passed to the listener, so it is overwritten by the next
     * calculation.
     */
    private Rect mOriginalRect = new Rect();

    /**
     * Separate copy handed to the listener, so a listener that changes it cannot alter mCropRect.
     */
    private Rect mNotifyCropRect = new Rect();

    private OnCropRectCalculated mOnCropRectCalculated;

    /**
     * Provide left, top, right and bottom points of full area through view port for calculation of crop rectangle
     */
    public Rect calculateCropRect(int left, int top, int right, int bottom) {
        mOriginalRect.left = left;
        mOriginalRect.right = right;
        mOriginalRect.top = top;
        mOriginalRect.bottom = bottom;

        // Casts truncate. Example: area (0,0,1000,600) gives width 800, height 240, left 100, top
        // 180, so the crop is (100,180,900,420).
        int calculatedHeight = (int) (mOriginalRect.height() * mVerticalCropFraction);
        int calculatedWidth = (int) (mOriginalRect.width() * mHorizontalCropFraction);

        int heightDifference = mOriginalRect.height() - calculatedHeight;
        int widthDifference = mOriginalRect.width() - calculatedWidth;

        // With an odd difference, integer division drops the half pixel, so the crop sits up to
        // one pixel nearer the top-left.
        mCropRect.left = left + widthDifference / 2;
        mCropRect.right = mCropRect.left + calculatedWidth;

        mCropRect.top = top + heightDifference / 2;
        mCropRect.bottom = mCropRect.top + calculatedHeight;

        if (mOnCropRectCalculated != null) {
            mNotifyCropRect.left = mCropRect.left;
            mNotifyCropRect.right =  mCropRect.right;
            mNotifyCropRect.top = mCropRect.top;
            mNotifyCropRect.bottom = mCropRect.bottom;
            mOnCropRectCalculated.onCropRectCalculated(mNotifyCropRect, mOriginalRect);
        }
        // The same instance is returned every time; a caller that keeps it sees later
        // recalculations.
        return mCropRect;
    }

    /**
     * Set value for horizontal and vertical fraction
     *
     * @param horizontalCropFraction horizontal fraction
     * @param verticalCropFraction   vertical fraction
     */
    public void setCropFraction(float horizontalCropFraction, float verticalCropFraction) {
        // Values are not checked; a fraction above 1 makes the crop larger than the area,
        // extending equally past both edges.
        mHorizontalCropFraction = horizontalCropFraction;
        mVerticalCropFraction = verticalCropFraction;
    }

    /**
     * Set callback for crop rect calculated event
     *
     * @param onCropRectCalculated callback for crop rect calculated event
     */
    public void setOnCropRectCalculated(OnCropRectCalculated onCropRectCalculated) {
        this.mOnCropRectCalculated = onCropRectCalculated;
    }
}
