/*
 * Robolectric tests for OverlayToolbar with a LegendButton and an in-memory
 * MemoryMapActionProvider. The toolbar builds a Legend from the provider's visible annotations;
 * the button shows and hides it and mirrors that in the map view model. rowTitles reads each item
 * row's title from the legend's first child. Hiding a layer and setting the items again without a
 * title rebuilds the rows.
 */
package com.sap.cloud.mobile.fiori.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import mapsdk.MemoryMapActionProvider;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class OverlayToolbarTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<String> rowTitles(Legend legend) {
        // The legend's first child holds all rows.
        ViewGroup rows = (ViewGroup) legend.getChildAt(0);
        List<String> titles = new ArrayList<>();
        // The title row, when shown, comes first.
        int first = rows.getChildAt(0) == legend.getTitleTextView().getParent() ? 1 : 0;
        for (int i = first; i < rows.getChildCount(); i++) {
            // Each item row is a LinearLayout whose second child is the title text.
            titles.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void legendButtonTogglesTheLegendOfTheMapAnnotations() {
        MemoryMapActionProvider map = new MemoryMapActionProvider(new FioriPoint(49.3, 8.6));
        map.addMarker(new FioriMarkerOptions.Builder().point(new FioriPoint(49, 8)).title("Pipe").color(0xFF0000FF).build());
        map.addPolyline(new FioriPolylineOptions.Builder().add(new FioriPoint(49, 8)).add(new FioriPoint(50, 8))
                .title("Pipe").color(0xFF0000FF).build());
        // The circle is the only annotation in layer "zones".
        map.addCircle(new FioriCircleOptions.Builder().center(new FioriPoint(48, 9)).radius(100).title("Area")
                .layer("zones").build());

        OverlayToolbar toolbar = new OverlayToolbar(activity);
        toolbar.setMapActionProvider(map);
        LegendButton legendButton = new LegendButton(activity);
        List<ImageButton> buttons = List.of(legendButton);
        // Adding the button links it to this toolbar, as the next assert checks.
        toolbar.addButtons(buttons);
        // Items come from the provider's currently visible annotations.
        toolbar.setLegendItems("Legend", map.visibleAnnotations());
        FrameLayout container = new FrameLayout(activity);
        container.addView(toolbar);
        activity.setContentView(container);

        assertSame(toolbar, legendButton.getToolbar());
        Legend legend = toolbar.getLegend();
        assertEquals("Legend", legend.getTitleTextView().getText().toString());
        // The marker and the line titled "Pipe" share a row; rows are sorted by title.
        assertEquals(List.of("Area", "Pipe"), rowTitles(legend));
        assertFalse(toolbar.isLegendVisible());

        legendButton.performClick();
        assertTrue(toolbar.isLegendVisible());
        assertTrue(legendButton.isChecked());
        // The legend state is copied into the map view model, so it can outlive the toolbar.
        assertTrue(map.getMapViewModel().isLegendDisplayed());
        legendButton.performClick();
        assertFalse(toolbar.isLegendVisible());
        assertFalse(map.getMapViewModel().isLegendDisplayed());

        // A legend without a title has item rows only.
        map.hideLayer("zones");
        toolbar.setLegendItems(null, map.visibleAnnotations());
        assertEquals(List.of("Pipe"), rowTitles(legend));
    }
}
