/*
 * Robolectric tests for MapInfoSheet placed in a CoordinatorLayout, on a default phone
 * configuration and on a tablet landscape one. The show helper applies a Material theme, adds the
 * sheet at the given width and idles the main looper so layout and posted work run. On the phone,
 * a MapBottomSheetBehavior moves the sheet between collapsed, half expanded and expanded. On the
 * tablet, a SideSheetBehavior slides it in and out through translationX. After each show or hide
 * the looper is idled for one second so the change can settle before it is checked.
 */
package com.sap.cloud.mobile.fiori.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MapInfoSheetTest {

    private static MapInfoSheet show(Activity activity, int width) {
        // The theme is set before the sheet is created, because Material widgets read it at
        // creation.
        activity.setTheme(R.style.Theme_MaterialComponents_Light);
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        MapInfoSheet sheet = new MapInfoSheet(activity);
        coordinator.addView(sheet, new CoordinatorLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(coordinator);
        ShadowLooper.idleMainLooper();
        return sheet;
    }

    /**
     * The content's child with id panel_toolbar carries the background colour the sheet reports as
     * its top colour.
     */
    private static LinearLayout content(Activity activity, int toolbarColor) {
        LinearLayout content = new LinearLayout(activity);
        TextView toolbar = new TextView(activity);
        toolbar.setId(R.id.panel_toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        content.addView(toolbar);
        return content;
    }

    @Test
    public void phoneSheetSlidesUpFromTheBottom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapInfoSheet sheet = show(activity, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout content = content(activity, 0xFF354A5F);
        sheet.setContentView(content);
        // The top offset of 40 sets both the inset view's height and the behaviour's expanded
        // offset.
        sheet.setTopOffset(40);
        ShadowLooper.idleMainLooper();

        MapBottomSheetBehavior<?> behavior = (MapBottomSheetBehavior<?>) sheet.getSheetBehavior();
        assertSame(content, sheet.getContentView());
        assertEquals(0xFF354A5F, sheet.getTopColor());
        assertEquals(40, sheet.getInsetView().getLayoutParams().height);
        assertEquals(40, behavior.getExpandedOffset());

        sheet.showContentPanel();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, behavior.getState());
        // The sheet is as tall as the part that shows.
        assertEquals(behavior.parentHeight - behavior.halfExpandedOffset, sheet.getLayoutParams().height);
        // Half expanded, the sheet's top sits at the behaviour's half-expanded offset.
        assertEquals(behavior.halfExpandedOffset, sheet.getTop());

        sheet.showContentPanel(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        // Expanded, the sheet stops below the 40 pixel top offset.
        assertEquals(40, sheet.getTop());
        sheet.hideContentPanel();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletLandscapeSheetSlidesInFromTheSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapInfoSheet sheet = show(activity, 400);
        sheet.setContentView(content(activity, 0xFF000000));
        ShadowLooper.idleMainLooper();
        SideSheetBehavior<?> behavior = (SideSheetBehavior<?>) sheet.getSheetBehavior();
        // Hidden, the sheet is pushed left by its full 400 pixel width.
        assertEquals(-400f, sheet.getTranslationX(), 0f);

        sheet.showContentPanel();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, sheet.getTranslationX(), 0f);
        sheet.hideContentPanel();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-400f, sheet.getTranslationX(), 0f);
        // The side behaviour still reports STATE_EXPANDED after hiding; the slide shows only in
        // translationX.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
    }
}
