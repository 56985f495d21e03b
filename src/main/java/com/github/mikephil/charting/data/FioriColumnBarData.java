package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bar data of the column chart. Its groups start with the first set's bar at the group's start, like the bars of
 * a single set, which stand at their index; the column chart's x labels are offset to the middle of such groups.
 */
public class FioriColumnBarData extends BarData {
    public FioriColumnBarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /**
     * The i-th group starts at fromX + i * group width; in it the sets' bars follow one another a bar and a bar
     * space apart.
     */
    @Override
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        IBarDataSet longest = getMaxEntryCountSet();
        int groups = longest == null ? 0 : longest.getEntryCount();
        for (int i = 0; i < groups; i++) {
            float x = fromX + i * getGroupWidth(groupSpace, barSpace);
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
