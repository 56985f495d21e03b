/*
 * Robolectric tests that drive the generic list picker in two ways: as a separate activity started
 * by a form cell, and as a fragment embedded in a host activity. Both use one adapter over a fixed
 * three-fruit list whose items are their own ids. Both select by clicking a laid-out row through
 * clickRow. The activity test takes the intent the cell starts, builds the picker activity from
 * it, and checks that the selection reaches the cell's value, its listener and its display text.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenericListPickerFormCellTest {
    /**
     * Each fruit string is also the row's id, so the selections in the assertions are plain fruit
     * names.
     */
    static final List<String> FRUITS = Arrays.asList("Apple", "Banana", "Cherry");

    /** The rows of the fruit list. */
    static class FruitAdapter extends GenericListPickerFormCellAdapter<TextView, String> {
        @Override
        protected TextView onCreateView(int viewType, Context context) {
            return new TextView(context);
        }

        @Override
        protected void onBindView(TextView view, String id) {
            view.setText(id);
        }

        @Override
        protected int getItemCount() {
            return FRUITS.size();
        }

        @Override
        protected String getId(int position) {
            return FRUITS.get(position);
        }

        @Override
        protected int getItemViewType(int position) {
            // There is a single view type, so every row comes from the same onCreateView.
            return 0;
        }
    }

    /** A picker activity listing the fruits. */
    public static class FruitPicker extends GenericListPickerFormCellActivity<TextView, String> {
        /**
         * The activity hands all row work to its own adapter instance, so the picker shows the
         * same three fruits as the embedded fragment test.
         */
        private final FruitAdapter mRows = new FruitAdapter();

        @Override
        protected int getItemCount() {
            return mRows.getItemCount();
        }

        @Override
        protected String getId(int index) {
            return mRows.getId(index);
        }

        @Override
        protected TextView onCreateView(int viewType, Context parent) {
            return mRows.onCreateView(viewType, parent);
        }

        @Override
        protected int getItemViewType(int i) {
            // Returns 0 directly instead of asking the adapter; both give the same single view
            // type.
            return 0;
        }

        @Override
        protected void onBindView(TextView view, String index) {
            mRows.onBindView(view, index);
        }
    }

    /**
     * Rows exist only after the RecyclerView is measured and laid out. The list is therefore
     * forced to 480 by 1600 pixels and the main looper is drained before the holder lookup. The
     * lookup returns null for a position with no bound row, which would make the click throw.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling again lets click handling that was posted to the main looper finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerActivityReturnsSelectionToCell() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GenericListPickerFormCell<TextView, String> cell = new GenericListPickerFormCell<>(host);
        // Single select plus dismiss-on-selection means one row click is expected to both pick the
        // value and end the picker.
        cell.setSingleSelectOnly(true);
        cell.setDismissOnSingleSelection(true);
        // The test makes no further use of this instance; it builds a separate FruitPicker from
        // the intent the cell starts.
        cell.setPickerActivity(new FruitPicker());
        FormCellsTest.Recorder<List<String>> recorder = new FormCellsTest.Recorder<List<String>>() {
            @Override
            public CharSequence updatedDisplayText(List<String> value) {
                // Joins the chosen ids with a comma and space, giving the display text checked at
                // the end; a single pick of Banana yields just "Banana".
                return String.join(", ", value);
            }
        };
        cell.setCellValueChangeListener(recorder);
        // Clicking the cell starts the picker. Robolectric records the intent instead of launching
        // it, so the intent is read from the host's shadow.
        cell.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();

        FruitPicker picker = Robolectric.buildActivity(FruitPicker.class, started).setup().get();
        // Position 1 in the fruit list is Banana.
        clickRow(picker.findViewById(R.id.filterList), 1);

        assertEquals(Arrays.asList("Banana"), cell.getValue());
        // The listener fired exactly once, with the one-item list.
        assertEquals(Arrays.asList(Arrays.asList("Banana")), recorder.values);
        assertEquals("Banana", cell.getDisplayValue().toString());
    }

    @Test
    public void embeddedPickerFragmentKeepsSelectedItemsOnTop() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GenericListPickerFormCellFragment<TextView, String> fragment = new GenericListPickerFormCellFragment<>();
        fragment.setGenericListPickerAdapter(host, new FruitAdapter());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Selecting Cherry adds a selected-items section above the full list, which gives the
        // seven rows counted below.
        fragment.setValue(Arrays.asList("Cherry"));
        RecyclerView list = host.findViewById(R.id.filterList);
        // Rows: selected header, Cherry, separator, all-items header, Apple, Banana, Cherry.
        assertEquals(7, list.getAdapter().getItemCount());
        // Position 4 is Apple in the all-items section. The value keeps Cherry first and appends
        // Apple, so a new pick goes after earlier ones.
        clickRow(list, 4);
        assertEquals(Arrays.asList("Cherry", "Apple"), fragment.getValue());
    }
}
