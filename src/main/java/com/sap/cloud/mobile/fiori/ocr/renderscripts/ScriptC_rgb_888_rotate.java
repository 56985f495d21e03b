/*
 * Copies the input allocation into bytes sized from the width and height given to the setters,
 * which must match the input. It then maps each output pixel back to its input pixel and copies
 * the result into the output. The three public rotations differ only in the angle they pass to
 * rotate.
 */
package com.sap.cloud.mobile.fiori.ocr.renderscripts;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Rotates an RGBA_8888 image allocation by 90, 180 or 270 degrees clockwise into the output
 * allocation (whose size must be the rotated size).
 */
public class ScriptC_rgb_888_rotate {
    private Allocation mInImage;
    private int mInWidth;
    private int mInHeight;

    public ScriptC_rgb_888_rotate(RenderScript renderScript) {
    }

    public void set_inImage(Allocation inImage) {
        mInImage = inImage;
    }

    public void set_inWidth(int inWidth) {
        mInWidth = inWidth;
    }

    public void set_inHeight(int inHeight) {
        mInHeight = inHeight;
    }

    public void forEach_rotate_90_clockwise(Allocation out) {
        rotate(out, 90);
    }

    public void forEach_rotate_180(Allocation out) {
        rotate(out, 180);
    }

    public void forEach_rotate_270_clockwise(Allocation out) {
        rotate(out, 270);
    }

    private void rotate(Allocation out, int degrees) {
        byte[] in = new byte[mInWidth * mInHeight * 4];
        mInImage.copyTo(in);
        int outWidth = out.getType().getX();
        int outHeight = out.getType().getY();
        byte[] result = new byte[outWidth * outHeight * 4];
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                // For 90, output (x, y) takes input (y, H-1-x). With a 4 by 3 input, output (0, 0)
                // takes input (0, 2), the bottom-left corner. Any angle other than 90 or 180 uses
                // the 270 mapping.
                int inX = degrees == 90 ? y : degrees == 180 ? mInWidth - 1 - x : mInWidth - 1 - y;
                int inY = degrees == 90 ? mInHeight - 1 - x : degrees == 180 ? mInHeight - 1 - y : x;
                System.arraycopy(in, (inY * mInWidth + inX) * 4, result, (y * outWidth + x) * 4, 4);
            }
        }
        out.copyFrom(result);
    }
}
