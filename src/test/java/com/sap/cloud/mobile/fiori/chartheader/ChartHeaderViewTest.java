/*
 * Robolectric tests of a header view that shows a title, a summary, a trend and a small chart, fed
 * through setChartPlotData with series keyed by integer index, optional series names and optional
 * x labels. The series helper builds one ascending series under key 0. The draw helper lays a view
 * out at 800 by 600, draws it onto a bitmap canvas and returns the shadow that records the drawn
 * text and lines. The tests check how many points each plot type keeps, legend and series naming,
 * the bar chart's grid, and the chart being removed for empty data and coming back with new data.
 */
package com.sap.cloud.mobile.fiori.chartheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.chart.BarChart;
import com.sap.cloud.mobile.fiori.chart.LineChart;
import com.sap.cloud.mobile.fiori.chart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartHeaderViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * For example, series(4) gives {0: [1, 2, 3, 4]}. singletonMap is immutable, so a test that
     * adds a second series first copies the map into a HashMap.
     */
    private static Map<Integer, float[]> series(int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return Collections.singletonMap(0, values);
    }

    /**
     * ShadowLegacyCanvas keeps a history of drawText and drawLine calls, which the tests read
     * instead of pixels.
     */
    private static ShadowLegacyCanvas draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void headerShowsItsTextsAndASmallLineChartOfTheFirstTwelveValues() {
        ChartHeaderView header = new ChartHeaderView(context);
        header.setTitle("Sales");
        header.setSummaryLabel("$12M");
        header.setTrendLabel("+3%");
        // Limits x labels to three characters, so Month1 draws as "Mon" plus an ellipsis.
        header.setMaxCharacterCountXLabel(3);
        List<String> months = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            months.add("Month" + i);
        }
        // Twenty values and twenty labels are given; the line chart keeps only the first twelve of
        // each.
        header.setChartPlotData(series(20), Collections.singletonList("North"), months);

        assertEquals("Sales", ((TextView) header.findViewById(R.id.chart_header_title)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.chart_header_trend).getVisibility());
        LineChart chart = header.findViewById(R.id.chart_header_chart);
        assertEquals(12, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("North", chart.getData().getDataSetByIndex(0).getLabel());
        assertTrue(chart.getLegend().isEnabled());
        ShadowLegacyCanvas canvas = draw(chart);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        // only the first and last of the twelve labels, cut to three characters
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mon\u2026", "North")));
        // Exactly two cut labels are drawn, for the first and last of the twelve points.
        assertEquals(2, Collections.frequency(texts, "Mon\u2026"));

        // An empty map takes the chart view out of the header, while the text views stay.
        header.setChartPlotData(new HashMap<>());
        assertNull(header.findViewById(R.id.chart_header_chart));

        // new data after empty data brings the chart back
        header.setChartPlotData(series(3), Collections.singletonList("North"));
        assertEquals(3, ((LineChart) header.findViewById(R.id.chart_header_chart)).getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("Sales", ((TextView) header.findViewById(R.id.chart_header_title)).getText().toString());
    }

    @Test
    public void barPlotKeepsTwoRowsPerSeriesWithoutTheDebugGridAndTheLegendFollowsTheNames() {
        ChartHeaderView header = new ChartHeaderView(context);
        // Type value 2 selects a bar chart, as the BarChart cast below requires.
        header.setPlotType(ChartHeaderView.PlotType.valueOf(2));
        // The debug flag is static, so the finally block turns it off again to keep it from
        // leaking into other tests.
        BarChart.setDebugEnabled(true);
        try {
            header.setChartPlotData(series(5), null);
            BarChart chart = header.findViewById(R.id.chart_header_chart);
            // One bar series of five values keeps three points. With no names the legend is off
            // and the series label is its key, "0".
            assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
            assertFalse(chart.getLegend().isEnabled());
            assertEquals("0", chart.getData().getDataSetByIndex(0).getLabel());
            // the header switched the bar charts' debug grid off
            ShadowLegacyCanvas canvas = draw(chart);
            for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
                // Any line drawn with GRAPH_ALPHA fails this check, so the debug grid must not be
                // drawn.
                assertTrue(canvas.getDrawnLine(i).paint.getAlpha() != BarChart.GRAPH_ALPHA);
            }

            // The chart found earlier is reused by the new call, so the same object shows the
            // named series: the legend turns on, and with two bar series the second series' three
            // values are cut to two.
            Map<Integer, float[]> two = new HashMap<>(series(5));
            two.put(1, new float[]{4, 5, 6});
            header.setChartPlotData(two, Arrays.asList("Plan", "Actual"));
            assertTrue(chart.getLegend().isEnabled());
            assertEquals(2, chart.getData().getDataSetByIndex(1).getEntryCount());
        } finally {
            BarChart.setDebugEnabled(false);
        }
    }

    @Test
    public void unnamedDataCanBeFollowedByMoreUnnamedSeries() {
        ChartHeaderView header = new ChartHeaderView(context);
        // Unnamed data first, then two series through the overload without names. The new series
        // is labelled "1" from its key, and with no names the legend stays off.
        header.setChartPlotData(series(4), null);
        Map<Integer, float[]> two = new HashMap<>(series(4));
        two.put(1, new float[]{5, 6, 7});
        header.setChartPlotData(two);

        LineChart chart = header.findViewById(R.id.chart_header_chart);
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals("1", chart.getData().getDataSetByIndex(1).getLabel());
        assertFalse(chart.getLegend().isEnabled());
    }
}
