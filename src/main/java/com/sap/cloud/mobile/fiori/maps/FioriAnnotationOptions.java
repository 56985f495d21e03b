/*
 * Base for map annotation options: it holds the title, an optional legend title and an arbitrary
 * tag, and it reports the legend title, falling back to the title when none is set. It also
 * exposes a fixed palette of ten marker color resource ids.
 */
package com.sap.cloud.mobile.fiori.maps;

import com.sap.cloud.mobile.fiori.R;

public abstract class FioriAnnotationOptions implements LegendItemSource {
    protected FioriAnnotationOptions(String title, String legendTitle) {
        // Callers that pass no tag get a null tag.
        this(title, legendTitle, null);
    }

    protected FioriAnnotationOptions(String title, String legendTitle, Object tag) {
        this.title = title;
        this.legendTitle = legendTitle;
        this.tag = tag;
    }

    public final String title;

    /** @return Title of annotation as it is displayed in legend */
    @Override
    public String getLegendTitle() {
        // Returns the title when no legend title was given, and null only if both are null.
        return legendTitle != null ? legendTitle : title;
    }
    public final String legendTitle;

    public final Object tag;

    /**
     * These are resource ids, not color values, so they must be resolved through a Context before
     * drawing.
     */
    public static final int COLOR_RESOURCES[] = new int[] {
            R.color.maps_marker_color_1,
            R.color.maps_marker_color_2,
            R.color.maps_marker_color_3,
            R.color.maps_marker_color_4,
            R.color.maps_marker_color_5,
            R.color.maps_marker_color_6,
            R.color.maps_marker_color_7,
            R.color.maps_marker_color_8,
            R.color.maps_marker_color_9,
            R.color.maps_marker_color_10
    };

}
