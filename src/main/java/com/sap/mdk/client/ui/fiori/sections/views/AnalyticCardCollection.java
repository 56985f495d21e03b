/*
 * Shows a section of analytic chart cards in a ChartCardView found in this view's layout.
 * initialize casts the model, registers this view with it, reads the chart data and builds the
 * chart. setChartCardView runs again on redraw and on layout updates. Each run creates a new
 * adapter for the view's current layout type and sends both taps and long presses to the model's
 * onPressCallback. Any exception while building the chart is logged instead of thrown, so the
 * section stays in place without a working chart. Header and footer are set up only during
 * initialize, and the indicator, reload and progress methods do nothing.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.cloud.mobile.fiori.chartcard.ChartCardDataModel;
import com.sap.cloud.mobile.fiori.chartcard.ChartCardView;
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ActivityUtil;
import com.sap.mdk.client.ui.fiori.sections.adapters.AnalyticCardCollectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.AnalyticCardCollectionModel;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnalyticCardCollection extends LinearLayout implements ISectionView {
    AnalyticCardCollectionAdapter _adapter;
    ChartCardView _chartView;
    AnalyticCardCollectionModel _model;
    /**
     * Taken from the model in initialize and redraw. It is null when initialize received a null
     * model.
     */
    ArrayList<ChartCardDataModel> _chartData;
    SectionHeader _header;
    SectionFooter _footer;

    public AnalyticCardCollection(Context context) {
        super(context);
    }

    public AnalyticCardCollection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(BaseModel model) {
        _model = (AnalyticCardCollectionModel) model;
        _footer = new SectionFooter();
        _header = new SectionHeader();
        if(_model != null){
            _model.setView(this);
        }
        // Looked up in this view's own children, so the layout must already be inflated here. If
        // it is not, setChartCardView fails on a null view and the error is only logged.
        _chartView = findViewById(R.id.analyticChartCardView);
        _chartData = _model != null ? _model.getChartDataArray() : null;
        try {
            setChartCardView();
        }
        catch (Exception e){
            SharedLoggerManager.mdcError("Error in setting Chart Card in AnalyticCardCollection: ", e);
        }
        configureHeaderAndFooter();
    }

    private void setChartCardView() throws Exception {
        // The layout type is read first and handed to the adapter, so the items are built for the
        // layout the chart view is using.
        int layoutType = _chartView.getLayoutType();
        _chartView.setViewLayoutManager();
        // A fresh adapter is built on every call, so redraw and layout updates replace the
        // previous adapter instead of updating it.
        _adapter = new AnalyticCardCollectionAdapter(ActivityUtil.getActivity(this.getContext()), _chartData, layoutType, _model);
        _chartView.setViewAdapter(_adapter);
        _chartView.setItemClickListener(new FioriItemClickListener() {
            @Override
            public void onClick(View aView, int aPosition) {
                _model.onPressCallback(aPosition,aView);
            }

            @Override
            public void onLongClick(View aView, int aPosition) {
                // A long press is handled exactly like a tap.
                _model.onPressCallback(aPosition,aView);
            }
        });
    }

    @Override
    public void redraw(JSONObject data) {
        // The data argument is not used; chart data is read again from the model. Header and
        // footer are not reconfigured here, unlike in initialize.
        _chartData = _model.getChartDataArray();
        try {
            setChartCardView();
        }
        catch (Exception e){
            SharedLoggerManager.mdcError("Error in setting Chart Card in AnalyticCardCollection: ", e);
        }
    }

    @Override
    public void refreshIndicators() {

    }

    @Override
    public void reloadData(int newItemCount){

    }

    @Override
    public void reloadRow(int index) {
        
    }

    @Override
    public void setIndicatorState(JSONObject data) {

    }

    @Override
    public void updateProgressBar() {

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns early when there is no model. Header and footer are each configured only when the
     * model supplies a model for them.
     */
    public void configureHeaderAndFooter() {
        if (_model == null) {
            return;
        }

        if (_model.headerModel() != null) {
            configureHeader();
        }

        if (_model.footerModel() != null) {
            configureFooter();
        }
    }

    @Override
    public void updateLayoutForConfigChange() {
        // The layout manager and a new adapter are set up again, so the chart picks up whatever
        // layout type the chart view reports now.
        try {
            setChartCardView();
        }
        catch (Exception e){
            SharedLoggerManager.mdcError("Error in setting Chart Card in AnalyticCardCollection: ", e);
        }
    }

    protected void configureHeader() {
        _header.configureHeader(this, _model.headerModel());

            // When a header model exists but the header is not used, the spacing view above the
            // card is hidden. This uses the card-specific spacing id, not the one used by
            // collection sections.
            if (!_model.headerModel().usesHeader()) {
                findViewById(R.id.before_section_spacing_card).setVisibility(View.GONE);
            }

    }

    protected void configureFooter() {
        _footer.configureFooter(this, _model.footerModel());

            if (!_model.footerModel().usesFooter()) {
                findViewById(R.id.after_section_spacing_card).setVisibility(View.GONE);
            }

    }

    @Override
    public void hideSeparator() {
        // Expects a view with the separator id to exist in this section's layout.
        findViewById(R.id.separator).setVisibility(View.GONE);
    }
}
