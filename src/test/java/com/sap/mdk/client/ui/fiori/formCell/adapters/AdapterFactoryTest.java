/*
 * Fills Fiori form cells from MDK models through AdapterFactory.fillCell, then acts on each cell
 * as a user would and checks what reaches the Recorder. Covered are dates as Date objects,
 * durations in seconds, segment indexes, filter index arrays or null, and button presses. It also
 * checks that the extension cell hosts the script's view, that validation messages show and hide,
 * and that segments follow AllowEmptySelection. The fill helper clears the Recorder after filling,
 * so each assertion sees only values caused by the test's own actions.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sap.cloud.mobile.fiori.formcell.ChoiceFormCell;
import com.sap.cloud.mobile.fiori.formcell.DateTimePickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.Duration;
import com.sap.cloud.mobile.fiori.formcell.DurationPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.FilterFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.FormCellContainerTest.Recorder;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ButtonModel;
import com.sap.mdk.client.ui.fiori.formCell.models.DateTimeModel;
import com.sap.mdk.client.ui.fiori.formCell.models.DurationModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ExtensionModel;
import com.sap.mdk.client.ui.fiori.formCell.models.FilterModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SegmentedModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SimplePropertyModel;
import com.sap.mdk.client.ui.fiori.formCell.views.MDKButtonFormCell;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterFactoryTest {
    private AppCompatActivity activity;
    private Recorder recorder;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        recorder = new Recorder();
    }

    /**
     * Filling can itself report values, so clearing afterwards leaves only the changes made by the
     * test.
     */
    private <C extends FormCell<?>> C fill(C cell, BaseFormCellModel model) {
        AdapterFactory.fillCell(cell, model);
        recorder.values.clear();
        return cell;
    }

    /**
     * Chips are found by position inside the Fiori chip group of the cell.
     */
    private static Chip chip(View cell, int index) {
        ChipGroup group = cell.findViewById(com.sap.cloud.mobile.fiori.R.id.chip_group_multi_line);
        return (Chip) group.getChildAt(index);
    }

    @Test
    public void editsReachTheScriptAsTheValuesItExpects() throws Exception {
        DateTimePickerFormCell date = fill(new DateTimePickerFormCell(activity), new DateTimeModel(
                new JSONObject("{_Name:'Due', Mode:'date', Value:'2024-03-01T12:00:00'}"), recorder));
        // 1709294400000 ms is 2024-03-01 12:00 UTC.
        assertEquals(1709294400000L, date.getValue().getTime());
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 here is March and the new date is March 2.
        picker.updateDate(2024, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The script receives the cell's own new Date value, which formats back to 2024-03-02.
        assertEquals(List.of(date.getValue()), recorder.values);
        assertEquals("2024-03-02", new SimpleDateFormat("yyyy-MM-dd").format(recorder.values.get(0)));

        DurationPickerFormCell duration = fill(new DurationPickerFormCell(activity), new DurationModel(
                new JSONObject("{_Name:'Effort', Value:5400}"), recorder));
        // A Value of 5400 seconds is 1 hour and 30 minutes.
        assertEquals(1, duration.getValue().getHour());
        assertEquals(30, duration.getValue().getMinute());
        duration.setValue(new Duration(2, 15));
        // 2 h 15 min goes back to the script as seconds: 2 × 3600 + 15 × 60 = 8100.
        assertEquals(List.of(8100), recorder.values);

        ChoiceFormCell segmented = fill(new ChoiceFormCell(activity), new SegmentedModel(
                new JSONObject("{_Name:'Priority', Segments:['Low','Medium','High'], Value:1}"), recorder));
        // Value 1 selects the second segment, "Medium"; clicking the third chip reports index 2.
        assertEquals(Integer.valueOf(1), segmented.getValue());
        chip(segmented, 2).performClick();
        assertEquals(List.of(2), recorder.values);

        FilterFormCell filter = fill(new FilterFormCell(activity), new FilterModel(new JSONObject(
                "{_Name:'Status', FilterItems:['Open','Held','Done'], Value:[2], AllowMultipleSelection:true}"), recorder));
        // Starting from [2]: clicking 0 selects it, giving [0, 2]; clicking 0 again gives [2];
        // clicking 2 leaves nothing selected, which arrives as null.
        chip(filter, 0).performClick();
        chip(filter, 0).performClick();
        chip(filter, 2).performClick();
        assertArrayEquals(new int[]{0, 2}, (int[]) recorder.values.get(0));
        assertArrayEquals(new int[]{2}, (int[]) recorder.values.get(1));
        assertNull(recorder.values.get(2));

        MDKButtonFormCell button = fill((MDKButtonFormCell) LayoutInflater.from(activity).inflate(R.layout.button_form_cell,
                null), new ButtonModel(new JSONObject("{_Name:'Save', Title:'Save'}"), recorder));
        assertEquals("Save", button.getButtonFormCell().getText().toString());
        // Pressing the button reports exactly one valueChanged, and its value is null.
        button.getButtonFormCell().performClick();
        assertEquals(1, recorder.values.size());
        assertNull(recorder.values.get(0));
    }

    @Test
    public void extensionCellHostsTheScriptsViewAndReportsPresses() throws Exception {
        // Must be set before filling, since the cell asks the callback for its view while being
        // filled and makes the holder its parent.
        recorder.view = new TextView(activity);
        FormCell<?> cell = fill((FormCell<?>) LayoutInflater.from(activity).inflate(R.layout.extension_form_cell, null),
                new ExtensionModel(new JSONObject("{_Name:'Map', Height:120}"), recorder));
        View holder = ((View) cell).findViewById(R.id.form_cell_extension_holder);
        assertSame(holder, ((View) recorder.view).getParent());
        holder.performClick();
        // A tap on the holder is reported to onPress with index 0.
        assertEquals(List.of(0), recorder.presses);
    }

    @Test
    public void validationShowsTheMessageAndHidesItAgain() throws Exception {
        SimplePropertyModel model = new SimplePropertyModel(new JSONObject("{_Name:'Qty', Value:'x', validationProperties:"
                + "{ValidationViewIsHidden:false, ValidationMessage:'Numbers only', ValidationMessageColor:'FF0000'}}"), recorder);
        SimplePropertyFormCell cell = fill(new SimplePropertyFormCell(activity), model);
        assertEquals("Numbers only", cell.getError().toString());
        // The colour "FF0000" carries no alpha, and it shows as fully opaque red.
        assertEquals(0xFFFF0000, cell.getErrorView().getCurrentTextColor());

        model.redraw(new JSONObject("{_Name:'Qty', Value:'3'}"));
        // Refilling after a redraw without validationProperties turns the error display off.
        fill(cell, model);
        assertFalse(cell.isErrorEnabled());
    }

    @Test
    public void segmentsKeepOrDropTheirSelectionAsAllowEmptySelectionSays() throws Exception {
        ChoiceFormCell optional = fill(new ChoiceFormCell(activity), new SegmentedModel(
                new JSONObject("{_Name:'A', Segments:['x','y'], Value:0}"), recorder));
        // AllowEmptySelection is not set, so tapping the selected segment deselects it and the
        // value becomes -1.
        chip(optional, 0).performClick();
        assertEquals(Integer.valueOf(-1), optional.getValue());

        ChoiceFormCell required = fill(new ChoiceFormCell(activity), new SegmentedModel(
                new JSONObject("{_Name:'B', Segments:['x','y'], Value:0, AllowEmptySelection:false}"), recorder));
        // With AllowEmptySelection false, tapping the selected segment keeps it selected at 0.
        chip(required, 0).performClick();
        assertEquals(Integer.valueOf(0), required.getValue());
    }
}
