// Stand-in for the chart library's data set (the library is not served); written from the project's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** A labelled series of entries in one colour, with its minimum and maximum. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    /**
     * Starts as black in this stub, while the library's bar and line data sets start their
     * highlight colour at rgb(255, 187, 115).
     */
    private int mHighLightColor = Color.BLACK;
    private float mFormSize = Float.NaN;
    private float mFormLineWidth = Float.NaN;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    public DataSet(List<T> entries, String label) {
        mEntries = entries;
        mLabel = label;
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T entry : mEntries) {
            mXMin = Math.min(mXMin, entry.getX());
            mXMax = Math.max(mXMax, entry.getX());
            mYMin = Math.min(mYMin, entry.getY());
            mYMax = Math.max(mYMax, entry.getY());
        }
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public T getEntryForXValue(float x) {
        T closest = null;
        for (T entry : mEntries) {
            // The strict less-than keeps the earlier entry on a tie. Entries are scanned in list
            // order, so they need not be sorted by x.
            if (closest == null || Math.abs(entry.getX() - x) < Math.abs(closest.getX() - x)) {
                closest = entry;
            }
        }
        return closest;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    /** Values are not written on bars or points here; every chart of the project switches them off. */
    public void setDrawValues(boolean enabled) {
    }

    @Override
    public Legend.LegendForm getForm() {
        // Always DEFAULT in this stub. The library's data sets start with DEFAULT too but can
        // change the form with a setter.
        return Legend.LegendForm.DEFAULT;
    }

    @Override
    public float getFormSize() {
        return mFormSize;
    }

    /** In dp. */
    public void setFormSize(float dp) {
        mFormSize = dp;
    }

    @Override
    public float getFormLineWidth() {
        return mFormLineWidth;
    }

    /** In dp. */
    public void setFormLineWidth(float dp) {
        mFormLineWidth = dp;
    }

    @Override
    public DashPathEffect getFormLineDashEffect() {
        // Always null in this stub, while the library's data sets keep a dash effect that can be
        // changed with a setter.
        return null;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }
}
