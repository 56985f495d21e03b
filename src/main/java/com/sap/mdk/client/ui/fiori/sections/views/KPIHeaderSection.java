/*
 * Fills a KpiHeader with one KpiView for each KPI item in the model and colours them from the
 * model's BackgroundColor and TintColor styles. initialize registers this view with the model,
 * finds the header, creates a KPIViewConfigurator and builds the header. The build adds empty
 * views, applies the colours, configures each view's metric, units, icon and label, applies the
 * colours again and asks the header to recompute its pages. redraw clears the header and repeats
 * the build.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sap.cloud.mobile.fiori.kpi.KpiHeader;
import com.sap.cloud.mobile.fiori.kpi.KpiView;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.data.sections.KPIItemData;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.KPIHeaderModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONObject;

public class KPIHeaderSection extends LinearLayout implements ISectionView {
    KPIViewConfigurator _kpiViewConfigurator;
    KPIHeaderModel _model;
    KpiHeader _kpiHeader;
    ProgressBar _progressBar;

    public KPIHeaderSection(Context context) {
        super(context);
    }
    public KPIHeaderSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ISectionView implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void hideSeparator() {
        // No separator
    }

    @Override
    public void initialize(BaseModel model) {
        _model = (KPIHeaderModel)model;

        _model.setView(this);

        _kpiHeader = findViewById(R.id.kpi_header_section);
        _kpiViewConfigurator = new KPIViewConfigurator();

        configureKPIHeader();
    }
    protected void configureKPIHeader() {
        // The first loop only creates the views, so that the styling pass and getItem(i) below
        // find them; the second loop pairs model item i with header item i.
        int count = _model.size();
        for (int i = 0; i < count; i++) {
            KpiView kpiView = new KpiView(super.getContext());
            _kpiHeader.addKpiView(kpiView);
        }

        String defaultBGColor = _model.getStyle("BackgroundColor");
        String defaultTintColor = _model.getStyle("TintColor");
        configureKPIHeaderBackground(defaultBGColor);
        configureKPIHeaderTextStyles(defaultTintColor);

        for (int i = 0; i < count; i++) {
            KPIItemData kpiItemData = new KPIItemData(_model.getKpiItem(i));
            KpiView kpiView = _kpiHeader.getItem(i);
            // Passing -1 leaves the width unconstrained, because the configurator limits the width
            // only when maxWidth is above 0.
            _kpiViewConfigurator.configureKpiView(_kpiHeader.getContext(), kpiItemData, kpiView, -1);
        }

        // The first colour pass happens before configureKpiView because the icon request reads the
        // headline paint colour, so the tint reaches the icon. This pass applies the colours again
        // after the views are configured.
        configureKPIHeaderTextStyles(defaultTintColor);

        // The header is notified of the new views before it divides them into pages.
        _kpiHeader.notifyHeaderChanged();
        _kpiHeader.calculatePages();
    }

    @Override
    public void updateLayoutForConfigChange() {
        // No-op
    }
    @Override
    public void refreshIndicators() {

    }
    @Override
    public void setIndicatorState(JSONObject state) {

    }
    @Override
    public void reloadData(int pageIndex) {
        // No-op
    }
    @Override
    public void reloadRow(int rowIndex) {
        // No-op
    }

    @Override
    public void updateProgressBar() {
        // Does nothing when there is no progress bar; otherwise its visibility follows the model's
        // progressBarVisible.
        if (_progressBar == null) return;
        if (_model.progressBarVisible()) {
            _progressBar.setVisibility(VISIBLE);
        }
        else {
            _progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void redraw(JSONObject userData) {
        _model.setView(this);

        // Clearing first keeps the header from gaining a second set of views, since
        // configureKPIHeader adds one view per item each time it runs.
        _kpiHeader.clear();
        _kpiHeader = findViewById(R.id.kpi_header_section);
        configureKPIHeader();
    }

    // Private methods
    private void configureKPIHeaderBackground(String color) {
        // A null colour leaves the header's existing background unchanged.
        if (color != null) {
            StylingHelper.applyStyle(_kpiHeader, color);
        }
    }
    private void configureKPIHeaderTextStyles(String color) {
        // The single tint colour is used for both the metric and the label; a null tint skips the
        // text styling altogether.
        if (color != null) {
            int count = _kpiHeader.getItemCount();
            for (int i = 0; i < count; i++) {
                KpiView kpiView = _kpiHeader.getItem(i);
                _kpiViewConfigurator.configureKpiViewTextStyles(kpiView, color, color);
            }
        }
    }
}
