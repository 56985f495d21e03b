package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Hosts a list picker whose rows come from the abstract methods below; the chosen ids are sent as
 * a local broadcast whenever the activity finishes.
 */
public abstract class GenericListPickerFormCellActivity<V extends View, T extends Serializable> extends AppCompatActivity {
    private GenericListPickerAdapterInternal<V, T> mPickerAdapter;
    /**
     * Local broadcast action sent when the list picker item(s) are selected.
     * Including a {@link java.util.ArrayList} of selected id items.
     */
    public static final String ACTION_ITEMS_SELECTED =
            "fiori.list_picker_filter.items_selected";
    // Flag to indicate if we should dismiss the activity after a selection is made
    private boolean mDismissOnSingleSelection = false;

    /**
     * Restores values from the user data {@link Bundle} passed with the starting intent.
     * The default implementation does nothing. Subclasses should <b>not</b> attempt to store any views.
     *
     * @param bundle the user data {@link Bundle}, may be {@code null}
     */
    protected void restoreData(Bundle bundle) {
    }

    /**
     * Return a new {@link Bundle} with values required to restore the activity's view
     * state. The default implentation simply returns a new {@link Bundle}.
     * Subclasses should <b>not</b> attempt to store any views.
     *
     * @return a {@link Bundle} with values required to restore the activity's view state
     */
    protected Bundle saveData() {
        return new Bundle();
    }

    /**
     * @see {@link AppCompatActivity#onCreate(Bundle)}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The layout comes from the PICKER_LAYOUT extra and must contain the view named by
        // RECYCLER_ID, or the list setup below fails.
        setContentView(intent.getIntExtra("PICKER_LAYOUT", R.layout.picker_fragment_layout));
        if (intent.hasExtra(String.valueOf(R.string.list_picker_activity_title))) {
            setTitle(intent.getStringExtra(String.valueOf(R.string.list_picker_activity_title)));
        }
        boolean singleSelect = intent.getBooleanExtra("isSingleSelect", false);
        // The intent's id list seeds the selection; a missing extra starts from an empty list.
        List values = (List<T>)intent.getSerializableExtra("IDS_FOR_SELECTED_ITEM");
        if (values == null) {
            values = new ArrayList<T>();
        }
        // After recreation the saved selection replaces the one from the intent. In single-select
        // mode only the first saved id is kept, e.g. [a, b] becomes [a]; otherwise ids are copied
        // in order with duplicates dropped.
        if (savedInstanceState != null) {
            values.clear();
            List<T> savedvalues = (List<T>) savedInstanceState.getSerializable("IDS_FOR_SELECTED_ITEM");
            if (savedvalues != null) {
                if (singleSelect && savedvalues.size() > 0) {
                    values.clear();
                    values.add(savedvalues.get(0));
                } else {
                    for (T value : savedvalues) {
                        if (!values.contains(value)) {
                            values.add(value);
                        }
                    }
                }
            }
        }

        // Every adapter callback is forwarded to this activity so subclasses only implement the
        // abstract and overridable methods here. The margin callbacks ignore the passed Context.
        mPickerAdapter = new GenericListPickerAdapterInternal<>(this, new GenericListPickerFormCellAdapter<V, T>() {
            protected V onCreateView(final int viewType, final Context parent) {
                return GenericListPickerFormCellActivity.this.onCreateView(viewType, parent);
            }

            protected void onBindView(final V view, final T index) {
                GenericListPickerFormCellActivity.this.onBindView(view, index);
            }

            protected int getItemViewType(final int i) {
                return GenericListPickerFormCellActivity.this.getItemViewType(i);
            }

            protected int getItemCount() {
                return GenericListPickerFormCellActivity.this.getItemCount();
            }

            protected T getId(int i) {
                return GenericListPickerFormCellActivity.this.getId(i);
            }

            protected void onSelectionChanged(final T id, final boolean isSelected) {
                GenericListPickerFormCellActivity.this.onSelectionChanged(id, isSelected);
            }

            protected void onBindPosition(final int position) {
                GenericListPickerFormCellActivity.this.onBindPosition(position);
            }

            @Override
            protected int getItemTopMargin(final Context context) {
                return GenericListPickerFormCellActivity.this.getItemTopMargin();
            }

            @Override
            protected int getItemBottomMargin(final Context context) {
                return GenericListPickerFormCellActivity.this.getItemBottomMargin();
            }

            @Override
            protected int getSelectorTopMargin(final Context context) {
                return GenericListPickerFormCellActivity.this.getSelectorTopMargin();
            }

            @Override
            protected int getSelectorBottomMargin(final Context context) {
                return GenericListPickerFormCellActivity.this.getSelectorBottomMargin();
            }

            @Override
            protected int getSelectorGravity() {
                return GenericListPickerFormCellActivity.this.getSelectorGravity();
            }
        });
        mPickerAdapter.setSelections(values);
        mPickerAdapter.setSingleSelect(singleSelect);
        mPickerAdapter.setLeftToRight(intent.getBooleanExtra("isSelectorOnStart", true));
        mPickerAdapter.setShowSelected(intent.getBooleanExtra("SHOW_SELECTED_ITEM_SECTION", true));
        mPickerAdapter.setAllItemLabel(intent.getCharSequenceExtra("LABEL_FOR_ALL_ITEM"));
        mPickerAdapter.setSelectedItemLabel(intent.getCharSequenceExtra("LABEL_FOR_SELECTED_ITEM"));
        // Set flag to clear single selections on next selection
        mPickerAdapter.setClearSingleSelection(intent.getBooleanExtra("CLEAR_SINGLE_SELECTION", false));
        mDismissOnSingleSelection = intent.getBooleanExtra("DISMISS_ON_SINGLE_SELECTION", false);
        // Restore view data
        restoreData(intent.getBundleExtra("USER_DATA"));
        // RECYCLER_ID must name a RecyclerView in the inflated layout; findViewById returns null
        // otherwise and setting the layout manager throws.
        setListFormCellItemProvider(mPickerAdapter, intent.getIntExtra("RECYCLER_ID", R.id.filterList));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going through finish() means the up button also broadcasts the current
                // selection.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns a {@link List} of the selected item ids.
     *
     * @return a {@link List} of the selected item ids.
     */
    public List<T> getSelections() {
        // Returns a copy, so changes by the caller do not reach the adapter's selection.
        return new ArrayList<>(mPickerAdapter.getSelection());
    }

