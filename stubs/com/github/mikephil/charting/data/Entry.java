// Stand-in for the chart library's entry (the library is not served); written from the project's callers.
package com.github.mikephil.charting.data;

/** One data point. */
public class Entry {
    private float mX;
    private float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }
}
