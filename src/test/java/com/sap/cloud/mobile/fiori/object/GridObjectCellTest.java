/*
 * Checks GridObjectCell in its two forms. Under a wide landscape tablet configuration it is not
 * compact and lays its contents out as a GridTableRow whose column widths follow setColumnWidths.
 * Under the default configuration it is compact, has no table row, and maps the column contents
 * onto an ObjectCell through a changeable field mapping. A separate test checks that GridTableRow
 * keeps column indexes when one column is null.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GridObjectCellTest {

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletRowSizesColumnsByTheirWidths() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridObjectCell cell = new GridObjectCell(activity);
        assertFalse(cell.isCompact());
        cell.setColumnTypes(TextView.class, TextView.class, ImageView.class);
        // Each width is given in one of three ways: 100 is a fixed width, 0.5f is a share of the
        // space the fixed column leaves, and -1 is a filler, as the assertions below show.
        cell.setColumnWidths(100, 0.5f, -1);
        cell.setContents("Order 4711", "Open", R.drawable.circle);
        activity.setContentView(cell);
        ShadowLooper.idleMainLooper();

        GridTableRow row = cell.getGridTableRow();
        // The padding dimension is counted twice, once for each side of a column.
        int padding = 2 * activity.getResources().getDimensionPixelSize(R.dimen.grid_table_columns_padding_h);
        assertEquals("Order 4711", ((TextView) row.getColumn(0)).getText().toString());
        assertEquals(100 - padding, row.getColumn(0).getWidth());
        // Half of what the fixed column leaves.
        assertEquals((1280 - 100) / 2 - padding, row.getColumn(1).getWidth());
        // The filler image column takes the rest, square and capped.
        assertTrue(row.getColumn(2).getLeft() >= row.getColumn(1).getRight());
        assertEquals(row.getColumn(2).getWidth(), row.getColumn(2).getHeight());
    }

    @Test
    public void tableRowLeavesAnEmptySlotForANullColumn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridTableRow row = new GridTableRow(activity);
        TextView first = new TextView(activity);
        TextView third = new TextView(activity);
        row.setColumnWidths(0.3f, 0.3f, 0.4f);
        // The null column is given no child view, yet the third column still answers at index 2.
        row.setColumns(first, null, third);

        assertEquals(2, row.getChildCount());
        assertNull(row.getColumn(1));
        assertEquals(third, row.getColumn(2));
    }

    @Test
    public void phoneRowMapsTheColumnsOntoAnObjectCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridObjectCell cell = new GridObjectCell(activity);
        // With no qualifiers the default configuration gives a compact cell.
        assertTrue(cell.isCompact());
        assertNull(cell.getGridTableRow());
        cell.setColumnTypes(ImageView.class, TextView.class, TextView.class, TextView.class);
        cell.setContents(R.drawable.circle, "Order 4711", "Pump", "Open");

        ObjectCell objectCell = cell.getObjectCell();
        // Under the default mapping, the first text becomes the headline, the second the
        // subheadline, and the image the detail image.
        assertEquals("Order 4711", objectCell.getHeadline().toString());
        assertEquals("Pump", objectCell.getSubheadline().toString());
        assertTrue(objectCell.getDetailImageView().getDrawable() != null);

        // Column 1 is remapped to STATUS and column 2 to HEADLINE. The ObjectCell updates without
        // setContents being called again.
        cell.setColumnMapping(GridObjectCell.ObjectCellField.NONE, GridObjectCell.ObjectCellField.STATUS,
                GridObjectCell.ObjectCellField.HEADLINE, GridObjectCell.ObjectCellField.NONE);
        assertEquals("Pump", objectCell.getHeadline().toString());
        assertEquals("Order 4711", ((TextView) objectCell.getStatusView(0)).getText().toString());
    }
}
