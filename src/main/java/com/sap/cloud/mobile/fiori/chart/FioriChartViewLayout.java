/*
 * Builds a vertical chart container made of a top spacer, a wrapping flex row holding a bold title
 * and a status text, a thin divider, and then the chart itself. A subclass creates its chart and
 * passes it to initialize, which stores the chart, styles both text views and adds every child in
 * that order. The title and status setters store their strings and push them to the text views
 * only once those views exist. The scale, zoom and reset methods forward directly to the stored
 * chart, so they rely on initialize having run first.
 */
package com.sap.cloud.mobile.fiori.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.sap.cloud.mobile.fiori.font.FioriFont;

/**
 * This class is responsible for instantiating the common chart components with custom styling.
 * The common components are Charts' title and charts' time stamps.
 */
class FioriChartViewLayout extends LinearLayout {


    /**
     * Created by initialize; both text views stay null until then, which is why the setters check
     * for null.
     */
    private TextView mChartTitleView;
    /**
     * Set once by initialize; every forwarding method dereferences it.
     */
    private BarLineChartBase mChart;
    private TextView mTimeStampView;

    /**
     * Kept separately from the views so values set before initialize are applied when the views
     * are created.
     */
    private String mChartTitle;
    private String mStatusString;

    /**
     * Appended after the title to keep a gap before the status text when both share a row.
     */
    private static final String SPACER = "     ";

    /**
     * Text sizes are in sp, spacings in dp, and each is converted where it is used.
     */
    private static final float TIME_STAMP_TEXT_SIZE = 12.0f;
    private static final float TIME_STAMP_LINE_SPACING = 0.4f;
    private static final float TIME_STAMP_MULT_FACTOR = 1.0f;
    private static final int SPACING_BETWEEN_TITLE_TIME_STAMP_DP = 4;
    private static final int SPACING_BETWEEN_TITLE_TOP_DP = 4;

    private static final float GAP_BEFORE_TITLE_DP = 12f;
    private static final float GAP_BEFORE_BOTTOM_DIVIDER_DP = 13f;
    private static final float GAP_ABOVE_BARCHART_DP = 9f;
    private static final float CHART_TITLE_TEXT_SIZE = 16.0f;

    FioriChartViewLayout(Context context) {
        super(context);
    }

    FioriChartViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    FioriChartViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    FioriChartViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Customizes and styles the TimeStamp Component.
     *
     */
    private void initializeChartTimeStamp(Context context) {
        mTimeStampView = new TextView(context);
        // The dp value is converted to pixels, and the cast truncates any fraction.
        mTimeStampView.setPadding(0, (int) Utils.convertDpToPixel(SPACING_BETWEEN_TITLE_TIME_STAMP_DP), 0, 0);
        mTimeStampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIME_STAMP_TEXT_SIZE);
        mTimeStampView.setTypeface(FioriFont.getFioriTypeface(context, FioriFont.TypefaceName.F72_REGULAR));
        // Adds 0.4dp of extra line spacing converted to pixels, and the multiplier of 1.0 leaves
        // the normal line height unscaled.
        mTimeStampView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TIME_STAMP_LINE_SPACING, getResources().getDisplayMetrics()), TIME_STAMP_MULT_FACTOR);
        // Picks up any status set before initialize; a null status shows empty text.
        mTimeStampView.setText(mStatusString);
        mTimeStampView.setTextColor(getResources().getColor(com.sap.cloud.mobile.fiori.R.color.sap_ui_content_label_color, getContext().getTheme()));
    }

    /**
     * Customizes and styles the Title Component.
     */
    private void initializeChartTitle(Context context){
        mChartTitleView = new TextView(context);
        mChartTitleView.setPadding(0, (int) Utils.convertDpToPixel(SPACING_BETWEEN_TITLE_TOP_DP), 0, 0);
        mChartTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CHART_TITLE_TEXT_SIZE);
        mChartTitleView.setTypeface(FioriFont.getFioriTypeface(context, FioriFont.TypefaceName.F72_BOLD));
        // A title of "Sales" becomes "Sales" followed by five spaces; a null title shows only the
        // spacer.
        mChartTitleView.setText(mChartTitle == null ? SPACER : mChartTitle + SPACER);
        mChartTitleView.setTextColor(getResources().getColor(com.sap.cloud.mobile.fiori.R.color.sap_ui_base_text, getContext().getTheme()));
    }

    /**
     * Initialize common components of subclass charts
     * @param context Parent context
     * @param chart SubClass Chart object
     */
    protected void initialize(Context context, BarLineChartBase chart) {
        // Must be stored before layoutViews, which reads the chart's layout params.
        mChart = chart;
        setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(getContext().getColor(R.color.transparent));
        // These MATCH_PARENT params are later copied into the margin params that add the chart to
        // the layout.
        mChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both text views must exist before layoutViews adds them to the flex row.
        initializeChartTitle(context);
        initializeChartTimeStamp(context);

        layoutViews();
    }

    private void layoutViews() {
        View topSpacerView = new View(getContext());
        // A zero-height spacer whose 12dp top margin supplies the gap above the title.
        LinearLayout.LayoutParams topSpacerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topSpacerView.setLayoutParams(topSpacerParams);
        // The MarginLayoutParams copy keeps the width and height and then gets the top margin.
        LinearLayout.MarginLayoutParams topDividerParams = new LinearLayout.MarginLayoutParams(topSpacerView.getLayoutParams());
        topDividerParams.setMargins(0, (int) Utils.convertDpToPixel(GAP_BEFORE_TITLE_DP), 0, 0);
        addView(topSpacerView, topDividerParams);
        FlexboxLayout flexLayout = new FlexboxLayout(getContext());
        flexLayout.setFlexDirection(FlexDirection.ROW);
        flexLayout.setFlexWrap(FlexWrap.WRAP);
        flexLayout.setAlignItems(AlignItems.CENTER);
        // SPACE_BETWEEN pushes the title to the left and the status to the right; with WRAP, the
        // status moves to its own line when the row is too narrow.
        flexLayout.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        flexLayout.addView(mChartTitleView);
        flexLayout.addView(mTimeStampView);

        addView(flexLayout);
        View bottomDividerView = new View(getContext());
        // The divider is 2 raw pixels high, not 2dp.
        LinearLayout.LayoutParams bottomDividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        bottomDividerView.setLayoutParams(bottomDividerParams);
        LinearLayout.MarginLayoutParams plotAreaParams = new LinearLayout.MarginLayoutParams(bottomDividerView.getLayoutParams());
        plotAreaParams.setMargins(0, (int) Utils.convertDpToPixel(GAP_BEFORE_BOTTOM_DIVIDER_DP), 0, 0);
        bottomDividerView.setBackgroundColor(getContext().getColor(R.color.sap_chart_title_divider_color));
        addView(bottomDividerView, plotAreaParams);
        // Copies the chart's MATCH_PARENT size and adds a 9dp top margin; the chart is added last
        // so it sits below the divider.
        LinearLayout.MarginLayoutParams pieChartParams = new LinearLayout.MarginLayoutParams(mChart.getLayoutParams());
        pieChartParams.setMargins(0, (int) Utils.convertDpToPixel(GAP_ABOVE_BARCHART_DP), 0, 0);
        addView(mChart,pieChartParams);
    }

    /**
     * Return the chart instance
     * @return Chart Chart instance
     */
    public Chart getChartInstance() {
        return mChart;
    }

    /**
     * Sets the chart title
     * @param chartTitle Title
     */
    public void setChartTitle(String chartTitle) {
        // The title is stored even when the view is null so initializeChartTitle can use it later.
        mChartTitle = chartTitle;
        if (mChartTitleView != null) {
            mChartTitleView.setText(mChartTitle == null ? SPACER : mChartTitle + SPACER);
        }
    }

    /**
     * Sets the status text shown next to the title
     * @param statusString String
     */
    public void setStatusString(String statusString) {
        // The status is stored even when the view is null so initializeChartTimeStamp can apply it
        // later.
        mStatusString = statusString;
        if (mTimeStampView != null) {
            mTimeStampView.setText(mStatusString);
        }
    }

    /**
     * Sets the ability of X and Y axis scales
     * @param isScaleEnabled Boolean
     */
    public void setScaleEnabled(boolean isScaleEnabled) {
        // Forwards to the stored chart, which is null until initialize runs.
        mChart.setScaleEnabled(isScaleEnabled);
    }

    /**
     * Sets the ability of X axis scale
     * @param enabled Boolean
     */
    public void setScaleXEnabled(boolean enabled) {
        mChart.setScaleXEnabled(enabled);
    }

    /**
     * Sets the ability of Y axis scale
     * @param enabled Boolean
     */
    public void setScaleYEnabled(boolean enabled) {
        mChart.setScaleYEnabled(enabled);
    }

    /**
     * Zooms in or out the chart
     * @param scaleX float
     * @param scaleY float
     * @param xValue float
     * @param yValue float
     */
    public void zoom(float scaleX, float scaleY, float xValue, float yValue) {
        // ColumnChartView overrides this to forward to its own chart, which is the same instance
        // passed to initialize.
        mChart.zoom(scaleX, scaleY, xValue, yValue);
    }

    /**
     * Resets the zoom of the chart
     */
    public void resetZoom() {
        mChart.resetZoom();
    }
}
