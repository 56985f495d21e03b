package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;

/**
 * Layers should implement LegendItemSource interface in order to support drawing in the legend.
 */
public interface LegendItemSource {

    /**
     * Create the LegendItem for this layer.
     * @param context the context used to create the legend item.
     * @return an instance of {@link LegendItem}.
     */
    LegendItem createLegendItem(Context context);

    /**
     * Returns the legend title for the Legend item.
     * @return the legend title for the Legend item.
     */
    String getLegendTitle();

    /**
     * Gets the legend type of the legend item.
     */
    LegendItem.LegendType getLegendType();
}
