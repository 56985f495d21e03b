/*
 * Plain JUnit tests of the chart utility's data slimming and label cutting, called through the
 * Kotlin companion object. slimDownDataSet takes a plot type, a map of series and a label list. It
 * returns the series cut to the count that type allows and trims or pads the label list in place
 * to match.
 */
package com.sap.cloud.mobile.fiori.chartutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UtilityTest {
    @Test
    public void slimmingKeepsTheFirstPointsThePlotTypeAllowsAndFitsTheLabelsToThem() {
        Map<String, float[]> data = new LinkedHashMap<>();
        data.put("Plan", new float[]{1, 2, 3, 4, 5, 6, 7});
        data.put("Actual", new float[]{9, 8});
        // The list must be mutable, because slimming trims it here and pads it in the next call.
        List<String> labels = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));

        // a column chart with two series keeps three points a series
        Map<String, float[]> slim = Utility.Companion.slimDownDataSet(1, data, labels);
        assertArrayEquals(new float[]{1, 2, 3}, slim.get("Plan"), 0f);
        assertArrayEquals(new float[]{9, 8}, slim.get("Actual"), 0f);
        assertEquals(Arrays.asList("a", "b", "c"), labels);

        // a line chart keeps twelve; missing labels are padded with blanks
        slim = Utility.Companion.slimDownDataSet(0, data, labels);
        // Seven values are within the line limit of twelve, so all stay, and the three labels left
        // by the first call are padded with four blanks to make seven.
        assertEquals(7, slim.get("Plan").length);
        assertEquals(Arrays.asList("a", "b", "c", "", "", "", ""), labels);

        // one bar series keeps three
        assertEquals(3, Utility.Companion.slimDownDataSet(2, java.util.Collections.singletonMap("Plan",
                data.get("Plan")), null).get("Plan").length);
    }

    @Test
    public void longLabelsAreCutToTheCountWithAnEllipsis() {
        // A null entry passes through unchanged; a count of zero leaves labels uncut.
        assertEquals(Arrays.asList("Rev\u2026", null, "Tax"),
                Utility.Companion.ellipsizeLongLabels(Arrays.asList("Revenue", null, "Tax"), 3));
        assertEquals(Arrays.asList("Revenue"), Utility.Companion.ellipsizeLongLabels(Arrays.asList("Revenue"), 0));
    }
}
