package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sap.cloud.mobile.fiori.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormCellsTest {
    private Activity activity;

    /** Collects what a cell reports. */
    static class Recorder<T> extends FormCell.CellValueChangeListener<T> {
        final List<T> values = new ArrayList<>();

        @Override
        protected void cellChangeHandler(T value) {
            values.add(value);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void simplePropertyCellReportsTypedText() {
        SimplePropertyFormCell cell = new SimplePropertyFormCell(activity);
        cell.setKey("Name");
        Recorder<CharSequence> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        EditText value = cell.findViewById(R.id.SimplePropertyFormCellValue);
        value.setText("Alice");
        assertEquals("Name", cell.getKey().toString());
        assertEquals("Alice", recorder.values.get(recorder.values.size() - 1).toString());
        assertEquals("Alice", cell.getValue().toString());
        assertEquals(FormCell.WidgetType.SIMPLE_CELL.ordinal(), cell.getCellType());
    }

    @Test
    public void switchCellTogglesOnTap() {
        SwitchFormCell cell = new SwitchFormCell(activity);
        Recorder<Boolean> recorder = new Recorder<>();
        cell.setValue(false);
        cell.setCellValueChangeListener(recorder);
        cell.performClick();
        assertEquals(Arrays.asList(true), recorder.values);
        assertTrue(cell.getValue());
    }

    @Test
    public void choiceCellReportsTheCheckedIndex() {
        ChoiceFormCell cell = new ChoiceFormCell(activity);
        cell.setValueOptions(new String[]{"Low", "Medium", "High"});
        Recorder<Integer> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        ChipGroup chips = cell.findViewById(R.id.chip_group_single_line);
        ((Chip) chips.getChildAt(2)).performClick();
        assertEquals(Arrays.asList(2), recorder.values);
        assertEquals(2, (int) cell.getValue());
    }

    @Test
    public void filterCellReportsCheckedIndicesInOrder() {
        FilterFormCell cell = new FilterFormCell(activity);
        cell.setValueOptions(new String[]{"Open", "Closed", "Pending"});
        cell.setSingleLine(false);
        cell.setValue(Arrays.asList(2));
        Recorder<List<Integer>> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        ChipGroup chips = cell.findViewById(R.id.chip_group_multi_line);
        ((Chip) chips.getChildAt(0)).performClick();
        assertEquals(Arrays.asList(Arrays.asList(0, 2)), recorder.values);
        assertTrue(recorder.values.get(0) instanceof ArrayList);
        ((Chip) chips.getChildAt(2)).performClick();
        assertEquals(Arrays.asList(0), cell.getValue());
        assertFalse(((Chip) chips.getChildAt(2)).isChecked());
    }
}
