/*
 * Turns camera frames into Bitmaps with RenderScript: frames arrive on the input allocation's
 * Surface, are converted from YUV to RGBA, rotated by the sensor rotation, then cropped or copied
 * and copied into a new ARGB_8888 Bitmap. createAllocation sizes all four allocations once, so the
 * frame size, rotation and crop rectangle are fixed for the pipeline's life. An
 * ImageConversionUpdateListener decides per frame whether to convert and receives each finished
 * Bitmap, on the thread that delivers buffer callbacks.
 */
package com.sap.cloud.mobile.fiori.ocr;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;
import android.view.Surface;

import com.sap.cloud.mobile.fiori.ocr.renderscripts.ScriptC_rgb_888_crop;
import com.sap.cloud.mobile.fiori.ocr.renderscripts.ScriptC_rgb_888_rotate;

class YuvImgProcessingPipeline {

    /**
     * Callback pair used by the buffer listener: shouldSendNextFrame is asked after each buffer is
     * received, onProcessingComplete gets the result.
     */
    public interface ImageConversionUpdateListener {

        boolean shouldSendNextFrame();

        void onProcessingComplete(Bitmap bitmap);
    }

    private ScriptIntrinsicYuvToRGB mYUVRGBScript;
    /**
     * Chain of allocations: YUV input, RGBA at sensor size, RGBA at rotated size, then RGBA at
     * crop size (or rotated size when there is no crop).
     */
    private Allocation mYUVInputAllocation;
    private Allocation mRgbAllocation;
    private Allocation mRotatedAllocation;
    private Allocation mCroppedAllocation;

    private ScriptC_rgb_888_rotate mRotateScript;
    private ScriptC_rgb_888_crop mCropScript;
    private ImageConversionUpdateListener mImageConversionUpdateListener;
    private Size mImageSize;
    private int mRotation;
    private Rect mCropRect;


    YuvImgProcessingPipeline(RenderScript renderScript,
                             Size size,
                             Rect cropRect,
                             int rotation,
                             ImageConversionUpdateListener imageConversionUpdateListener) {
        mCropRect = cropRect;
        mImageSize = size;
        mRotation = rotation;
        mImageConversionUpdateListener = imageConversionUpdateListener;

        createAllocation(renderScript, size);

        mYUVRGBScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        mRotateScript = new ScriptC_rgb_888_rotate(renderScript);
        mCropScript = new ScriptC_rgb_888_crop(renderScript);
        // These fields must be assigned before createAllocation, because it reads mRotation and
        // mCropRect to size the rotated and cropped allocations.
        mYUVInputAllocation.setOnBufferAvailableListener(allocation -> {
            // Receive the latest buffer from the input surface.
            mYUVInputAllocation.ioReceive();

            // The buffer is received before this check, so skipped frames are still taken in and
            // the allocation keeps only the newest one.
            if (mImageConversionUpdateListener.shouldSendNextFrame()) {
                mYUVRGBScript.setInput(mYUVInputAllocation);
                mYUVRGBScript.forEach(mRgbAllocation);

                mRotateScript.set_inImage(mRgbAllocation);
                // The rotate script is given the unrotated dimensions of the RGBA allocation it
                // reads from.
                mRotateScript.set_inWidth(mImageSize.getWidth());
                mRotateScript.set_inHeight(mImageSize.getHeight());

                // The rotation is the clockwise sensor rotation taken
                // from the CameraCharacteristics.
                switch (mRotation) {
                    // mRotation was already normalised to 0, 90, 180 or 270 by createAllocation;
                    // with no rotation the RGBA data is copied as is, since both allocations have
                    // the same size.
                    case 0:
                        mRotatedAllocation.copyFrom(mRgbAllocation);
                        break;
                    case 90:
                        mRotateScript.forEach_rotate_90_clockwise(mRotatedAllocation);
                        break;
                    case 180:
                        mRotateScript.forEach_rotate_180(mRotatedAllocation);
                        break;
                    case 270:
                        mRotateScript.forEach_rotate_270_clockwise(mRotatedAllocation);
                        break;
                }

                Bitmap bitmap;

                if (mCropRect != null) {
                    mCropScript.set_input(mRotatedAllocation);
                    mCropScript.set_xStart(mCropRect.left);
                    mCropScript.set_yStart(mCropRect.top);
                    mCropScript.forEach_crop(mCroppedAllocation);

                    // The Bitmap matches the cropped allocation, which createAllocation sized to
                    // this rectangle, so copyTo below fits exactly.
                    bitmap = Bitmap.createBitmap(mCropRect.width(), mCropRect.height(), Bitmap.Config.ARGB_8888);
                } else {
                    // Without a crop the cropped allocation has the rotated size, so a plain copy
                    // fills it.
                    mCroppedAllocation.copyFrom(mRotatedAllocation);
                    bitmap = Bitmap.createBitmap(mCroppedAllocation.getType().getX(), mCroppedAllocation.getType().getY(), Bitmap.Config.ARGB_8888);
                }

                // A new Bitmap is created for each frame, so the listener owns the one it
                // receives.
                mCroppedAllocation.copyTo(bitmap);

                // Send the bitmap back to the listeners
                mImageConversionUpdateListener.onProcessingComplete(bitmap);
            }
        });
    }

