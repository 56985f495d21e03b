/*
 * Describes a map marker as an immutable set of public fields filled through the nested Builder,
 * which holds every value until build passes them all, unchecked, to the protected constructor.
 * The title, legend title and tag go to the superclass, and the rest stay here. createLegendItem
 * turns the options into a legend row, and equals and hashCode make two marker options with the
 * same values count as the same.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sap.cloud.mobile.fiori.R;

import java.util.Objects;

/**
 * Marker annotation at one point, shown in the legend as a dot of its color (or its own icon).
 */
public class FioriMarkerOptions extends FioriAnnotationOptions {
    public final FioriPoint point;
    public final int iconResourceId;
    public final Drawable drawable;
    /**
     * The marker color, an Android color value.
     */
    public final int color_2;
    public final String clusteringId;
    public final String numberLabel;
    public final boolean isShowInitials;
    public final int priorityIconId;
    public final String layer;

    protected FioriMarkerOptions(FioriPoint point, String title, int iconResourceId, Drawable drawable, int color,
                                 String legendTitle, String clusteringId, String numberLabel, boolean isShowInitials,
                                 int priorityIconId, String layer, Object tag) {
        super(title, legendTitle, tag);
        this.point = point;
        this.iconResourceId = iconResourceId;
        this.drawable = drawable;
        // The color parameter lands in color_2, the field that the legend dot and equals read.
        this.color_2 = color;
        this.clusteringId = clusteringId;
        this.numberLabel = numberLabel;
        this.isShowInitials = isShowInitials;
        this.priorityIconId = priorityIconId;
        this.layer = layer;
    }

    @Override
    public LegendItem createLegendItem(Context context) {
        // Picks the legend icon in order: the drawable if set, else the icon resource if nonzero,
        // else a dot of color_2.
        Drawable icon = drawable;
        if (icon == null && iconResourceId != 0) {
            icon = context.getDrawable(iconResourceId);
        }
        if (icon == null) {
            // The dot fills a square bitmap of map_legend_icon_size: for a size of 24 px the
            // circle is centered at 12, 12 with radius 12 and touches all four edges. A color of 0
            // gives a fully transparent dot.
            int size = (int) context.getResources().getDimension(R.dimen.map_legend_icon_size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color_2);
            new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            icon = new BitmapDrawable(context.getResources(), bitmap);
        }
        // The legend type POINT matches what getLegendType returns.
        return new LegendItem(getLegendTitle(), icon, LegendItem.LegendType.POINT);
    }

    @Override
    public LegendItem.LegendType getLegendType() {
        return LegendItem.LegendType.POINT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares classes exactly, so a subclass instance never equals a FioriMarkerOptions;
        // every field counts, the drawable and the tag by their own equals.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FioriMarkerOptions other = (FioriMarkerOptions) o;
        return iconResourceId == other.iconResourceId && color_2 == other.color_2
                && isShowInitials == other.isShowInitials && priorityIconId == other.priorityIconId
                && Objects.equals(point, other.point) && Objects.equals(title, other.title)
                && Objects.equals(drawable, other.drawable) && Objects.equals(legendTitle, other.legendTitle)
                && Objects.equals(clusteringId, other.clusteringId) && Objects.equals(numberLabel, other.numberLabel)
                && Objects.equals(layer, other.layer) && Objects.equals(tag, other.tag);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal options still get equal
        // hashes.
        return Objects.hash(point, title, iconResourceId, color_2, legendTitle, clusteringId, numberLabel, layer);
    }

    /** Builder for {@link FioriMarkerOptions} */
    public static class Builder {
        protected FioriPoint builderPoint;
        protected String builderTitle;
        protected int builderIconResourceId;
        protected Drawable builderDrawable;
        protected int builderColor;
        protected String builderLegendTitle;
        protected String builderClusteringId;
        protected String builderNumberLabel;
        protected boolean builderShowInitials;
        protected int builderPriorityIconId;
        /**
         * Markers go to the default layer unless layer is called; layer(null) stores null.
         */
        protected String builderLayer = MapActionProvider.DEFAULT_LAYER;
        protected Object builderTag;

        public Builder point(FioriPoint point) { builderPoint = point; return this; }

        public Builder title(String title) { builderTitle = title; return this; }

        public Builder icon(int iconResourceId) { builderIconResourceId = iconResourceId; return this; }

        public Builder drawable(Drawable drawable) { builderDrawable = drawable; return this; }

        /** Sets the color using an Android color value. Example: 0xFFFF0000. */
        public Builder color(int color) { builderColor = color; return this; }

        public Builder legendTitle(String legendTitle) { builderLegendTitle = legendTitle; return this; }

        public Builder clusteringId(String clusteringId) { builderClusteringId = clusteringId; return this; }

        public Builder numberLabel(String numberLabel) { builderNumberLabel = numberLabel; return this; }

        public Builder showInitials(boolean showInitials) { builderShowInitials = showInitials; return this; }

        public Builder priority(PriorityIconResource priority) {
            // A null priority gives icon id 0, the same as never calling this method.
            builderPriorityIconId = priority == null ? 0 : priority.getIconResId();
            return this;
        }

        public Builder layer(String layer) { builderLayer = layer; return this; }

        public Builder tag(Object tag) { builderTag = tag; return this; }

        public FioriMarkerOptions build() {
            // Fields never set keep their Java defaults: a null point and null strings, color 0
            // (transparent), icon ids 0 and false for showInitials.
            return new FioriMarkerOptions(builderPoint, builderTitle, builderIconResourceId, builderDrawable,
                    builderColor, builderLegendTitle, builderClusteringId, builderNumberLabel, builderShowInitials,
                    builderPriorityIconId, builderLayer, builderTag);
        }
    }
}
