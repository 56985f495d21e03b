/*
 * Shows filter options as checkable chips in one of two chip groups, a single-line scrolling one
 * or a wrapping multi-line one. Checked options come first, in the order they were checked, and
 * unchecked ones follow in their original order. Three lists share the state: mOriginalOrder holds
 * the deduplicated options as given, mCurrentOrder mirrors the chip group's children index for
 * index, and mValue holds the checked options in check order. setFastFilterOptions rebuilds
 * everything; after that, each chip toggle runs onCheckedChanged, which moves the chip, updates
 * mValue and notifies the listener.
 */
package com.sap.cloud.mobile.fiori.listControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.common.collect.Lists;
import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View Filter pane using a chip group with filter options as list items.
 */
public class FastFilterView extends LinearLayoutCompat implements CompoundButton.OnCheckedChangeListener {

    /**
     * These chips will just move from state checked to unchecked and vice versa.
     * Will only be over-ridden if context specifically calls {@link #setFastFilterOptions(List)}
     */
    private final List<FastFilterOption> mOriginalOrder;

    /**
     * Order that must be reflected on the UI
     */
    private final List<FastFilterOption> mCurrentOrder;

    /**
     * Checked chips in selected order.
     */
    private final List<FastFilterOption> mValue;

    private static Logger sLogger = LoggerFactory.getLogger(FastFilterView.class);
    /**
     * One params instance is shared by every chip added in setChipGroupOptions.
     */
    private final LinearLayoutCompat.LayoutParams mChipLayoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private ValueChangeListener mValueChangeListener;
    /**
     * When true, the view is hidden whenever no chips are shown, that is when mCurrentOrder is
     * empty.
     */
    private boolean mAutoHideWhenNoOptions;
    private boolean mSingleLine;
    private boolean mOutlined;
    /**
     * Whichever of the two groups setSingleLine made active; all chip operations go through it.
     */
    private ChipGroup mChipGroup;

