/*
 * Fills an ObjectHeader widget from an ObjectHeaderModel: text fields, style, an optional detail
 * image, up to two statuses, up to three tags, and one detail view chosen from a KPI view, a chart
 * view, a view supplied by the model's callback, or none. initialize stores the model, registers
 * this view with it, finds the header and progress bar in the already inflated layout, then
 * configures. redraw and updateLayoutForConfigChange rerun the same configureObjectHeader on the
 * stored model, so initialize must come first. Images load asynchronously, so the detail and
 * status images may be set after configuration returns.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sap.cloud.mobile.fiori.chartheader.ChartHeaderView;
import com.sap.cloud.mobile.fiori.kpi.KpiView;
import com.sap.cloud.mobile.fiori.object.ObjectHeader;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ImageUtil;
import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.data.sections.ChartContentData;
import com.sap.mdk.client.ui.data.sections.KPIItemData;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectHeaderModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHeaderSection extends LinearLayout implements ISectionView {

    /**
     * Header widget found by id in initialize; every configure pass writes into it.
     */
    ObjectHeader _objectHeader;
    ObjectHeaderModel _model;
    ProgressBar _progressBar;

    /**
     * Replaced by a freshly inflated KPI view on each pass that takes the KPI branch.
     */
    KpiView _kpiView;
    KPIViewConfigurator _kpiViewConfigurator = new KPIViewConfigurator();

    /**
     * Replaced by a freshly inflated chart view on each pass that takes the Chart branch.
     */
    ChartHeaderView _chartView;
    ChartHeaderViewConfigurator _chartHeaderViewConfigurator = new ChartHeaderViewConfigurator();

    /**
     * Status column width in dp, converted to pixels and applied only when a status is shown as
     * text without an image.
     */
    private static final int STATUS_WIDTH_DP = 120;

    public ObjectHeaderSection(Context context) {
        super(context);
    }

    public ObjectHeaderSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs again on redraw and on configuration change, so each part is reset or replaced rather
     * than added to: the detail image is set or cleared, statuses are cleared, tag slots are
     * refilled and the detail view is always set, even if to null.
     */
    protected void configureObjectHeader() {

        _objectHeader.setShouldAttachOrientationListener(true);

        _objectHeader.setBody(_model.body());
        _objectHeader.setDescription(_model.description());
        _objectHeader.setHeadline(_model.headline());
        _objectHeader.setHeadlineLines(3);
        _objectHeader.setFootnote(_model.footnote());

        // Applied before the headline colour is read below, so the icon tint reflects whatever
        // headline colour this style sets.
        StylingHelper.applyStyle(_objectHeader, _model.getStyle("ObjectHeader"));

        // use headline text color as image tint color
        Integer iconCcolor = (_objectHeader.getHeadlinePaint() != null) ? _objectHeader.getHeadlinePaint().getColor() : null;

        // The callback sets the image once it has loaded, and a failed load sets none; an empty
        // image string clears any image left by an earlier pass.
        if (!_model.detailImage().isEmpty()) {
            ImageUtil.getImageDrawableAsynch(_model.detailImage(), getContext(), true, iconCcolor, new ImageResponseHandlerImpl() {
                @Override
                public void onSuccess(BitmapDrawable drawable, String... params) {
                    _objectHeader.setDetailImage(drawable);
                }

                @Override
                public void onFailure(Drawable cachedImageDrawable, String... params) {
                    _objectHeader.setDetailImage(null);
                }
            });
        } else {
            _objectHeader.setDetailImage(null);
        }

        // Slot 0 holds the status and slot 1 the sub-status; for each slot an image takes priority
        // and is shown with its text beside it, otherwise the text is shown alone.
        _objectHeader.clearStatuses();

        // The image is set only once loaded, so until then slot 0 stays empty because statuses
        // were cleared above.
        if (!_model.statusImage().isEmpty()) {
            ImageUtil.getImageDrawableAsynch(_model.statusImage(), getContext(), true, iconCcolor, new ImageResponseHandlerImpl() {
                    @Override
                    public void onSuccess(BitmapDrawable drawable, String... params) {
                        _objectHeader.setStatus(drawable, 0, _model.statusText());
                    }
                }
            );
		} else if (!_model.statusText().isEmpty()) {
			// A text-only status also fixes the status column width to STATUS_WIDTH_DP.
			_objectHeader.setStatus(_model.statusText(), 0);
            _objectHeader.setStatusWidth(LayoutUtil.getInstance().dpToPixel(STATUS_WIDTH_DP));
        }

        // Same pattern as the status above, written to slot 1 with the sub-status text.
        if (!_model.subStatusImage().isEmpty()) {
                ImageUtil.getImageDrawableAsynch(_model.subStatusImage(), getContext(), true, iconCcolor, new ImageResponseHandlerImpl() {
                        @Override
                        public void onSuccess(BitmapDrawable drawable, String... params) {
                            _objectHeader.setStatus(drawable, 1, _model.subStatusText());
                        }
                    }
                );
		} else if (!_model.subStatusText().isEmpty()) {
			_objectHeader.setStatus(_model.subStatusText(), 1);
            _objectHeader.setStatusWidth(LayoutUtil.getInstance().dpToPixel(STATUS_WIDTH_DP));
        }

        _objectHeader.setSubheadline(_model.subhead());

        // Set the first non-empty tags, at most three, skipping blank entries
        JSONArray tags = _model.tags();
        // Example: tags ["A", "", "B", "C", "D"] put A in slot 0, skip the empty entry, put B in
        // slot 1 and C in slot 2, and the loop stops before D.
        int tagCount = 0;
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                String tag = tags.optString(i);
                if (!tag.isEmpty() && tagCount < 3) {
                    _objectHeader.setTag(tag, tagCount);
                    tagCount++;
                }

                if (tagCount >= 3)
                    break;
            }
        }
        // Clears the slots left from earlier data: a cleared tag drops out, so the next moves to tagCount.
        for (int i = tagCount; i < 3; i++) {
            _objectHeader.setTag("", tagCount);
        }

        // Detail view in order of precedence: KPI when the type is "KPI" with non-empty kpi data,
        // Chart when the type is "Chart" with non-empty chart data, then the callback's container
        // view, else none; a type whose data is empty falls through to the later branches.
        if (_model.analyticViewType() != null && _model.analyticViewType().equals("KPI") && _model.kpi() != null && _model.kpi().length() != 0 ) {
            // The old detail view is removed before a new KPI view is inflated for this pass.
            _objectHeader.setDetailView(null);
            View kpi = View.inflate(_objectHeader.getContext(), R.layout.object_header_detail_kpi_view, null);
            _kpiView = (KpiView) kpi.findViewById(R.id.object_header_kpi_view);
            KPIItemData kpiData = new KPIItemData(_model.kpi());
            // Width given to the KPI configurator: full device screen width in pixels from the
            // system display metrics, not this view's width, less two dimension resources each
            // truncated to int.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.object_cell_text_key_line_2) - (int) getResources().getDimension(R.dimen.object_cell_medium_margin);
            String KPIValueTextColorStyle = _model.getStyle("KPITintColor");
            String KPICaptionTextStyle = _model.getStyle("KPICaption");
            // _kpiView is null when the inflated layout has no view with that id, so each use here
            // is guarded.
            if (_kpiView != null) {
                String style = _model.getStyle("ObjectHeader");
                StylingHelper.applyStyle(_kpiView, style);
                StylingHelper.applyStyle(kpi, style);
                _kpiViewConfigurator.configureKpiViewTextStyles(_kpiView,  KPIValueTextColorStyle, KPICaptionTextStyle);
            }
            _kpiViewConfigurator.configureKpiView(_objectHeader.getContext(), kpiData, _kpiView, width);
            // A tap forwards to the model callback only when the model defines an analytic-view
            // press action.
            if (_kpiView != null && _model.analyticViewOnPress() != null) {
                _kpiView.setOnClickListener(v -> _model.getCallback().onAnalyticViewPress());
            }

            if (_kpiView != null) {
                _kpiViewConfigurator.configureKpiViewTextStyles(_kpiView, KPIValueTextColorStyle, KPICaptionTextStyle);
            }

            _objectHeader.setDetailView(kpi);
        } else if (_model.analyticViewType() != null && _model.analyticViewType().equals("Chart") && _model.chart() != null && _model.chart().length() != 0 ) {
                _objectHeader.setDetailView(null);
                View chart =  View.inflate(_objectHeader.getContext(), R.layout.object_header_detail_chart_view, null);
                _chartView = (ChartHeaderView) chart.findViewById(R.id.object_header_chart_view);
            // Outside tablet landscape the chart fills its parent in both directions; in tablet
            // landscape the inflated layout params are kept.
            if (!_objectHeader.isTabletLandscape()) {
                chart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            ChartContentData chartData = new ChartContentData(_model.chart());
            if (_chartView != null) {
                String style = _model.getStyle("ObjectHeader");
                StylingHelper.applyStyle(_chartView, style);
                StylingHelper.applyStyle(chart, style);
            }
            _chartHeaderViewConfigurator.configureChartHeaderView(_chartView, chartData);
            if (_chartView != null && _model.analyticViewOnPress() != null) {
                _chartView.setOnClickListener(v -> _model.getCallback().onAnalyticViewPress());
            }
            _objectHeader.setDetailView(chart);
        } else if (_model.detailContentContainer()) {
            View detailView = _model.getCallback().getView(0);
            // If this is a re-configure and the previous detail View is still around then
            // remove it before putting it back
            if (detailView != null && detailView.getParent() != null && ((detailView.getParent()) instanceof ViewGroup)) {
                ViewGroup parentView = (ViewGroup) detailView.getParent();
                // This empties the whole former parent, not only the detail view, so that the
                // detail view can be attached to the header again.
                parentView.removeAllViews();
            }
            _objectHeader.setDetailView(detailView);
        } else {
            _objectHeader.setDetailView(null);
        }
    }

    /**
     * The cast means any model other than an ObjectHeaderModel throws ClassCastException; _model
     * is set before updateProgressBar reads it, and the header is found before
     * configureObjectHeader writes to it.
     */
    @Override
    public void initialize(BaseModel model) {
        _model = (ObjectHeaderModel) model;
        _model.setView(this);
        _objectHeader = (ObjectHeader) findViewById(R.id.object_header_section);
        _progressBar = (ProgressBar) findViewById(R.id.object_header_progress_bar);
        updateProgressBar();
        configureObjectHeader();
    }

    /**
     * Ignores the indicator bindings and rebuilds the header from the stored model.
     */
    @Override
    public void redraw(JSONObject indicatorBindings) {
        configureObjectHeader();
    }

    /**
     * These ISectionView hooks, down to refreshIndicators, do nothing for this section.
     */
    @Override
    public void setIndicatorState(JSONObject indicatorState) {

    }

    @Override
    public void reloadData(final int position) {

    }

    @Override
    public void reloadRow(final int position) {

    }

    @Override
    public void hideSeparator() {

    }

    @Override
    public void refreshIndicators() {

    }

    /**
     * A layout without the progress bar id leaves _progressBar null, and then its visibility is
     * left alone; GONE rather than INVISIBLE frees its space.
     */
    @Override
    public void updateProgressBar() {
        if (_progressBar == null) {
            return;
        }
        if (_model.progressBarVisible()) {
            _progressBar.setVisibility(VISIBLE);
        } else {
            _progressBar.setVisibility(GONE);
        }
    }

    /**
     * Reruns the full configure, which lets the chart branch read isTabletLandscape again for the
     * new configuration.
     */
    @Override
    public void updateLayoutForConfigChange() {
        configureObjectHeader();
    }
}
