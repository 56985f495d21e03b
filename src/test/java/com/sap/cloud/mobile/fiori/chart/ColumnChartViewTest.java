/*
 * Checks ColumnChartView and its ColumnChart. The tests cover the header's title and status,
 * grouped columns in palette colours that stand on zero under their x labels, and an axis that
 * drops below zero for negative values. They also cover tap selection shown in the legend and
 * cleared by a second tap or by new data, the default zoom with panning and edge fades, the
 * no-data text, and the debug grid. Most tests start from twoSeries. Drawing goes through
 * ChartTestSupport's recording canvas, and rectangles are told apart by palette colour or by a
 * LinearGradient shader.
 */
package com.sap.cloud.mobile.fiori.chart;

import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.draw;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.layout;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.rects;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.tap;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.text;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.texts;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.TransformerColumnChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColumnChartViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a view laid out at 1000 by 1200 with series Plan and Actual over Jan to Mar. Plan is
     * given "105" as a third argument and a "Total" summary header is added; the tap test later
     * finds both in the legend.
     */
    private ColumnChartView twoSeries() {
        ColumnChartView view = new ColumnChartView(context);
        view.setColumnChartTitle("Revenue");
        view.setStatusString("Updated");
        view.setXLabels(Arrays.asList("Jan", "Feb", "Mar"));
        view.addDataSet(new float[]{30, 55, 20}, "Plan", "105");
        view.addDataSet(new float[]{10, 45, 60}, "Actual");
        view.addLegendSummaryHeader("Total");
        view.updateGraph();
        layout(view, 1000, 1200);
        return view;
    }

    @Test
    public void panelShowsTitleAndGroupsColumnsInPaletteColoursUnderTheirLabels() {
        ColumnChartView view = twoSeries();
        // The header is child 1 of the view, with the title at index 0 and the status at index 1.
        TextView title = (TextView) ((android.view.ViewGroup) view.getChildAt(1)).getChildAt(0);
        TextView status = (TextView) ((android.view.ViewGroup) view.getChildAt(1)).getChildAt(1);
        // The title text carries five trailing spaces, the same five a null title leaves on its
        // own.
        assertEquals("Revenue     ", title.getText().toString());
        assertEquals("Updated", status.getText().toString());

        ColumnChart chart = (ColumnChart) view.getChartInstance();
        ShadowLegacyCanvas canvas = draw(chart);
        List<ShadowCanvas.RectPaintHistoryEvent> plan = rects(canvas, context.getColor(R.color.sap_ui_chart_palette_qualitative_hue_1));
        List<ShadowCanvas.RectPaintHistoryEvent> actual = rects(canvas, context.getColor(R.color.sap_ui_chart_palette_qualitative_hue_2));
        assertEquals(3, plan.size());
        assertEquals(3, actual.size());
        float bottom = chart.getViewPortHandler().contentBottom();
        for (int i = 0; i < 3; i++) {
            // columns stand on 0 and a group's middle is under its label
            assertEquals(bottom, plan.get(i).bottom, 0.5f);
            // A group spans from Plan's left edge to Actual's right edge; the label's x is where
            // it starts, so adding half its measured width gives its centre.
            float middle = (plan.get(i).left + actual.get(i).right) / 2f;
            ShadowCanvas.TextHistoryEvent label = text(canvas, Arrays.asList("Jan", "Feb", "Mar").get(i));
            assertEquals(middle, label.x + label.paint.measureText(label.text) / 2f, 0.5f);
            // Within a group Plan comes first, with a gap before Actual.
            assertTrue(plan.get(i).right < actual.get(i).left);
        }
        // heights follow the values: 55 against 30
        assertEquals((bottom - plan.get(1).top) / 55f, (bottom - plan.get(0).top) / 30f, 0.05f);
        // With every value positive the left axis starts exactly at 0.
        assertEquals(0f, chart.getAxisLeft().mAxisMinimum, 0f);
    }

    @Test
    public void aMissingTitleLeavesTheTitleBlank() {
        ColumnChartView view = new ColumnChartView(context);
        view.setColumnChartTitle(null);
        TextView title = (TextView) ((android.view.ViewGroup) view.getChildAt(1)).getChildAt(0);
        assertEquals("     ", title.getText().toString());
    }

    @Test
    public void negativeValueLowersTheAxisBelowZero() {
        ColumnChartView view = new ColumnChartView(context);
        view.addDataSet(new float[]{3, -2}, "Profit");
        view.updateGraph();
        // The check is strictly below -2, so the axis leaves room under the lowest value.
        assertTrue(((ColumnChart) view.getChartInstance()).getAxisLeft().mAxisMinimum < -2f);
    }

    @Test
    public void tapSelectsTheIndexInEverySeriesAndASecondTapClearsIt() {
        ColumnChartView view = twoSeries();
        ColumnChart chart = (ColumnChart) view.getChartInstance();
        // Actual's February entry: set 1, index 1, value 45.
        BarEntry actualFeb = chart.getBarData().getDataSetByIndex(1).getEntryForIndex(1);
        // Converts that x and a y of 10, inside the 45 column, to pixels on the left axis so the
        // tap lands on the column.
        MPPointD point = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(actualFeb.getX(), 10f);

        tap(chart, (float) point.x, (float) point.y);

        assertTrue(chart.valuesToHighlight());
        List<String> legend = texts(draw(chart));
        // the legend shows the selected index and each series' value there, beside the summary column
        assertTrue(legend.toString(), legend.containsAll(Arrays.asList("Total", "105", "--", "1", "55", "45")));

        // Tapping the same point again turns the selection off, and Plan's 55 leaves the legend.
        tap(chart, (float) point.x, (float) point.y);

        assertFalse(chart.valuesToHighlight());
        assertFalse(texts(draw(chart)).contains("55"));
    }

    @Test
    public void newDataAfterATapLeavesNoSelectedValuesInTheLegend() {
        ColumnChartView view = twoSeries();
        ColumnChart chart = (ColumnChart) view.getChartInstance();
        MPPointD point = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(
                chart.getBarData().getDataSetByIndex(1).getEntryForIndex(1).getX(), 10f);
        tap(chart, (float) point.x, (float) point.y);

        // The data is replaced by a single two-value set. 55 was only ever a Plan value, so if it
        // were still drawn the old selection would have survived.
        view.resetDataSet();
        view.addDataSet(new float[]{8, 9}, "Only");
        view.updateGraph();

        List<String> legend = texts(draw(chart));
        assertTrue(legend.contains("Only"));
        assertFalse(legend.toString(), legend.contains("55"));
    }

    @Test
    public void defaultZoomShowsAboutTwelveColumnsAndFadesTheEdgesThereIsMoreBeyond() {
        ColumnChartView view = new ColumnChartView(context);
        // 126 equal values, more than the default zoom shows at once.
        float[] values = new float[126];
        Arrays.fill(values, 4f);
        view.addDataSet(values, "Visits");
        view.updateGraph();
        layout(view, 1000, 1200);
        ColumnChart chart = (ColumnChart) view.getChartInstance();

        // A 10× x scale: 126 columns over 10 content widths leaves about 12.6 visible at once,
        // starting at x 0.
        assertEquals(10f, chart.getViewPortHandler().getScaleX(), 0.01f);
        assertEquals(0f, chart.getLowestVisibleX(), 0f);
        // At the left end the columns continue on one side only, so a single edge fade is drawn.
        assertEquals(1, shades(draw(chart)));

        touch(chart, MotionEvent.ACTION_DOWN, 600, 500);
        touch(chart, MotionEvent.ACTION_MOVE, 300, 400);
        // The drag moves 300 px left and 100 px up. With, for example, 900 px of content width the
        // expected start is 300 / 900 / 10 × 126 = 4.2 columns, less TransformerColumnChart.DX.
        touch(chart, MotionEvent.ACTION_UP, 300, 400);

        // panned along x only, by the finger's way: 300 px of 10 content widths for 126 columns (drawn 0.4 right)
        assertEquals(300f / chart.getViewPortHandler().contentWidth() / 10f * 126f - TransformerColumnChart.DX,
                chart.getLowestVisibleX(), 0.01f);
        // Once the view has panned away from the start, columns lie beyond both edges, so two
        // fades are drawn.
        assertEquals(2, shades(draw(chart)));
    }

    /**
     * Counts rectangles painted with a LinearGradient shader; this is how edge fades are told
     * apart from columns.
     */
    private static int shades(ShadowLegacyCanvas canvas) {
        int shades = 0;
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            if (canvas.getDrawnRect(i).paint.getShader() instanceof LinearGradient) {
                shades++;
            }
        }
        return shades;
    }

    @Test
    public void withoutDataTheNoDataTextIsDrawnInItsSizeAndColour() {
        ColumnChartView view = new ColumnChartView(context);
        view.setNoDataText("No sales yet");
        // The size is given in sp, so the drawn paint size is expected to be 20 times the scaled
        // density.
        view.setNoDataTextSize(20f);
        view.setNoDataTextColor(Color.RED);
        layout(view, 1000, 1200);

        // No data was added, so the chart draws the no-data text, centred horizontally.
        ShadowCanvas.TextHistoryEvent text = text(draw(view.getChartInstance()), "No sales yet");
        assertEquals(Color.RED, text.paint.getColor());
        assertEquals(20f * context.getResources().getDisplayMetrics().scaledDensity, text.paint.getTextSize(), 0.01f);
        assertEquals(view.getChartInstance().getWidth() / 2f, text.x, 0.5f);
    }

    @Test
    public void debugGridIsDrawnUnderEveryColumnChart() {
        ColumnChartView view = twoSeries();
        int critical = context.getColor(R.color.sap_ui_critical_text);
        // The debug switch is static on ColumnChart, so finally turns it off again and keeps it
        // from reaching other tests in the same JVM.
        ColumnChart.setDebugEnabled(true);
        try {
            ShadowLegacyCanvas canvas = draw(view.getChartInstance());
            ShadowCanvas.LinePaintHistoryEvent first = canvas.getDrawnLine(0);
            // Alpha is removed from both sides: the first line's RGB must match the critical text
            // colour, and its alpha is checked on its own.
            assertEquals(Color.rgb(Color.red(critical), Color.green(critical), Color.blue(critical)),
                    first.paint.getColor() | 0xFF000000);
            // Alpha 50 of 255; the count check that follows needs at least (1119 + 1000) / 5 = 423
            // lines, using integer division.
            assertEquals(50, first.paint.getAlpha());
            // a line every 5 dp down the chart's height and across its width
            assertTrue(canvas.getLinePaintHistoryCount() >= (1119 + 1000) / 5);
        } finally {
            ColumnChart.setDebugEnabled(false);
        }
    }
}
