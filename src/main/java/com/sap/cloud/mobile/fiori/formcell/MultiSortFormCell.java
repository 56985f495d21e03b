package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.misc.interactive.DragLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> MultiSortFormCell is a FormCell-based component that shows a checkbox list. Checked options are moved
 * to the top of the list, in the order they were checked, and can be re-sorted by dragging them.</p>
 * <p> The initial appearance of MultiSortFormCell can be set in XML with the following attributes </p>

 * <table border="3">
 * <tr><td>key</td><td>Represents the text displayed on the key label</td></tr>
 * <tr><td>keyEnabled</td><td>Indicates whether the key label should be displayed initially</td></tr>
 * <tr><td>error</td><td>Represents the initial text to be displayed in message label</td></tr>
 * <tr><td>helperText</td><td>Represents the initial helper message to be displayed</td></tr>
 * <tr><td>errorEnabled</td><td>Indicates whether the error message should be displayed initially</td></tr>
 * <tr><td>helperEnabled</td><td>Indicates whether the helper message should be displayed initially</td></tr>
 * <tr><td>android:entries</td><td>Assigns data to this component. The checkbox list is populated by the given string array.</td></tr>
 * <tr><td>value</td><td>Sets the initial values for the checkbox list, given as a string array. The checked options are
 *  displayed at the top of the check boxes in the provided order.</td></tr>
 * <tr><td>isEditable</td><td>Indicates whether the MultiSortFormCell is editable.</td></tr>
 * <tr><td>android:enabled</td><td>Indicates whether the MultiSortFormCell and its checkboxes are enabled.</td></tr>
 *</table>
 *
 * <pre>
 * {@code
 *
 *     <com.sap.cloud.mobile.fiori.formcell.MultiSortFormCell
 *         style="@style/FioriDefaultMultiSortFormCell"
 *         xmlns:fiori="http://schemas.android.com/apk/res-auto"
 *         android:id="@+id/multisort_form_cell"
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         android:entries="@array/locations_array"
 *         fiori:key="Locations"
 *         fiori:value="@array/locations_array">
 *     </com.sap.cloud.mobile.fiori.formcell.MultiSortFormCell>
 *
 *     <com.sap.cloud.mobile.fiori.formcell.MultiSortFormCell
 *         style="@style/FioriDefaultMultiSortFormCell"
 *         xmlns:fiori="http://schemas.android.com/apk/res-auto"
 *         android:id="@+id/multisort_form_cell"
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         android:entries="@array/locations_array"
 *         android:enabled="false"
 *         fiori:key="Locations"
 *         fiori:value="@array/locations_array">
 *     </com.sap.cloud.mobile.fiori.formcell.MultiSortFormCell>
 * }
 * </pre>

 * <p>Messages, the validation messages and the helper text, are displayed at the bottom.</p>
 *
 * <p> The getter/setter of Key, Value, and Entries</p>
 *
 * <pre>
 * <code>
 *   CharSequence getKey();
 *   void setKey(CharSequence key);
 *   List<String> getValue();
 *   void setValue(List<String> value);
 *   void setValueOptions(List<String> values);
 * </code>
 * </pre>
 *
 * <br/>
 * <p>{@link MultiSortFormCell.CellValueChangeListener} is notified when the selection of checked options is changed.</p>
 *
 */
