package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * ListPickerAdapterInternal.
 *
 * @param <V> the raw type of the listView used by this.ListPickerFormCellAdapter
 */
@SuppressWarnings("WeakerAccess")
class GenericListPickerAdapterInternal<V extends View, T extends Serializable> extends RecyclerView.Adapter<GenericListPickerAdapterInternal<V, T>.ListItemHolder> {

    /**
     * If True, only a single item can be selected, shown with radio buttons.
     * If False, multiple items can be selected, shown with check boxes.
     * Default: False
     */
    private boolean mIsSingleSelect;

    /**
     * Provider of the list items shown by the {@link GenericListPickerAdapterInternal}.
     */
    private GenericListPickerFormCellAdapter<V, T> mListFormCellItemProvider;

    /**
     * List of chosen selections.
     */
    private final List<T> mSelections;

    /**
     * If True the renders the view for direction left to right.
     * If False For right to left. Default is True.
     */
    private boolean mLeftToRight = true;

    /**
     * If True, selected items at the top of the list with a header "Selected Items" are shown.
     * If False, only one big list is shown without a header and without a separate list for selection.
     * Default: True
     */
    private boolean mShowSelected = true;
    /**
     * Last Selected Radio Button.
     */
    private AppCompatRadioButton mLastSelectedRadioButton;

    /**
     * Text for label of all items.
     */
    private CharSequence mAllItemLabel;

    /**
     * Text for label for selected items.
     */
    private CharSequence mSelectedItemLabel;

    /**
     * Bool for clearing the single selection.
     */
    private boolean mClearSingleSelection = false;

    /**
     * Sets the label for all items.
     *
     * @param allItemLabel Label to be set.
     */
    void setAllItemLabel(CharSequence allItemLabel) {
        mAllItemLabel = allItemLabel;
    }

    /**
     * Sets the label for selected items.
     *
     * @param selectedItemLabel Label to be set.
     */
    void setSelectedItemLabel(CharSequence selectedItemLabel) {
        mSelectedItemLabel = selectedItemLabel;
    }

    /**
     * Set for clearing the single selection.
     *
     * @param bool Bool to be set.
     */
    void setClearSingleSelection(boolean bool) {
        mClearSingleSelection = bool;
    }

    /**
     * Constructor for ListPickerAdapterInternal.
     *
     * @param listFormCellItemProvider ListFormCellAdapter object assigned to ListPickerAdapterInternal
     */
    GenericListPickerAdapterInternal(@NonNull Context context, GenericListPickerFormCellAdapter<V, T> listFormCellItemProvider) {
        this.mListFormCellItemProvider = listFormCellItemProvider;
        mSelections = new ArrayList<>();
        // These are the default header texts. setAllItemLabel and setSelectedItemLabel replace
        // them.
        mAllItemLabel = context.getResources().getString(R.string.filter_all_items);
        mSelectedItemLabel = context.getResources().getString(R.string.filter_selected_items);
    }

