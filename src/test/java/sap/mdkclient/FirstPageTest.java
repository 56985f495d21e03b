/*
 * Launches MDKAndroidActivity and checks the first page the script side builds. That page is a
 * RecyclerView of sections: an object header, a simple property section and an object table of
 * products. The table shows three rows, loads its next page when scrolled to the end, and pressing
 * a row puts that product into the header. Native graphics mode gives real measuring and layout,
 * which the scrolling and child lookups depend on.
 */
package sap.mdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.object.ObjectHeader;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.views.SimplePropertySection;
import com.sap.mdk.client.ui.fiori.sections.views.ObjectHeaderSection;
import com.sap.mdk.client.ui.fiori.sections.views.ObjectTableSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {
    @Test
    public void theFirstPageIsASectionedTableTheScriptSideFillsAndPages() {
        MDKAndroidActivity activity = Robolectric.buildActivity(MDKAndroidActivity.class).setup().get();
        // Idling runs the work posted during startup, so the sections are laid out before their
        // children are read.
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        RecyclerView sections = content.findViewById(com.sap.mdk.client.ui.R.id.st_recycle_view);

        assertEquals("Products", activity.getTitle().toString());
        // The children are read by position: header at 0, property section at 1, product table at
        // 2.
        assertTrue(sections.getChildAt(0) instanceof ObjectHeaderSection);
        assertTrue(sections.getChildAt(1) instanceof SimplePropertySection);
        ObjectTableSection products = (ObjectTableSection) sections.getChildAt(2);
        RecyclerView rows = products.findViewById(com.sap.mdk.client.ui.R.id.section_list);
        // The first page holds three rows; "Products (6)" among the texts shows six products in
        // all.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(RecordingCallback.texts(products).containsAll(Arrays.asList("Products", "Notebook 15", "Laser printer", "Products (6)")));

        // Reaching the end of the rows asks the script side for its next page.
        rows.smoothScrollBy(0, 10000);
        // smoothScrollBy animates over frames, so two seconds of looper time let the scroll finish
        // and the next page arrive, taking the count from 3 to 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(6, rows.getAdapter().getItemCount());
        assertTrue(RecordingCallback.texts(rows).contains("Keyboard"));

        // A pressed product shows in the header.
        rows.getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        ObjectHeader header = sections.getChildAt(0).findViewById(com.sap.mdk.client.ui.R.id.object_header_section);
        assertTrue(RecordingCallback.texts(header).contains("Mouse"));
    }
}
