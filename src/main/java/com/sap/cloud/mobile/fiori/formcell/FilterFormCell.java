/*
 * A form cell showing a key label over filter chips, one chip per option, which the user can check
 * in any combination. The checked indices live in mValue, kept sorted with no duplicates.
 * setValueOptions rebuilds the chips from mValue, and each chip's listener updates mValue and
 * reports a copy to the cell listener. While the API checks chips, mNotify is off, so only user
 * changes are reported. setSingleLine chooses between a scrolling one-line chip group and a
 * wrapping group, and mChipGroup points at whichever is active.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Filter form cell: a key above a group of filter chips, any number of which can be checked. The
 * value is the ascending list of the checked option indices.
 */
public class FilterFormCell extends FormCellMetadataLayout
        implements FormCell<List<Integer>>, SupportsKey, InlineValidation {

    private final ArrayList<Integer> mValue = new ArrayList<>();
    private CharSequence mKeyName;
    private String[] mValueOptions = new String[0];
    private boolean mIsEditable = true;
    private boolean mSingleLine;
    /**
     * False while chips are checked by the API, so that only the user's changes are reported.
     */
    private boolean mNotify = true;
    private ChipGroup mChipGroup;
    private FormCell.CellValueChangeListener<List<Integer>> mCellValueChangeListener;

    public FilterFormCell(Context context) {
        super(context);
        setLabelEnabled(true);
        setKeyTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
        inflate(getContext(), R.layout.choiceformcell, this);
        int sideMargin = (int) getResources().getDimension(R.dimen.formcell_margin_std);
        // The label keeps its inflated size but gets the standard side margins and the chip
        // spacing above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
        params.setMargins(sideMargin, (int) getResources().getDimension(R.dimen.chip_formcell_margin_top), sideMargin,
                (int) getResources().getDimension(R.dimen.chip_formcell_label_margin_bottom_chip));
        mLabelTextView.setLayoutParams(params);
        // Both chip containers get the same side and bottom margins, so switching between them
        // does not change the cell's outer spacing.
        for (int id : new int[]{R.id.chip_group_scroll_view, R.id.chip_group_multi_line}) {
            params = new LinearLayout.LayoutParams(findViewById(id).getLayoutParams());
            params.setMargins(sideMargin, 0, sideMargin, (int) getResources().getDimension(R.dimen.chip_formcell_margin_bottom_normal));
            findViewById(id).setLayoutParams(params);
        }
        // This call also sets mChipGroup, which every later method uses, so it must stay at the
        // end of construction.
        setSingleLine(true);
    }

    /**
     * Shows the options in one scrolling line or wrapped over several lines.
     */
    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;
        findViewById(R.id.chip_group_scroll_view).setVisibility(singleLine ? VISIBLE : GONE);
        findViewById(R.id.chip_group_multi_line).setVisibility(singleLine ? GONE : VISIBLE);
        mChipGroup = findViewById(singleLine ? R.id.chip_group_single_line : R.id.chip_group_multi_line);
        // Multiple selection is needed because each chip is an independent filter.
        mChipGroup.setSingleSelection(false);
        // Chips exist only in the active group, so they are rebuilt there.
        ((ChipGroup) findViewById(singleLine ? R.id.chip_group_multi_line : R.id.chip_group_single_line)).removeAllViews();
        // Rebuilding in the newly active group restores the checked chips from mValue.
        setValueOptions(mValueOptions);
    }

    public boolean isSingleLine() {
        return mSingleLine;
    }

    public String[] getValueOptions() {
        return mValueOptions.clone();
    }

    public void setValueOptions(String[] values) {
        // The array is cloned, so later edits to the caller's array do not reach the cell; null
        // means no options.
        mValueOptions = values != null ? values.clone() : new String[0];
        // Checked indices past the new options are dropped.
        mValue.removeIf(index -> index >= mValueOptions.length);
        mChipGroup.removeAllViews();
        // While the chips are built, any check callback only updates mValue and is not reported.
        mNotify = false;
        for (int i = 0; i < mValueOptions.length; i++) {
            final int index = i;
            Chip chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_filter_layout, mChipGroup, false);
            chip.setText(mValueOptions[i]);
            chip.setId(View.generateViewId());
            // The checked state is set before the listener is attached, so it does not call
            // onOptionChecked.
            chip.setChecked(mValue.contains(i));
            chip.setEnabled(mIsEditable);
            chip.setOnCheckedChangeListener((button, isChecked) -> onOptionChecked(index, isChecked));
            // Chips are added in option order, so each chip's child index equals its option index,
            // which setValue and setEditable rely on.
            mChipGroup.addView(chip, i);
        }
        mNotify = true;
    }

    private void onOptionChecked(int index, boolean isChecked) {
        // Integer.valueOf makes this remove(Object), not remove(int), so the index itself is
        // removed and kept at most once. For example, [0,3] becomes [0,1,3] when option 1 is
        // checked, and [0,1] when option 3 is then unchecked.
        mValue.remove(Integer.valueOf(index));
        if (isChecked) {
            mValue.add(index);
            Collections.sort(mValue);
        }
        if (mNotify && mCellValueChangeListener != null) {
            // The listener gets a copy, so it cannot change mValue.
            mCellValueChangeListener.cellChanged(getValue());
        }
    }

    /**
     * @return a new ArrayList of the checked option indices, in ascending order
     */
    @Override
    public List<Integer> getValue() {
        return new ArrayList<>(mValue);
    }

    /**
     * Checks the options of the given indices; indices outside the options are dropped.
     */
    @Override
    public void setValue(List<Integer> value) {
        mValue.clear();
        if (value != null) {
            for (Integer index : value) {
                // Null, negative, out-of-range and repeated indices are skipped: with three
                // options, [2, 5, 2, null, 0] becomes [0, 2].
                if (index != null && index >= 0 && index < mValueOptions.length && !mValue.contains(index)) {
                    mValue.add(index);
                }
            }
        }
        Collections.sort(mValue);
        mNotify = false;
        // Any check callback here matches the new mValue and is not reported, because mNotify is
        // false.
        for (int i = 0; i < mChipGroup.getChildCount(); i++) {
            ((Chip) mChipGroup.getChildAt(i)).setChecked(mValue.contains(i));
        }
        mNotify = true;
    }

    @Override
    public FormCell.CellValueChangeListener<List<Integer>> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(FormCell.CellValueChangeListener<List<Integer>> listener) {
        mCellValueChangeListener = listener;
    }

    @Override
    public int getCellType() {
        return WidgetType.FILTER.ordinal();
    }

    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    @Override
    public void setEditable(boolean editable) {
        mIsEditable = editable;
        // Only the existing chips change here; chips built later read mIsEditable.
        for (int i = 0; i < mChipGroup.getChildCount(); i++) {
            mChipGroup.getChildAt(i).setEnabled(editable);
        }
    }

    /**
     * @return the key's TextView
     */
    public TextView getKeyLabel() {
        return mLabelTextView;
    }

    @Override
    public CharSequence getKey() {
        return mKeyName;
    }

    @Override
    public void setKey(CharSequence key) {
        mKeyName = key;
        setLabel(key);
    }

    @Override
    public void setKeyTextAppearance(int resId) {
        setLabelTextAppearance(resId);
    }

    @Override
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    @Override
    public void setErrorTextAppearance(int resId) {
        super.setErrorTextAppearance(resId);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
    }

    @Override
    public TextView getErrorView() {
        // mStatusView is returned only while errors are enabled.
        return isErrorEnabled() ? mStatusView : null;
    }
}
