package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.sap.cloud.mobile.fiori.kpi.KpiView;
import com.sap.mdk.client.ui.common.ImageUtil;
import com.sap.mdk.client.ui.data.sections.KPIItemData;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONObject;

/**
 * Fills a KpiView's metrics, units, icon, label and width from KPIItemData.
 */
public class KPIViewConfigurator {
    /**
     * With no metrics only the label and icon are set. With one metric it is shown alone or as
     * progress. With two or more, only the first two are used, as a split display. A maxWidth of 0
     * or less means no width limit.
     */
    public void configureKpiView(Context context, KPIItemData kpiItemData, KpiView mKpiView,
                                 int maxWidth) {
        int kpiMetricCount = kpiItemData.metricItemsArrayLength();
        // Kpi Text
        if (kpiMetricCount > 0) {
            if (kpiMetricCount == 1) { // one metric
                JSONObject kpiMetricItem = kpiItemData.getMetricItem(0);
                String kpiMetric = kpiItemData.getMetricValue(kpiMetricItem);
                String leadingUnit = kpiItemData.getLeadingUnit(kpiMetricItem);
                String trailingUnit = kpiItemData.getTrailingUnit(kpiMetricItem);
                // if we have showProgress and a  kpiMetric
                if (kpiItemData.showProgress() && kpiMetric != null) {
                    // Check for a split of / for dual display
                    if (kpiMetric.contains("/")) {
                        // "3/5" puts "3" in the left metric, "/" as the left unit and "5" as the
                        // main metric.
                        String splitMetric[] = kpiMetric.split("/", -1);
                        mKpiView.setLeftMetric(splitMetric[0]); //  shows the numerator
                        mKpiView.setLeftUnit("/"); // divider for split metric
                        mKpiView.setMetric(splitMetric[1]);
                        mKpiView.setIsProgressEnabled(true); // show progress if exists
                    } else {
                        // Our metrics are standard, with the metric and units split up
                        //  the metric and trailing unit must exists and equal '%'
                        if ("%".equals(trailingUnit)) {
                            mKpiView.setLeftUnit(leadingUnit);
                            mKpiView.setMetric(kpiMetric);
                            mKpiView.setRightUnit(trailingUnit);
                            mKpiView.setIsProgressEnabled(true); // show progress if exists
                        } else {
                            mKpiView.setLeftUnit(leadingUnit);
                            mKpiView.setMetric(kpiMetric);
                            mKpiView.setRightUnit(trailingUnit);
                        }
                    }
                } else { // show as single metric
                    // Null parts are skipped, so whatever the view already holds stays in place.
                    if (kpiMetric != null) {
                        mKpiView.setMetric(kpiMetric);
                    }
                    if (leadingUnit != null) {
                        mKpiView.setLeftUnit(leadingUnit);
                    }
                    if (trailingUnit != null) {
                        mKpiView.setRightUnit(trailingUnit);
                    }
                }
            } else { // two metrics, split
                JSONObject kpiTopMetricItem = kpiItemData.getMetricItem(0);
                JSONObject kpiBottomMetricItem = kpiItemData.getMetricItem(1);
                String kpiTopMetric = kpiItemData.getMetricValue(kpiTopMetricItem);
                String topTrailingUnit = kpiItemData.getTrailingUnit(kpiTopMetricItem);
                String kpiBottomMetric = kpiItemData.getMetricValue(kpiBottomMetricItem);
                String bottomTrailingUnit = kpiItemData.getTrailingUnit(kpiBottomMetricItem);
                // set the slots 0 and 1
                mKpiView.setLeftMetric(kpiTopMetric);
                // The top metric's trailing unit goes in the left slot, between the two metrics.
                mKpiView.setLeftUnit(topTrailingUnit);//this is trailing is left slot due to caller getting trailing unit not leadingUnit
                mKpiView.setMetric(kpiBottomMetric);
                mKpiView.setRightUnit(bottomTrailingUnit); //right slot, this is trailing
            }
            // Note: Tile image only displays for one KPI, when dual KPIs, tile images
            //  are not supported.
        }
        // Icon, if there is only one metric
        if (kpiItemData.hasIcon() && kpiMetricCount <= 1) {
            ImageUtil.getImageDrawableAsynch(kpiItemData.getIcon(), context, true, mKpiView.getHeadlinePaint().getColor(), new ImageResponseHandlerImpl() {
                @Override
                public void onSuccess(BitmapDrawable drawable, String... args) {
                    if (drawable != null && drawable.getBitmap() != null) {
                        mKpiView.setIcon(drawable);
                    }
                }
            });
        }
        // setKpiLabel
        mKpiView.setLabel(kpiItemData.captionLabel());

        // If we have a maxWidth and we are not in progress bar mode, constrain
        //  the width of the kpi view.
        if (maxWidth > 0 && !mKpiView.getIsProgressEnabled()) {
            mKpiView.setMaxWidth(maxWidth);
        }
    }

    /**
     * The metric color is applied to the headline, the unit and the active paint, and the label
     * color to the subheadline. The active paint changes only when the color parses.
     */
    public void configureKpiViewTextStyles(KpiView mKpiView, String defaultMetricColor, String defaultLabelColor) {
        StylingHelper.updateTextPaint(mKpiView.getHeadlinePaint(),defaultMetricColor);
        StylingHelper.updateTextPaint(mKpiView.getUnitPaint(),defaultMetricColor);
        StylingHelper.updateTextPaint(mKpiView.getSubheadlinePaint(),defaultLabelColor);


        Integer mKpiActiveColor = StylingHelper.getColor(defaultMetricColor);
        if (mKpiActiveColor != null) {
            mKpiView.setActivePaintColor(mKpiActiveColor);
        }
    }
}
