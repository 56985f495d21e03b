/*
 * Callbacks a section adapter uses to get each position's view and bound JSON data, and to report
 * presses, footer taps, paging requests, search text and toolbar shadow changes.
 */
package com.sap.mdk.client.ui.fiori.sections;

import android.view.View;

import org.json.JSONObject;

public interface ISectionCallback {
    View getView(int itemPosition);
    JSONObject getBoundData(int itemPosition);
    boolean isDataBounded(int itemPosition);

    void onPress(int itemPosition, View anchorView);
    void onAccessoryPress(int itemPosition, View anchorView);
    void footerPressed();
    void loadMoreItems();
    void searchUpdated(String str);
    void updateActionBarElevation(boolean hasshadow);
    void onAnalyticViewPress();
}
