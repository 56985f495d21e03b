/*
 * Robolectric test of how SectionedRecyclerViewAdapter flattens sections into one adapter list. A
 * two-section subclass records every data-row bind as section:row. The test creates and binds each
 * flat position by hand through onCreateViewHolder and onBindViewHolder. It checks the view types,
 * the header value, the built-in switch cell and a registered separator view. It then turns
 * headers and separators off, which shrinks the flat list to the data rows alone.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionedRecyclerViewAdapterTest {
    /** Two sections: "A" with a switch and a text row, "" (no header) with one text row. */
    static class TwoSections extends SectionedRecyclerViewAdapter {
        /**
         * Records section:row for each data-row bind. Header and separator binds never add to it,
         * as the three-entry assertion below confirms.
         */
        final List<String> bound = new ArrayList<>();

        @Override
        public int getNumberOfSections() {
            return 2;
        }

        @Override
        public int getItemCountForSection(int section) {
            return section == 0 ? 2 : 1;
        }

        @Override
        public int getItemViewType(int section, int row) {
            // Section 0 row 0 is a switch and every other row is a simple cell. The view type is
            // the widget enum's ordinal.
            return (section == 0 && row == 0 ? FormCell.WidgetType.SWITCH : FormCell.WidgetType.SIMPLE_CELL).ordinal();
        }

        @Override
        public void onBindCellHolder(FormCellHolder holder, int section, int row) {
            bound.add(section + ":" + row);
        }

        @Override
        protected void onBindHeader(FormCellHolder holder, int section) {
            ((SectionHeaderFooter) holder.itemView).setValue("Section " + section);
        }

        @Override
        protected boolean hasHeader(int section) {
            // Only section 0 gets a header, so the second section's row follows the separator
            // directly.
            return section == 0;
        }
    }

    @Test
    public void sectionsMapToHeaderRowsAndSeparators() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        TwoSections adapter = new TwoSections();
        adapter.setHeaderEnabled(true);
        adapter.setSeparatorEnabled(true);
        View ownSeparator = new SeparatorFormCell(activity);
        // Registering a creator for the separator type makes the adapter use this exact view,
        // which is checked by identity at position 3.
        adapter.registerCellCreator(FormCell.WidgetType.Separator.ordinal(), p -> ownSeparator);

        // header A, switch, text, separator, text
        assertEquals(5, adapter.getItemCount());
        // With headers and separators on, the count is 1 header + 2 rows + 1 separator + 1 row = 5
        // positions.
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = adapter.getItemViewType(i);
            // Each position gets a fresh holder for its own type, the way RecyclerView would
            // create views when nothing is recycled.
            SectionedRecyclerViewAdapter.FormCellHolder holder = adapter.onCreateViewHolder(parent, types[i]);
            adapter.onBindViewHolder(holder, i);
            if (i == 0) {
                assertEquals("Section 0", ((FormCell<?>) holder.itemView).getValue());
            } else if (i == 1) {
                assertTrue(holder.itemView instanceof SwitchFormCell);
            } else if (i == 3) {
                assertTrue(holder.itemView == ownSeparator);
            }
        }
        assertEquals(FormCell.WidgetType.SECTION_HEADER_FOOTER.ordinal(), types[0]);
        assertEquals(FormCell.WidgetType.Separator.ordinal(), types[3]);
        // Positions map back to data rows in order; header position 0 and separator position 3 are
        // skipped.
        assertEquals(Arrays.asList("0:0", "0:1", "1:0"), adapter.bound);

        adapter.setHeaderEnabled(false);
        adapter.setSeparatorEnabled(false);
        // With both turned off only the 3 data rows remain, so flat position 2 is section 1 row 0,
        // a simple cell.
        assertEquals(3, adapter.getItemCount());
        assertEquals(FormCell.WidgetType.SIMPLE_CELL.ordinal(), adapter.getItemViewType(2));
    }
}
