/*
 * Checks LineChartView and LineChart. The tests cover series drawn as 2 dp lines over their index
 * ranges, axis text from label lists and formatters, and ellipsised labels in a narrow chart. They
 * also cover a long press and drag that selects a range, shown in the legend as change and
 * percent, a right-to-left legend, and the legend's row spacing and text size. series builds a
 * two-series view, pixel maps data values to screen points through the left-axis transformer, and
 * selectRange performs the press and drag. QUARTERS formats the legend's values.
 */
package com.sap.cloud.mobile.fiori.chart;

import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.draw;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.layout;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.tap;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.text;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.texts;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LineChartViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Web has four values and the summary "365", while App has three values and no summary; the
     * range test past App's end relies on these different lengths.
     */
    private LineChartView series() {
        LineChartView view = new LineChartView(context);
        view.setLineChartTitle("Visits");
        view.addDataSet(new float[]{80, 90, 95, 100}, "Web", "365");
        view.addDataSet(new float[]{20, 30, 25}, "App");
        view.addLegendSummaryHeader("Total");
        view.updateGraph();
        layout(view, 1000, 1200);
        return view;
    }

    private static MPPointD pixel(LineChart chart, float x, float y) {
        return chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(x, y);
    }

    /**
     * Legend formatter for the range tests: x 2 becomes "Q2" and y 95.4 becomes "95". A range of
     * 15 becomes "+15", while -5 stays "-5" because its minus sign comes from the number itself.
     */
    private static final FioriLegendValueFormatter QUARTERS = new FioriLegendValueFormatter() {
        @Override
        public String formatXValue(float value) {
            return "Q" + (int) value;
        }

        @Override
        public String formatYValue(float value) {
            return String.valueOf(Math.round(value));
        }

        @Override
        public String formatRangeValue(float value) {
            return (value < 0 ? "" : "+") + Math.round(value);
        }
    };

    /** A long press at the first x and a drag to the second; returns where it ended. */
    private static MPPointD selectRange(LineChart chart, float fromX, float toX) {
        // Both points use y 50, which lies within the plotted values, so only the x values decide
        // the range.
        MPPointD from = pixel(chart, fromX, 50);
        MPPointD to = pixel(chart, toX, 50);
        touch(chart, MotionEvent.ACTION_DOWN, (float) from.x, (float) from.y);
        // Idling a second with the finger down lets the long press register before the move, so
        // the drag extends a selection instead of panning.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(chart, MotionEvent.ACTION_MOVE, (float) to.x, (float) to.y);
        touch(chart, MotionEvent.ACTION_UP, (float) to.x, (float) to.y);
        return to;
    }

    @Test
    public void eachSeriesIsA2DpLineThroughItsValuesOverItsIndexRange() {
        LineChartView view = series();
        LineChart chart = (LineChart) view.getChartInstance();
        ShadowLegacyCanvas canvas = draw(chart);

        int web = context.getColor(R.color.sap_ui_chart_palette_qualitative_hue_1);
        int lines = 0;
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            Paint paint = canvas.getDrawnPathPaint(i);
            // Web's line is found by its palette colour and a 2-pixel stroke; at the default
            // density 2 dp is 2 px.
            if (paint.getColor() == web && paint.getStrokeWidth() == 2f) {
                lines++;
                ShadowLegacyPath path = Shadow.extract(canvas.getDrawnPath(i));
                // There is one path point per Web value; the last point, at x 3 and y 100, must
                // sit on the transformer's pixel for that value.
                assertEquals(4, path.getPoints().size());
                assertEquals((float) pixel(chart, 3, 100).x, path.getPoints().get(3).getX(), 0.5f);
                assertEquals((float) pixel(chart, 3, 100).y, path.getPoints().get(3).getY(), 0.5f);
            }
        }
        assertEquals(1, lines);
        assertEquals(0, canvas.getCirclePaintHistoryCount() - 2);
        // half a step of room before the first and after the last value
        assertEquals(-0.5f, view.getXChartMin(), 0f);
        assertEquals(4f, view.getXRange(), 0f);
        // All values are positive, so the left axis starts at 0.
        assertEquals(0f, chart.getAxisLeft().mAxisMinimum, 0f);

        view.setNoDataText("No visits");
        view.resetDataSet();
        // After resetDataSet the only text drawn is the no-data text set just before it.
        assertEquals(Arrays.asList("No visits"), texts(draw(chart)));
    }

    @Test
    public void axisTextComesFromTheListsAndFormatters() {
        LineChart chart = new LineChart(context);
        // Label lists replace the numeric axis text, and the axis titles "Day" and "Sales" are
        // drawn as well.
        chart.setXLabels(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday"));
        chart.setYLabels(Arrays.asList("low", "mid", "high"));
        chart.setXAxisLabel("Day");
        chart.setYAxisLabel("Sales");
        chart.addDataSet(new float[]{1, 4, 2, 3}, "Shop");
        chart.updateGraph();
        layout(chart, 400, 600);
        List<String> texts = texts(draw(chart));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("low", "mid", "high", "Day", "Sales", "Monday")));
        // getLabelFor maps an x value to its list entry, so 1 gives the second label.
        assertEquals("Tuesday", chart.getLabelFor(1f));

        // With only limit labels on, the first and last x labels are drawn and the middle ones are
        // not.
        chart.setOnlyLimitLabels(true);
        chart.setYAxisValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Math.round(value) + " k";
            }
        });
        // Moving the y axis to the right puts its "0 k" text beyond the content's right edge.
        chart.setYAxisToRight();
        ShadowLegacyCanvas canvas = draw(chart);
        texts = texts(canvas);
        assertTrue(texts.containsAll(Arrays.asList("Monday", "Thursday", "0 k")));
        assertFalse(texts.contains("Tuesday"));
        assertTrue(text(canvas, "0 k").x > chart.getViewPortHandler().contentRight());

        // in a narrow chart a label wider than its share ends with an ellipsis
        layout(chart, 40, 600);
        // At 40 px wide, each of the four x labels has at most about 10 px, so "Monday" is
        // shortened to its first letters and an ellipsis.
        chart.setOnlyLimitLabels(false);
        texts = texts(draw(chart));
        assertFalse(texts.contains("Monday"));
        // The first string drawn is expected to be the shortened "Monday".
        assertTrue(texts.get(0).startsWith("M") && texts.get(0).endsWith("\u2026"));
    }

    @Test
    public void eachYLabelIsDrawnOnceAtItsOwnLine() {
        LineChart chart = new LineChart(context);
        List<String> levels = Arrays.asList("none", "few", "many", "all");
        // Four y labels over values from 0 to 23; each must be drawn exactly once, not repeated on
        // several grid lines.
        chart.setYLabels(levels);
        chart.addDataSet(new float[]{0, 23}, "Shop");
        chart.updateGraph();
        layout(chart, 400, 600);
        List<String> texts = texts(draw(chart));
        for (String level : levels) {
            assertEquals(texts.toString(), 1, Collections.frequency(texts, level));
        }
    }

    @Test
    public void longPressAndDragSelectsARangeTheLegendShowsAsChangeAndATapEndsIt() {
        LineChartView view = series();
        // The formatter is set before the selection, so the legend text below comes out in quarter
        // form.
        view.setLegendValueFormatter(QUARTERS);
        LineChart chart = (LineChart) view.getChartInstance();
        // Selects from index 0 to 2 and keeps the end point for the tap that ends the range.
        MPPointD to = selectRange(chart, 0, 2);

        // Percentages are rounded: 15 / 80 = 18.75 % is drawn as "19%", and 5 / 20 is exactly 25
        // %.
        ShadowLegacyCanvas canvas = draw(chart);
        // Web went from 80 to 95 (+15, 19 %), App from 20 to 25 (+5, 25 %)
        assertTrue(texts(canvas).toString(), texts(canvas).containsAll(Arrays.asList("Q0 - Q2", "+15", "19%", "+5", "25%")));

        // A tap at the drag's end point ends the range and selects that single index, so the
        // legend shows Q2 with Web's 95 and App's 25.
        tap(chart, (float) to.x, (float) to.y);

        List<String> texts = texts(draw(chart));
        assertFalse(texts.contains("Q0 - Q2"));
        assertTrue(texts.containsAll(Arrays.asList("Q2", "95", "25")));
    }

    @Test
    public void aRangeDraggedPastTheShorterSeriesEndsAtItsLastValue() {
        LineChartView view = series();
        view.setLegendValueFormatter(QUARTERS);
        LineChart chart = (LineChart) view.getChartInstance();
        selectRange(chart, 1, 3);

        // App has no value at Q3, so the range stops at Q2: Web 90 to 95, App 30 to 25
        List<String> texts = texts(draw(chart));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Q1 - Q2", "+5", "-5")));
    }

    @Test
    public void rightToLeftMirrorsTheLegendAndAFallingRangeTakesTheNegativeColour() {
        LineChartView view = new LineChartView(context);
        // Right-to-left is set on the view before data and layout, and the chart inside is
        // expected to follow it.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // A falling series: 100 to 70 over indices 0 to 2, a change of -30.
        view.addDataSet(new float[]{100, 90, 70}, "Web");
        view.updateGraph();
        view.setLegendValueFormatter(QUARTERS);
        layout(view, 1000, 1200);
        LineChart chart = (LineChart) view.getChartInstance();
        selectRange(chart, 0, 2);

        ShadowLegacyCanvas canvas = draw(chart);
        // the legend starts at the right edge and reads leftwards, its range too
        ShadowCanvas.TextHistoryEvent web = text(canvas, "Web");
        // Right-aligned text has its x at its right end. "Web" anchored beyond 500 of 1000 px,
        // with "-30" to its left, shows the legend reading right to left.
        assertEquals(Paint.Align.RIGHT, web.paint.getTextAlign());
        assertTrue(web.x > 500 && text(canvas, "-30").x < web.x);
        // text() throws if the reversed range label "Q2 - Q0" was not drawn, so this call is
        // itself the check.
        text(canvas, "Q2 - Q0");
        // Web fell by 30: its mark is drawn in the negative colour
        boolean negativeMark = false;
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            // Any path painted in the negative text colour counts as the mark.
            negativeMark |= canvas.getDrawnPathPaint(i).getColor() == context.getColor(R.color.sap_ui_negative_text);
        }
        assertTrue(negativeMark);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void legendRowsAreOneDpApartAndTakeTheLegendTextSize() {
        LineChartView view = series();
        view.setLegendTextSize(20f);
        ShadowLegacyCanvas canvas = draw(view.getChartInstance());
        // Web's row sits directly above App's, with baselines 2 px, or 1 dp, apart.
        assertEquals(2f, text(canvas, "App").y - text(canvas, "Web").y, 0.01f);
        assertEquals(40f, text(canvas, "Web").paint.getTextSize(), 0.01f);
        // App has no summary value, so "--" follows its name, while Web's "365" appears alongside
        // the "Total" header.
        assertEquals("--", texts(canvas).get(texts(canvas).indexOf("App") + 1));
        assertTrue(texts(canvas).containsAll(Arrays.asList("Total", "365")));
    }
}
