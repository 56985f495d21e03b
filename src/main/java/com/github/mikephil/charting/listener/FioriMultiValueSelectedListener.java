package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.FioriSelectedDataSet;

/**
 * Told when a tap selects one x value in every data set, and when the selection is cleared.
 */
public interface FioriMultiValueSelectedListener {
    void onMultiValuesSelected(FioriSelectedDataSet selectedDataSet);

    void onUnSelected();
}
