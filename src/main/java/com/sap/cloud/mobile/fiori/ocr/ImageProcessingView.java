/*
 * Places a FioriCamera inside the view and wires it to a YuvCameraConfigurator. The configurator
 * takes this view as its listener and receives every crop rectangle, whether a
 * CameraFrameCropController reports it or it is passed to cropImageUsing. Detaching from the
 * window runs stop.
 */
package com.sap.cloud.mobile.fiori.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;

import com.sap.cloud.mobile.fiori.camera.CameraFrameCropController;
import com.sap.cloud.mobile.fiori.camera.FioriCamera;

/**
 * This class can be used to get image frames from camera and process them, e.g. for OCR.
 * Subclasses receive the frames through onImageReadyForDetection().
 * The camera is started with start() and stopped with stop().
 *
 */
public abstract class ImageProcessingView extends FrameLayout implements ImageReadyForDetectionListener<Bitmap> {

    private FioriCamera mFioriCamera;

    private YuvCameraConfigurator mYUVCameraConfigurator;

    public ImageProcessingView(Context context) {
        this(context, null);
    }

    public ImageProcessingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImageProcessingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mFioriCamera = new FioriCamera(context);
        addView(mFioriCamera);

        CameraFrameCropController cameraFrameCropController = new CameraFrameCropController();
        // The lambda reads mYUVCameraConfigurator when it runs, not when it is created, so
        // assigning the field a few lines below works for callbacks made after construction.
        cameraFrameCropController.setOnCropRectCalculated((croppedRect, originalRect) -> {
            //forward the calculated crop rect to the configurator that produces the frames
            mYUVCameraConfigurator.cropImageUsing(croppedRect,
                    originalRect);
        });
        mFioriCamera.setCameraFrameCropController(cameraFrameCropController);

        mYUVCameraConfigurator = new YuvCameraConfigurator(context, this);
        mFioriCamera.setCameraConfigurator(mYUVCameraConfigurator);
    }

    /**
     * Stops the camera before destroying the configurator that feeds it; onDetachedFromWindow also
     * calls this, so a view that was stopped explicitly is stopped again on detach.
     */
    public void stop() {
        mFioriCamera.stop();
        mYUVCameraConfigurator.destroy();
    }

    public void start() {
        mFioriCamera.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stop();
    }

    /**
     * MlKitTextDetectionView checks this for null and skips the frame in that case.
     */
    protected Size getImageSize() {
        return mYUVCameraConfigurator.getYUVImageSize();
    }

    public FioriCamera getFioriCamera() {
        return mFioriCamera;
    }

    /**
     * Forwards directly to the configurator, the same target as the crop controller's callback.
     */
    public void cropImageUsing(Rect screenCroppedRect, Rect uiViewCornersCoveredByCamera) {
        mYUVCameraConfigurator.cropImageUsing(screenCroppedRect, uiViewCornersCoveredByCamera);
    }
}
