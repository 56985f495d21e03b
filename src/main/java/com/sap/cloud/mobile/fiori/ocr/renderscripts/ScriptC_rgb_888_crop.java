/*
 * Works on the CPU through byte arrays. The setters store the input and the start point, and
 * forEach_crop needs them set first. It copies the input out, takes each output row from it, and
 * copies the result back.
 */
package com.sap.cloud.mobile.fiori.ocr.renderscripts;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Copies the region of an RGBA_8888 image allocation that starts at (xStart, yStart) and has the
 * output allocation's size.
 */
public class ScriptC_rgb_888_crop {
    private Allocation mInput;
    private int mXStart;
    private int mYStart;

    public ScriptC_rgb_888_crop(RenderScript renderScript) {
    }

    public void set_input(Allocation input) {
        mInput = input;
    }

    public void set_xStart(int xStart) {
        mXStart = xStart;
    }

    public void set_yStart(int yStart) {
        mYStart = yStart;
    }

    public void forEach_crop(Allocation out) {
        int inWidth = mInput.getType().getX();
        byte[] in = new byte[inWidth * mInput.getType().getY() * 4];
        mInput.copyTo(in);
        int outWidth = out.getType().getX();
        int outHeight = out.getType().getY();
        byte[] result = new byte[outWidth * outHeight * 4];
        for (int y = 0; y < outHeight; y++) {
            // Each output row is one run of outWidth*4 bytes. With inWidth 100, xStart 10 and
            // yStart 5, row 0 starts at byte (5*100+10)*4 = 2040.
            System.arraycopy(in, ((y + mYStart) * inWidth + mXStart) * 4, result, y * outWidth * 4, outWidth * 4);
        }
        out.copyFrom(result);
    }
}
