/*
 * Robolectric tests of the form cell widgets, each covering one behaviour on a fresh AppCompat
 * activity from setUp, with cells built in code or from a built attribute set. Recorder collects
 * each value a cell reports to its change listener, so tests check both what was reported and the
 * cell's own getValue afterwards. Dialog cells are driven through ShadowDialog plus main-looper
 * idling. The signature cell is laid out by laidOutPad and fed synthetic touch events.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TimePicker;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormCellsTest {
    /**
     * Recreated for every test in setUp.
     */
    private Activity activity;

    /** Collects what a cell reports. */
    static class Recorder<T> extends FormCell.CellValueChangeListener<T> {
        /**
         * Kept in report order, so index 0 is the first change and the last index is the latest.
         */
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
        // Setting the text may report more than once, so the last recorded value is checked.
        value.setText("Alice");
        assertEquals("Name", cell.getKey().toString());
        assertEquals("Alice", recorder.values.get(recorder.values.size() - 1).toString());
        assertEquals("Alice", cell.getValue().toString());
        // getCellType returns the widget type's ordinal.
        assertEquals(FormCell.WidgetType.SIMPLE_CELL.ordinal(), cell.getCellType());
    }

    @Test
    public void switchCellTogglesOnTap() {
        SwitchFormCell cell = new SwitchFormCell(activity);
        Recorder<Boolean> recorder = new Recorder<>();
        // The value is set before the listener is attached, so the click, turning false into true,
        // is the only report.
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
        // Tapping the third chip reports and stores index 2.
        ChipGroup chips = cell.findViewById(R.id.chip_group_single_line);
        ((Chip) chips.getChildAt(2)).performClick();
        assertEquals(Arrays.asList(2), recorder.values);
        assertEquals(2, (int) cell.getValue());
        // Replacing the options clears the selection, giving -1.
        cell.setValueOptions(new String[]{"Low", "Medium"});
        assertEquals(-1, (int) cell.getValue());
    }

    @Test
    public void choiceCellMadeEditableAgainTakesTaps() {
        ChoiceFormCell cell = new ChoiceFormCell(activity);
        // Options set while not editable still take taps once editing is turned back on.
        cell.setEditable(false);
        cell.setValueOptions(new String[]{"Low", "High"});
        cell.setEditable(true);
        ChipGroup chips = cell.findViewById(R.id.chip_group_single_line);
        ((Chip) chips.getChildAt(1)).performClick();
        assertEquals(1, (int) cell.getValue());
    }

    @Test
    public void filterCellReportsCheckedIndicesInOrder() {
        FilterFormCell cell = new FilterFormCell(activity);
        cell.setValueOptions(new String[]{"Open", "Closed", "Pending"});
        // In multi-line mode the chips live in the multi-line group looked up below.
        cell.setSingleLine(false);
        cell.setValue(Arrays.asList(2));
        Recorder<List<Integer>> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        // Starting from [2], checking chip 0 reports [0, 2] in index order as an ArrayList. Then
        // unchecking chip 2 leaves [0] and the chip unchecked.
        ChipGroup chips = cell.findViewById(R.id.chip_group_multi_line);
        ((Chip) chips.getChildAt(0)).performClick();
        assertEquals(Arrays.asList(Arrays.asList(0, 2)), recorder.values);
        assertTrue(recorder.values.get(0) instanceof ArrayList);
        ((Chip) chips.getChildAt(2)).performClick();
        assertEquals(Arrays.asList(0), cell.getValue());
        assertFalse(((Chip) chips.getChildAt(2)).isChecked());
        cell.setValue(Arrays.asList(0, 2));
        // Cutting the options to two drops index 2, which no longer exists, and keeps [0].
        cell.setValueOptions(new String[]{"Open", "Closed"});
        assertEquals(Arrays.asList(0), cell.getValue());
    }

    @Test
    public void dateCellPicksDateInDialog() {
        DateTimePickerFormCell cell = new DateTimePickerFormCell(activity);
        cell.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_PICKER);
        cell.setDateTimeFormatter(new SimpleDateFormat("yyyy-MM-dd", Locale.US));
        Recorder<Date> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        // A tap opens a date dialog. The date is set on it and confirmed, and the looper is idled
        // so the report arrives. The display text then uses the formatter set above.
        cell.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, Calendar.FEBRUARY, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-02-29", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(recorder.values.get(0)));
        assertEquals("2024-02-29", cell.getDisplayValue().toString());
        // A null value displays as empty text.
        cell.setValue(null);
        assertEquals("", cell.getDisplayValue().toString());

        // Date and time: the date dialog hands on to the time dialog, and only the time reports.
        cell.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER);
        cell.setDateTimeFormatter(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US));
        cell.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, Calendar.MAY, 7);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the one earlier report, so the date step alone reports nothing in this mode.
        assertEquals(1, recorder.values.size());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The display joins the picked date and time in the new format, and the second report
        // equals getValue.
        assertEquals("2024-05-07 09:30", cell.getDisplayValue().toString());
        assertEquals(cell.getValue(), recorder.values.get(1));
    }

    @Test
    public void dateCellShowsTheValueInItsCurrentModesFormat() {
        DateTimePickerFormCell cell = new DateTimePickerFormCell(activity);
        cell.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.TIME_PICKER);
        // In time mode the display uses the default short time format, not the cell's date
        // pattern.
        Date value = new Date(1714980600000L);
        cell.setValue(value);
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(value),
                cell.getDisplayValue().toString());
    }

    @Test
    public void durationCellPicksHoursAndMinuteSlots() {
        DurationPickerFormCell cell = new DurationPickerFormCell(activity);
        // With a 15-minute interval the picker's minute field holds a slot index. setMinute(3)
        // means slot 3, and 3 × 15 = 45, so hour 2 with slot 3 reports 2 hours 45 minutes.
        cell.setMinuteInterval(15);
        Recorder<Duration> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        cell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(2);
        picker.setMinute(3);
        dialog.findViewById(R.id.okButton).performClick();
        Duration value = recorder.values.get(0);
        assertEquals(2, value.getHour());
        assertEquals(45, value.getMinute());
        // The duration renders as hours then minutes, with unit words.
        assertEquals("2 Hrs 45 Min", cell.getValue().toString());
        // Setting a value in code also reports it, as the second recorded value.
        cell.setValue(new Duration(1, 30));
        assertEquals(30, recorder.values.get(1).getMinute());
    }

    @Test
    public void sliderReportsProgressAndTypedEndLabel() {
        SliderFormCell cell = new SliderFormCell(activity);
        // Range 10 to 100. The listener overrides only updatedDisplayText, which supplies the
        // display text with its unit.
        cell.setMaximumValue(100);
        cell.setMinimumValue(10);
        cell.setCellValueChangeListener(new Recorder<Integer>() {
            @Override
            public CharSequence updatedDisplayText(Integer value) {
                return value + " km";
            }
        });
        // Progress 40 is within range, so it is the value, shown as "40 km".
        cell.getSeekbar().setProgress(40);
        assertEquals(40, (int) cell.getValue());
        assertEquals("40 km", cell.getDisplayValue().toString());
        cell.setEndLabelEnabled(true);
        cell.setEndLabelEditControl(true);
        // Typing 75 into the editable end label and sending IME done sets the value.
        cell.getEndLabelView().setText("75");
        cell.getEndLabelView().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(75, (int) cell.getValue());
        // Progress 5 is below the minimum of 10, so the value clamps to 10.
        cell.getSeekbar().setProgress(5);
        assertEquals(10, (int) cell.getValue());
        assertEquals("10 km", cell.getDisplayValue().toString());
    }

    @Test
    public void sliderTakesAnXmlValueAboveTheDefaultMaximum() {
        // A value of 150 and a maximum of 200 come from the same attribute set. The value is kept,
        // not cut to the default maximum, and is shown on the end label.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.value, "150").addAttribute(R.attr.maximumValue, "200").build();
        SliderFormCell cell = new SliderFormCell(activity, attrs);
        assertEquals(150, (int) cell.getValue());
        assertEquals("150", cell.getEndLabelView().getText().toString());
    }

    @Test
    public void buttonCellReportsClicksWhileEditable() {
        ButtonFormCell cell = new ButtonFormCell(activity);
        Recorder<Void> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        cell.performClick();
        assertEquals(1, recorder.values.size());
        // Making the cell not editable disables its view.
        cell.setEditable(false);
        assertFalse(cell.isEnabled());
    }

    @Test
    public void signatureCellReportsStrokesAndClear() {
        SignatureCaptureFormCell cell = new SignatureCaptureFormCell(activity);
        cell.setWatermarkTitle("Customer");
        Recorder<SignatureInfo> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        // Down, move and up over the laid-out pad form one stroke. The report after it is valid,
        // carries the watermark title and holds SVG markup.
        View pad = laidOutPad(cell);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 380, 60, 0));
        SignatureInfo signed = recorder.values.get(0);
        assertTrue(signed.isValid());
        assertEquals("Customer", signed.getTitle());
        assertTrue(cell.getValue().getSVG().contains("<svg"));
        // Clearing reports an invalid signature, read as the last value, and the cell's own value
        // becomes invalid.
        cell.clearSignature();
        assertFalse(recorder.values.get(recorder.values.size() - 1).isValid());
        assertFalse(cell.getValue().isValid());
    }

    @Test
    public void signatureCellReportsTheFinishedStroke() {
        SignatureCaptureFormCell cell = new SignatureCaptureFormCell(activity);
        Recorder<SignatureInfo> recorder = new Recorder<>();
        cell.setCellValueChangeListener(recorder);
        View pad = laidOutPad(cell);
        long now = SystemClock.uptimeMillis();
        // For example, from the start at 20,20, the first move at 200,120 is an offset of 180,100,
        // and the expected path's first cubic control point is 90,50, half of it. The up repeats
        // the last move point.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 380, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 380, 60, 0));
        // The curve to the first move point.
        assertTrue(recorder.values.get(recorder.values.size() - 1).getSVG().contains("M20,20c90,50"));
    }

    @Test
    public void textCellAttributesMapToTheValueView() {
        // The ellipsize attribute, end with singleLine or start alone, must reach the value view.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.ellipsize, "end").addAttribute(android.R.attr.singleLine, "true").build();
        assertEquals(TextUtils.TruncateAt.END, new SimplePropertyFormCell(activity, attrs).getValueView().getEllipsize());
        attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.ellipsize, "start").build();
        assertEquals(TextUtils.TruncateAt.START, new SimplePropertyFormCell(activity, attrs).getValueView().getEllipsize());
        NoteFormCell note = new NoteFormCell(activity);
        // A note cell's value view allows six lines.
        assertEquals(6, note.getValueView().getMaxLines());
    }

    @Test
    public void durationCellRestoresItsValue() {
        DurationPickerFormCell cell = new DurationPickerFormCell(activity);
        cell.setValue(3, 15);
        // State saved from one cell and restored into a new one carries hour 3 and minute 15.
        Parcelable state = cell.onSaveInstanceState();
        DurationPickerFormCell restored = new DurationPickerFormCell(activity);
        restored.onRestoreInstanceState(state);
        assertEquals(3, restored.getValue().getHour());
        assertEquals(15, restored.getValue().getMinute());
    }

    /** Lays the signature cell out at 400 x 240 and gives its pad. */
    private static View laidOutPad(SignatureCaptureFormCell cell) {
        cell.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        cell.layout(0, 0, 400, 240);
        // The pad is the cell's last child.
        return cell.getChildAt(cell.getChildCount() - 1);
    }
}
