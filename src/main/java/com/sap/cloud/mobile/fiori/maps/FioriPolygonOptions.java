/*
 * Describes a map polygon as immutable public fields filled by the nested Builder, which collects
 * the points in order into an ImmutableList. The title and legend title go to the superclass.
 * createLegendItem draws a small square icon from the fill and stroke colors.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.google.common.collect.ImmutableList;
import com.sap.cloud.mobile.fiori.R;

/**
 * Polygon annotation: a closed area through its points, shown in the legend as an area icon of fill and stroke
 * colors.
 */
public class FioriPolygonOptions extends FioriAnnotationOptions {
    public final ImmutableList<FioriPoint> points;
    public final int strokeColor;
    public final int fillColor;
    /**
     * Kept for the map; the legend icon takes its stroke width from the map_legend_border
     * dimension instead.
     */
    public final float strokeWidth;
    public final String layer;

    private FioriPolygonOptions(ImmutableList<FioriPoint> points, String title, int strokeColor, int fillColor,
                                float strokeWidth, String legendTitle, String layer) {
        super(title, legendTitle);
        this.points = points;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.strokeWidth = strokeWidth;
        this.layer = layer;
    }

    @Override
    public LegendItem createLegendItem(Context context) {
        int size = (int) context.getResources().getDimension(R.dimen.map_legend_icon_size);
        float border = context.getResources().getDimension(R.dimen.map_legend_border);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        // The fill is inset by border on every side, and the stroke, drawn centered on a rect
        // inset by half a border, covers just the outer band. With a size of 24 px and a border of
        // 2 px the fill spans 2 to 22, and the stroke lines sit at 1 and 23 and spread over 0 to 2
        // and 22 to 24.
        canvas.drawRect(border, border, size - border, size - border, paint);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        canvas.drawRect(border / 2f, border / 2f, size - border / 2f, size - border / 2f, paint);
        return new LegendItem(getLegendTitle(), new BitmapDrawable(context.getResources(), bitmap),
                LegendItem.LegendType.AREA);
    }

    @Override
    public LegendItem.LegendType getLegendType() {
        return LegendItem.LegendType.AREA;
    }

    /** Builder for {@link FioriPolygonOptions} */
    public static class Builder {
        /**
         * Guava's ImmutableList.Builder rejects null points with a NullPointerException when they
         * are added.
         */
        private final ImmutableList.Builder<FioriPoint> mPoints = new ImmutableList.Builder<>();
        private String mTitle;
        private String mLegendTitle;
        private int mStrokeColor;
        private int mFillColor;
        private float mStrokeWidth;
        /**
         * Polygons go to the default layer unless layer is called.
         */
        private String mLayer = MapActionProvider.DEFAULT_LAYER;

        public Builder add(FioriPoint point) { mPoints.add(point); return this; }

        public Builder addAll(Iterable<FioriPoint> points) { mPoints.addAll(points); return this; }

        public Builder title(String title) { mTitle = title; return this; }

        public Builder legendTitle(String legendTitle) { mLegendTitle = legendTitle; return this; }

        public Builder strokeColor(int color) { mStrokeColor = color; return this; }

        public Builder fillColor(int color) { mFillColor = color; return this; }

        public Builder strokeWidth(float width) { mStrokeWidth = width; return this; }

        public Builder layer(String layer) { mLayer = layer; return this; }

        public FioriPolygonOptions build() {
            // Unset colors stay 0, which is fully transparent, and an unset stroke width stays 0.
            return new FioriPolygonOptions(mPoints.build(), mTitle, mStrokeColor, mFillColor, mStrokeWidth,
                    mLegendTitle, mLayer);
        }
    }
}
