/*
 * Chart card adapter that restyles each card's title and timestamp text after the library has
 * bound the card. The styles come from the per-position style object of an
 * AnalyticCardCollectionModel. Its Title entry is applied to the title view and its StatusText
 * entry to the timestamp view. When the model returns no styles for a position, the card keeps the
 * library's styling.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.chartcard.ChartCardDataModel;
import com.sap.cloud.mobile.fiori.chartcard.ChartCardViewAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.AnalyticCardCollectionModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.util.List;

import org.json.JSONObject;

public class AnalyticCardCollectionAdapter extends ChartCardViewAdapter {
    private AnalyticCardCollectionModel _model;

    public AnalyticCardCollectionAdapter(Activity activity, List<ChartCardDataModel> data,
                                         int displayMode, AnalyticCardCollectionModel model){
        super(activity, data, displayMode);
        setUseSpannableStrings(false);
        _model = model;
    }

    private void configureCardStyles(ChartCardViewAdapter.ChartCardViewHolder holder, int position){

        JSONObject styleInfo = _model.getStyles(position);

        TextView chartCardTitle = holder.getChartCardTitle();
        if(styleInfo != null && styleInfo.optString("Title") != null){
            StylingHelper.applyStyle(chartCardTitle, styleInfo.optString("Title"));
        }

        TextView chartCardTimeStamp =  holder.getChartCardTimeStamp();
        if(styleInfo != null && styleInfo.optString("StatusText") != null){
            StylingHelper.applyStyle(chartCardTimeStamp, styleInfo.optString("StatusText"));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Base binding runs first so that the styles applied next are not overwritten by it.
        super.onBindViewHolder(holder, position);
        configureCardStyles((ChartCardViewAdapter.ChartCardViewHolder)holder, position);
    }
}
