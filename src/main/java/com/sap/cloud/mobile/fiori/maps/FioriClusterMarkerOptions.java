/*
 * Builds a marker that stands for a group of clustered markers, filling in any property left unset
 * from the grouped items. The builder's constructor sets color and priority to -1 so that build()
 * can tell they were never set. build() then takes the position from the first item, uses a color
 * only when every item shares it, and picks the highest priority icon found. It also writes a
 * count label capped at "1000+" and takes the layer from the first item. Equality compares the
 * item lists as well as the inherited fields.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FioriClusterMarkerOptions extends FioriMarkerOptions {
    /**
     * The constructor fills this list from the builder's list, so later changes to the builder do
     * not reach a built object.
     */
    public final List<FioriMarkerOptions> items = new ArrayList<>();

    /** Builder for {@link com.sap.cloud.mobile.fiori.maps.FioriClusterMarkerOptions}*/
    public static class Builder extends FioriMarkerOptions.Builder {
        /**
         * items() appends to this list rather than replacing it, so calling it twice clusters both
         * lists, including any duplicates.
         */
        public final List<FioriMarkerOptions> builderItems = new ArrayList<>();

        public Builder() {
            // -1 means: derive from clustered items when building
            builderColor = -1;
            // Because -1 marks "unset", a color of -1 set explicitly (opaque white, 0xFFFFFFFF) is
            // replaced by the derived color in build().
            builderPriorityIconId = -1;
        }

        /**
         * Sets items to be clustered
         *
         * @param items items to be clustered
         * @return this {@link Builder} object
         */
        public Builder items(List<FioriMarkerOptions> items) { this.builderItems.addAll(items); return this; }

        /**
         * Creates FioriClusterMarkerOptions
         *
         * @return new {@link FioriClusterMarkerOptions} object
         */
        @Override
        public FioriClusterMarkerOptions build() {
            // An empty cluster with no point falls back to (0, 0).
            if (builderPoint == null) {
                if (builderItems.size() > 0) {
                    builderPoint = builderItems.get(0).point;
                } else {
                    builderPoint = new FioriPoint(0, 0);
                }
            }
            // getClusterColor() itself returns -1 when the items' colors differ, and that -1 is
            // passed on to the constructor unchanged.
            if (builderColor == -1) {
                builderColor = getClusterColor();
            }
            // If no item carries one of the four known priority icons, the priority icon id
            // becomes 0.
            if (builderPriorityIconId == -1) {
                PriorityIconResource priority = getClusterPriority();
                if (priority != null)
                    builderPriorityIconId = priority.getIconResId();
                else
                    builderPriorityIconId = 0;
            }
            if (builderNumberLabel == null) {
                builderNumberLabel = getClusterNumberLabel();
            }

            // Use item's layer as default
            if ("default layer".equals(builderLayer) && builderItems.size() > 0 && builderItems.get(0).layer != null) {
                // The layer is overridden only while it still equals the literal "default layer"
                // and the first item has a non-null layer.
                builderLayer = builderItems.get(0).layer;
            }
            return new FioriClusterMarkerOptions(builderPoint, builderTitle, builderIconResourceId, builderDrawable, builderColor,
                    builderLegendTitle, builderClusteringId, builderNumberLabel, builderShowInitials, builderPriorityIconId, builderLayer, builderTag, builderItems);
        }

        @SuppressLint("ResourceType")
        private PriorityIconResource getClusterPriority() {
            // Ranks LOW through VERY_HIGH as 1 to 4 and keeps the maximum. Items with any other
            // icon id are skipped. For example, items with LOW, HIGH and no icon give 3, which
            // maps to HIGH.
            int maxPriority = 0;
            for (FioriMarkerOptions item : builderItems) {
                if (item.priorityIconId == PriorityIconResource.LOW.getIconResId()) {
                    maxPriority = Math.max(maxPriority, 1);
                    continue;
                }
                if (item.priorityIconId == PriorityIconResource.MEDIUM.getIconResId()) {
                    maxPriority = Math.max(maxPriority, 2);
                    continue;
                }
                if (item.priorityIconId == PriorityIconResource.HIGH.getIconResId()) {
                    maxPriority = Math.max(maxPriority, 3);
                    continue;
                }
                if (item.priorityIconId == PriorityIconResource.VERY_HIGH.getIconResId()) {
                    maxPriority = Math.max(maxPriority, 4);
                    continue;
                }
            }

            // A rank of 0, meaning no recognised priority, yields null.
            if (maxPriority == 1) {
                return PriorityIconResource.LOW;
            }
            if (maxPriority == 2) {
                return PriorityIconResource.MEDIUM;
            }
            if (maxPriority == 3) {
                return PriorityIconResource.HIGH;
            }
            if (maxPriority == 4) {
                return PriorityIconResource.VERY_HIGH;
            }
            return null;
        }

        /**
         * The first item's color_2 becomes the candidate, and every later item must equal it.
         * Colors red, red give red; red, blue give -1. An empty list gives 0.
         */
        private int getClusterColor() {
            boolean allSame = true;
            int commonColor = 0;
            // if item's children have same color, then cluster has children's color
            int index = 0;
            for (FioriMarkerOptions item: builderItems) {
                if (index == 0) {
                    commonColor = item.color_2;
                } else if (commonColor != 0) {
                    allSame = allSame && commonColor == item.color_2;
                } else {
                    allSame = allSame && item.color_2 == 0;
                }
                index++;
            }
            return allSame? commonColor: -1;
        }

        private String getClusterNumberLabel() {
            // 1500 items give "1000+", 1000 items give "1000", and no items give "0".
            if (builderItems.size() > 1000) {
                return "1000+";
            }
            return "" + builderItems.size();
        }
    }

    protected FioriClusterMarkerOptions(final FioriPoint latLon, String title, int iconResourceId, final Drawable drawable,
                                      int color, String legendTitle, String clusteringId, String numberLabel, boolean isShowInitials, int pirorityIconId,
                                      String layer, Object tag, List<FioriMarkerOptions> items) {
        super(latLon, title, iconResourceId, drawable, color, legendTitle, clusteringId, numberLabel, isShowInitials, pirorityIconId, layer, tag);
        this.items.addAll(items);
    }

    /**
        Compares this to another object

        @param o Object to be compared
        @return True if this object is the same as the obj argument; otherwise, returns false.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        // Because of &&, the cast runs only after super.equals has returned true.
        return result && Objects.equals(this.items, ((FioriClusterMarkerOptions) o).items);
    }

    /** @return Hash code of object */
    @Override
    public int hashCode() {
        // Items are left out of the hash. Objects equal here are also equal under super.equals, so
        // they still share a hash code.
        return super.hashCode(); }
}
