/*
 * Holds a signature's watermark title, date, bitmap, SVG text and valid flag in final fields set
 * only by the constructor. Two instances are equal when their strings and flag match and their
 * bitmaps are both null or have the same pixels.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * The value of a {@link SignatureCaptureFormCell}: watermark title and date, the signature as a
 * bitmap and as SVG, and whether anything was signed.
 */
public class SignatureInfo {
    private final String mTitle;
    private final String mDateTime;
    private final Bitmap mBitmap;
    private final String mSvg;
    private final boolean mValid;

    public SignatureInfo(String title, String dateTime, Bitmap bitmap, String svg, boolean valid) {
        mTitle = title;
        mDateTime = dateTime;
        mBitmap = bitmap;
        mSvg = svg;
        mValid = valid;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getSVG() {
        return mSvg;
    }

    public boolean isValid() {
        return mValid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SignatureInfo)) {
            return false;
        }
        SignatureInfo that = (SignatureInfo) o;
        return mValid == that.mValid && Objects.equals(mTitle, that.mTitle)
                && Objects.equals(mDateTime, that.mDateTime) && Objects.equals(mSvg, that.mSvg)
                && (mBitmap == null ? that.mBitmap == null : that.mBitmap != null && mBitmap.sameAs(that.mBitmap));
    }

    @Override
    public int hashCode() {
        // The bitmap is left out of the hash. Instances that equals accepts still hash alike, and
        // instances that differ only in pixels simply collide.
        return Objects.hash(mTitle, mDateTime, mSvg, mValid);
    }
}
