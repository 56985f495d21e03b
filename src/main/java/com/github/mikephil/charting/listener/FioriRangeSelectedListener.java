package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when a range is selected (its start and end highlight, start first) and when it is cleared.
 */
public interface FioriRangeSelectedListener {
    void onRangeSelected(Highlight[] selectedRange);

    void onRangeUnselected();
}
