// Stand-in for Google Mobile Vision's barcode result (play-services-vision, not served): the members the project uses.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public String displayValue;
    public String rawValue;
    public int format;
}
