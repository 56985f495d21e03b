/*
 * Renders chart sections with Robolectric native graphics and checks what they show. A Column
 * chart content section should show its column chart at the configured height, hide the line
 * chart, and put per-series averages in the legend. Range values should be formatted with a sign
 * and two decimals. An analytic card collection should show one card per item and report a tap on
 * a card through the callback. Each test builds its section with Sections.show and reads views by
 * id.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.FioriLegend;
import com.sap.cloud.mobile.fiori.chart.ColumnChartView;
import com.sap.cloud.mobile.fiori.chartcard.ChartCardView;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.models.AnalyticCardCollectionModel;
import com.sap.mdk.client.ui.fiori.sections.models.ChartContentSectionModel;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Native graphics mode gives the chart views real measurement and drawing, which the height and
 * layout assertions rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ChartSectionsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own activity and an empty
     * calls log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback callback = new RecordingCallback();

    @Test
    public void chartContentShowsTheChartOfItsTypeWithTheSummaryOfEachSeries() throws Exception {
        ChartContentSection section = Sections.show(activity, R.layout.chart_content_section, new ChartContentSectionModel(new JSONObject(
                "{usesHeader: true, headerTitle: 'Sales', items: {Title: 'Quarter', StatusText: 'Q3',"
                        + " ChartView: {ChartType: 'Column', ChartHeight: 200, SeriesTitles: ['North', 'South'],"
                        + " Data: [[1, 2, 3], [4, 6, 8]], CategoryTitles: ['Jul', 'Aug', 'Sep']},"
                        + " SummaryView: {AggregateItem: {Title: 'Mean', Value: {LeadingUnit: '$', Function: 'AVERAGE'}}}}}"), callback));

        ColumnChartView column = section.findViewById(R.id.column_chart);
        assertEquals(View.VISIBLE, column.getVisibility());
        assertEquals(View.VISIBLE, column.getChartInstance().getVisibility());
        // A positive height shows that the chart was actually laid out, not just made visible.
        assertTrue(column.getChartInstance().getHeight() > 0);
        assertEquals(View.GONE, section.findViewById(R.id.line_chart).getVisibility());
        // ChartHeight is in dp and is converted to pixels by screen density, with the fraction
        // truncated: 200 at density 1.0, or 400 at 2.0.
        assertEquals((int) (200 * activity.getResources().getDisplayMetrics().density), column.getLayoutParams().height);
        assertTrue(RecordingCallback.texts(section).containsAll(Arrays.asList("Sales", "Q3")));
        FioriLegend legend = (FioriLegend) column.getChartInstance().getLegend();
        assertEquals("Mean", legend.getLegendSummaryHeader());
        // AVERAGE over each series: North (1+2+3)/3 = 2.0 and South (4+6+8)/3 = 6.0, each prefixed
        // with the LeadingUnit "$".
        assertEquals("$2.0", legend.getLegendSummaryValues().get("North"));
        assertEquals("$6.0", legend.getLegendSummaryValues().get("South"));
    }

    @Test
    public void chartRangeValuesShowTheSignedNumberWithoutPadding() throws Exception {
        ChartContentSection section = Sections.show(activity, R.layout.chart_content_section, new ChartContentSectionModel(new JSONObject(
                "{items: {Title: 'Quarter', ChartView: {ChartType: 'Column', Data: [[1, 2]], CategoryTitles: ['Jul', 'Aug']}}}"), callback));

        // 12.5 is expected as "+12.50": an explicit plus sign, two decimals, and no padding.
        assertEquals("+12.50", section.valueFormatter().formatRangeValue(12.5f));
    }

    @Test
    public void analyticCardsShowOneCardPerItemAndReportPresses() throws Exception {
        AnalyticCardCollection section = Sections.show(activity, R.layout.analytic_card_collection, new AnalyticCardCollectionModel(new JSONObject(
                "{items: [{ChartType: 'Line', Title: 'Revenue', Metric: '12', LeadingUnit: 'USD', TrendTitle: '+5%',"
                        + " SeriesTitle: ['Plan'], DataSeries: {CategoryTitles: ['A', 'B'], Data: [[1, 2]]}},"
                        + " {ChartType: 'Bar', Title: 'Cost', Metric: '7', DataSeries: {CategoryTitles: ['A'], Data: [[3]]}}]}"), callback));

        RecyclerView cards = ((ChartCardView) section.findViewById(R.id.analyticChartCardView)).getRecyclerView();
        // Measuring and laying out at an exact 320x1600 lets the card list create views for both
        // cards.
        section.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        section.layout(0, 0, 320, 1600);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertTrue(RecordingCallback.texts(section).containsAll(Arrays.asList("Revenue", "Cost")));
        View second = cards.getChildAt(1);
        // Touches the centre of the second card, which is adapter position 1.
        float x = second.getX() + second.getWidth() / 2f;
        float y = second.getY() + second.getHeight() / 2f;
        touch(cards, MotionEvent.ACTION_DOWN, x, y);
        touch(cards, MotionEvent.ACTION_UP, x, y);
        // Only the press is recorded, with position 1, so the touch went to the second card.
        assertEquals("[onPress 1]", callback.calls.toString());
    }

    /**
     * A down or up event with the same start and event time. The event is recycled after dispatch
     * to return it to the MotionEvent pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
