/*
 * Checks ObjectHeader's two arrangements. On the default phone configuration the content is split
 * over ViewPager pages with one tab per page, and the first page holds the headline, body and
 * status views. On a tablet portrait configuration, a change to landscape switches the header to
 * two columns, with the tags in order under the headline and the detail view beside it.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ObjectHeaderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void phoneHeaderSplitsItsContentOverSwipePages() {
        ObjectHeader header = new ObjectHeader(activity);
        header.setHeadline("Transformer 12");
        header.setSubheadline("Substation North");
        header.setBody("Inspected monthly");
        header.setTag("Electrical", 0);
        header.setStatus("Active", 0);
        TextView detail = new TextView(activity);
        detail.setText("chart");
        header.setDetailView(detail);
        header.setDescription("A long description of the transformer and its service history.");
        activity.setContentView(header);
        ShadowLooper.idleMainLooper();

        // The default configuration is not tablet landscape.
        assertFalse(header.isTabletLandscape());
        // Page 1: headline, body, tags and status; page 2: the detail view; page 3: the description.
        assertEquals(3, header.getViewPager().getAdapter().getItemCount());
        assertSame(header.getHeaderPage1(), header.getHeadlineView().getParent());
        assertSame(header.getHeaderPage1(), header.getStatusView(0).getParent());
        assertSame(header.getHeaderPage1(), header.getBodyView().getParent());
        // The detail view is attached, but somewhere other than page 1.
        assertTrue(detail.getParent() != header.getHeaderPage1() && detail.getParent() != null);
        assertEquals(3, header.getTabLayout().getTabCount());
        assertTrue(header.getHeight() > 0);
        assertEquals(View.VISIBLE, header.getViewPager().getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port")
    public void tabletTurnedToLandscapeShowsTwoColumnsWithItsTagsInOrder() {
        ObjectHeader header = new ObjectHeader(activity);
        header.setHeadline("Transformer 12");
        header.setTag("Electrical", 0);
        header.setTag("High voltage", 1);
        TextView detail = new TextView(activity);
        header.setDetailView(detail);
        activity.setContentView(header);
        ShadowLooper.idleMainLooper();
        assertFalse(header.isTabletLandscape());

        // A copy of the current configuration with only the orientation changed.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The change is sent to the decor view so the header inside it sees it. requestLayout and
        // the idle looper then apply the new arrangement.
        activity.getWindow().getDecorView().dispatchConfigurationChanged(landscape);
        header.requestLayout();
        ShadowLooper.idleMainLooper();

        assertTrue(header.isTabletLandscape());
        // The tags stand under the title, first one first; the detail view takes the column beside the title.
        assertEquals(2, header.getTagViews().size());
        // The first tag lines up with the headline's left edge.
        assertEquals(header.getHeadlineView().getLeft(), header.getTagView(0).getLeft());
        // The second tag starts to the right of the first, so the tags keep their index order.
        assertTrue(header.getTagView(1).getLeft() > header.getTagView(0).getRight());
        // In landscape the detail view is a direct child of the header rather than of a pager
        // page.
        assertSame(header, detail.getParent());
        assertTrue(detail.getLeft() > header.getHeadlineView().getRight());
    }
}
