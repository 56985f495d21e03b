package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The floating toolbar over a map: a column of buttons and, beside it, the map legend, which the legend button shows
 * and hides.
 */
public class OverlayToolbar extends LinearLayout {
    private final LinearLayout mButtons;
    private final Legend mLegend;
    private MapActionProvider mMapActionProvider;

    public OverlayToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mLegend = new Legend(context);
        mLegend.mToolbar = this;
        mLegend.setVisibility(GONE);
        LayoutParams legendParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        legendParams.setMarginEnd((int) getResources().getDimension(R.dimen.map_legend_padding_right));
        addView(mLegend, legendParams);

        mButtons = new LinearLayout(context);
        mButtons.setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimension(R.dimen.map_toolbar_radius));
        float elevation = getResources().getDimension(R.dimen.map_legend_elevation);
        background.setColor(Utility.isNightMode(context) ? Utility.getTrueSurfaceColor(context, elevation)
                : context.getColor(R.color.maps_legend_background_color));
        mButtons.setBackground(background);
        mButtons.setElevation(elevation);
        addView(mButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.TOP);
    }

    /**
     * Appends the buttons to the toolbar, top to bottom.
     */
    public void addButtons(List<ImageButton> buttons) {
        int size = (int) getResources().getDimension(R.dimen.min_touch_size);
        for (ImageButton button : buttons) {
            mButtons.addView(button, new LayoutParams(size, size));
        }
    }

    /**
     * Connects the toolbar with the provider of the map it floats over; the legend button acts through it.
     */
    public void setMapActionProvider(MapActionProvider mapActionProvider) {
        mMapActionProvider = mapActionProvider;
        mapActionProvider.setToolbar(this);
    }

    public MapActionProvider getMapActionProvider() {
        return mMapActionProvider;
    }

    /**
     * Fills the legend with a row for each annotation title (annotations without one get none); a marker and a line
     * of the same title share one row.
     */
    public void setLegendItems(CharSequence title, Collection<? extends LegendItemSource> sources) {
        Map<String, LegendItem> items = new LinkedHashMap<>();
        for (LegendItemSource source : sources) {
            LegendItem item = source.createLegendItem(getContext());
            LegendItem shown = items.get(item.getTitle());
            if (shown == null) {
                if (item.getTitle() != null) {
                    items.put(item.getTitle(), item);
                }
            } else {
                shown.merge(item, getContext());
            }
        }
        mLegend.setTitle(title);
        mLegend.addItems(items.values());
    }

    public void toggleLegend() {
        mLegend.setVisibility(isLegendVisible() ? GONE : VISIBLE);
    }

    public boolean isLegendVisible() {
        return mLegend.getVisibility() == VISIBLE;
    }

    Legend getLegend() {
        return mLegend;
    }
}