    Surface getInputSurface() {
        return mYUVInputAllocation.getSurface();
    }

    private void createAllocation(RenderScript renderScript, Size size) {
        // YUV Allocation
        Type.Builder builder = new Type.Builder(renderScript, Element.YUV(renderScript));
        builder.setX(size.getWidth());
        builder.setY(size.getHeight());
        builder.setYuvFormat(ImageFormat.YUV_420_888);

        mYUVInputAllocation = Allocation.createTyped(renderScript, builder.create(), Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);

        // RGB Allocation
        builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        builder.setX(size.getWidth());
        builder.setY(size.getHeight());

        mRgbAllocation = Allocation.createTyped(renderScript, builder.create(), Allocation.USAGE_SCRIPT);

        // Rotated Allocation
        int rotatedWidth;
        int rotatedHeight;
        // Brings negative angles into range, e.g. -90 becomes (270) % 360 = 270 and 450 becomes
        // 90; other angles fall to the exception below.
        mRotation = (mRotation + 360) % 360;

        switch (mRotation) {
            case 90:
            case 270:
                // A quarter turn swaps the sides, e.g. a 640x480 frame rotated by 90 gives a
                // 480x640 allocation.
                rotatedWidth = size.getHeight();
                rotatedHeight = size.getWidth();
                break;
            case 180:
            case 0:
                rotatedWidth = size.getWidth();
                rotatedHeight = size.getHeight();
                break;
            default:
                throw new IllegalArgumentException("YUVImageProcessor only supports 90, 180 or 270 degrees rotation");
        }

        builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        builder.setX(rotatedWidth);
        builder.setY(rotatedHeight);

        mRotatedAllocation = Allocation.createTyped(renderScript, builder.create(), Allocation.USAGE_SCRIPT);

        // Cropped Allocation
        builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        // The crop rectangle is applied to the rotated image, so its size is taken as is, with no
        // swapping.
        builder.setX(mCropRect != null ? mCropRect.width() : rotatedWidth);
        builder.setY(mCropRect != null ? mCropRect.height() : rotatedHeight);

        mCroppedAllocation = Allocation.createTyped(renderScript, builder.create(), Allocation.USAGE_SCRIPT);
    }

    public void destroy() {
        if (mYUVInputAllocation != null) {
            // The buffer listener is removed first so no frame callback can run against
            // allocations that are being destroyed.
            mYUVInputAllocation.setOnBufferAvailableListener(null);
            mYUVInputAllocation.destroy();
        }
        if (mRgbAllocation != null) {
            mRgbAllocation.destroy();
        }
        if (mRotatedAllocation != null) {
            mRotatedAllocation.destroy();
        }
        if (mCroppedAllocation != null) {
            mCroppedAllocation.destroy();
        }
        if (mYUVRGBScript != null) {
            mYUVRGBScript.destroy();
        }
    }
}