public class MultiSortFormCell extends FormCellMetadataLayout implements
        FormCell<List<String>>, SupportsKey, InlineValidation, SupportsHelperText,
        CompoundButton.OnCheckedChangeListener {
    private static Logger sLogger = LoggerFactory.getLogger(MultiSortFormCell.class);
    private boolean mIsEditable = true;
    /**
     * Holds the checked options in the order they were checked or dragged. mValueOptions always
     * begins with exactly these entries in the same order, followed by the unchecked options.
     */
    private List<String> mValue = new ArrayList<>();
    private final List<String> mValueOptions = new ArrayList<>();
    /**
     * The option order from the last rebuild. findPossiblePosition uses it to put an unchecked
     * option back among the other unchecked ones.
     */
    private final List<String> mOriginalValueOptions = new ArrayList<>();
    private DragLinearLayout mCheckboxLayout;
    private CellValueChangeListener<List<String>> mCellValueChangeListener;

    /**
     * Instantiates a MultiSortFormCell object, passing the context of the application.
     *
     * @param context The context of the current application.
     */
    public MultiSortFormCell(Context context) {
        this(context, null);
    }

    public MultiSortFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must exist before the attributes are applied, because setKeyEnabled,
        // setErrorEnabled and setHelperEnabled may call adjustMargins, which lays out
        // mCheckboxLayout.
        mCheckboxLayout = new DragLinearLayout(context);
        this.addView(mCheckboxLayout);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSortFormCell, 0, 0);
        try {
            setKeyEnabled(a.getBoolean(R.styleable.MultiSortFormCell_keyEnabled, true));
            setKey(a.getString(R.styleable.MultiSortFormCell_key));
            setErrorEnabled(a.getBoolean(R.styleable.MultiSortFormCell_errorEnabled, false));
            setError(a.getString(R.styleable.MultiSortFormCell_error));
            setHelperEnabled(a.getBoolean(R.styleable.MultiSortFormCell_helperEnabled, false));
            setHelperText(a.getString(R.styleable.MultiSortFormCell_helperText));

            // Entries are applied before value, so setValue merges the checked values into these
            // options instead of replacing them.
            if (a.hasValue(R.styleable.MultiSortFormCell_android_entries)) {
                int resId = a.getResourceId(R.styleable.MultiSortFormCell_android_entries, 0);
                final String[] entries = a.getResources().getStringArray(resId);
                List<String> optionsList = Arrays.asList(entries);
                setValueOptions(optionsList);
            }

            if (a.hasValue(R.styleable.MultiSortFormCell_value)) {
                int resId2 = a.getResourceId(R.styleable.MultiSortFormCell_value, 0);
                final String [] entries2 = getResources().getStringArray(resId2);
                ArrayList<String> valuesList = new ArrayList<String>();
                Collections.addAll(valuesList, entries2);
                setValue(valuesList);
            }

            // setEditable also calls setEnabled. The android:enabled attribute, read afterwards,
            // therefore decides the final enabled state.
            setEditable(a.getBoolean(R.styleable.MultiSortFormCell_isEditable, true));
            setEnabled(a.getBoolean(R.styleable.MultiSortFormCell_android_enabled, true));
        } finally {
            a.recycle();
        }

        adjustMargins();
        mCheckboxLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // Swaps the two options in the displayed order. The checked rows sit at the top,
                // so their positions match the same indices in mValue.
                String fisrtValue = mValueOptions.get(firstPosition);
                String secondValue = mValueOptions.get(secondPosition);
                mValueOptions.set(firstPosition, secondValue);
                mValueOptions.set(secondPosition, fisrtValue);

                // mValue.set throws IndexOutOfBoundsException for a position at or beyond
                // mValue.size(). The swap relies on dragged rows staying inside the checked block.
                mValue.set(firstPosition, secondValue);
                mValue.set(secondPosition, fisrtValue);

                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(getValue());
                }
            }
        });
    }

    /**
     * @return The error message displayed when there is a validation error.
     *
     * @see #setError(CharSequence)
     */
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    /**
     * Sets the text to be displayed in the validation message when isErrorEnabled is true.
     *
     * @param error The error message to be displayed.
     *
     * @see #getError()
     */
    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    /**
     * Sets the text appearance of the Error TextView, passing the text appearance res ID.
     */
    @Override
    public void setErrorTextAppearance(int resId) {
        super.setErrorTextAppearance(resId);
    }

    /**
     * Controls whether the {@link MultiSortFormCell} key should be shown or not.
     *
     * @param isKeyEnable Sets to true to show the label text. False to hide the label.
     */
    public void setKeyEnabled(final boolean isKeyEnable) {
        // Compares visibility before and after, so margins are only recomputed when the label
        // actually appears or disappears.
        int previous = findVisibility(mLabelTextView);
        super.setLabelEnabled(isKeyEnable);
        if (previous != findVisibility(mLabelTextView)) {
            adjustMargins();
        }
    }

    /**
     * Sets whether the TextView should allocate space to display an error message.
     *
     * @param isErrorEnable {@code true} to allow an error message to be shown or {@code false}
     *                      to disallow an error message.
     *
     * @see #isErrorEnabled()
     */
    @Override
    public void setErrorEnabled(boolean isErrorEnable) {
        int previous = findVisibility(mStatusView);
        super.setErrorEnabled(isErrorEnable);
        if (previous != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    /**
     * Gets a copy of the list of values that this form cell represents.
     *
     * @return a copy of the list of values
     */
    @Override
    public List<String> getValue() {
        // Returns a copy, so callers and listeners cannot change the internal selection.
        return new ArrayList<>(mValue);
    }

    /**
     *  Set the the list of values that this form cell represents. The given values are checked and
     *  shown first in the given order; values that are not yet options are added as options.
     *  A null list clears the selection.
     *
     *  @param value The list of values to be displayed.
     */
    @Override
    public void setValue(List<String> value) {
        // A null list is treated as empty: the current options are kept and all of them become
        // unchecked.
        updateValues((value == null) ? new ArrayList<String>() : value);
    }

    @Override
    public TextView getErrorView() {
        // Returns null while error display is disabled, not the hidden view.
        return isErrorEnabled() ? mStatusView : null;
    }

    /**
     * Gets whether the form cell is editable or disabled.
     *
     * @return boolean of the form cell's editable state.
     */
    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Sets whether the form cell is editable or disabled.
     *
     * @param is True is editable, false is read-only.
     */
    @Override
    public void setEditable(boolean is) {
        // A read-only cell is also disabled, so its rows cannot be toggled.
        mIsEditable = is;
        setEnabled(is);
    }

    /**
     * @return key text, or null if there is no key label. It is displayed on the top of the
     *              {@link MultiSortFormCell} if the key visibility is set to be true.
     * @see #setKeyEnabled(boolean)
     */
    @Override
    public CharSequence getKey() {
        return mLabelTextView != null ? mLabelTextView.getText() : null;
    }

    /**
     * Sets the text for the key.
     *
     * @param text Key text to be displayed on the top of the MultiSortFormCell.
     */
    @Override
    public void setKey(CharSequence text) {
        setLabel(text);
    }

    /**
     * Sets the text appearance of the Key label, by passing the system text appearance resource ID.
     */
    @Override
    public void setKeyTextAppearance(int resId) {
        setLabelTextAppearance(resId);
    }

    /**
     * Set the listener that is notified when the selection of checked options changed.
     *
     * @param listener the listener to be notify when the selection of checked options changed.
     */
    @Override
    public void setCellValueChangeListener(CellValueChangeListener<List<String>> listener) {
        mCellValueChangeListener = listener;
    }

    /**
     * Get the listener to be notified when the selection of checked options changed.
     *
     * @return the listener to be notified when the selection of checked options changed.
     */
    @Override
    public CellValueChangeListener<List<String>> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }


    /**
     * Gets the {@link com.sap.cloud.mobile.fiori.formcell.FormCell.WidgetType} of a form object.
     */
    @Override
    public int getCellType() {
        return FormCell.WidgetType.MULTI_SORT.ordinal();
    }

    /**
     * Rebuilds the checkbox list from the given options and checks the ones contained in the value list.
     * @param optionsList the list of value options that this cell represents
     * @param valueList the list of selected checkbox values
     *
     */
    private void setValueOptions(List<String> optionsList, List<String> valueList) {
        mOriginalValueOptions.clear();
        mValueOptions.clear();
        mValue.clear();
        mValueOptions.addAll(optionsList);
        mOriginalValueOptions.addAll(optionsList);

        // Detach the old checkboxes first, so they can no longer call onCheckedChanged and alter
        // the rebuilt lists.
        int numberOfChildren = mCheckboxLayout.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            View view = mCheckboxLayout.getChildAt(i);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.filter_check);
            checkbox.setOnCheckedChangeListener(null);
        }

        mCheckboxLayout.removeAllViews();
        View child;
        CheckBox checkBox;

        // Suppress value change notifications while the list is rebuilt
        CellValueChangeListener<List<String>> listener = getCellValueChangeListener();
        setCellValueChangeListener(null);
        // Add checkboxes to mCheckboxLayout
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v.findViewById(R.id.filter_check);
                check.setChecked(!check.isChecked());
            }
        };

        // When called from updateValues, the values to check come first in optionsList. Each
        // checked option is therefore already at index mValue.size(), and moving it does not shift
        // the indices still to be visited.
        for (int i = 0; i < optionsList.size(); i++) {
            String label = optionsList.get(i);
            child = inflater.inflate(R.layout.multi_sort_filter_item, null);
            TextView textView = (TextView) child.findViewById(R.id.filter_text);
            textView.setText(label);
            child.setOnClickListener(clickListener);
            checkBox = (CheckBox) child.findViewById(R.id.filter_check);
            checkBox.setOnCheckedChangeListener(this);
            mCheckboxLayout.addView(child);

            // check options in valueList
            String option = mValueOptions.get(i);
            if (valueList.contains(option)) {
               checkBox.setChecked(true);
            }
        }

        // Uses the editable flag rather than isEnabled(), so rebuilt rows follow the last
        // setEditable call.
        enableItems(mIsEditable);
        setCellValueChangeListener(listener);
    }

    /**
     * Sets the options displayed on the UI components. All options are unchecked afterwards.
     *
     * @param options the list of value options that this cell represents
     *
     */
    public void setValueOptions(List<String> options) {
        // Replaces all options and leaves none checked; any previous selection is dropped.
        setValueOptions(options, new ArrayList<String>());
    }

    /**
     * Enables or Disables the item views in the layout.
     *
     * @param enabled Set the new enabled state.
     */
    private void enableItems(final boolean enabled) {
        // mCheckboxLayout is null until the constructor assigns it, and setEnabled can run before
        // that.
        if (mCheckboxLayout == null) {
            return;
        }
        for (int i = 0, size = mCheckboxLayout.getChildCount(); i < size; i++) {
            View child = mCheckboxLayout.getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    private void updateValues(List<String> newValues) {
        // The new values go first, in the given order, followed by the existing options that are
        // not among them. Example: options [A, B, C] and value [C, X] give options [C, X, A, B],
        // with C and X checked.
        List<String> updateOptions = new ArrayList<>(newValues);
        for (String value : mValueOptions) {
            if (!updateOptions.contains(value)) {
                updateOptions.add(value);
            }
        }
        setValueOptions(updateOptions, newValues);
    }

    @Override
    public void onCheckedChanged(CompoundButton changedButton, boolean isChecked) {
        int numberOfChildren = mCheckboxLayout.getChildCount();
        View child;
        CheckBox checkBox;
        ImageView handler;

        for (int i = 0; i < numberOfChildren; i++) {
            child = mCheckboxLayout.getChildAt(i);
            checkBox = (CheckBox) child.findViewById(R.id.filter_check);
            handler = (ImageView) child.findViewById(R.id.handler);
            child.setBackgroundResource(checkBox.isChecked() ? R.drawable.fiori_ripple_selected :
                                                  R.drawable.fiori_ripple_unselected);
            // Child is changed, update UI and adjust order of children
            if (checkBox == changedButton) {
                String value = mValueOptions.get(i);
                if (isChecked) {
                    // The insert index is taken before mValue grows, so the option lands at the
                    // end of the checked block. Example: options [C, A, B], checked [C]; checking
                    // B gives [C, B, A].
                    mValueOptions.remove(value);
                    mValueOptions.add(mValue.size(), value);
                    mValue.add(value);
                    mCheckboxLayout.addDragView(child, handler);
                    handler.setVisibility(View.VISIBLE);
                } else {
                    mCheckboxLayout.removeDragView(child);
                    // Must be removed from mValue before findPossiblePosition. That method skips
                    // checked options and offsets by mValue.size().
                    mValue.remove(value);
                    int possiblePosition = findPossiblePosition(value);
                    mValueOptions.remove(value);
                    mValueOptions.add(possiblePosition, value);
                    // The row view is placed at the same index as its entry in mValueOptions,
                    // keeping views and list aligned.
                    mCheckboxLayout.addView(child, possiblePosition);
                    handler.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // Notified once per toggle with a copy of the new selection. Nothing is sent while a
        // rebuild has the listener cleared.
        if (mCellValueChangeListener != null) {
            mCellValueChangeListener.cellChanged(getValue());
        }
    }

    /**
     * Finds the position of an unchecked option: after all checked values, in its original order
     * among the unchecked options.
     */
    private int findPossiblePosition(String value) {
        // Counts the unchecked options that precede value in the original order, then adds the
        // size of the checked block. Example: original [A, B, C, D], checked [A]; unchecking C
        // gives 1 + 1 = 2.
        int counter = 0;
        for (int i = 0; i < mOriginalValueOptions.size(); i++) {
            String option = mOriginalValueOptions.get(i);

            if (mValue.contains(option)) {
                continue;
            }

            if (value.equals(option)) {
                break;
            }
            counter++;
        }
        // If value is not among the original options, the count covers every unchecked option, so
        // it goes to the end.
        return counter + mValue.size();
    }

    /**
     * @return The key label.
     */
    public TextView getKeyLabel() {
        return mLabelTextView;
    }

    private static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        /**
         * Only the selection is saved, not the options. On restore it is merged into whatever
         * options the cell holds at that time.
         */
        List<String> value;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            value = new ArrayList<>();
            in.readList(value, String.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeList(value);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.value = getValue();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setValue, so restored values become checked and are moved to the top.
        setValue(ss.value);
    }

    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        super.setHelperText(helperText);
    }

    @Override
    public void setHelperTextAppearance(int helperTextAppearanceResId) {
        super.setHelperTextAppearance(helperTextAppearanceResId);
    }

    @Override
    public void setHelperEnabled(boolean helperEnabled) {
        // Helper text is tracked through mStatusView, the same view setErrorEnabled watches.
        int previous = findVisibility(mStatusView);
        super.setHelperEnabled(helperEnabled);
        if (previous != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    private void adjustMargins() {
        sLogger.info("Change in view configuration detected: adjusting margins again");
        LinearLayout.LayoutParams layoutParams;
        // The standard margin is used on both sides of the label and the status view.
        int size = (int) getResources().getDimension(R.dimen.formcell_margin_std);
        int topMargin, bottomMargin;
        // Label
        if (shouldLayout(mLabelTextView)) {
            topMargin = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_top_no_chip);
            bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_bottom_no_chip);
            layoutParams = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            layoutParams.leftMargin = size;
            layoutParams.rightMargin = size;
            layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, bottomMargin);
            mLabelTextView.setLayoutParams(layoutParams);
        }

        // Checkbox list layout
        if (shouldLayout(mCheckboxLayout)) {
            layoutParams = new LinearLayout.LayoutParams(mCheckboxLayout.getLayoutParams());
            // Zero side margins let the checkbox rows span the full width of the cell.
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            // The extra bottom padding applies only when no status view follows the list.
            if (!shouldLayout(mStatusView)) {
                layoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.multi_sort_root_padding_bottom);
            }
            mCheckboxLayout.setLayoutParams(layoutParams);
        }

        // Error TextView
        if (shouldLayout(mStatusView)) {
            topMargin = (int) getResources().getDimension(R.dimen.filter_formcell_error_margin_top);
            bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_error_margin_bottom);
            layoutParams = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = bottomMargin;
            layoutParams.leftMargin = size;
            layoutParams.rightMargin = size;
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            mStatusView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The enabled state is passed to every row, since each row toggles its checkbox on click.
        enableItems(enabled);
    }

    List<String> getValueOptions() {
        // A read-only view that reflects later reordering; callers cannot modify it.
        return Collections.unmodifiableList(mValueOptions);
    }

    DragLinearLayout getDragLayout() {
        return mCheckboxLayout;
    }
}