    /**
     * Creates View according to View Type of the list adapter.
     *
     * @param parent   ViewGroup parent of the list adapter
     * @param viewType Integer view type (differentiates between MAX_VALUE and MAX_VALUE -1)
     * @return ListItemHolder for the view type
     */
    @NonNull
    @Override
    public ListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Single select never shows headers or a separator, so every row is an item row built from
        // the provider's view type.
        if (mIsSingleSelect) {
            return createSingleSelectView(parent, viewType);
        } else {
            // In multi select mode the selected items are shown at the list top, followed by a separator and the label for all items.
            int keypadding = (int) parent.getResources().getDimension(R.dimen.formcell_key_line);
            int itemMarginEnd = (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_item_margin_end);
            switch (viewType) {
                // Integer.MAX_VALUE and Integer.MAX_VALUE - 1 are intercepted in every multi
                // select adapter, even when selected items are not shown on top. Provider view
                // types must therefore never use these two values in multi select mode.
                case Integer.MAX_VALUE:
                    // Creating custom listview Separator.
                    SeparatorFormCell separatorFormCell = new SeparatorFormCell(parent.getContext());
                    LinearLayout.LayoutParams separatorFormCellParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    separatorFormCellParam.setMargins(0, (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_top), 0, (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_bottom));
                    separatorFormCell.setLayoutParams(separatorFormCellParam);
                    separatorFormCell.setPadding(keypadding, 0, itemMarginEnd, 0);
                    return new SeparatorViewHolder(separatorFormCell);
                case Integer.MAX_VALUE - 1:
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    View mainLayout = inflater.inflate(R.layout.list_picker_labels_view, parent, false);
                    AppCompatTextView textView = mainLayout.findViewById(R.id.listPickerLabel);
                    textView.setPadding(keypadding, 0, itemMarginEnd, 0);
                    return new NonItemViewHolder(textView);
                default:
                    return createMultiSelectView(parent, viewType);
            }
        }
    }

    /**
     * Fill up list items with values.
     *
     * @param imItem   List item to be filled
     * @param position Position of the list adapter.
     */
    @Override
    public void onBindViewHolder(ListItemHolder imItem, final int position) {
        // Without the top section, adapter positions are the same as provider positions.
        if (mIsSingleSelect || !mShowSelected) {
            //If single select or if selected items are not shown separately, the order of items won't change and the adapter position is used directly
            final T id = mListFormCellItemProvider.getId(imItem.getAdapterPosition());
            mListFormCellItemProvider.onBindView(imItem.mListItem, id);

            //If mSelections contains itemAtHand, means it should be selected or else vice versa
            boolean selected = mSelections.contains(id);
            imItem.bindItem(selected);
            mListFormCellItemProvider.onBindPosition(imItem.getAdapterPosition());
        } else {
            //"Selected Items" header
            int adapInd = imItem.getAdapterPosition();
            // These casts are valid only because getItemViewType returns MAX_VALUE - 1 for row 0
            // and for the "All Items" row, and onCreateViewHolder builds a NonItemViewHolder for
            // that type.
            if (adapInd == 0) {
                AppCompatTextView labelTextView = ((NonItemViewHolder) imItem).mCompatTextView;
                labelTextView.setText(mSelectedItemLabel);
                labelTextView.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
                labelTextView.setTextColor(labelTextView.getContext().getColor(R.color.sap_ui_content_label_color));
            //Separator position
            } else if (isSeparatorPosition(adapInd)) {
                return;
            //"All Items" header
            } else if (isLabelForAllItemPosition(adapInd)) {
                AppCompatTextView labelTextView = ((NonItemViewHolder) imItem).mCompatTextView;
                labelTextView.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
                labelTextView.setText(mAllItemLabel);
                labelTextView.setTextColor(labelTextView.getContext().getColor(R.color.sap_ui_content_label_color));
            //View items selected
            } else if (isSelectedItemPosition(adapInd)) {
                // Rows in the top section are bound from mSelections, not by provider position.
                // Their order follows the order of selection, and onBindPosition is not called for
                // them.
                imItem.bindItem(true);
                //At which position the value lies in mSelections list.
                mListFormCellItemProvider.onBindView(imItem.mListItem, mSelections.get(adapInd - 1));
            //All items with selection.
            } else {
                //Skip the header, the selected items, the separator and the label for all items
                //to get the position of itemAtHand in the original list.
                int actualPos = getActualPosInOriginalList(adapInd);
                final T id = mListFormCellItemProvider.getId(actualPos);
                mListFormCellItemProvider.onBindView(imItem.mListItem, id);
                //Check if the item is actually present in the selections, if yes it should be selected or vice versa.
                boolean selected = mSelections.contains(id);
                imItem.bindItem(selected);
                mListFormCellItemProvider.onBindPosition(actualPos);
            }
        }

    }

    /**
     * Checks for SelectedItemPosition, essential to determine where a Selected Item lies.
     * @param adapInd position where a selected item might lie.
     * @return true if it is selected item position else false.
     */
    private boolean isSelectedItemPosition(int adapInd) {
        // This is true only for rows 1 to mSelections.size(). Row 0 is the header and is excluded.
        return (adapInd > 0 && adapInd <= mSelections.size());
    }

    /**
     * Checks for Separator position.
     * @param adapInd position where the separator might lie.
     * @return true if it is separator position else false.
     */
    private boolean isSeparatorPosition(int adapInd) {
        return adapInd == mSelections.size() + 1;
    }

    /**
     * Checks for Label for All Item position.
     * @param adapInd position where the label for all item might lie.
     * @return true if it is item position else false.
     */
    private boolean isLabelForAllItemPosition(int adapInd) {
        //Layout looks like,
        //index zero is for the label for selected items,
        // 1 to mSelections.size() are for selected items,
        // mSelections.size() + 1 is for separator,
        // mSelections.size() + 2 is for label for all items.
        // mSelections.size() + 3 is where we find the actual pos of any item. (actualpos)
        return adapInd == mSelections.size() + 2;
    }

    /**
     * Gets the actual position in the original list wrt the position in the modified list.
     * @param adapInd modified adapter index.
     * @return the actual position of the item in the original list.
     */
    private int getActualPosInOriginalList(int adapInd) {
        // This inverts the layout described above. For example, with 2 selections, row 5 maps to
        // original position 0 and row 9 maps to position 4.
        return adapInd - 3 - mSelections.size();

    }

    /**
     * View type of a list.
     *
     * @param position Position of the list adapter
     * @return View type of a list
     */
    @Override
    public int getItemViewType(int position) {
        // The positions checked here must match isSeparatorPosition, isLabelForAllItemPosition and
        // getActualPosInOriginalList, or onBindViewHolder will cast a holder to the wrong type.
        if (!mIsSingleSelect && mShowSelected) {
            // Returning View type of the item at the position
            //First position and the position after the separator are for the headers
            if (position == 0 || position == mSelections.size() + 2) {
                return Integer.MAX_VALUE - 1;
            //Position after the selected items is the separator
            } else if (position == mSelections.size() + 1) {
                // MAX_VALUE is reserved for the separator between two list.
                return Integer.MAX_VALUE;
            } else {
                // Returning the ViewType of the corresponding item in the original list.
                return mListFormCellItemProvider.getItemViewType(position - mSelections.size() - 3);
            }
        } else {
            // Returning View type of the item at the position, when there is no separator
            return mListFormCellItemProvider.getItemViewType(position);
        }
    }

    /**
     * Creates the view holder for a multi select list item. Prepares layout data using {@link #arrangeViews}.
     *
     * @param parent The view group.
     * @return MultiSelectViewHolder returns view holder for a list item.
     */
    @NonNull
    private GenericListPickerAdapterInternal<V, T>.MultiSelectViewHolder createMultiSelectView(@Nonnull final ViewGroup parent, int viewType) {
        // Add checkBox to the view.
        final LinearLayout mainLayout = new LinearLayout(parent.getContext());
        V listRowItemView = mListFormCellItemProvider.onCreateView(viewType, parent.getContext());

        // Only TextView items get the base text color. Other item views keep their own styling.
        if (listRowItemView instanceof TextView) {
            ((TextView) listRowItemView).setTextColor(parent.getContext().getColor(R.color.sap_ui_base_text));
        }
        AppCompatCheckBox checkBox = new AppCompatCheckBox(parent.getContext());
        checkBox.setButtonTintList(parent.getContext().getColorStateList(R.color.list_picker_check_box));
        arrangeViews(checkBox, listRowItemView, mainLayout);

        return new MultiSelectViewHolder(mainLayout, checkBox, listRowItemView);
    }

    private GenericListPickerAdapterInternal<V, T>.SingleSelectViewHolder createSingleSelectView(@Nonnull final ViewGroup parent, int viewType) {
        // Add radioButton to the view
        final LinearLayout mainLayout = new LinearLayout(parent.getContext());
        V listRowItemView = mListFormCellItemProvider.onCreateView(viewType, parent.getContext());

        if (listRowItemView instanceof TextView) {
            ((TextView) listRowItemView).setTextColor(parent.getContext().getColor(R.color.sap_ui_base_text));
        }
        AppCompatRadioButton radioButton = new AppCompatRadioButton(parent.getContext());
        radioButton.setButtonTintList(parent.getContext().getColorStateList(R.color.list_picker_check_box));
        arrangeViews(radioButton, listRowItemView, mainLayout);

        return new SingleSelectViewHolder(mainLayout, radioButton, listRowItemView);
    }

    /**
     *
     * This function arranges/positions view components in a list item.
     * @param selector Checkbox or Radio button
     * @param listRowItemView View inflated from the listview layout.
     * @param mainLayout The Linear layout containing views.
     */
    private void arrangeViews(View selector, View listRowItemView, LinearLayout mainLayout) {
        int selectorSize = (int) selector.getResources().getDimension(R.dimen.list_picker_selector_size);
        //Layout params of the linear layout containing listItem View.
        LinearLayout.LayoutParams rowItemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(selectorSize, selectorSize);

        //*****************************SELECTOR***************************
        int selectorParamMarginStart = (int) mainLayout.getResources().getDimension(R.dimen.list_picker_formcell_selector_margin_start);
        // In right to left mode the selector sits after the item, so both of its horizontal
        // margins use the start dimension, and the end dimension goes on the other side.
        int selectorParamMarginEnd = !mLeftToRight ? selectorParamMarginStart :
                (int) mainLayout.getResources().getDimension(R.dimen.list_picker_formcell_selector_margin_end);
        // The item's own top and bottom padding are added so the selector lines up with the item's
        // content rather than its outer edge.
        int selectorTopMargin = mListFormCellItemProvider.getSelectorTopMargin(mainLayout.getContext()) + listRowItemView.getPaddingTop();
        int selectorBottomMargin = mListFormCellItemProvider.getSelectorBottomMargin(mainLayout.getContext()) + listRowItemView.getPaddingBottom();
        selectorParams.setMargins(!mLeftToRight ? (int) mainLayout.getResources().getDimension(R.dimen.list_picker_formcell_selector_margin_end)
                : selectorParamMarginStart, selectorTopMargin, selectorParamMarginEnd, selectorBottomMargin);
        // Start and end margins take precedence over the left and right values from setMargins
        // once the layout direction is resolved.
        selectorParams.setMarginStart(!mLeftToRight ? (int) mainLayout.getResources().getDimension(R.dimen.list_picker_formcell_selector_margin_end)
                : selectorParamMarginStart);
        selectorParams.setMarginEnd(selectorParamMarginEnd);

        //*****************************FORM CELL***************************
        int layoutMarginStart = !mLeftToRight ? (int) mainLayout.getResources().getDimension(R.dimen.formcell_key_line) : 0;
        int layoutMarginEnd = !mLeftToRight ? 0 : (int) mainLayout.getResources().getDimension(R.dimen.formcell_key_line);
        int layoutMarginTop = mListFormCellItemProvider.getItemTopMargin(mainLayout.getContext());
        int layoutMarginBottom = mListFormCellItemProvider.getItemBottomMargin(mainLayout.getContext());
        rowItemLayoutParams.setMargins(layoutMarginStart, layoutMarginTop, layoutMarginEnd, layoutMarginBottom);
        rowItemLayoutParams.setMarginStart(layoutMarginStart);
        rowItemLayoutParams.setMarginEnd(layoutMarginEnd);
        rowItemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The item takes all remaining width, and the selector keeps its fixed size with weight 0.
        rowItemLayoutParams.weight = 1;
        listRowItemView.setLayoutParams(rowItemLayoutParams);

        //*****************************MAIN LAYOUT***************************
        selectorParams.gravity = mListFormCellItemProvider.getSelectorGravity();
        selectorParams.weight = 0;
        selector.setLayoutParams(selectorParams);
        mainLayout.setMinimumHeight((int) mainLayout.getResources().getDimension(R.dimen.list_picker_formcell_option_min_height));
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The selector is placed first in left to right mode and last in right to left mode.
        if (mLeftToRight) {
            mainLayout.addView(selector);
            mainLayout.addView(listRowItemView);
        } else {
            mainLayout.addView(listRowItemView);
            mainLayout.addView(selector);
        }
        // Neither child takes clicks, so taps reach the row layout, which holds the holder's click
        // listener.
        listRowItemView.setClickable(false);
        selector.setClickable(false);
    }

    /**
     * Count of the items in the list.
     *
     * @return Count of the items in the list.
     */
    @Override
    public int getItemCount() {
        // In this mode the rows are: the header, the selected items, the separator, the "All
        // Items" label, then every provider item. For example, 5 items with 2 selected give 5 + 3
        // + 2 = 10 rows.
        if (!mIsSingleSelect && mShowSelected) {
            // The "3" added, is due to inclusion of "header" "Separator" "All Option"
            return mListFormCellItemProvider.getItemCount() + 3 + mSelections.size();
        } else {
            return mListFormCellItemProvider.getItemCount();
        }
    }

    /**
     * Remove selected item.
     *
     * @param position The position of the item to remove.
     * @param notify   Is Notify needed.
     */
    private void removeSelection(int position, boolean notify) {
        //get index of the value at position within the selections.
        int selectedIdx = mSelections.indexOf(mListFormCellItemProvider.getId(position));

        // indexOf returns -1 when the value is not selected, so removing an unselected item does
        // nothing and reports nothing.
        if (selectedIdx >= 0) {
            //get the selected value to be removed.
            final T id = mSelections.get(selectedIdx);
            //Removing the value from the selected list.
            mSelections.remove(selectedIdx);
            //Notifying the OnSelectionChanged listener that the value was deselected.
            ((GenericListPickerFormCellAdapter<V, T>) mListFormCellItemProvider).onSelectionChanged(id, false);
            // The removed value's row in the top section is its index plus one for the header. For
            // example, index 0 is row 1.
            if (notify) {
                //plus one for the "Selected Items" header
                notifyItemRemoved(selectedIdx + 1);
            }
        }
    }

    /**
     * Check whether the item at position is selected or not.
     *
     * @param position The position of the item.
     * @return True if selected else false.
     */
    private boolean isSelected(int position) {
        return mSelections.contains(mListFormCellItemProvider.getId(position));
    }

    /**
     * Set the list Layout direction.
     *
     * @param leftToRight LeftToRight If True renders for LTR Layout else RTL Layout.
     */
    void setLeftToRight(boolean leftToRight) {
        mLeftToRight = leftToRight;
    }

    /**
     * Add the item selection.
     *
     * @param position Position of the selected item.
     * @param notify   Is Notify needed.
     */
    private void addSelection(int position, boolean notify) {
        final T id = mListFormCellItemProvider.getId(position);
        //Value is added to the selections.
        mSelections.add(id);
        mListFormCellItemProvider.onSelectionChanged(id, true);
        // After the add, the new value sits at index size() - 1, which is row size() because of
        // the header. For example, with two values already selected, the third is inserted at row
        // 3.
        if (notify) {
            //The new selected item is shown after the "Selected Items" header, at position mSelections.size()
            notifyItemInserted(mSelections.size());
        }
    }

    /**
     * Get the selected items.
     *
     * @return the selection
     */
    List<T> getSelection() {
        // This returns the live internal list. Changing it alters the adapter's state without any
        // notification.
        return mSelections;
    }

    /**
     * Set the selection.
     *
     * @param selections Selection items.
     */
    void setSelections(List<T> selections) {
        // The values are copied into mSelections, so later changes to the passed list are not
        // reflected here.
        mSelections.clear();
        //If passed selections is null, then treat this as deselection of selected items.
        if (selections != null) {
            //For single selection, even to check if there are more than one selected items in the supplied list.
            //If there are more than 1 items then consider only the 0th index item out of many, for selection.
            if (selections.size() > 1 && mIsSingleSelect) {
                // Single select keeps only the first supplied value. A null list clears the
                // selection. No notification is sent, so the caller must refresh the list.
                mSelections.add(selections.get(0));
            } else {
                mSelections.addAll(selections);
            }
        }
    }

    /**
     * If the selection is allowed to only single item.
     *
     * @return true if it is single select else false.
     */
    boolean isSingleSelect() {
        return mIsSingleSelect;
    }

    /**
     * Set the selection mode.
     *
     * @param singleSelect If True, allows single item selection else false.
     */
    void setSingleSelect(boolean singleSelect) {
        mIsSingleSelect = singleSelect;
        // Switching to single select keeps only the first selected value. Item count and view
        // types also change with the mode, yet nothing here notifies the adapter.
        if (mSelections.size() > 1 && singleSelect) { // if single select mode and multiple items in the list, remove all but the first one
            final T first = mSelections.get(0);
            mSelections.clear();
            mSelections.add(first);
        }
    }

    /**
     * Set whether the selected items are shown on top of the list.
     *
     * @param show True if yes to show selected items on top else false.
     */
    void setShowSelected(boolean show) {
        mShowSelected = show;
    }

    /**
     * Abstract base class that reused by mutiple view holder selections.
     */
    abstract class ListItemHolder extends RecyclerView.ViewHolder {

        /**
         * ListItem view.
         */
        V mListItem;

        /**
         * GestureDetector instance to detect touch event.
         */
        GestureDetector mGestureDetector;

        private ListItemHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Constructor for ListItemHolder.
         *
         * @param view     views that need to set to
         * @param itemView ListItem view
         */
        ListItemHolder(@NonNull View view, V itemView) {
            this(view);
            mListItem = itemView;
            // Returning true from onDoubleTap consumes the second tap's down event. A quick double
            // tap then reaches the row's click listener once rather than twice.
            mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });
            // Separator and header holders pass a null item view, so they get no ripple background
            // and no touch handling.
            if (mListItem != null) {
                view.setBackgroundResource(R.drawable.fiori_ripple_unselected);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // For a plain tap the detector reports nothing handled, so the view's own
                        // click handling still runs.
                        return mGestureDetector.onTouchEvent(event);
                    }
                });
            }
        }

        abstract void bindItem(boolean isSelected);
    }

    /**
     * MultiSelectViewHolder used for {@link GenericListPickerAdapterInternal} kind of list.
     */
    class MultiSelectViewHolder extends GenericListPickerAdapterInternal<V, T>.ListItemHolder {

        /**
         * Checkbox from SAP Fiori.
         */
        CheckBox mCheckBox;

        /**
         * Listener on the view to trigger selection.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the checkbox; the selection itself is handled in onCheckedChanged.
                boolean isChecked = !mCheckBox.isChecked();
                mCheckBox.setChecked(isChecked);
                GenericListPickerAdapterInternal.MultiSelectViewHolder.this.itemView.setBackgroundResource(isChecked ? R.drawable.fiori_ripple_selected : R.drawable.fiori_ripple_unselected);
            }
        };

        /**
         * Listener to get the onCheckedChanged callback.
         */
        CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // With selected items shown on top, the same value can appear twice: once in the
                // "Selected Items" section (rows 1 to mSelections.size()) and once in the full
                // list below. Which row was toggled decides how the selection is removed.
                if (mShowSelected) {
                    //Change checked item to top is enabled
                    if (isChecked) {
                        //add the item at the old position to mSelections, which also shows it at the top.
                        int actualPos = getActualPosInOriginalList(getAdapterPosition());
                        // A newly checked row can only be in the full list, because rows on top
                        // are always bound as checked. The value is appended to mSelections and
                        // its copy is inserted at the end of the top section.
                        addSelection(actualPos, true);
                    } else {
                        //If the item at position is not a part of selected list items and is present in mSelections, we need to remove it from mSelections
                        if (!isSelectedItemPosition(getAdapterPosition()) && isSelected(getActualPosInOriginalList(getAdapterPosition()))) {
                            // The row is in the full list, so its original position is used. Only
                            // the matching row in the top section is removed, because this row's
                            // checkbox is already unchecked.
                            removeSelection(getActualPosInOriginalList(getAdapterPosition()), true);
                        } else {
                            //If item to be removed is a part of selections, following steps are required.
                            //Separate it from mSelections.
                            //mSelections is equivalent to what user wants to see, hence removal from mSelection and not from old list. (SelectedItems)
                            final T id = mSelections.get(getAdapterPosition() - 1);
                            // The row is in the top section, so its index in mSelections is its
                            // adapter position minus one for the header. The whole list is redrawn
                            // because the copy of this value in the full list must also lose its
                            // check mark.
                            mSelections.remove(getAdapterPosition() - 1);
                            //Notifying the OnSelectionChanged listener that the value was deselected.
                            mListFormCellItemProvider.onSelectionChanged(id, false);
                            //Notify the adapter to redraw everything. As the size has changed.
                            notifyDataSetChanged();
                        }
                    }
                } else {//Don't change checked item position.
                    if (isChecked) {
                        addSelection(getAdapterPosition(), false);

                    } else {
                        removeSelection(getAdapterPosition(), false);
                    }
                }
            }
        };

        /**
         * Constructor for the view holder.
         *
         * @param itemView layout containing the checkbox and the list item.
         */

        MultiSelectViewHolder(@NonNull View itemView, AppCompatCheckBox checkBox, V listItem) {
            super(itemView, listItem);
            itemView.setOnClickListener(mOnClickListener);
            mCheckBox = checkBox;
            // Setting transparent to remove the checkbox on click highlight.
            mCheckBox.setBackgroundResource(R.color.transparent);
            mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        @Override
        void bindItem(boolean isSelected) {
            // The listener is detached while the checkbox is set from the bound state. Otherwise
            // each rebind would fire onCheckedChanged, which adds to or removes from mSelections
            // and notifies the adapter while it is still binding.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(isSelected);
            mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            itemView.setSelected(isSelected);
        }
    }

    /**
     * SingleSelectViewHolder used for {@link GenericListPickerAdapterInternal} kind of list.
     */
    class SingleSelectViewHolder extends GenericListPickerAdapterInternal<V, T>.ListItemHolder {

        /**
         * RadioButton from SAP Fiori.
         */
        AppCompatRadioButton mRadioButton;

        /**
         * Listener on the view to trigger selection.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLastSelectedRadioButton is shared by all holders and tracks the one radio
                // button currently shown as checked. It is compared by view identity, so it stays
                // correct only because bindItem updates it on every rebind.
                boolean rbIsDifferent = mLastSelectedRadioButton != mRadioButton;
                if (rbIsDifferent) {  // another RadioButton (or no RadioButton) is selected
                    if (mLastSelectedRadioButton != null) {
                        // uncheck the previously selected item
                        mLastSelectedRadioButton.setChecked(false);
                    }
                    // only 1 value is allowed; clear all the selections
                    mSelections.clear();
                    // In single select there are no extra rows, so the adapter position is the
                    // provider position. addSelection also reports the new value as selected.
                    addSelection(getAdapterPosition(), false);
                    // the current selected RadioButton will be previously selected after change
                    mLastSelectedRadioButton = mRadioButton;
                    mRadioButton.setChecked(true);
                } else if (mClearSingleSelection) {
                    // This is reached only when the tapped row is already the last checked one.
                    // Without mClearSingleSelection such a tap does nothing, so the selection can
                    // never become empty.
                    mSelections.clear();
                    mRadioButton.setChecked(!mRadioButton.isChecked());
                    if (mRadioButton.isChecked()) {
                        addSelection(getAdapterPosition(), false);
                    }
                    // If the tap cleared the selection, the tapped item is reported as deselected.
                    // Otherwise addSelection has already reported the newly selected value.
                    T id = mSelections.isEmpty() ? mListFormCellItemProvider.getId(getAdapterPosition()) : mSelections.get(0);
                    //Notifying the OnSelectionChanged listener that the item is now deselected.
                    if (mSelections.isEmpty()) {
                        mListFormCellItemProvider.onSelectionChanged(id, false);
                    }
                }
            }
        };

        SingleSelectViewHolder(@NonNull View itemView, AppCompatRadioButton radioButton, V listItem) {
            super(itemView, listItem);
            itemView.setOnClickListener(mOnClickListener);
            mRadioButton = radioButton;
            // Setting transparent to remove the RadioButton on click highlight.
            mRadioButton.setBackgroundResource(R.color.transparent);
        }

        /**
         * Set RadioButton to be checked or unchecked depending on if item at the adapter position is selected.
         * @param isSelected true if selected else false.
         */
        @Override
        void bindItem(boolean isSelected) {
            // isSelect is true for any one RadioButton
            mRadioButton.setChecked(isSelected);
            // Holders are recycled, so the field must follow the bound state. A recycled button
            // that is now unchecked must not stay recorded as the checked one.
            if (isSelected) {  // keep the selected RadioButton to be unchecked later
                mLastSelectedRadioButton = mRadioButton;
            } else if (mLastSelectedRadioButton == mRadioButton) {
                mLastSelectedRadioButton = null;
            }
        }
    }

    /**
     * SeparatorViewHolder for separator between two list
     */
    class SeparatorViewHolder extends GenericListPickerAdapterInternal<V, T>.ListItemHolder {

        @SuppressWarnings("unused")
        SeparatorFormCell mSeparatorFormCell;

        SeparatorViewHolder(@NonNull SeparatorFormCell itemView) {
            super(itemView, null);
            mSeparatorFormCell = itemView;
        }

        @Override
        void bindItem(boolean isSelected) {
            // not applicable for SeparatorViewHolder
        }
    }

    /**
     * ViewHolder for Headers.
     */
    class NonItemViewHolder extends GenericListPickerAdapterInternal<V, T>.ListItemHolder {

        AppCompatTextView mCompatTextView;

        NonItemViewHolder(@NonNull AppCompatTextView itemView) {
            super(itemView, null);
            mCompatTextView = itemView;
        }

        @Override
        void bindItem(boolean isSelected) {
            // not applicable for NonItemViewHolder
        }
    }

}
