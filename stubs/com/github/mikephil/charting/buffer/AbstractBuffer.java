// Stand-in for the chart library's buffer (the library is not served); written from the project's callers.
package com.github.mikephil.charting.buffer;

/** Coordinates fed from a data set, in value space, for a renderer to transform and draw. */
public abstract class AbstractBuffer<T> {
    public final float[] buffer;
    protected int index;
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public AbstractBuffer(int size) {
        buffer = new float[size];
    }

    public void reset() {
        index = 0;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public abstract void feed(T data);
}
