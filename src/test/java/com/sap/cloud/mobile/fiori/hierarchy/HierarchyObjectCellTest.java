/*
 * Robolectric tests of the hierarchy object cell and its picker variant, run with native graphics
 * so that layout and measuring give real sizes. The first test lays out a cell in a parent 400
 * pixels wide. It checks where the accessory lands, how the accessory hit test answers events at
 * chosen screen points, and that selection reaches the accessory. The second test switches the
 * picker type and checks which selector button is attached to the cell.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HierarchyObjectCellTest {
    /**
     * A fresh activity, already set up, supplies the context and the window for the cells in each
     * test instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds an ACTION_UP event dx pixels right of the view's left edge on screen and 5 pixels
     * below its top, so hit tests receive screen coordinates.
     */
    private static MotionEvent at(View view, float dx) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, location[0] + dx, location[1] + 5, 0);
    }

    @Test
    public void accessorySitsAtTheEndAndAnswersTheHitTest() {
        HierarchyObjectCell cell = new HierarchyObjectCell(activity);
        cell.setHeadline("Plant");
        HierarchyAccessoryView accessory = (HierarchyAccessoryView) cell.getAccessoryView();
        accessory.setAccessoryText("12");
        FrameLayout root = new FrameLayout(activity);
        root.addView(cell, new FrameLayout.LayoutParams(400, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Drains pending layout so positions and widths are final before the assertions.
        ShadowLooper.idleMainLooper();

        assertTrue(accessory.getLeft() >= cell.getHeadlineView().getRight());
        // The accessory's right edge sits exactly one right-padding dimension short of the cell
        // width.
        assertEquals(cell.getWidth() - activity.getResources().getDimensionPixelSize(
                com.sap.cloud.mobile.fiori.R.dimen.hierarchy_object_cell_padding_right), accessory.getRight());
        // The accessory's midpoint is a hit; a point 5 pixels in from the cell's own left edge is
        // not.
        assertTrue(cell.isAccessoryClicked(at(accessory, accessory.getWidth() / 2f), cell));
        assertFalse(cell.isAccessoryClicked(at(cell, 5), cell));
        // A point 1 pixel inside the accessory is not reported as a hit when root is passed as the
        // second argument.
        assertFalse(cell.isAccessoryClicked(at(accessory, 1), root));
        cell.setSelected(true);
        assertTrue(accessory.isSelected());
    }

    @Test
    public void pickerTypeChoosesTheSelector() {
        HierarchyObjectPickerCell cell = new HierarchyObjectPickerCell(activity);
        // A new picker cell starts in multi-select mode with a CheckBox selector.
        assertTrue(cell.isMultiSelect());
        CheckBox checkBox = (CheckBox) cell.getSelector();
        cell.setChecked(true);
        assertTrue(checkBox.isChecked());

        cell.setPickerType(HierarchyObjectPickerCell.PickerType.SINGLE_SELECT);
        RadioButton radioButton = (RadioButton) cell.getSelector();
        // Switching to single select attaches a RadioButton directly to the cell and detaches the
        // CheckBox.
        assertSame(cell, radioButton.getParent());
        assertNull(checkBox.getParent());

        cell.setPickerType(HierarchyObjectPickerCell.PickerType.NONE);
        assertNull(cell.getSelector());
        // With no selector, the cell still measures to the exact 400 pixels it is given.
        cell.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(400, cell.getMeasuredWidth());

        // Switching back re-attaches the kept buttons, each time detaching the other.
        cell.setPickerType(HierarchyObjectPickerCell.PickerType.SINGLE_SELECT);
        // The same RadioButton object comes back; no new one is created.
        assertSame(cell, radioButton.getParent());
        cell.setPickerType(HierarchyObjectPickerCell.PickerType.MULTI_SELECT);
        assertSame(cell, checkBox.getParent());
        assertNull(radioButton.getParent());
    }
}
