/*
 * Sets up a back-facing camera so that its YUV frames are converted, rotated and optionally
 * cropped into Bitmaps and handed to an ImageReadyForDetectionListener. shouldOpenCamera picks the
 * frame size and builds a YuvImgProcessingPipeline, whose input Surface getTargetSurfaces then
 * offers as the capture target. A shared flag, together with the DeviceShakeDetector, lets only
 * one Bitmap be outstanding until the listener answers through its callback. Crop settings from
 * cropImageUsing only take effect if set before shouldOpenCamera runs, and destroy releases the
 * shake detector and the pipeline.
 */
package com.sap.cloud.mobile.fiori.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.renderscript.RenderScript;
import android.util.Size;
import android.view.Surface;

import com.sap.cloud.mobile.fiori.camera.CameraConfigurator;
import com.sap.cloud.mobile.fiori.common.DeviceShakeDetector;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YuvCameraConfigurator extends CameraConfigurator {

    private static Logger sLogger = LoggerFactory.getLogger(YuvCameraConfigurator.class.getCanonicalName());

    /**
     * Used only in shouldOpenCamera, where it supplies the context for RenderScript.create.
     */
    private WeakReference<Context> mContextWeakReference;
    private ImageReadyForDetectionListener<Bitmap> mImageReadyForDetectionListener;
    /**
     * Chosen in shouldOpenCamera and also passed as the pipeline's frame size, so the two always
     * agree.
     */
    private Size mYUVImageSize;
    /**
     * Read only when shouldOpenCamera builds the pipeline, so changing it afterwards does not
     * affect a pipeline that already exists.
     */
    private ImageCropInfo mImageCropInfo;
    private YuvImgProcessingPipeline mYUVProcessingPipeline;
    private DeviceShakeDetector mDeviceShakeDetector;

    /**
     * Shake detection starts here, before any camera is opened, and stays on until destroy is
     * called.
     */
    public YuvCameraConfigurator(Context context, ImageReadyForDetectionListener<Bitmap> listener) {
        mContextWeakReference = new WeakReference<>(context);
        mImageReadyForDetectionListener = listener;
        mDeviceShakeDetector = new DeviceShakeDetector(context);
        mDeviceShakeDetector.startListening();
    }

    @Override
    public List<Surface> getTargetSurfaces() {
        // Until shouldOpenCamera has returned true the pipeline is null, so the superclass
        // surfaces are used.
        return mYUVProcessingPipeline != null
            ? Collections.singletonList(mYUVProcessingPipeline.getInputSurface())
            : super.getTargetSurfaces();
    }

    @Override
    public boolean shouldOpenCamera(CameraCharacteristics cameraCharacteristics) {
        if (isCameraBackFacing(cameraCharacteristics) == false) {
            return false;
        }

        StreamConfigurationMap configs = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (configs == null) {
            return false;
        }

        // Start from the first JPEG size, then take the first
        // non-null YUV_420_888 size if there is one.
        mYUVImageSize = configs.getOutputSizes(ImageFormat.JPEG)[0];

        for (Size item : configs.getOutputSizes(ImageFormat.YUV_420_888)) {
            if (item != null) {
                mYUVImageSize = item;
                break;
            }
        }

        if (mYUVImageSize == null) {
            sLogger.error("Camera does not support the YUV_FORMAT size");
            return false;
        }

        // The crop rectangle is derived from the chosen frame size, so with no crop info the
        // pipeline passes whole rotated frames.
        Rect cropRect = mImageCropInfo != null ? mImageCropInfo.createCropRect(mYUVImageSize) : null;
        RenderScript rs = RenderScript.create(mContextWeakReference.get());
        int rotation = Utility.getSensorRotation(cameraCharacteristics);

        YuvImgProcessingPipeline.ImageConversionUpdateListener myListener = new YuvImgProcessingPipeline.ImageConversionUpdateListener() {
            // Gates frames: true means the next stable frame may be converted, false means a
            // Bitmap is still waiting for the listener's answer.
            final private AtomicBoolean mShouldSendNextCameraFrame = new AtomicBoolean(true);

            @Override
            public boolean shouldSendNextFrame() {
                synchronized (mShouldSendNextCameraFrame) {
                    // Both conditions must hold, so frames are dropped while the device shakes or
                    // while a previous Bitmap is pending.
                    return     mDeviceShakeDetector.isStable()
                            && mShouldSendNextCameraFrame.get();
                }
            }

            @Override
            public void onProcessingComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    synchronized (mShouldSendNextCameraFrame) {
                        // Cleared before the listener is called so no further frame is converted
                        // until the callback below sets it again.
                        mShouldSendNextCameraFrame.set(false);

                        mImageReadyForDetectionListener.onImageReadyForDetection(
                                bitmap,
                                (shouldProcessAnother) -> {
                                    synchronized (mShouldSendNextCameraFrame) {
                                        mShouldSendNextCameraFrame.set(shouldProcessAnother);
                                    }
                                });
                    }
                }
            }
        };

        mYUVProcessingPipeline = new YuvImgProcessingPipeline(rs, mYUVImageSize, cropRect, rotation, myListener);

        return true;
    }

    /**
     * Crops the Bitmap delivered through the onImageReadyForDetection callback. If parameters are null
     * the Bitmap delivered through the onImageReadyForDetection callback is not cropped.
     *
     * @param roiRect Rectangle describing the crop Rect's coordinates as a ratio towards the image
     * @param cropRect region to crop from the Bitmap delivered through the onImageReadyForDetection callback
     */
    public void cropImageUsing(Rect roiRect, Rect cropRect) {
        if (roiRect != null && cropRect != null) {
            mImageCropInfo = new ImageCropInfo(roiRect, cropRect);
        } else {
            mImageCropInfo = null;
        }
    }

    Size getYUVImageSize() {
        return mYUVImageSize;
    }

    private boolean isCameraBackFacing(CameraCharacteristics cameraCharacteristics) {
        // Comparing from the constant side gives false when LENS_FACING is null instead of failing
        // on unboxing.
        return Integer.valueOf(CameraCharacteristics.LENS_FACING_BACK).equals(cameraCharacteristics.get(CameraCharacteristics.LENS_FACING));
    }

    /**
     * Cleans up any resources used by YUV Configurator. This method should be called within onDestroy()
     * of the class where YuvCameraConfigurator was initialized.
     */
    public void destroy() {
        // Pairs with startListening in the constructor.
        mDeviceShakeDetector.stopListening();
        if (mYUVProcessingPipeline != null) {
            mYUVProcessingPipeline.destroy();
        }
    }

}
