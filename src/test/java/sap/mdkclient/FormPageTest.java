/*
 * Builds the first page directly with FirstPage, opens the new product form from the product
 * table's footer, and saves a product through it. The form's cells are read by position: child 1
 * takes the name, child 2 is a list picker and child 5 holds the save button. Saving must bring
 * back the same first page view, whose table then grows to seven rows once scrolled far enough to
 * load them all.
 */
package sap.mdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.views.MDKButtonFormCell;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import sap.mdkclient.script.FirstPage;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FormPageTest {
    @Test
    public void productsFooterOpensTheNewProductFormWhoseSaveAddsARow() {
        MDKAndroidActivity activity = Robolectric.buildActivity(MDKAndroidActivity.class).setup().get();
        // The page is created and set as content here, so the same view instance can be compared
        // after the form closes.
        View firstPage = new FirstPage(activity).create();
        activity.setContentView(firstPage);
        // Idling lets the page finish the work it posted before the footer is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        // The footer's click is what opens the form; its title then replaces "Products".
        firstPage.findViewById(R.id.section_footer_attribute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New product", activity.getTitle().toString());
        RecyclerView form = activity.findViewById(R.id.recycle_view);
        assertTrue(form.getChildAt(2) instanceof GenericListPickerFormCell);
        ((SimplePropertyFormCell) form.getChildAt(1)).getValueView().setText("Tablet");
        ((MDKButtonFormCell) form.getChildAt(5)).getButtonFormCell().performClick();
        // The save runs through posted work, so the looper is idled before checking the page
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Products", activity.getTitle().toString());
        // The saved form returns to the very view that was set as content, not a rebuilt page.
        assertEquals(firstPage, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        RecyclerView sections = firstPage.findViewById(R.id.st_recycle_view);
        RecyclerView rows = sections.getChildAt(2).findViewById(R.id.section_list);
        // Rows arrive a page at a time, so several scroll-and-idle rounds are needed before the
        // six products plus Tablet are all loaded.
        for (int i = 0; i < 3; i++) {
            rows.smoothScrollBy(0, 10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Seven rows: the six products the first page counts plus the one just saved.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertTrue(RecordingCallback.texts(rows).contains("Tablet"));
    }
}
