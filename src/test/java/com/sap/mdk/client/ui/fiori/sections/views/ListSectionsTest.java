/*
 * Robolectric tests for the row sections (key-value pairs, simple properties, buttons and an empty
 * object table), each rendered through Sections.table into one RecyclerView page. They check the
 * texts in page order, which rows are clickable or disabled, the link colour of pressable values
 * and the index each press reports to the shared RecordingCallback.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.misc.KeyValueCell;
import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.models.ButtonSectionModel;
import com.sap.mdk.client.ui.fiori.sections.models.KeyValueModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectTableModel;
import com.sap.mdk.client.ui.fiori.sections.models.SimplePropertySectionModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ListSectionsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback callback = new RecordingCallback();

    /**
     * Only the row with onPress becomes clickable; its value takes linkColor, and its press
     * reports its index within the section, 1.
     */
    @Test
    public void keyValueRowsWithAnActionArePressableLinks() throws Exception {
        RecyclerView page = Sections.table(activity, new KeyValueModel(new JSONObject("{items: [{key: 'Plant', value: 'Walldorf'},"
                + " {key: 'Owner', value: 'Jo', onPress: '/Actions/Owner.action', linkColor: '#0A6ED1'}]}"), callback));

        List<KeyValueCell> cells = RecordingCallback.find(page, KeyValueCell.class);
        // texts returns every drawn text in row order, key then value, so this also proves nothing
        // else is drawn.
        assertEquals(Arrays.asList("Plant", "Walldorf", "Owner", "Jo"), RecordingCallback.texts(page));
        assertFalse(cells.get(0).isClickable());
        assertEquals(Color.parseColor("#0A6ED1"), cells.get(1).getValueView().getCurrentTextColor());
        cells.get(1).performClick();
        assertEquals("[onPress 1]", callback.calls.toString());
    }

    /**
     * The property press and the first button press both report index 0 within their own section,
     * so the same string is recorded twice.
     */
    @Test
    public void simplePropertiesAndButtonsShowTheirItemsAndReportPresses() throws Exception {
        RecyclerView page = Sections.table(activity, 
                new SimplePropertySectionModel(new JSONObject("{items: [{keyName: 'Weight', value: '12 kg'}]}"), callback),
                new ButtonSectionModel(new JSONObject("{items: [{Title: 'Approve'}, {Title: 'Reject', Enabled: false}]}"), callback));

        ObjectCell property = RecordingCallback.find(page, ObjectCell.class).get(0);
        assertTrue(RecordingCallback.texts(property).containsAll(Arrays.asList("Weight", "12 kg")));
        property.performClick();
        List<Button> buttons = RecordingCallback.find(page, Button.class);
        assertEquals("Approve", buttons.get(0).getText().toString());
        // Enabled: false disables the second button while the first stays pressable.
        assertFalse(buttons.get(1).isEnabled());
        buttons.get(0).performClick();
        assertEquals("[onPress 0, onPress 0]", callback.calls.toString());
    }

    /**
     * maxItemCount 0 with an emptySectionCaption gives one placeholder row instead of none, below
     * the header title.
     */
    @Test
    public void aSectionWithAnEmptyCaptionShowsOnePlaceholderRow() throws Exception {
        RecyclerView page = Sections.table(activity, new ObjectTableModel(new JSONObject(
                "{maxItemCount: 0, emptySectionCaption: 'No orders', usesHeader: true, headerTitle: 'Orders'}"), callback));

        RecyclerView rows = page.findViewById(R.id.section_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(rows.getChildAt(0) instanceof EmptySection);
        // The header title precedes the caption, and no other text is drawn.
        assertEquals(Arrays.asList("Orders", "No orders"), RecordingCallback.texts(page));
    }
}
