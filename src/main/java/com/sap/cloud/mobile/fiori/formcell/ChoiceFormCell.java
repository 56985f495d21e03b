package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sap.cloud.mobile.fiori.R;

/**
 * A Choice form cell.
 */
public class ChoiceFormCell extends FormCellMetadataLayout
        implements FormCell<Integer>, SupportsKey, InlineValidation {

    /**
     * This is the index of the checked chip, where -1 means nothing is selected. Chips are added
     * in option order, so the index points into mValueOptions as well.
     */
    private Integer mValue = -1;
    private CharSequence mKeyName;
    private String[] mValueOptions;
    private boolean mIsEditable = true;
    private boolean mSingleLine = true;
    private boolean mOutlined = false;
    private int mCheckedChipId = -1; // Tracks the checked chip id, so it can be checked again when deselecting is not
    // allowed.
    private ChipGroup mChipGroup;
    private FormCell.CellValueChangeListener<Integer> mCellValueChangeListener;
    private LinearLayout.LayoutParams mLayoutParams =
            new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Set just before a programmatic clearCheck(). The checked-change callback then accepts the
     * empty selection instead of re-checking the previous chip, and resets this flag to false.
     */
    private boolean mIsAPICall = false;
    private boolean mAllowDeselect = false;

    public ChoiceFormCell(Context context) {
        this(context, null);
    }

    public ChoiceFormCell(Context context, AttributeSet attrs) {

        super(context, attrs);
        setLabelEnabled(true);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ChoiceFormCell, 0, 0);

        // Only attributes actually present in the XML are visited, so the field defaults stand for
        // any that are left out.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ChoiceFormCell_key) {
                this.setKey(a.getString(R.styleable.ChoiceFormCell_key));
            } else if (attr == R.styleable.ChoiceFormCell_android_entries) {
                int valueOptionsResId = a.getResourceId(R.styleable.ChoiceFormCell_android_entries, 0);
                // An entries attribute that does not resolve to a resource is rejected instead of
                // being treated as an empty list.
                if (valueOptionsResId == 0) {
                    throw new IllegalArgumentException("ChoiceFormCell: error - value options list is not specified");
                }
                mValueOptions = a.getResources().getStringArray(valueOptionsResId);
            } else if (attr == R.styleable.ChoiceFormCell_value) {
                mValue = a.getInteger(R.styleable.ChoiceFormCell_value, -1);
            } else if (attr == R.styleable.ChoiceFormCell_singleLine) {
                mSingleLine = a.getBoolean(R.styleable.ChoiceFormCell_singleLine, true);
            } else if (attr == R.styleable.ChoiceFormCell_outlined) {
                mOutlined = a.getBoolean(R.styleable.ChoiceFormCell_outlined, false);
            } else if (attr == R.styleable.ChoiceFormCell_isEditable) {
                mIsEditable = a.getBoolean(R.styleable.ChoiceFormCell_isEditable, true);
            } else if (attr == R.styleable.ChoiceFormCell_allowDeselect) {
                mAllowDeselect = a.getBoolean(R.styleable.ChoiceFormCell_allowDeselect, false);
            }
        }
        // The text appearance is applied outside the loop, so the style default is used when the
        // attribute is absent.
        this.setKeyTextAppearance(
                a.getResourceId(
                        R.styleable.ChoiceFormCell_keyTextAppearance,
                        R.style.TextAppearance_Fiori_Formcell_FormCellKey));
        this.setKeyEnabled(a.getBoolean(R.styleable.ChoiceFormCell_keyEnabled, true));
        // The key is set again unconditionally, which makes it null when the attribute is missing.
        this.setKey(a.getString(R.styleable.ChoiceFormCell_key));
        a.recycle();
        // The chip groups exist only after initialize() inflates the layout. setValue and
        // setValueOptions dereference mChipGroup, so they must not run before this.
        initialize();
        adjustMargins();
    }

    private void initialize() {
        inflate(getContext(), R.layout.choiceformcell, this);
        // setSingleLine picks mChipGroup and attaches its listener, so it must run before setValue
        // and setValueOptions.
        setSingleLine(mSingleLine);
        setKey(mKeyName);
        setValue(mValue);
        setValueOptions(mValueOptions);
    }

    public void setKeyEnabled(boolean enable) {
        this.setLabelEnabled(enable);
    }

    @Override
    protected void setLabelEnabled(boolean enabled) {
        // The label visibility is recorded first so that margins are recomputed only when the
        // visibility actually changes.
        int visibility = findVisibility(mLabelTextView);
        super.setLabelEnabled(enabled);
        if (findVisibility(mLabelTextView) != visibility) {
            adjustMargins();
        }
    }

    public void setAllowDeselect(boolean allowDeselect) {
        this.mAllowDeselect = allowDeselect;
    }

    @Override
    public Integer getValue() {
        return mValue;
    }

    @Override
    public void setValue(Integer value) {
        // A null value means no selection (-1), and any negative value clears the check.
        Integer newValue = (value == null) ? -1 : value.intValue();
        // A value past the last chip is ignored and the current value is kept. For example, with 3
        // options setValue(3) changes nothing.
        if (newValue >= mChipGroup.getChildCount()) { // Make sure the new value does not exceed the index range
            return;
        }
        this.mValue = newValue;
        if (mValue < 0) {
            mIsAPICall = true; // clearCheck() reports a "none" selection; mark it as an API call so it is not
            mChipGroup.clearCheck(); // reverted.
        } else {
            // This check is reached only for an in-range index, so the chip at that position
            // exists.
            if (mValueOptions != null && mChipGroup.getChildCount() > mValue) {
                mChipGroup.check(mChipGroup.getChildAt(mValue).getId());
            }
        }
    }

    /**
     * Get the cell value changed listener used by this cell.
     *
     * @return value changed listener,  if none is registered, null is returned.
     */
    @Override
    public FormCell.CellValueChangeListener<Integer> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Set the cell value changed listener to be notified.
     *
     * @param listener if null is passed, it effectively removes any supplied / existing listener.
     */
    @Override
    public void setCellValueChangeListener(FormCell.CellValueChangeListener<Integer> listener) {
        this.mCellValueChangeListener = listener;
    }

    /**
     * Return current widget type.
     *
     * @return current type
     */
    @Override
    public int getCellType() {
        return WidgetType.CHOICE_CONTROL.ordinal();
    }

    @Override
    public void setErrorEnabled(boolean enable) {
        int visibility = findStatusViewVisibility();
        super.setErrorEnabled(enable);
        if (findStatusViewVisibility() != visibility) {
            adjustMargins();
        }
    }

    @Override
    public void setHelperEnabled(boolean enable) {
        int visibility = findStatusViewVisibility();
        super.setHelperEnabled(enable);
        if (findStatusViewVisibility() != visibility) {
            adjustMargins();
        }
    }

    @Override
    protected boolean setupErrorHelperView() {
        boolean visibilityChanged = super.setupErrorHelperView();
        if (visibilityChanged) {
            // The existing params are copied so that width and height survive and only the top
            // margin changes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            params.topMargin = (int) getResources().getDimension(R.dimen.choice_formcell_error_top_margin);
            mStatusView.setLayoutParams(params);
            mStatusView.setMinHeight((int) getResources().getDimension(R.dimen.formcell_error_height));
            return true;
        }
        return false;
    }

    @Override
    public TextView getErrorView() {
        // Returns null while the error is disabled, even if error text has been set.
        return this.isErrorEnabled() ? mStatusView : null;
    }

    public String[] getValueOptions() {
        // A copy is returned so callers cannot change the stored options. With no options, an
        // empty array is returned.
        return mValueOptions != null ? mValueOptions.clone() : new String[0];
    }

    public void setValueOptions(String[] values) {
        // The array is stored as a copy. For null, the options become empty, all chips are removed
        // and none are added.
        mValueOptions = values != null ? values.clone() : new String[0];
        // A selected index past the new options is dropped.
        if (mValue >= mValueOptions.length) {
            mValue = -1;
        }
        mChipGroup.removeAllViews();
        if (values == null) {
            return;
        }

        // Remove the listeners temporarily to avoid triggering the listener callback
        // cellChanged() to the app layer, which mistakes this for a user action.
        FormCell.CellValueChangeListener<Integer> cellValueChangeListenerHolder = getCellValueChangeListener();
        this.setCellValueChangeListener(null);

        Chip chip;
        for (int i = 0, n = values.length; i < n; i++) {
            if (mOutlined) {
                // Inflated without attaching, so the chip gets its layout params from addView
                // below.
                chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_choice_outlined_layout, mChipGroup,
                        false);

            } else {
                chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_choice_layout, mChipGroup,
                        false);
            }
            chip.setText(values[i]);
            // Generate an id for each chip.
            chip.setId(View.generateViewId());
            // Inserting at index i keeps the child index equal to the option index, which setValue
            // and the checked-change callback rely on.
            mChipGroup.addView(chip, i, mLayoutParams);

            // This restores the current selection on the new chips. The checked-change callback
            // still runs and updates mCheckedChipId, but cellChanged is not sent because the
            // listener is detached.
            if (i == mValue) {
                mChipGroup.check(chip.getId());
            }
            // In a non-editable cell the chips cannot be checked at all, not just disabled.
            chip.setCheckable(mIsEditable);
        }
        // Applies the enabled state to the chips created just now.
        setEditable(mIsEditable);

        // Restore listeners
        this.setCellValueChangeListener(cellValueChangeListenerHolder);
    }

    /**
     * Return TextView for label (Key For Chip type).
     *
     * @return label
     */
    public TextView getKeyLabel() {
        return mLabelTextView;
    }

    @Override
    protected boolean setupLabelView() {
        boolean visibilityChanged = super.setupLabelView();
        if (visibilityChanged) {
            mLabelTextView.setMinHeight((int) getResources().getDimension(R.dimen.formcell_label_height));
        }
        return false;
    }

    /**
     * Return error text.
     *
     * @return Error text
     */
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    /**
     * Set error text.
     *
     * <p>Note that this method relies on {@link FormCellMetadataLayout} and, as such, that class's
     * customization characteristics hold.
     * <p>
     * To show or hide the error item, use {@link #setErrorEnabled(boolean)}.
     *
     * @param errorMessage error message
     */
    @Override
    public void setError(CharSequence errorMessage) {
        super.setError(errorMessage);
    }

    /**
     * Return whether content is editable.
     *
     * @return true if editable
     */
    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Set the editable property to the input.
     *
     */
    @Override
    public void setEditable(boolean flag) {
        this.mIsEditable = flag;
        // Only Chip children are enabled or disabled.
        int nChips = mChipGroup.getChildCount();
        for (int i = 0; i < nChips; i++) {
            View v = mChipGroup.getChildAt(i);
            if (v instanceof Chip) {
                v.setEnabled(flag);
                ((Chip) v).setCheckable(flag);
            }
        }
    }

    /**
     * Return key attribute.
     *
     * @return key
     */
    @Override
    public CharSequence getKey() {
        return mKeyName;
    }

    /**
     * Set Key attribute.
     *
     * <p>Note that this method relies on {@link FormCellMetadataLayout} and, as such, that class's
     * customization characteristics hold.
     *
     * @param key
     */
    @Override
    public void setKey(CharSequence key) {
        this.mKeyName = key;
        // The label text always mirrors the key.
        this.setLabel(key);
    }

    /**
     * Sets the text appearance for the key
     *
     * @param resourceId Resource ID of text appearance style
     */
    @Override
    public void setKeyTextAppearance(int resourceId) {
        setLabelTextAppearance(resourceId);
    }

    /**
     * Set the text appearance for the error text.
     * <p>
     * Note that this method relies on {@link FormCellMetadataLayout} and, as such, that class's
     * customization characteristics hold.
     *
     * @param resourceId Resource id of text appearance style
     */
    @Override
    public void setErrorTextAppearance(int resourceId) {
        super.setErrorTextAppearance(resourceId);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the selected index and the error text are saved. The options come back from XML or
        // from the app.
        savedState.value = this.mValue;
        savedState.validationMessage = this.getError();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The value is restored through setValue, so it is dropped if the options now have fewer
        // entries.
        this.setValue(savedState.value);
        this.setError(savedState.validationMessage);
    }

    private static class SavedState extends BaseSavedState {
        Integer value;
        CharSequence validationMessage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the same order writeToParcel writes them: int first, then string.
            this.value = in.readInt();
            this.validationMessage = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.value);
            // Error text is flattened to a String, so any styling spans are lost across a restore.
            out.writeString(validationMessage != null ? validationMessage.toString() : null);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Set single line or multi-line.
     *
     * @param singleLine {@code true}: single line, {@code false}: multi-line.
     */
    public void setSingleLine(boolean singleLine) {
        this.mSingleLine = singleLine;
        // The layout holds both chip groups, and only the one matching the mode is shown and used.
        HorizontalScrollView scrollView = findViewById(R.id.chip_group_scroll_view);
        ChipGroup singleLineChipGroup = findViewById(R.id.chip_group_single_line);
        ChipGroup multiLineChipGroup = findViewById(R.id.chip_group_multi_line);
        if (this.mSingleLine) {
            scrollView.setVisibility(View.VISIBLE);
            multiLineChipGroup.setVisibility(View.GONE);
            mChipGroup = singleLineChipGroup;
        } else {
            scrollView.setVisibility(View.GONE);
            multiLineChipGroup.setVisibility(View.VISIBLE);
            mChipGroup = multiLineChipGroup;
        }

        // Regardless of whether we are showing a single or multi line chip group, we need to attach the listener
        // as the property was just switched.
        mChipGroup.setOnCheckedChangeListener(
                new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {
                        // If the user cleared the selection and deselecting is not allowed,
                        // check the previously checked chip again.
                        if (!mIsAPICall && !mAllowDeselect && checkedId == -1) {
                            group.check(mCheckedChipId);
                            return;
                        }

                        // The checked chip id is converted to its child index to produce the
                        // value.
                        mCheckedChipId = checkedId;
                        if (mCheckedChipId >= 0) {
                            int nChips = mChipGroup.getChildCount();
                            for (int i = 0; i < nChips; i++) {
                                if (mChipGroup.getChildAt(i).getId() == checkedId) {
                                    mValue = i;
                                    break;
                                }
                            }
                        } else {
                            mValue = -1;
                        }

                        if (mCellValueChangeListener != null) {
                            mCellValueChangeListener.cellChanged(mValue);
                        }
                        // The flag is cleared after every callback, so it covers exactly one
                        // programmatic clear.
                        mIsAPICall = false;
                    }
                });
        adjustMargins();
        // Chips are built only in the active group, so they must be rebuilt after switching
        // groups.
        setValueOptions(mValueOptions);
    }

    public boolean isSingleLine() {
        return this.mSingleLine;
    }

    public void setOutlined(boolean outlined) {
        this.mOutlined = outlined;
        // The chips are rebuilt so that the outlined or filled chip layout takes effect.
        setValueOptions(mValueOptions);
    }

    public boolean isOutlined() {
        return mOutlined;
    }

    /*
     * Ensure margins amongst all views. Especially, bottom margin between ChipGroup and StatusText.
     */
    private void adjustMargins() {
        int sideMargin = (int) this.getResources().getDimension(R.dimen.formcell_margin_std);
        // The standard top margin goes to the first visible view only. If the label is shown, it
        // gets this top margin and the chips get 0. If the label is hidden, the chips get the top
        // margin.
        int topMargin = (int) this.getResources().getDimension(R.dimen.chip_formcell_margin_top);

        // Adjust all child views' top margins are they are all child views of a vertical
        // LinearLayout.
        if (shouldLayout(mLabelTextView)) {
            int bottomMargin =
                    (int)
                            this.getResources().getDimension(R.dimen.chip_formcell_label_margin_bottom_chip);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            params.leftMargin = sideMargin;
            params.rightMargin = sideMargin;
            params.setMargins(params.leftMargin, topMargin, params.rightMargin, bottomMargin);

            mLabelTextView.setLayoutParams(params);
            topMargin = 0;
        }

        if (mSingleLine) {
            HorizontalScrollView chipScrollView = this.findViewById(R.id.chip_group_scroll_view);
            if (shouldLayout(chipScrollView)) {
                LinearLayout.LayoutParams chipGroupScrollViewParams =
                        new LinearLayout.LayoutParams(chipScrollView.getLayoutParams());
                chipGroupScrollViewParams.topMargin = topMargin;
                chipGroupScrollViewParams.leftMargin = sideMargin;
                chipGroupScrollViewParams.rightMargin = sideMargin;

                // When the status text is shown, it supplies the spacing below the chips, so their
                // bottom margin is 0.
                if (shouldLayout(mStatusView)) {
                    chipGroupScrollViewParams.bottomMargin = 0;
                } else {
                    chipGroupScrollViewParams.bottomMargin =
                            (int)
                                    this.getResources().getDimension(R.dimen.chip_formcell_margin_bottom_normal);
                }
                chipScrollView.setLayoutParams(chipGroupScrollViewParams);
            }
        } else {
            if (shouldLayout(mChipGroup)) {
                LinearLayout.LayoutParams chipGroupScrollViewParams =
                        new LinearLayout.LayoutParams(mChipGroup.getLayoutParams());
                chipGroupScrollViewParams.topMargin = topMargin;
                chipGroupScrollViewParams.leftMargin = sideMargin;
                chipGroupScrollViewParams.rightMargin = sideMargin;
                // Same rule as the single-line case: the bottom margin is 0 while the status text
                // is visible.
                if (shouldLayout(mStatusView)) {
                    chipGroupScrollViewParams.bottomMargin = 0;
                } else {
                    chipGroupScrollViewParams.bottomMargin =
                            (int)
                                    this.getResources().getDimension(R.dimen.chip_formcell_margin_bottom_normal);
                }
                mChipGroup.setLayoutParams(chipGroupScrollViewParams);
            }
        }

        if (shouldLayout(mStatusView)) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            params.topMargin =
                    (int)
                            this.getResources().getDimension(R.dimen.chip_formcell_margin_error_top);
            params.bottomMargin =
                    (int)
                            this.getResources().getDimension(R.dimen.chip_formcell_margin_error_bottom);
            params.leftMargin = sideMargin;
            params.rightMargin = sideMargin;
            mStatusView.setLayoutParams(params);
        }
    }
}
