/*
 * Maps a crop rectangle given in screen coordinates onto a camera image whose width and height run
 * across the screen's height and width.
 */
package com.sap.cloud.mobile.fiori.ocr;

import android.graphics.Rect;
import android.util.Size;

class ImageCropInfo {

    private Rect mOriginalRect;
    private Rect mCroppedRect;

    ImageCropInfo(Rect croppedRect, Rect originalRect) {
        this.mCroppedRect = croppedRect;
        this.mOriginalRect = originalRect;
    }

    /**
     * Example: screen 1080 x 1920, crop left 270 and top 480, image 1920 x 1080 gives left =
     * 270/1080*1080 = 270 and top = 480/1920*1920 = 480; the int casts truncate.
     */
    Rect createCropRect(Size imageSize) {

        int originalWidth = mOriginalRect.width();
        int originalHeight = mOriginalRect.height();

        Rect returnCroppedRect;

        //image is crop using screen rect input, so image dimension reversed
        int left = (int) ((mCroppedRect.left * 1.0 / originalWidth) * imageSize.getHeight());
        int right = (int) ((mCroppedRect.right * 1.0 / originalWidth) * imageSize.getHeight());
        int top = (int) ((mCroppedRect.top * 1.0 / originalHeight) * imageSize.getWidth());
        int bottom = (int) ((mCroppedRect.bottom * 1.0 / originalHeight) * imageSize.getWidth());

        returnCroppedRect = new Rect(left, top, right, bottom);

        return returnCroppedRect;
    }
}
