/*
 * Checks that BarChartView draws horizontal bars. Every bar starts at the content's left edge and
 * its length scales with its value; categories run top to bottom with their labels on the left,
 * and the value axis sits below. Each test fills a view or a bare BarChart with labels and data
 * sets, calls updateGraph, lays it out at a fixed size and draws it onto a recording canvas
 * through ChartTestSupport. It then finds bars by palette colour and text by its string. Taps sent
 * through the same helper check group selection, widening of the label column and the legend's
 * values.
 */
package com.sap.cloud.mobile.fiori.chart;

import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.draw;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.layout;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.rects;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.tap;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.text;
import static com.sap.cloud.mobile.fiori.chart.ChartTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.github.mikephil.charting.utils.ViewPortHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BarChartViewTest {
    /**
     * Application context from Robolectric; the views are built without an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void barsLieAcrossWithTheCategoriesTopToBottomAndTheValuesBelow() {
        BarChartView view = new BarChartView(context);
        view.setBarChartTitle("Stock");
        view.setXLabels(Arrays.asList("North", "South", "West"));
        view.addDataSet(new float[]{30, 80, 50}, "Units");
        view.updateGraph();
        // Layout comes after updateGraph, and the viewport read below reflects this 1000 by 1200
        // size.
        layout(view, 1000, 1200);
        BarChart chart = (BarChart) view.getChartInstance();
        ViewPortHandler port = chart.getViewPortHandler();

        ShadowLegacyCanvas canvas = draw(chart);
        // Bars are found by the first qualitative palette colour, the single set's colour, so
        // three values give three rectangles.
        List<ShadowCanvas.RectPaintHistoryEvent> bars = rects(canvas, context.getColor(R.color.sap_ui_chart_palette_qualitative_hue_1));
        assertEquals(3, bars.size());
        float[] values = {30, 80, 50};
        for (int i = 0; i < 3; i++) {
            ShadowCanvas.RectPaintHistoryEvent bar = bars.get(i);
            assertEquals(port.contentLeft(), bar.left, 0.5f);
            // Compares length per unit with the 80 bar: a 30 bar ending at contentLeft + 120 and
            // an 80 bar ending at contentLeft + 320 both give 4 px per unit.
            assertEquals((bars.get(1).right - port.contentLeft()) / 80f, (bar.right - port.contentLeft()) / values[i], 0.05f);
            // the category's label stands left of the content, level with its bar
            ShadowCanvas.TextHistoryEvent label = text(canvas, Arrays.asList("North", "South", "West").get(i));
            assertTrue(label.x < port.contentLeft());
            // Text y is the baseline, so the label may sit up to one text size below the bar's
            // bottom and still count as level with it.
            assertTrue(label.y > bar.top && label.y < bar.bottom + label.paint.getTextSize());
        }
        // Each bar ends above the next one's top, so North is uppermost, then South, then West.
        assertTrue(bars.get(0).bottom < bars.get(1).top);
        assertTrue(bars.get(1).bottom < bars.get(2).top);
        // the values' axis is the right one, drawn below the bars
        assertFalse(chart.getAxisLeft().isEnabled());
        // text() returns the first "0" drawn, which is taken as the value axis's zero; its
        // baseline lies below the content area.
        ShadowCanvas.TextHistoryEvent zero = text(canvas, "0");
        assertTrue(zero.y > port.contentBottom());
    }

    @Test
    public void severalSetsShareEachCategoryAsAGroupAndATapSelectsTheWholeGroup() {
        BarChartView view = new BarChartView(context);
        List<String> labels = Arrays.asList("North", "South", "West");
        view.setXLabels(labels);
        view.addDataSet(new float[]{30, 80, 50}, "Units");
        view.addDataSet(new float[]{10, 20, 60}, "Returns");
        view.updateGraph();
        layout(view, 1000, 1200);
        BarChart chart = (BarChart) view.getChartInstance();
        ViewPortHandler port = chart.getViewPortHandler();
        ShadowLegacyCanvas canvas = draw(chart);
        List<ShadowCanvas.RectPaintHistoryEvent> units = rects(canvas, context.getColor(R.color.sap_ui_chart_palette_qualitative_hue_1));
        List<ShadowCanvas.RectPaintHistoryEvent> returns = rects(canvas, context.getColor(R.color.sap_ui_chart_palette_qualitative_hue_2));
        // Expected geometry: with 900 px of content a category is 300 px, and each of the two sets
        // gets 300 × 0.67 / 2 = 100.5 px.
        float category = port.contentHeight() / 3, share = category * (1 - 0.33f) / 2;
        for (int i = 0; i < 3; i++) {
            // a third of the category is space around the group; a bar takes 0.84 of its set's share, 0.16 is gap
            float top = port.contentTop() + category * i;
            // Units' top is the category top, plus half the 0.33 space (49.5 px in the example),
            // plus 0.08 of its share (about 8 px).
            assertEquals(top + category * 0.33f / 2 + share * 0.08f, units.get(i).top, 1f);
            assertEquals(share * 0.84f, units.get(i).bottom - units.get(i).top, 1f);
            // Returns begins 0.16 of a share below Units' bottom: 0.08 of gap under Units' bar and
            // 0.08 above its own.
            assertEquals(units.get(i).bottom + share * 0.16f, returns.get(i).top, 1f);
            // The label's baseline is at the middle of its category.
            assertEquals(top + category / 2, text(canvas, labels.get(i)).y, 1f);
        }

        // Taps 5 px inside the left end of South's Returns bar, at its vertical middle.
        tap(chart, returns.get(1).left + 5, (returns.get(1).top + returns.get(1).bottom) / 2);
        // the legend shows the values of both sets in the tapped category
        List<String> texts = texts(draw(chart));
        // Everything from the first "Units" on is the legend: each set's name followed by its
        // South value, 80 and 20.
        assertEquals(Arrays.asList("Units", "80", "Returns", "20"), texts.subList(texts.indexOf("Units"), texts.size()));

        // new data leaves no selected values in the legend
        view.resetDataSet();
        view.addDataSet(new float[]{5, 9}, "Only");
        view.updateGraph();
        texts = texts(draw(chart));
        // With the data replaced, nothing follows the new set's name in the legend.
        assertEquals(Arrays.asList("Only"), texts.subList(texts.indexOf("Only"), texts.size()));
    }

    @Test
    public void tapOnTheLabelColumnWidensItForLongLabelsAndATapOnABarSelectsItsCategory() {
        // A 100-character label of 'x', made by replacing the NULs of a fresh char array, far
        // wider than a 200 px chart allows.
        String longLabel = new String(new char[100]).replace('\0', 'x');
        BarChart chart = new BarChart(context);
        chart.setXLabels(Arrays.asList(longLabel, "B"));
        chart.addDataSet(new float[]{3, 5}, "Units");
        chart.updateGraph();
        // At 200 by 600 the full label does not fit, so the first draw leaves it out.
        layout(chart, 200, 600);
        ViewPortHandler port = chart.getViewPortHandler();
        assertFalse(texts(draw(chart)).contains(longLabel));

        // Taps midway down the label column, left of the content; afterwards the full label is
        // drawn and no value is highlighted.
        tap(chart, port.contentLeft() / 2f, (port.contentTop() + port.contentBottom()) / 2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(texts(draw(chart)).contains(longLabel));
        assertFalse(chart.valuesToHighlight());

        // A point 10 px inside the content's lower-left corner lies on the lower bar, category "B"
        // with value 5.
        tap(chart, port.contentLeft() + 10f, port.contentBottom() - 10f);

        // the lower bar: the legend shows its x (category 1 stands at 1.5) and value
        assertTrue(chart.valuesToHighlight());
        assertTrue(texts(draw(chart)).containsAll(Arrays.asList("1.5", "5")));
    }
}
