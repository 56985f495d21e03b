package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bar data of the column chart. A group starts at its index, like the bar of a single set, which stands at its
 * index; the column chart offsets its x labels by n * (bar width + bar space) / 2 - bar width / 2, the middle of
 * a group laid out this way.
 */
public class FioriColumnBarData extends BarData {
    public FioriColumnBarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /**
     * The i-th group starts at fromX + i * group width; in it the sets' bars follow one another a bar and a bar
     * space apart, starting half a bar space in.
     */
    @Override
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        IBarDataSet longest = getMaxEntryCountSet();
        int groups = longest == null ? 0 : longest.getEntryCount();
        for (int i = 0; i < groups; i++) {
            float x = fromX + i * getGroupWidth(groupSpace, barSpace) + barSpace / 2f;
            for (IBarDataSet set : getDataSets()) {
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(x);
                }
                x += getBarWidth() + barSpace;
            }
        }
        notifyDataChanged();
    }
}