    /**
     * Sets a {@link List} of selected item ids.
     */
    protected void setSelections(List<T> values) {
        mPickerAdapter.setSelections(values);
    }

    /**
     * Invoked when an item is select/deselect in the picker list.
     *
     * @param id      the item id being (de)selected
     * @param checked true if the item is being selected; false if it is being deselected
     */
    protected void onSelectionChanged(T id, boolean checked) {
        // Auto-dismiss needs both the DISMISS_ON_SINGLE_SELECTION extra and single-select mode.
        // Subclasses that override this must call super to keep that behaviour.
        if (mDismissOnSingleSelection && mPickerAdapter.isSingleSelect()) {
            // Single selection auto-dismiss is set, dismiss the list picker
            finish();
        }
    }

    @Override
    public void finish() {
        // Every call to finish() broadcasts, so receivers may get the selection even when nothing
        // changed. getSelections() builds an ArrayList, so the cast holds and the extra is
        // Serializable.
        Intent intent = new Intent(ACTION_ITEMS_SELECTED);
        intent.putExtra("IDS_FOR_SELECTED_ITEM", (ArrayList) getSelections());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        super.finish();
    }

    protected abstract int getItemCount();

    protected abstract T getId(final int index);

    protected abstract V onCreateView(final int viewType, final Context parent);

    protected abstract int getItemViewType(final int i);

    /**
     * Method to create the list view for the list picker or notify user data changed
     *
     * @param adapter A RecycleView.Adapter object
     * @param recyclerViewId A recylceView Id
     */
    private void setListFormCellItemProvider(final RecyclerView.Adapter adapter, int recyclerViewId) {
        final RecyclerView recyclerView = findViewById(recyclerViewId);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // After the default vertical list is attached, subclasses get the adapter through the
        // protected overload.
        setListFormCellItemProvider(adapter);
    }

    /**
     * Method to custom like create your own list view for the list picker
     *
     * @param adapter     A RecycleView.Adapter object
     */
    protected void setListFormCellItemProvider(final RecyclerView.Adapter adapter) {
    }

    protected abstract void onBindView(final V view, final T index);

    protected int getSelectorGravity() {
        // By default the selector sits centered horizontally at the top of the row.
        return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    }

    protected void onBindPosition(final int position) {
    }

    /**
     * Method used to refresh the filter options
     */
    protected void notifyDataSetChanged() {
        if (mPickerAdapter != null) {
            mPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method used to reset the selections number to 0
     */
    protected void reset() {
        if (mPickerAdapter != null) {
            mPickerAdapter.setSelections(null);
            mPickerAdapter.notifyDataSetChanged();
        }
    }

    public void setTitle(@Nonnull final String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    protected int getItemTopMargin() {
        // getDimension returns pixels as a float; the cast truncates, e.g. 12.75 becomes 12.
        return (int) getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    protected int getItemBottomMargin() {
        return (int) getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    int getSelectorTopMargin() {
        // Selector margin is the item margin minus the diff, never below 0. For example, a 12 px
        // margin with a 4 px diff gives 8; with a 16 px diff it gives 0.
        return Math.max(getItemTopMargin() - (int) (getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff)), 0);
    }

    int getSelectorBottomMargin() {
        return Math.max(getItemBottomMargin() - (int) (getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff)), 0);
    }

    /**
     * Returns the same value as {@link #isSingleSelect()}.
     *
     * @return true if only single selection is supported
     */
    @Deprecated
    public boolean allowMultipleSelection() {
        return isSingleSelect();
    }

    /**
     * Returns whether single selection only flag is set.
     *
     * @return true if only single selection is supported
     */
    @Deprecated
    public boolean isSingleSelect() {
        // Throws if called before onCreate, because the adapter is created there.
        return mPickerAdapter.isSingleSelect();
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate} or
     * {@link #onRestoreInstanceState} (the {@link Bundle} populated by this method
     * will be passed to both @code onCreate -and- {@link #onRestoreInstanceState})
     *
     * @param outState {@code Bundle} in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the intent extra; onCreate reads it back when
        // savedInstanceState is non-null.
        outState.putSerializable("IDS_FOR_SELECTED_ITEM", (ArrayList) getSelections());
    }
}
