/*
 * Robolectric tests of a filter dialog fragment whose content is one section holding one filter
 * cell with two options. StatusFilter keeps the chosen indices and a reset count in fields, so
 * tests can set and read the state that filterHasChanged and resetChangeHandler use.
 * showAndFindCell shows the fragment, idles the main looper so the view exists, and lays out its
 * list to reach the cell. The tests cover applying from the toolbar, and resetting then dismissing
 * with changes, which raises a confirm dialog.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogFragmentTest {
    /** One section holding a status filter (FILTER cell). */
    public static class StatusFilter extends FilterDialogFragment {
        /**
         * Indices of the selected options. The listener and the reset handler replace this list
         * rather than clearing it.
         */
        List<Integer> chosen = new ArrayList<>();
        int resets;

        @Override
        protected int getNumberOfSections() {
            return 1;
        }

        @Override
        protected int getCountOfItemsInSection(int section) {
            return 1;
        }

        @Override
        protected FormCell.WidgetType getCellTypeInSectionAtRow(int section, int row) {
            return FormCell.WidgetType.FILTER;
        }

        /**
         * The listener is removed before setValue and added again after it, so filling the cell
         * cannot report to an old listener.
         */
        @Override
        protected void fillCellAtPosition(int section, int row, FormCell formCell) {
            FilterFormCell cell = (FilterFormCell) formCell;
            cell.setCellValueChangeListener(null);
            cell.setValueOptions(new String[]{"Open", "Closed"});
            cell.setValue(chosen);
            cell.setCellValueChangeListener(new FormCell.CellValueChangeListener<List<Integer>>() {
                @Override
                protected void cellChangeHandler(List<Integer> value) {
                    chosen = value;
                }
            });
        }

        /**
         * Any selection counts as a change. The second test relies on this when dismiss shows a
         * confirm dialog.
         */
        @Override
        protected boolean filterHasChanged() {
            return !chosen.isEmpty();
        }

        @Override
        protected void resetChangeHandler() {
            resets++;
            chosen = new ArrayList<>();
        }
    }

    private static FilterFormCell showAndFindCell(AppCompatActivity activity, StatusFilter filter) {
        filter.show(activity.getSupportFragmentManager(), "filter");
        // show commits the fragment asynchronously; idling the main looper runs the commit so
        // getView is not null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = filter.getView().findViewById(R.id.recycle_view);
        // measure(0, 0) passes unspecified specs; layout then places the only cell as child 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return (FilterFormCell) list.getChildAt(0);
    }

    @Test
    public void applyButtonReportsTheChosenFilter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusFilter filter = new StatusFilter();
        int[] applied = {0};
        filter.setApplyListener(() -> applied[0]++);
        // Taps the second chip, "Closed", which the listener records as index 1.
        FilterFormCell cell = showAndFindCell(activity, filter);
        ((View) ((com.google.android.material.chip.ChipGroup) cell.findViewById(R.id.chip_group_single_line)).getChildAt(1)).performClick();
        assertEquals(Arrays.asList(1), filter.chosen);

        Toolbar toolbar = filter.getView().findViewById(R.id.filter_toolbar);
        // Runs the apply menu action; after the looper idles, the apply listener has run once and
        // the fragment is removed.
        toolbar.getMenu().performIdentifierAction(R.id.applyFilterButton, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, applied[0]);
        assertFalse(filter.isAdded());
    }

    @Test
    public void dismissWithChangesAsksBeforeClosing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusFilter filter = new StatusFilter();
        int[] applied = {0};
        filter.setApplyListener(() -> applied[0]++);
        showAndFindCell(activity, filter);
        // Sets a choice directly, standing in for a tap.
        filter.chosen = new ArrayList<>(Arrays.asList(0));

        // Reset calls the handler once and empties the choice, so the choice is set again to make
        // filterHasChanged true before dismiss.
        filter.getView().findViewById(R.id.reset_button).performClick();
        assertEquals(1, filter.resets);
        filter.chosen = new ArrayList<>(Arrays.asList(0));
        filter.dismiss();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming with the positive button applies the filter once and removes the fragment.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, applied[0]);
        assertFalse(filter.isAdded());
    }
}
