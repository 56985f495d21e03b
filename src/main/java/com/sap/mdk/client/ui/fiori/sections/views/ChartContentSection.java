/*
 * Renders one chart section. initialize stores the model, registers this view with it and calls
 * configureCharts. configureCharts copies the model's title, labels, series, units and height into
 * fields, then hides and clears all three chart views found in the inflated layout. It then hands
 * off to one per-type method chosen by the chart type. That method shows and sizes its chart, sets
 * the labels and no-data text, installs a legend formatter, adds each non-empty series and finally
 * calls updateGraph. redraw repeats the same pass, while the header and footer are set up once,
 * after the chart.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.sap.cloud.mobile.fiori.chart.BarChartView;
import com.sap.cloud.mobile.fiori.chart.ColumnChartView;
import com.sap.cloud.mobile.fiori.chart.LineChartView;
import com.sap.mdk.client.foundation.Constants;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.ChartType;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ChartContentSectionModel;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class ChartContentSection extends LinearLayout implements ISectionView {

    /**
     * Explicit positive and negative subpatterns make range values always show a sign and two
     * decimals. For example, 1234.5 formats as "+1,234.50", and -3 formats as " -3.00" because the
     * space after the semicolon becomes part of the negative prefix.
     */
    private static final String DECIMAL_FORMAT_STRING = "+#,##0.00; -#,##0.00";
    /**
     * These chart views are looked up from the layout in configureCharts, not created here, so
     * they stay null until a configure pass has run with a non-null model.
     */
    ColumnChartView _columnChartView;
    LineChartView _lineChartView;
    BarChartView _barChartView;

    /**
     * Set by initialize, and read by configureCharts and by the formatters when they format units.
     * Those calls therefore need initialize to have been given a non-null model first.
     */
    ChartContentSectionModel _model;
    private ChartType _chartType;
    private String _chartTitle;
    private String _chartStatusText;
    private String _noDataPlaceholderText;
    private List<String> _xLabels;
    private List<float[]> _data;
    /**
     * Height in density-independent units, taken from the model. Each configure method multiplies
     * it by the display density to get pixels.
     */
    private int _chartHeight;
    private List<String> _dataSeriesTitle;
    private List<String> _summaryViewValues;
    /**
     * Refreshed from the model on every configure pass. When true, the chosen chart gets a legend
     * summary header titled with _summaryViewTitle, added after its series.
     */
    private boolean _isSummaryViewPresent;
    private String _xAxisTitle, _yAxisTitle, _summaryViewTitle;

    SectionFooter _footer;
    SectionHeader _header;

    public ChartContentSection(Context context) {
        super(context);
    }

    public ChartContentSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartContentSection(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
    }

    /**
     * Each call creates fresh header and footer helpers. With a null model, the chart is not
     * configured and configureHeaderAndFooter returns at once, so the section stays exactly as
     * inflated.
     */
    public void initialize(BaseModel model) {
        _model = (ChartContentSectionModel) model;
        _footer = new SectionFooter();
        _header = new SectionHeader();

        if (_model != null) {
            _model.setView(this);
            configureCharts();
        }
        configureHeaderAndFooter();
    }

    /**
     * The parameters are ignored, and everything is re-read from the model stored by initialize.
     */
    public void redraw(JSONObject parameters) {
        configureCharts();
    }

    /**
     * This hook and the other interface callbacks below have no work to do for a chart section.
     */
    public void updateProgressBar() {

    }

    public void setIndicatorState(JSONObject pageMetadata) {

    }

    public void refreshIndicators() {

    }

    public void reloadData(int startIndex) {

    }

    public void reloadRow(int index) {

    }

    public void hideSeparator() {

    }

    public void updateLayoutForConfigChange() {

    }

    /**
     * Every pass hides all three chart views and clears their data sets before configuring one of
     * them. A chart type that changes between redraws therefore leaves no previous chart showing.
     */
    void configureCharts() {
        _chartType = _model.getChartType();
        _chartTitle = _model.getTitle();
        _chartStatusText = _model.getStatusText();
        _xLabels = _model.getXLabels();
        // A null placeholder becomes an empty string, so the chart always receives a non-null
        // no-data text.
        _noDataPlaceholderText = _model.getNoChartDataPlaceholderText() != null ? _model.getNoChartDataPlaceholderText() : "";
        _data = _model.getDataSeries();
        _dataSeriesTitle = _model.getChartSeriesTitles();
        _summaryViewValues = _model.getSummaryViewAggregateItemValues();
        _summaryViewTitle = _model.getSummaryViewAggregateItemTitle();
        _chartHeight = _model.getChartHeight();
        _xAxisTitle = _model.getXAxisTitle();
        _yAxisTitle = _model.getYAxisTitle();

        _columnChartView = findViewById(R.id.column_chart);
        _columnChartView.setVisibility(View.GONE);

        _lineChartView = findViewById(R.id.line_chart);
        _lineChartView.setVisibility(View.GONE);

        _barChartView = findViewById(R.id.bar_chart);
        _barChartView.setVisibility(View.GONE);

        // Clearing must happen before the switch because each configure method only appends
        // series. Without it, a redraw would stack the new series on top of the old ones.
        _barChartView.resetDataSet();
        _lineChartView.resetDataSet();
        _columnChartView.resetDataSet();

        _isSummaryViewPresent = _model.isSummaryViewPresent();

        // COLUMN and BAR each get their own view, and every other type, including LINE, falls
        // through to the line chart.
        switch (_chartType) {
            case COLUMN:
                configureColumnChartView();
                break;
            case BAR:
                configureBarChartView();
                break;
            default:
                configureLineChartView();
        }
    }

    /**
     * Shared by the bar and column charts. The formatter reads _xLabels and _model only when it is
     * invoked, so it uses the field values at format time, not at creation.
     */
    FioriLegendValueFormatter valueFormatter() {
        return new FioriLegendValueFormatter() {
            @Override
            public String formatXValue(float v) {
                // The x value is truncated to an index into the labels. For v = 2.7 and three
                // labels, the index is 2 and the third label is returned. An index at or past the
                // list size gives "".
                if (_xLabels.size() != 0 && ((int) v) < _xLabels.size()) {
                    return _xLabels.get((int) v);
                }
                return "";
            }

            @Override
            public String formatYValue(float v) {
                // Units are fetched from the model on each call, and the number is printed with
                // Float.toString. For example, 12.5 with an empty leading unit and a trailing "%"
                // gives "12.5%".
                String leadingUnit = _model.getSelectedItemLeadingUnit();
                String trailingUnit = _model.getSelectedItemTrailingUnit();
                return leadingUnit + Float.toString(v) + trailingUnit;
            }

            @Override
            public String formatRangeValue(float v) {
                // A new DecimalFormat is built from DECIMAL_FORMAT_STRING on each call.
                DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT_STRING);
                return decimalFormat.format(v);
            }
        };
    }

    /**
     * Only the bar chart is made visible. The other two views were already hidden in
     * configureCharts and are also disabled here.
     */
    void configureBarChartView() {
        _lineChartView.setEnabled(false);
        _columnChartView.setEnabled(false);
        _barChartView.setVisibility(View.VISIBLE);
        Resources res = this.getContext().getResources();
        float density = res.getDisplayMetrics().density;
        // Converts dp to pixels: a height of 300 at density 2.0 gives 600.0, which is cast to int
        // for the layout params.
        float chartHeight = _chartHeight * density;
        _barChartView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) chartHeight));
        _barChartView.setXLabels(_xLabels);
        _barChartView.setChartTitle(_chartTitle);
        _barChartView.setStatusString(_chartStatusText);
        _barChartView.setXAxisLabel(_yAxisTitle); // Swapping the values to display properly.
        _barChartView.setYAxisLabel(_xAxisTitle); // Swapping the values to display properly.
        _barChartView.setNoDataText(_noDataPlaceholderText);
        _barChartView.setNoDataTextSize(Constants.NO_DATA_TEXT_SIZE);
        _barChartView.setNoDataTextColor(Color.parseColor("#32363A"));
        _barChartView.setLegendValueFormatter(valueFormatter());
        // Series are matched to titles and summary values by the same index i. A missing title
        // becomes "", and skipping an empty array does not shift the pairing for later series.
        if (_data != null && _data.size() > 0) {
            for (int i = 0; i < _data.size(); i++) {
                String dataSeriesTitle = "";
                if (i < _dataSeriesTitle.size()) {
                    dataSeriesTitle = _dataSeriesTitle.get(i);
                }
                if (_data.get(i).length > 0) {
                    _barChartView.addDataSet(_data.get(i), dataSeriesTitle, _summaryViewValues.get(i));
                }
            }
        }
        if (_isSummaryViewPresent) {
            _barChartView.addLegendSummaryHeader(_summaryViewTitle);
        }
        // updateGraph comes last, so the chart draws with its labels, formatter and all series
        // already set.
        _barChartView.updateGraph();
    }

    /**
     * Follows the same steps as the bar chart but uses a formatter that scales the x value by the
     * chart's x range. Axis titles are passed through unswapped.
     */
    void configureLineChartView() {
        _columnChartView.setEnabled(false);
        _barChartView.setEnabled(false);
        _lineChartView.setVisibility(View.VISIBLE);
        Resources res = this.getContext().getResources();
        float density = res.getDisplayMetrics().density;
        float chartHeight = _chartHeight * density;
        _lineChartView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) chartHeight));
        // Moves the line chart to the end of this layout's child order, which in a LinearLayout
        // also places it after its siblings.
        _lineChartView.bringToFront();
        _lineChartView.setXLabels(_xLabels);
        _lineChartView.setLineChartTitle(_chartTitle);
        _lineChartView.setStatusString(_chartStatusText);
        _lineChartView.setYAxisToLeft();
        _lineChartView.setXAxisLabel(_xAxisTitle);
        _lineChartView.setYAxisLabel(_yAxisTitle);
        _lineChartView.setNoDataText(_noDataPlaceholderText);
        _lineChartView.setNoDataTextSize(Constants.NO_DATA_TEXT_SIZE);
        _lineChartView.setNoDataTextColor(Color.parseColor("#32363A"));
        // Maps the x value onto the label list using the chart's x range.
        FioriLegendValueFormatter legendValueFormatter = new FioriLegendValueFormatter() {
            @Override
            public String formatXValue(float v) {
                int lengthOfXLabels = _xLabels.size();
                // With an x minimum of 0, a range of 10 and 6 labels, v = 4 gives (4 - 0) * 5 / 10
                // = 2, the third label. v = 10 gives 5, the last label.
                int index = (int) ((v - _lineChartView.getXChartMin()) * (lengthOfXLabels - 1) / (_lineChartView.getXRange()));
                // An empty label list, or an index past the end, yields "" instead of a lookup.
                if (lengthOfXLabels == 0 || index >= lengthOfXLabels) {
                    return "";
                }
                return _xLabels.get(index);
            }

            @Override
            public String formatYValue(float v) {
                String leadingUnit = _model.getSelectedItemLeadingUnit();
                String trailingUnit = _model.getSelectedItemTrailingUnit();
                return leadingUnit + Float.toString(v) + trailingUnit;
            }

            @Override
            public String formatRangeValue(float v) {
                DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT_STRING);
                return decimalFormat.format(v);
            }
        };
        _lineChartView.setValueFormatter(legendValueFormatter);


        if (_data != null && _data.size() > 0) {
            for (int i = 0; i < _data.size(); i++) {
                String dataSeriesTitle = "";
                if (i < _dataSeriesTitle.size()) {
                    dataSeriesTitle = _dataSeriesTitle.get(i);
                }
                if (_data.get(i).length > 0) {
                    _lineChartView.addDataSet(_data.get(i), dataSeriesTitle, _summaryViewValues.get(i));
                }
            }
        }
        if (_isSummaryViewPresent) {
            _lineChartView.addLegendSummaryHeader(_summaryViewTitle);
        }
        _lineChartView.updateGraph();
    }

    /**
     * Same flow as the line chart, except that it reuses the index-truncating formatter from
     * valueFormatter() shared with the bar chart.
     */
    void configureColumnChartView() {
        _lineChartView.setEnabled(false);
        _barChartView.setEnabled(false);
        _columnChartView.setVisibility(View.VISIBLE);
        Resources res = this.getContext().getResources();
        float density = res.getDisplayMetrics().density;
        float chartHeight = _chartHeight * density;
        _columnChartView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) chartHeight));
        _columnChartView.setXLabels(_xLabels);
        _columnChartView.setColumnChartTitle(_chartTitle);
        _columnChartView.setStatusString(_chartStatusText);
        _columnChartView.setYAxisToLeft();
        _columnChartView.setXAxisLabel(_xAxisTitle);
        _columnChartView.setYAxisLabel(_yAxisTitle);
        _columnChartView.setNoDataText(_noDataPlaceholderText);
        _columnChartView.setNoDataTextSize(Constants.NO_DATA_TEXT_SIZE);
        _columnChartView.setNoDataTextColor(Color.parseColor("#32363A"));
        _columnChartView.setValueFormatter(valueFormatter());
        if (_data != null && _data.size() > 0) {
            for (int i = 0; i < _data.size(); i++) {
                String dataSeriesTitle = "";
                if (i < _dataSeriesTitle.size()) {
                    dataSeriesTitle = _dataSeriesTitle.get(i);
                }
                if (_data.get(i).length > 0) {
                    _columnChartView.addDataSet(_data.get(i), dataSeriesTitle, _summaryViewValues.get(i));
                }
            }

        }
        if (_isSummaryViewPresent) {
            _columnChartView.addLegendSummaryHeader(_summaryViewTitle);

        }
        _columnChartView.updateGraph();
    }

    /**
     * Does nothing without a model. The header and footer are each configured only when the model
     * supplies their sub-model.
     */
    public void configureHeaderAndFooter() {
        if (_model == null) return;

        if (_model.headerModel() != null)
            configureHeader();

        if (_model.footerModel() != null)
            configureFooter();
    }

    protected void configureHeader() {
        _header.configureHeader(this, _model.headerModel());

        // When the header model reports no header, the spacing card above the section is hidden so
        // no empty gap remains.
        if (!_model.headerModel().usesHeader()) {
            View beforeSectionSpacingView = findViewById(R.id.before_section_spacing_card);
            beforeSectionSpacingView.setVisibility(GONE);
        }
    }

    protected void configureFooter() {
        _footer.configureFooter(this, _model.footerModel());

        // Likewise, the spacing card below the section is hidden when the footer model reports no
        // footer.
        if (!_model.footerModel().usesFooter()) {
            View afterSectionSpacingView = findViewById(R.id.after_section_spacing_card);
            afterSectionSpacingView.setVisibility(GONE);
        }
    }
}
