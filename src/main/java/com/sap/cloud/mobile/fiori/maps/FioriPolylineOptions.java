package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;

import com.google.common.collect.ImmutableList;
import com.sap.cloud.mobile.fiori.R;

/**
 * Options describing a polyline to add to a map. A polyline is a sequence of linearly connected points described by
 * an ImmutableList of co-ordinates (see {@link FioriPoint}).
 */

@SuppressWarnings("ALL")
public class FioriPolylineOptions extends FioriAnnotationOptions {

    public final ImmutableList<FioriPoint> points;
    public final int color;
    public final float strokeWidth;
    public final String layer;

    /**
     * Only Builder calls this constructor, so every instance holds a list produced by
     * ImmutableList.Builder.
     */
    private FioriPolylineOptions(ImmutableList<FioriPoint> points, String title, int color, float strokeWidth, String legendTitle, String layer) {
        super(title, legendTitle);
        this.points = points;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.layer = layer;
    }

    @Override
    public LegendItem createLegendItem(Context context) {
        // When no legend title is set, the polyline title labels the legend row instead.
        String title = legendTitle == null ? this.title : legendTitle;
        // The bitmap is the icon size wide and the stroke height tall. For example, with an icon
        // size of 24 and a stroke of 4, the inset below adds (24 - 4) / 2 = 10 at top and bottom,
        // giving a 24 x 24 icon. Bitmap.createBitmap throws if either size is zero or less.
        int width = (int) context.getResources().getDimension(R.dimen.map_legend_icon_size);
        int height = (int) context.getResources().getDimension(R.dimen.map_legend_line_stroke);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(color);
        // The stroke width equals the bitmap height, so the line fills the bitmap from top to
        // bottom.
        paint.setStrokeWidth(height);
        // Horizontal line through the vertical center of the bitmap
        canvas.drawLine(0,height/2f,width,height/2f,paint);
        // Inset vertically so the line is centered in a square icon
        InsetDrawable drawable = new InsetDrawable(new BitmapDrawable(context.getResources(), bitmap), 0, (width-height)/2, 0,(width-height)/2);
        // LegendItem.merge unwraps this InsetDrawable when it combines this line icon with a point
        // icon.
        return new LegendItem(title,drawable, LegendItem.LegendType.LINE);
    }

    @Override
    public LegendItem.LegendType getLegendType() {
        return LegendItem.LegendType.LINE;
    }

    /**
     * Builder to allow convenient construction .
     */
    public static class Builder {

        /**
         * ImmutableList rejects nulls, so add or addAll with a null point throws
         * NullPointerException.
         */
        ImmutableList.Builder<FioriPoint> immutableListBuilder = new ImmutableList.Builder<>();
        String builderTitle;
        String builderLegendTitle;
        /**
         * Color and stroke width default to 0 when not set. A color of 0 is fully transparent.
         */
        int builderColor;
        float builderStrokeWidth;
        String builderLayer = MapActionProvider.DEFAULT_LAYER;

        /**
         * Adds a point to the immutable list of points being built.
         * @param point Single point to be added to the immutable list of points.
         * @return this Builder.
         */
        public Builder add(FioriPoint point) {
            immutableListBuilder.add(point);
            return this;
        }

        /**
         * Add all Fiori Points to the immutable list of points being built.
         * @param points Set of points to be added to the immutable list.
         * @return Builder An object.
         */
        public Builder addAll(Iterable<FioriPoint> points) {
            for (FioriPoint point : points) {
                immutableListBuilder.add(point);
            }
            return this;
        }

        /**
         * Sets the title text for the polyline.
         * @param title the title text for the polyline.
         * @return Builder an object.
         */
        public Builder title(String title) {
            builderTitle = title;
            return this;
        }

        /**
         * Sets the title text for the legend.
         * @param title the title text for the legend.
         * @return Builder the Builder object.
         */
        public Builder legendTitle(String title) {
            builderLegendTitle = title;
            return this;
        }

        /**
         * Sets the color for a polyline.
         * @param color the color of a polyline.
         * @return a Builder object
         */
        public Builder color(int color) {
            builderColor = color;
            return this;
        }

        /**
         * Sets the stroke width of the polyline.
         * @param width the stroke width.
         * @return Builder object.
         */
        public Builder strokeWidth(float width) {
            builderStrokeWidth = width;
            return this;
        }

        /**
         * Sets the layer for this polyline object. If not set, it defaults to "default layer".
         * @param layer the layer name.
         * @return Builder object.
         */
        public Builder layer(String layer) {
            builderLayer = layer;
            return this;
        }

        /**
         * @return an instance of {@link FioriPolylineOptions}
         */
        public FioriPolylineOptions build() {
            // build can be called more than once. Each call copies the points added so far, and
            // later adds go on top of them.
            return new FioriPolylineOptions(immutableListBuilder.build(), builderTitle, builderColor, builderStrokeWidth, builderLegendTitle, builderLayer);
        }
    }
}