    /**
     * The layout is inflated and the lists are created before setSingleLine, which looks up the
     * chip groups and rebuilds chips from mCurrentOrder. The lists are still empty then, so no
     * chips are made and reading mOutlined afterwards does not matter yet.
     */
    public FastFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.fui_fast_filter_form_layout, this);

        mCurrentOrder = new ArrayList<>();
        mOriginalOrder = new ArrayList<>();
        // mValue is wrapped as a synchronized list; getValue hands out a read-only view of it.
        mValue = Collections.synchronizedList(new ArrayList<>());
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FastFilterView, 0, 0);
        try {
            setSingleLine(typedArray.getBoolean(R.styleable.FastFilterView_singleLine, true));
            mOutlined = typedArray.getBoolean(R.styleable.FastFilterView_outlined, false);
            boolean enabled = typedArray.getBoolean(R.styleable.FastFilterView_android_enabled, true);
            setEnabled(enabled);
            setAutoHideWhenNoSelection(typedArray.getBoolean(R.styleable.FastFilterView_autoHideWhenNoOption, true));
        } finally {
            typedArray.recycle();
        }
        adjustMargins();
    }

    public FastFilterView(Context context) {
        this(context, null);
    }

    /**
     * @return Value of filter selected, in the rendered order.
     */
    public List<FastFilterOption> getValue() {
        // A read-only live view that reflects later changes to mValue rather than a snapshot.
        return Collections.unmodifiableList(mValue);
    }

    /**
     * Use this to set the value of the filter.
     * Note: Use this after {@link #setFastFilterOptions(List)} method.
     *
     * @param value : Value that determines the checked state of the fast filter.
     */
    public void setValue(@NonNull List<FastFilterOption> value) {
        // Checked chips always sit at the front of the group, and unchecking one moves it out of
        // that block or removes it. So unchecking child 0 once per checked option clears them all,
        // and each uncheck fires onCheckedChanged and the value listener.
        final int size = mValue.size();
        for (int index = 0; index < size; index++) {
            Chip childAt = (Chip) mChipGroup.getChildAt(0);
            childAt.setChecked(false);
        }
        List<FastFilterOption> uniqueFastFilterOptionValue = getUnique(value);
        final int listSize = uniqueFastFilterOptionValue.size();
        for (int index = 0; index < listSize; index++) {
            // Positions are looked up again on each pass because every check moves a chip. With
            // A,B,C shown and value [C,A], C at 2 is checked, giving C,A,B; then A at 1 is checked
            // and stays at 1, so the value becomes [C,A]. Options not currently shown are skipped.
            int position = mCurrentOrder.indexOf(uniqueFastFilterOptionValue.get(index));
            if (position >= 0) {
                Chip childAt = (Chip) mChipGroup.getChildAt(position);
                childAt.setChecked(true);
            }
        }
    }


    /**
     * @return Fast filter options in the order user specified.
     */
    List<FastFilterOption> getFastFilterOptions() {
        return Collections.unmodifiableList(mOriginalOrder);
    }

    /**
     * Set filter option labels individually or complete order as appearance order. A fast filter option maps to a chip.
     *
     * @param fastFilterOptionList list of fast filter options in display order.
     */
    public void setFastFilterOptions(@NonNull List<FastFilterOption> fastFilterOptionList) {
        // Options with a duplicate label are dropped and mValue is emptied first, so every new
        // chip starts unchecked; the value listener is not told that the selection was cleared.
        fastFilterOptionList = getUnique(fastFilterOptionList);
        mValue.clear();
        mOriginalOrder.clear();
        mOriginalOrder.addAll(fastFilterOptionList);
        setChipGroupOptions(fastFilterOptionList);
    }

    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        mValueChangeListener = valueChangeListener;
    }

    /**
     * Keeps the first option for each label, in input order: [A, B, A2] where A2 has A's label
     * yields [A, B].
     */
    private List<FastFilterOption> getUnique(List<FastFilterOption> fastFilterOptions) {
        Set<String> keys = new HashSet<>();
        List<FastFilterOption> returnValue = new ArrayList<>();
        int size = fastFilterOptions.size();
        for (int index = 0; index < size; index++) {
            FastFilterOption option = fastFilterOptions.get(index);
            if (!keys.contains(option.getFastFilterLabel())) {
                keys.add(option.getFastFilterLabel());
                returnValue.add(option);
            }
        }
        return returnValue;
    }

    /**
     * This method sets the options to the chip group in the given order.
     *
     * @param fastFilterOptionList list of fast filter options (not compulsory a checked one) in display order.
     * @pre @fastFilterOptionList is a subset of mOriginalOrder
     */
    void setChipGroupOptions(@NonNull List<FastFilterOption> fastFilterOptionList) {
        // mCurrentOrder is cleared before the argument's elements are added, so callers rebuilding
        // from mCurrentOrder itself must pass a copy.
        mCurrentOrder.clear();
        mCurrentOrder.addAll(fastFilterOptionList);
        int childCount = mChipGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            Chip chip = (Chip)  mChipGroup.getChildAt(index);
            // Old chips are disconnected from this view before removal, so they can no longer
            // drive onCheckedChanged.
            chip.setOnCheckedChangeListener(null);
        }
        mChipGroup.removeAllViews();
        // The value listener is held aside and restored at the end, so nothing is reported while
        // the group is rebuilt.
        ValueChangeListener tempListener = mValueChangeListener;
        setValueChangeListener(null);
        int size = mCurrentOrder.size();
        for (int index = 0; index < size; index++) {
            Chip chip;

            if (mOutlined) {
                chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_filter_outlined_layout, mChipGroup, false);
            } else {
                chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_filter_layout, mChipGroup, false);
            }

            if (chip != null) {
                chip.setText(mCurrentOrder.get(index).getFastFilterLabel());
                // A freshly generated id gives each chip a unique id within the group.
                chip.setId(View.generateViewId());
                if (mCurrentOrder.get(index).isShowChipIcon()) {
                    chip.setCheckedIconResource(R.drawable.ic_chip_checked);
                } else {
                    chip.setCheckedIcon(null);
                }
                mChipGroup.addView(chip, index, mChipLayoutParams);
                // Check state comes from mValue and is set before this view becomes the chip's
                // listener, so restoring it does not run onCheckedChanged and reorder the chips.
                chip.setChecked(mValue.contains(mCurrentOrder.get(index)));
                chip.setOnCheckedChangeListener(this);
            }
        }
        // Re-applies the current enabled state to the newly created chips.
        setEnabled(isEnabled());
        setValueChangeListener(tempListener);
    }

    /**
     * A chip's index in the group equals its option's index in mCurrentOrder. The chip and its
     * option are taken out. An unchecked option is put back among the unchecked ones by original
     * order, unless removeOnUncheck drops it for good; a checked one goes just after the
     * already-checked block. With order A,B,C and [A] checked, checking C gives index 1, order
     * A,C,B and value [A,C].
     */
    @Override
    public void onCheckedChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
        Chip source = (Chip) compoundButton;
        int index = mChipGroup.indexOfChild(source);
        FastFilterOption selectedOption = mCurrentOrder.get(index);
        mCurrentOrder.remove(selectedOption);
        mChipGroup.removeView(compoundButton);
        if (!isChecked) {
            // Removed from mValue before the position is computed, so the option is not counted in
            // the checked block.
            mValue.remove(selectedOption);
            if (!selectedOption.removeOnUncheck()) {
                index = findPossibleChipPosition(selectedOption, false);
                mChipGroup.addView(compoundButton, index);
                mCurrentOrder.add(index, selectedOption);
            }
        } else {
            index = findPossibleChipPosition(selectedOption, true);
            mChipGroup.addView(compoundButton, index);
            mCurrentOrder.add(index, selectedOption);
            // Added after findPossibleChipPosition has read mValue.size(), so the chip lands at
            // the end of the old checked block.
            mValue.add(selectedOption);

        }
        if (mValueChangeListener != null) {
            mValueChangeListener.onValueChange(getValue());
        }
        changeVisibilityIfRequired();
    }

    /**
     * Acts only when auto-hide is on, and tests whether any chip is shown, not whether one is
     * checked; it runs only after a toggle and on restore.
     */
    private void changeVisibilityIfRequired() {
        if (mAutoHideWhenNoOptions) {
            if (mCurrentOrder.isEmpty()) {
                setVisibility(View.GONE);
            } else {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * get correct position of the FastFilterOption in the chip group
     *
     * @param filterOption is the FastFilterOption to place in chip group
     * @return correct position
     */
    private int findPossibleChipPosition(@NonNull FastFilterOption filterOption, boolean isChecked) {
        // Checked: the index just after the checked chips. Unchecked: the checked count plus the
        // number of shown unchecked options preceding it in mOriginalOrder. For example, with original
        // A,B,C,D and checked [C] after B was unchecked, one unchecked option (A) precedes B, so B
        // goes to 1 + 1 = 2, giving C,A,B,D.
        int returnValue = 0;
        // Called after the option has left mCurrentOrder and, when unchecking, mValue, so it never
        // counts itself.
        if (isChecked) {
            returnValue = mValue.size();
        } else {
            int originalOrderListSize = mOriginalOrder.size();
            for (int index = 0; index < originalOrderListSize; index++) {
                FastFilterOption tempFastFilterOption = mOriginalOrder.get(index);
                if (!mValue.contains(tempFastFilterOption)) {
                    if (filterOption.equals(tempFastFilterOption)) {
                        break;
                    }
                    if (mCurrentOrder.contains(tempFastFilterOption)) {
                        ++returnValue;
                    }
                }
            }
            returnValue = mValue.size() + returnValue;
        }
        return returnValue;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The lists are stored by reference; their contents are written only when writeToParcel
        // runs.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.value = getValue();
        savedState.valueOptions = mCurrentOrder;
        savedState.fastFilters = mOriginalOrder;
        savedState.autoChangeVisibility = mAutoHideWhenNoOptions;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Order matters. setFastFilterOptions restores the options and empties mValue.
        // setChipGroupOptions restores the shown order with every chip unchecked. setValue then
        // re-checks the saved selection, each check moving its chip to the end of the checked
        // block. The state must be this view's SavedState or the cast fails.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setFastFilterOptions(savedState.fastFilters);
        setChipGroupOptions(savedState.valueOptions);
        setValue(savedState.value);
        mAutoHideWhenNoOptions = savedState.autoChangeVisibility;
        changeVisibilityIfRequired();
    }

    public boolean isSingleLine() {
        return mSingleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.mSingleLine = singleLine;
        HorizontalScrollView singleLineView = findViewById(R.id.chip_group_scroll_view);
        ChipGroup singleLineChipGroup = findViewById(R.id.chip_group_single_line);
        ChipGroup multiLineChipGroup = findViewById(R.id.chip_group_multi_line);
        // Switches which container is visible and which group mChipGroup refers to.
        if (mSingleLine) {
            singleLineView.setVisibility(View.VISIBLE);
            multiLineChipGroup.setVisibility(View.GONE);
            mChipGroup = singleLineChipGroup;
        } else {
            singleLineView.setVisibility(View.GONE);
            multiLineChipGroup.setVisibility(View.VISIBLE);
            mChipGroup = multiLineChipGroup;
        }
        adjustMargins();
        // A copy is needed because setChipGroupOptions clears mCurrentOrder before adding the
        // argument's elements; passing the list itself would leave no chips.
        setChipGroupOptions(Lists.newArrayList(mCurrentOrder));
    }

    public boolean isOutlined() {
        return mOutlined;
    }

    public void setOutlined(boolean outlined) {
        this.mOutlined = outlined;
        adjustMargins();
        // Chips are re-inflated from the outlined or filled layout; order and check state carry
        // over through this copy of mCurrentOrder and through mValue.
        ArrayList<FastFilterOption> fastFilterOptions = Lists.newArrayList(mCurrentOrder);
        setChipGroupOptions(fastFilterOptions);
    }

    /**
     * Applies the same side, top and bottom margins to whichever container mSingleLine selects;
     * the params are copied from the existing ones, so width and height are kept.
     */
    private void adjustMargins() {
        sLogger.info("Change in view configuration detected: adjusting margins again");
        int standardPadding = (int) getResources().getDimension(R.dimen.formcell_margin_std);
        int standardChipMargin = (int) getResources().getDimension(R.dimen.fast_filter_formcell_label_margin_top_chip);
        if (mSingleLine) {
            HorizontalScrollView chipGroup = findViewById(R.id.chip_group_scroll_view);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(chipGroup.getLayoutParams());
            layoutParams.leftMargin = standardPadding;
            layoutParams.rightMargin = standardPadding;
            layoutParams.topMargin = standardChipMargin;
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.fast_filter_formcell_chip_margin_bottom_no_error);
            chipGroup.setLayoutParams(layoutParams);
        } else {
            View chipGroup = findViewById(R.id.chip_group_multi_line);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(chipGroup.getLayoutParams());
            layoutParams.leftMargin = standardPadding;
            layoutParams.rightMargin = standardPadding;
            layoutParams.topMargin = standardChipMargin;
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.fast_filter_formcell_chip_margin_bottom_no_error);
            chipGroup.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // mChipGroup stays null until setSingleLine picks a group, so earlier calls set only this
        // view's own state.
        if (mChipGroup != null) {
            int childCount = mChipGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                Chip childAt = (Chip) mChipGroup.getChildAt(index);
                childAt.setEnabled(enabled);
            }
        }
    }

    public interface ValueChangeListener {
        void onValueChange(List<FastFilterOption> value);
    }

    ChipGroup getChipGroup() {
        return mChipGroup;
    }

    /***
     * set option for auto hide visibility when there are no selection is available
     * @param enable if there no filter is selected we hide the view if this true
     */
    public void setAutoHideWhenNoSelection(boolean enable) {
        // Only stores the flag; visibility changes on the next toggle or restore.
        this.mAutoHideWhenNoOptions = enable;
    }

    /**
     * Saved state used to restore values after orientation change.
     */
    private static class SavedState extends BaseSavedState {
        /**
         * Lets the framework rebuild the state from a parcel through the private constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        List<FastFilterOption> value;
        List<FastFilterOption> valueOptions;
        List<FastFilterOption> fastFilters;
        boolean autoChangeVisibility;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the exact order writeToParcel writes them: value, valueOptions,
         * fastFilters, then the flag as an int.
         */
        private SavedState(Parcel in) {
            super(in);
            value = new ArrayList<>();
            valueOptions = new ArrayList<>();
            fastFilters = new ArrayList<>();
            //noinspection unchecked
            in.readList(value, FastFilterOption.class.getClassLoader());
            //noinspection unchecked
            in.readList(valueOptions, FastFilterOption.class.getClassLoader());
            //noinspection unchecked
            in.readList(fastFilters, FastFilterOption.class.getClassLoader());
            // Any positive int reads as true; writeToParcel writes 1 or 0.
            autoChangeVisibility = in.readInt() > 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeList(value);
            out.writeList(valueOptions);
            out.writeList(fastFilters);
            out.writeInt(autoChangeVisibility ? 1 : 0);
        }
    }
}
