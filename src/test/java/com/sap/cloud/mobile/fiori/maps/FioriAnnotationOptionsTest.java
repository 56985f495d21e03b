/*
 * Tests for the map annotation option builders and the legend items they produce. Native graphics
 * mode gives legend bitmaps real pixels for getPixel. The marker helper fixes longitude 8 and
 * layer "sites" and varies latitude, colour and priority. Cluster options are checked to take
 * point, colour, priority, count label and layer from their items. Circle, polyline, marker and
 * polygon options are checked for their legend icons, and legend items for when they merge.
 */
package com.sap.cloud.mobile.fiori.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FioriAnnotationOptionsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static FioriMarkerOptions marker(double lat, int color, PriorityIconResource priority) {
        return new FioriMarkerOptions.Builder().point(new FioriPoint(lat, 8)).color(color).priority(priority)
                .layer("sites").build();
    }

    @Test
    public void clusterDerivesItsLookFromItsItems() {
        FioriClusterMarkerOptions cluster = new FioriClusterMarkerOptions.Builder()
                .items(List.of(marker(49, 0xFF0000FF, PriorityIconResource.LOW),
                        marker(50, 0xFF0000FF, PriorityIconResource.HIGH))).build();
        // The cluster takes its point from the first item, (49, 8), not from an average.
        assertEquals(new FioriPoint(49, 8), cluster.point);
        // Both items share one colour, so it carries over.
        assertEquals(0xFF0000FF, cluster.color_2);
        // HIGH outranks LOW, so the cluster shows the HIGH icon.
        assertEquals(PriorityIconResource.HIGH.getIconResId(), cluster.priorityIconId);
        assertEquals("2", cluster.numberLabel);
        assertEquals("sites", cluster.layer);
        assertEquals(LegendItem.LegendType.POINT, cluster.getLegendType());

        List<FioriMarkerOptions> many = new ArrayList<>();
        for (int i = 0; i < 1001; i++) {
            // Latitudes alternate 0 and 1 and colours alternate green and red; no item has a
            // priority.
            many.add(marker(i % 2, i % 2 == 0 ? 0xFF00FF00 : 0xFFFF0000, null));
        }
        FioriClusterMarkerOptions big = new FioriClusterMarkerOptions.Builder().items(many).build();
        // 1001 items pass 1000, so the label is capped as "1000+".
        assertEquals("1000+", big.numberLabel);
        // Mixed colours give -1, and with no priorities the icon id is 0.
        assertEquals(-1, big.color_2);
        assertEquals(0, big.priorityIconId);
        // A builder without items falls back to point (0, 0) and the default layer.
        FioriClusterMarkerOptions empty = new FioriClusterMarkerOptions.Builder().build();
        assertEquals(new FioriPoint(0, 0), empty.point);
        assertEquals(MapActionProvider.DEFAULT_LAYER, empty.layer);
        // The big cluster's first item matches this marker's point and colour, yet a cluster never
        // equals a plain marker.
        assertFalse(big.equals(marker(0, 0xFF00FF00, null)));
    }

    @Test
    public void legendIconsAndMergedRows() {
        FioriCircleOptions circle = new FioriCircleOptions.Builder().center(new FioriPoint(1, 2)).radius(30)
                .fillColor(0xFF00FF00).strokeColor(0xFF000000).title("Zone").build();
        LegendItem area = circle.createLegendItem(activity);
        assertEquals(LegendItem.LegendType.AREA, area.getLegendType());
        Bitmap icon = ((BitmapDrawable) area.getDrawable()).getBitmap();
        int size = activity.getResources().getDimensionPixelSize(R.dimen.map_legend_icon_size);
        assertEquals(size, icon.getWidth());
        // The icon's centre pixel carries the fill colour.
        assertEquals(0xFF00FF00, icon.getPixel(size / 2, size / 2));
        // The top edge pixel must carry the stroke's RGB; its alpha is forced to full, since an
        // edge pixel may be partly transparent.
        assertEquals(0xFF000000, icon.getPixel(size / 2, 0) | 0xFF000000);

        FioriPolylineOptions line = new FioriPolylineOptions.Builder().add(new FioriPoint(1, 2))
                .add(new FioriPoint(3, 4)).color(0xFFFF0000).title("Pipe").build();
        LegendItem lineItem = line.createLegendItem(activity);
        LegendItem point = new FioriMarkerOptions.Builder().point(new FioriPoint(1, 2)).title("Pipe")
                .color(0xFFFF0000).build().createLegendItem(activity);
        // canMerge compares the title and legend type of both sides; here both are titled "Pipe",
        // one a point and one a line.
        assertTrue(LegendItem.canMerge("Pipe", point.getLegendType(), "Pipe", lineItem.getLegendType()));
        // An area titled "Zone" and a line titled "Pipe" stay apart.
        assertFalse(area.merge(lineItem, activity));
        assertTrue(point.merge(lineItem, activity));
        assertEquals(LegendItem.LegendType.POINT_LINE, point.getLegendType());
        // Once a point item has become POINT_LINE, a second merge with the same line is refused.
        assertFalse(point.merge(lineItem, activity));
        FioriPolygonOptions polygon = new FioriPolygonOptions.Builder().add(new FioriPoint(0, 0))
                .add(new FioriPoint(0, 1)).add(new FioriPoint(1, 1)).title("Field").build();
        assertEquals(3, polygon.points.size());
        assertEquals(LegendItem.LegendType.AREA, polygon.createLegendItem(activity).getLegendType());
    }
}
