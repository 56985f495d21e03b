package com.sap.cloud.mobile.fiori.ocr;

/**
 * A point with double coordinates (e.g. a corner scaled to the image size).
 */
public class PointD {
    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "PointD(" + x + ", " + y + ")";
    }
}
