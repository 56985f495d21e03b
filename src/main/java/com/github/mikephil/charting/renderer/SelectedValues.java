/*
 * Holds an x and a y value string, set once in the constructor and read through getters.
 */
package com.github.mikephil.charting.renderer;

public class SelectedValues {

    private String xVal;

    private String yVal;

    public SelectedValues(String xv, String yv) {
        xVal = xv;
        yVal = yv;
    }

    public String getXVal() {
        return xVal;
    }

    public String getYVal() {
        return yVal;
    }
}
