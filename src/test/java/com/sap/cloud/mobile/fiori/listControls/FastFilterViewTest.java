/*
 * Robolectric tests that drive FastFilterView through the Chip views it puts in its ChipGroups.
 * chipTexts reads chip order, and tap clicks the first chip whose text matches; a missing text
 * does nothing. The asserts show that checked chips lead in the order they were checked, unchecked
 * chips follow in the order of the option list, and an option built with true as third argument
 * loses its chip once unchecked. Also checked: setValue replacing the selection, switching to the
 * multi-line group, and the auto-hide flag surviving saved state.
 */
package com.sap.cloud.mobile.fiori.listControls;

import static org.junit.Assert.assertEquals;

import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastFilterViewTest {
    private static List<String> chipTexts(ChipGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((Chip) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicking the chip goes through its own click handling, the same path a user tap takes.
     */
    private static void tap(ChipGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((Chip) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void checkedChipsMoveToTheFront() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FastFilterView view = new FastFilterView(activity);
        FastFilterOption open = new FastFilterOption("Open", true, false);
        FastFilterOption mine = new FastFilterOption("Mine", false, false);
        FastFilterOption today = new FastFilterOption("Today", false, true);
        view.setFastFilterOptions(Arrays.asList(open, mine, today));
        List<List<FastFilterOption>> reported = new ArrayList<>();
        // Each reported list is kept, so the last entry is the latest selection.
        view.setValueChangeListener(reported::add);
        ChipGroup chips = view.findViewById(R.id.chip_group_single_line);

        tap(chips, "Today");
        tap(chips, "Mine");
        // Tapping Today gives [Today, Open, Mine]; tapping Mine then puts it second, after the
        // earlier checked chip: [Today, Mine, Open].
        assertEquals(Arrays.asList("Today", "Mine", "Open"), chipTexts(chips));
        assertEquals(Arrays.asList(today, mine), view.getValue());
        tap(chips, "Today");
        // Today was built with true as third argument, so unchecking it removes its chip instead
        // of moving it back.
        assertEquals(Arrays.asList("Mine", "Open"), chipTexts(chips));
        assertEquals(Arrays.asList(mine), reported.get(reported.size() - 1));
    }

    @Test
    public void uncheckAfterARemovedOptionAndSetValueReplaceTheSelection() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FastFilterView view = new FastFilterView(activity);
        FastFilterOption open = new FastFilterOption("Open", false, false);
        FastFilterOption overdue = new FastFilterOption("Overdue", false, false);
        FastFilterOption mine = new FastFilterOption("Mine", false, true);
        FastFilterOption high = new FastFilterOption("High", false, false);
        // Only Mine has true as third argument here.
        view.setFastFilterOptions(Arrays.asList(open, overdue, mine, high));
        ChipGroup chips = view.findViewById(R.id.chip_group_single_line);

        tap(chips, "High");
        tap(chips, "Mine");
        tap(chips, "Mine");
        tap(chips, "High");
        // High, then Mine are checked; unchecking Mine drops its chip; unchecking High returns it
        // to its list position after Overdue, since Mine is gone.
        assertEquals(Arrays.asList("Open", "Overdue", "High"), chipTexts(chips));
        view.setValue(Arrays.asList(high, open));
        // The second call replaces the first selection instead of adding to it.
        view.setValue(Arrays.asList(overdue));
        assertEquals(Arrays.asList(overdue), view.getValue());
    }

    @Test
    public void switchingToMultiLineKeepsTheOptionsAndTheCheckedChip() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FastFilterView view = new FastFilterView(activity);
        FastFilterOption open = new FastFilterOption("Open", false, false);
        FastFilterOption mine = new FastFilterOption("Mine", false, false);
        view.setFastFilterOptions(Arrays.asList(open, mine));
        tap(view.findViewById(R.id.chip_group_single_line), "Mine");

        // The chip checked in the single-line group keeps its place at the front in the multi-line
        // group.
        view.setSingleLine(false);
        assertEquals(Arrays.asList("Mine", "Open"), chipTexts(view.findViewById(R.id.chip_group_multi_line)));
        assertEquals(Arrays.asList(mine), view.getValue());
    }

    @Test
    public void restoredViewKeepsItsAutoHideSetting() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FastFilterView view = new FastFilterView(activity);
        view.setAutoHideWhenNoSelection(false);
        view.setFastFilterOptions(Arrays.asList(new FastFilterOption("Today", false, true)));
        ChipGroup chips = view.findViewById(R.id.chip_group_single_line);
        tap(chips, "Today");
        tap(chips, "Today");
        // With auto-hide off, the view stays visible even with no chips left.
        assertEquals(0, chips.getChildCount());
        assertEquals(View.VISIBLE, view.getVisibility());

        Parcelable state = view.onSaveInstanceState();
        // The fresh view gets no options, so its visibility after restore is the check that the
        // saved auto-hide setting came through.
        FastFilterView restored = new FastFilterView(activity);
        restored.onRestoreInstanceState(state);
        assertEquals(View.VISIBLE, restored.getVisibility());
    }
}
