package com.sap.cloud.mobile.fiori.maps;

import androidx.lifecycle.ViewModel;

/**
 * The state of a map screen that outlives configuration changes.
 */
public class MapViewModel extends ViewModel {
    private boolean mLegendDisplayed;

    public boolean isLegendDisplayed() {
        return mLegendDisplayed;
    }

    public void setLegendDisplayed(boolean legendDisplayed) {
        mLegendDisplayed = legendDisplayed;
    }
}
