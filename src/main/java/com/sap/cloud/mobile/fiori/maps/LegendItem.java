package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.sap.cloud.mobile.fiori.R;

/**
 * A class representing an item in the legend.
 */
public class LegendItem {


    /**
     * The possible types of legend.
     */
    public enum LegendType {
        /**
         * A point legend.
         */
        POINT,
        /**
         * A line legend.
         */
        LINE,
        /**
         * A polygon legend.
         */
        AREA,
        /**
         * A point-line legend.
         */
        POINT_LINE
    };
    protected Drawable mDrawable;
    protected String mTitle;
    /**
     * The three-argument constructor overwrites this default and may store null. canMerge rejects
     * a null type.
     */
    protected LegendType mLegendType = LegendType.POINT;
    /**
     * Constructor specifying text and drawable
     * @param title Text title for legend, may be null
     * @param drawable Drawable of dimension suitable for the annotation of one of the LegendItemSource()s registered.
     * @param legendType the legend type. See {@link LegendType}
     */
    public LegendItem(String title, Drawable drawable, LegendType legendType) {
        mTitle = title;
        mDrawable = drawable;
        mLegendType = legendType;
    }

    /**
     * Constructor specifying text and drawable.
     * @param title Text title for legend, may be null
     * @param drawable Drawable of dimension suitable for the annotation of one of the LegendItemSource()s registered.
     */
    public LegendItem(String title, Drawable drawable) {
        this(title, drawable, LegendType.POINT);
    }

    /**
     * Gets legend title.
     * @return the legend title as a string.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets the legend item's drawable.
     * @return the legend item's drawable.
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Gets the legend type of the legend item.
     * @return the legend type of the legend item.
     */
    public LegendType getLegendType() {
        return mLegendType;
    }

    /**
     * Determines whether or not two legend items can be merged.
     * @param title Title of this legend item.
     * @param legendType Type of this legend item.
     * @param title2 Title of the passed-in legend item.
     * @param legendType2 Legend type of the passed-in legend item.
     * @return true if the legend items can be merged; false otherwise.
     */
    public static boolean canMerge(String title, LegendType legendType, String title2, LegendType legendType2) {
        // A null title or type never merges.
        if (title == null || legendType == null || title2 == null || legendType2 == null) {
            return false;
        }
        // Merging needs equal titles and exactly one POINT and one LINE, in either order. AREA and
        // POINT_LINE never merge, so an item that has already merged cannot merge again.
        return title.equals(title2) && ((legendType == LegendType.POINT && legendType2 == LegendType.LINE) || (legendType == LegendType.LINE && legendType2 == LegendType.POINT));
    }

    /**
     * Merges the legend item passed in to the visible legend item.
     * @param legendItem The passed-in legend item to be merged.
     * @param context the context used to resolve dimensions.
     * @return true if the legend items were able to merge; false otherwise.
     */
    public boolean merge(LegendItem legendItem, Context context) {
        // Changes this item's drawable and type in place. The argument is left unchanged.
        if (canMerge(mTitle, mLegendType, legendItem.mTitle, legendItem.mLegendType)) {
            Drawable pointDrawable = mLegendType == LegendType.POINT ? mDrawable : legendItem.mDrawable;
            Drawable lineDrawable = mLegendType == LegendType.LINE ? mDrawable : legendItem.mDrawable;
            // Removes the vertical inset that the standalone line icon adds, so the line layer is
            // only the stroke height.
            if (lineDrawable instanceof InsetDrawable) {
                lineDrawable = ((InsetDrawable)(lineDrawable)).getDrawable();
            }
            int size = (int) context.getResources().getDimension(R.dimen.map_legend_icon_size);
            int gapPadding = (int) context.getResources().getDimension(R.dimen.map_legend_icon_gap);
            int strokeWidth = (int) context.getResources().getDimension(R.dimen.map_legend_line_stroke);
            // The point sits at the top, the line at the bottom, and a gap lies between them. For
            // example, with size 24, gap 4 and stroke 4, the bounds are 32 tall, the point layer
            // is inset 8 from the bottom, and the line layer is inset 28 from the top.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{pointDrawable, lineDrawable});
            layerDrawable.setLayerSize(0, size, size);
            layerDrawable.setLayerGravity(0, Gravity.TOP);
            layerDrawable.setLayerSize(1, size, strokeWidth);
            layerDrawable.setLayerGravity(1, Gravity.BOTTOM);
            layerDrawable.setPaddingMode(LayerDrawable.PADDING_MODE_STACK);
            // The width comes from the point drawable's intrinsic width, which is -1 when that
            // drawable has no intrinsic size.
            layerDrawable.setBounds(0, 0, pointDrawable.getIntrinsicWidth(), size + gapPadding +strokeWidth);
            layerDrawable.setLayerInset(0, 0, 0, 0, gapPadding + strokeWidth);
            layerDrawable.setLayerInset(1, 0, size + gapPadding, 0, 0);
            mDrawable = layerDrawable;
            mLegendType = LegendType.POINT_LINE;
            return true;
        }
        return false;
    }
}
