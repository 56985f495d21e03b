/*
 * Robolectric tests that render two section views through Sections.show, which inflates the layout
 * into a FrameLayout page, makes that page the activity's content, initializes the section with
 * its model and runs the main looper before anything is checked. The image collection test builds
 * a real PNG and passes it inline as a data URI, so that it can check the decoded pixels on the
 * first item. The extension test supplies its own view through the RecordingCallback. It then
 * checks where that view is placed, how tall it is and the order of the recorded callback calls.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.object.CollectionViewItem;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.models.ExtensionSectionModel;
import com.sap.mdk.client.ui.fiori.sections.models.ImageCollectionModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Native graphics gives bitmaps real pixel storage, so the PNG written below can be compressed and
 * decoded back with the colour it had.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ViewSectionsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a new activity and a new
     * callback with an empty call list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback callback = new RecordingCallback();

    @Test
    public void imageCollectionShowsItsItemsWithTheirImagesAndReportsPresses() throws Exception {
        // The 6 by 4 size lets the width check further down tell this bitmap apart from any
        // default image.
        Bitmap image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line, so the data URI contains no line breaks when
        // it is spliced into the quoted JSON string.
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        // The first item carries the image and a subtitle; the second has no image but has an
        // attribute. Together they cover both text layouts, and every text is expected in the
        // section along with the header title.
        ImageCollectionSection section = Sections.show(activity, R.layout.image_collection_section, new ImageCollectionModel(new JSONObject(
                "{layoutType: 'Vertical', usesHeader: true, headerTitle: 'Photos', items: ["
                        + "{title: 'Front', subtitle: 'North side', image: '" + data + "'}, {title: 'Back', attribute: '2 MB'}]}"), callback));

        List<CollectionViewItem> items = RecordingCallback.find(section, CollectionViewItem.class);
        assertEquals(2, items.size());
        assertTrue(RecordingCallback.texts(section).containsAll(java.util.Arrays.asList("Photos", "Front", "North side", "Back", "2 MB")));
        // A width of 6 and blue at pixel (1, 1) show that the data URI was decoded, rather than
        // some other drawable being put in place.
        Bitmap shown = ((BitmapDrawable) items.get(0).getDetailImage()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(1, 1));
        // The recorded call carries the pressed item's position, so pressing the second item must
        // record index 1.
        items.get(1).performClick();
        assertEquals("[onPress 1]", callback.calls.toString());
    }

    @Test
    public void extensionSectionHostsTheScriptsViewAtItsHeight() throws Exception {
        // The callback returns this view when the section asks for its content.
        TextView view = new TextView(activity);
        view.setText("custom");
        callback.view = view;

        // Height is given in dp. The check below expects 50 times the display density in pixels;
        // for example, at density 2.0 the layout height is 100.
        ExtensionSection section = Sections.show(activity, R.layout.extension_section,
                new ExtensionSectionModel(new JSONObject("{Height: 50, usesFooter: true, footerTitle: 'More'}"), callback));

        assertSame(section.findViewById(R.id.extension_placeholder), view.getParent());
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), view.getLayoutParams().height);
        view.performClick();
        ((TextView) section.findViewById(R.id.section_footer_title)).performClick();
        // The expected order is the view request (with -1), then the press on the hosted view as
        // index 0, then the footer press.
        assertEquals("[getView -1, onPress 0, footerPressed]", callback.calls.toString());
        // After a redraw with an empty model, the placeholder's first child is still the same view
        // instance.
        section.redraw(new JSONObject());
        assertSame(view, ((android.view.ViewGroup) section.findViewById(R.id.extension_placeholder)).getChildAt(0));
    }
}
