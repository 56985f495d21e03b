/*
 * Robolectric tests that put a chart card list into a live activity, feed it small card models
 * through its adapter and lay it out at a fixed 320 by 800 pixels. The tests then read titles,
 * spans, summary and trend texts, chart data, card sizes and click reports from the laid-out
 * children. The card helper builds each model with an empty initializePlotDataSet and then sets a
 * single three-point series. The show helper sets the layout type, then the layout manager, then
 * the adapter, and only then measures and lays out, so children exist before any assertion reads
 * them. The touch helper sends synthetic events straight to the list.
 */
package com.sap.cloud.mobile.fiori.chartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.chart.BarChart;
import com.sap.cloud.mobile.fiori.chart.LineChart;
import com.sap.cloud.mobile.fiori.chart.R;
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartCardViewTest {
    /**
     * Robolectric creates the activity and takes it through its lifecycle once per test instance;
     * each show call replaces its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a model from the given plot type, title and trend with a fixed summary, three month
     * labels and one series. The summary parts " 12 ", "USD" and "M" are expected to show as "USD
     * 12M", so the value's spaces are dropped.
     */
    private static ChartCardDataModel card(int plotType, String title, ChartCardDataModel.ChartCardTrend trend) {
        ChartCardDataModel model = new ChartCardDataModel(plotType, title, "Today",
                new ChartCardDataModel.ChartCardSummary(" 12 ", "USD", "M"), trend,
                new ArrayList<>(Arrays.asList("September", "October", "November")), null, null) {
            @Override
            protected void initializePlotDataSet(int numberOfDataSets) {
            }
        };
        // LinkedHashMap keeps insertion order, so Plan is series 0, and its three values match the
        // three month labels.
        Map<String, float[]> data = new LinkedHashMap<>();
        data.put("Plan", new float[]{3, 4, 5});
        model.setPlotDataSet(data);
        return model;
    }

    private ChartCardView show(ChartCardViewAdapter adapter) {
        return show(adapter, 0);
    }

    /**
     * The layout type is set before setViewLayoutManager and the adapter before measuring; the
     * horizontal test relies on this order, and without an adapter there would be no children to
     * measure. The EXACTLY specs make child sizes predictable.
     */
    private ChartCardView show(ChartCardViewAdapter adapter, int layoutType) {
        ChartCardView cards = new ChartCardView(activity);
        activity.setContentView(cards);
        cards.setLayoutType(layoutType);
        cards.setViewLayoutManager();
        cards.setViewAdapter(adapter);
        cards.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 320, 800);
        return cards;
    }

    /**
     * Down time and event time are both now, since no gesture length is needed. MotionEvent.obtain
     * takes events from a pool, so each one is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void cardsShowTheirTextsAndChartAndReportClicks() {
        // The first card is a titled line chart with a rising trend; the second is a horizontal
        // bar chart with an empty title and a falling trend.
        List<ChartCardDataModel> models = Arrays.asList(
                card(ChartCardDataModel.LINE_CHART, "Revenue", new ChartCardDataModel.ChartCardTrend(true, "+5%")),
                card(ChartCardDataModel.HORIZONTAL_BAR_CHART, "", new ChartCardDataModel.ChartCardTrend(false, "-2%")));
        ChartCardViewAdapter adapter = new ChartCardViewAdapter(activity, models, 0);
        // The title style is applied as a span on each card title; below it is read back over the
        // seven characters of Revenue.
        adapter.setChartCardTitleStyle(new ForegroundColorSpan(Color.RED));
        ChartCardView cards = show(adapter);
        final List<Integer> clicked = new ArrayList<>();
        cards.setItemClickListener(new FioriItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                clicked.add(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });

        // Both cards fit in the 800-pixel height, so the list holds two child views.
        RecyclerView list = cards.getRecyclerView();
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        // a phone shows one card a row: the width less the margins, 240 dp high
        assertEquals(320 - 2 * 16, first.getWidth());
        assertEquals(240, first.getHeight());
        TextView title = first.findViewById(R.id.chart_card_title);
        assertEquals("Revenue", title.getText().toString());
        assertEquals(Color.RED, ((Spanned) title.getText()).getSpans(0, 7, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("USD 12M", ((TextView) first.findViewById(R.id.chart_card_summary_value)).getText().toString());
        Spanned trend = (Spanned) ((TextView) first.findViewById(R.id.chart_card_trend)).getText();
        ForegroundColorSpan[] trendColours = trend.getSpans(0, trend.length(), ForegroundColorSpan.class);
        // The trend text may carry more than one colour span, so the last one is read; a rising
        // trend must end in the positive text colour.
        assertEquals(activity.getColor(R.color.sap_ui_positive_text), trendColours[trendColours.length - 1].getForegroundColor());
        LineChart chart = first.findViewById(R.id.chart_card_chart);
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        // the card view's label limit (5 characters) reaches the adapter
        assertEquals("Septe\u2026", chart.getXAxis().getValueFormatter().getFormattedValue(0f));

        View second = list.getChildAt(1);
        // An empty title is shown as two dashes instead of blank text.
        assertEquals("--", ((TextView) second.findViewById(R.id.chart_card_title)).getText().toString());
        assertTrue(second.findViewById(R.id.chart_card_chart) instanceof BarChart);

        // Taps the vertical middle of the second card at x 100. A down and an up at the same point
        // count as a click, reported with adapter position 1.
        float y = second.getTop() + second.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void eachChartEndsInsideItsCardBelowTheTexts() {
        // Three cards, one for each chart type. Each chart must have a height, end above the
        // card's bottom padding and start below the row that holds the summary value.
        RecyclerView list = show(new ChartCardViewAdapter(activity, Arrays.asList(
                card(ChartCardDataModel.LINE_CHART, "Line", null), card(ChartCardDataModel.COLUMN_CHART, "Column", null),
                card(ChartCardDataModel.HORIZONTAL_BAR_CHART, "Bar", null)), 0)).getRecyclerView();
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View card = list.getChildAt(i);
            View chart = card.findViewById(R.id.chart_card_chart);
            assertTrue(chart.getHeight() > 0 && chart.getBottom() <= card.getHeight() - card.getPaddingBottom());
            assertTrue(chart.getTop() >= ((View) card.findViewById(R.id.chart_card_summary_value).getParent()).getBottom());
        }
    }

    @Test
    public void withoutSpannableStringsTheCardTextsArePlain() {
        ChartCardViewAdapter adapter = new ChartCardViewAdapter(activity, Arrays.asList(
                card(ChartCardDataModel.COLUMN_CHART, "Costs", new ChartCardDataModel.ChartCardTrend(true, "+1%"))), 0);
        // With spannable strings off, the title keeps its text, and the Spanned cast still
        // succeeds, but no CharacterStyle span is attached.
        adapter.setUseSpannableStrings(false);
        View first = show(adapter).getRecyclerView().getChildAt(0);
        CharSequence title = ((TextView) first.findViewById(R.id.chart_card_title)).getText();
        assertEquals("Costs", title.toString());
        assertEquals(0, ((Spanned) title).getSpans(0, title.length(), CharacterStyle.class).length);
    }

    @Test
    public void aReboundCardShowsTheTrendItsPreviousCardHid() {
        ChartCardViewAdapter adapter = new ChartCardViewAdapter(activity, Arrays.asList(
                card(ChartCardDataModel.LINE_CHART, "Flat", null),
                card(ChartCardDataModel.LINE_CHART, "Rising", new ChartCardDataModel.ChartCardTrend(true, "+4%"))), 0);
        // One holder, created directly for the line type, is bound first to the card without a
        // trend and then to the one with a trend. The trend must then show as visible with +4%, so
        // a later bind undoes what an earlier one hid.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(show(adapter).getRecyclerView(), ChartCardDataModel.LINE_CHART);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        TextView trend = holder.itemView.findViewById(R.id.chart_card_trend);
        assertEquals(View.VISIBLE, trend.getVisibility());
        assertEquals("+4%", trend.getText().toString());
    }

    @Test
    public void scrollableCardsSitInOneRowWithAGradientOverTheCardPeekingIn() {
        List<ChartCardDataModel> models = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            models.add(card(ChartCardDataModel.COLUMN_CHART, "Card " + i, null));
        }
        // Both the adapter and the view get layout type 1, which must give a horizontal layout
        // manager.
        ChartCardView cards = show(new ChartCardViewAdapter(activity, models, 1), 1);
        RecyclerView list = cards.getRecyclerView();
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
        // one gutter narrower than the row, so the next card peeks in at the end
        View second = list.getChildAt(1);
        assertTrue(second.getLeft() < 320 && second.getRight() > 320);
        // The list's foreground is a gradient drawable that sits over the card at the edge.
        assertTrue(list.getForeground() instanceof GradientDrawable);
    }
}
