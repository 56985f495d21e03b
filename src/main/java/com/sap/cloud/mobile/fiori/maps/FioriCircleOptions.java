package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.sap.cloud.mobile.fiori.R;

/**
 * Circle annotation, shown in the legend as an area icon of fill and stroke colors.
 */
public class FioriCircleOptions extends FioriAnnotationOptions {
    public final FioriPoint center;

    public final double radius;

    public final float strokeWidth;

    public final int strokeColor;

    public final int fillColor;

    public final boolean isClickable;

    public final String layer;

    @Override
    public LegendItem createLegendItem(Context context) {
        // Same fallback as getLegendTitle: the plain title is used when no legend title is set.
        String legendTitle = (this.legendTitle != null) ? this.legendTitle : title;
        float legendIconSize = context.getResources().getDimension(R.dimen.map_legend_icon_size);
        // Midpoint of the square icon, e.g. a 24 px icon gives 12.
        float center = legendIconSize / 2f;
        float borderWidth = context.getResources().getDimension(R.dimen.map_legend_border);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The cast truncates a fractional pixel size, e.g. 24.6 becomes 24.
        Bitmap bitmap = Bitmap.createBitmap((int)legendIconSize, (int)legendIconSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        paint.setColor(fillColor);
        // Fill radius is inset by the whole border width so the stroke drawn next covers the
        // fill's edge.
        canvas.drawCircle(center, center, center - borderWidth, paint);

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        // A stroke is centred on its path, so half the border width is subtracted to keep its
        // outer edge at the icon edge. E.g. size 24, border 2: radius 11, stroke spans 10 to 12.
        canvas.drawCircle(center, center, center - (borderWidth / 2f), paint);

        return new LegendItem(legendTitle, new BitmapDrawable(context.getResources(), bitmap), LegendItem.LegendType.AREA);
    }

    @Override
    public LegendItem.LegendType getLegendType() {
        return LegendItem.LegendType.AREA;
    }

    /** Builder for {@link FioriCircleOptions} */
    public static class Builder {
        /** Sets center */
        public Builder center(FioriPoint center) { this.builderCenter = center; return this; }
        /*package*/ FioriPoint builderCenter;

        /** Sets radius */
        public Builder radius(double radius) { this.builderRadius = radius; return this; }
        /*package*/double builderRadius;

        /** Sets stroke width */
        public Builder strokeWidth(float width) { this.builderStrokeWidth = width; return this; }
        /*package*/float builderStrokeWidth;

        /** Sets stroke color using Android color value. Example: 0xFFFF0000. */
        public Builder strokeColor(int color) { this.builderStrokeColor = color; return this; }
        /*package*/int builderStrokeColor;

        /** Sets fill color using Android color value. Example: 0xFFFF0000. */
        public Builder fillColor(int color) { this.builderFillColor = color; return this; }
        /*package*/int builderFillColor;

        /** Sets title of annotation */
        public Builder title(String title) { this.builderTitle = title; return this; }
        /*package*/String builderTitle;

        /**
         * Sets title of annotation as it is displayed in legend.
         *
         * @param legendTitle title as it is displayed in legend
         * @return this {@link Builder} object
         */
        public Builder legendTitle(String legendTitle) { this.builderLegendTitle = legendTitle; return this; }
        /*package*/String builderLegendTitle;

        /** Sets if component is clickable */
        public Builder clickable(boolean isClickable) { this.builderIsClickable = isClickable; return this; }
        /*package*/boolean builderIsClickable;

        /**
         * Layer to which circle will be applied. If circle has no layer, it will be applied onto "default layer"
         *
         */
        public Builder layer(String layer) { this.builderLayer = layer; return this; }
        /*package*/String builderLayer = "default layer";

        /** Creates FioriCircleOptions object using properties set on this builder instance */
        public FioriCircleOptions build() {
            // Unset values stay at Java defaults: null center, radius 0, stroke width 0 and color
            // 0. Layer is "default layer" unless layer() was called, and null if layer(null) was
            // called.
            return new FioriCircleOptions(this.builderCenter, this.builderRadius, this.builderStrokeWidth,
                    this.builderStrokeColor, this.builderFillColor, this.builderTitle, this.builderIsClickable, this.builderLegendTitle,
                    this.builderLayer);
        }
    }

    /**
     * Only reachable through the Builder; no tag is passed, so tag is always null for circles.
     */
    private FioriCircleOptions(final FioriPoint center, final double radius, final float strokeWidth, final int strokeColor,
                               final int fillColor, final String title, final boolean isClickable, final String legendTitle, final String layer) {
        super(title, legendTitle);
        this.center = center;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.isClickable = isClickable;
        this.layer = layer;

    }
}
