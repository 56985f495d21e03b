/*
 * Drives a RecyclerView list picker whose rows are built and filled by a
 * ListFormCellFilterActivity, with each row getting a checkbox for multi-select or a radio button
 * for single-select. In multi-select mode with the selected section shown, rows run in this order:
 * a 'Selected' label, one row per current selection, a separator, an 'All' label, then every
 * provider item. In the other modes, rows map one-to-one to provider items. mPositionsOrIds is the
 * selection state shared by the adapter and every holder's listeners. It holds data positions or
 * item ids, depending on mBindViewById, and taps update it and notify the adapter. The setters are
 * read when rows are created or bound, so a change only reaches rows created or bound after it.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Adapter which binds the data collections to views in the ListFilter UI
 *
 * @param <V> the view type of the list items
 */
@Deprecated
class ListFilterViewItemAdapter<V extends View> extends RecyclerView.Adapter<ListFilterViewItemAdapter<V>.ListItemHolder> {

    /**
     * Supplies the item count, creates item views, binds data to them and maps data positions to
     * ids.
     */
    @Nonnull
    private ListFormCellFilterActivity<V,?> mListFormCellItemProvider;
    /**
     * Current selection in the order it was made: data positions, or provider ids when
     * mBindViewById is set. Entry i is shown at adapter row i+1 of the 'Selected' section.
     */
    private final List<Integer> mPositionsOrIds;
    private boolean mIsSingleSelectOnly;
    private boolean mLeftToRight = true;
    private boolean mShowSelected = true;
    private boolean mBindViewById = false;
    /**
     * Shared by all single-select holders so that a new pick can uncheck the previously checked
     * button, even when it sits in another row.
     */
    private AppCompatRadioButton mLastSelectedRadioButton;
    private CharSequence mAllItemLabel;
    private CharSequence mSelectedItemLabel;

    /**
     * Constructs a new ListFilterViewItemAdapter.
     *
     * @param listFormCellItemProvider the object to provide and bind data to ListItems in the ListFormCell. Set it here
     * at construct time, so that Views are set once and cached during the life time of ListFormCell. It won't work if
     * it is set at any point later on.
     */
    ListFilterViewItemAdapter(@Nonnull ListFormCellFilterActivity<V,?> listFormCellItemProvider) {
        mListFormCellItemProvider = listFormCellItemProvider;
        mPositionsOrIds = new ArrayList<>();
    }

    /**
     * The view type comes from getItemViewType. The two reserved values at the top of the int
     * range build the label and separator rows, and any other value becomes an item row.
     */
    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create with the dynamical created view provider one item at a time
        if (mIsSingleSelectOnly) {
            // In single-select mode every row is an item row with a radio button, whatever its
            // view type.
            return createSingleSelectView(parent, viewType);
        }
        switch (viewType) {
            // Shared by the 'Selected' label at row 0 and the 'All' label at row size+2; the text
            // is set later in onBindViewHolder.
            case Integer.MAX_VALUE-1: //to display category labels
                AppCompatTextView categoryLabel = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_picker_labels_view, parent, false)
                        .findViewById(R.id.listPickerLabel);
                int horizontalPadding = (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_view_padding);
                categoryLabel.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                return new NonItemViewHolder(categoryLabel);
            case Integer.MAX_VALUE:
                SeparatorFormCell separatorFormCell = new SeparatorFormCell(parent.getContext());
                LinearLayout.LayoutParams separatorCellLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                separatorCellLayoutParams.setMargins(0, (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_top), 0, (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_bottom));
                separatorFormCell.setLayoutParams(separatorCellLayoutParams);
                int horizontalPadd = (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_view_padding);
                separatorFormCell.setPadding(horizontalPadd, 0, horizontalPadd, 0);
                return new SeparatorViewHolder(separatorFormCell);

            // For item rows, getItemViewType falls back to RecyclerView's default of 0, and that
            // value is passed on to the provider's onCreateView.
            default: //to display all list items
                return createMultiSelectView(parent, viewType);
        }
    }

    /**
     * With 2 selections and 5 provider items, row 0 is 'Selected', rows 1–2 are the selections,
     * row 3 is the separator, row 4 is 'All' and rows 5–9 show data positions 0–4. The holder's
     * adapter position is used instead of the position argument.
     */
    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        if (!mIsSingleSelectOnly && mShowSelected) {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == 0) { //bind 'Selected'
                // Row 0 is always given the label view type in this mode, so the holder here is a
                // NonItemViewHolder.
                AppCompatTextView textview = ((NonItemViewHolder)holder).mCompatTextView;
                textview.setText(mSelectedItemLabel);
                textview.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
                textview.setTextColor(textview.getContext().getColor(R.color.sap_ui_content_label_color));
            } else if (isSeparatorPosition(adapterPosition)) { // don't bind separator
                //just don't bind
            } else if (isLabelForAllItemPosition(adapterPosition)) { //bind 'All'
                AppCompatTextView textview = ((NonItemViewHolder)holder).mCompatTextView;
                textview.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
                textview.setText(mAllItemLabel);
                textview.setTextColor(textview.getContext().getColor(R.color.sap_ui_content_label_color));
            } else if (isSelectedItemPosition(adapterPosition)) { //bind selected
                //1. bind data
                if (mBindViewById) {
                    // Rows 1..size show the selection entries in order, so row p reads entry p-1.
                    // Those rows are always bound as checked.
                    mListFormCellItemProvider.onBindViewWithId(holder.mListItem, mPositionsOrIds.get(adapterPosition-1));
                } else {
                    mListFormCellItemProvider.onBindView(holder.mListItem, mPositionsOrIds.get(adapterPosition-1));
                }
                //2. validate position dependent info
                holder.bindItem(true);
            } else { //bind all
                //1. bind data
                int dataPosition = getActualPosInOriginalList(adapterPosition);
                // Row 7 in the example maps to data position 7-3-2 = 2. In id mode, the checked
                // state is found by id rather than by position.
                if (mBindViewById) {
                    int id = mListFormCellItemProvider.getItemIdFromPos(dataPosition);
                    mListFormCellItemProvider.onBindViewWithId(holder.mListItem, id);
                    //2. validate position dependent info
                    holder.bindItem(mPositionsOrIds.contains(id));
                } else {
                    mListFormCellItemProvider.onBindView(holder.mListItem, dataPosition);
                    //2. validate position dependent info
                    holder.bindItem(mPositionsOrIds.contains(dataPosition));
                }
                //3. bind position dependent info to divider
                mListFormCellItemProvider.onBindView(dataPosition);
            }
        } else {
            //1. bind data
            if (mBindViewById) {
                // Without the selected section, the adapter position is the data position.
                int id = mListFormCellItemProvider.getItemIdFromPos(holder.getAdapterPosition());
                mListFormCellItemProvider.onBindViewWithId(holder.mListItem, id);
                //2. validate position dependent info
                holder.bindItem(mPositionsOrIds.contains(id));
            } else {
                mListFormCellItemProvider.onBindView(holder.mListItem, holder.getAdapterPosition());
                //2. validate position dependent info
                holder.bindItem(mPositionsOrIds.contains(holder.getAdapterPosition()));
            }
            //3. bind position dependent info to divider
            mListFormCellItemProvider.onBindView(holder.getAdapterPosition());
        }
    }

    /**
     * True for rows 1..size. With an empty selection, no row qualifies.
     */
    private boolean isSelectedItemPosition(int position) {
        return position > 0 && position <= mPositionsOrIds.size();
    }

    /**
     * The separator comes right after the last selected row, for example row 3 when there are 2
     * selections.
     */
    private boolean isSeparatorPosition(int position) {
        return position == mPositionsOrIds.size()+1;
    }

    /**
     * The 'All' label comes one row after the separator.
     */
    private boolean isLabelForAllItemPosition(int position) {
        return position == mPositionsOrIds.size()+2;
    }

    /**
     * Takes off the three fixed rows (the two labels and the separator) and the selected rows.
     * Adapter row 5 with 2 selections gives data position 0.
     */
    private int getActualPosInOriginalList(int adapterPosition) {
        return adapterPosition-2-1-mPositionsOrIds.size();
    }

    /**
     * The label and separator types are returned whenever mShowSelected is set, even in
     * single-select mode.
     */
    @Override
    public int getItemViewType(int position) {
        if (mShowSelected) {
            if (position == 0 || position == mPositionsOrIds.size() + 2) {
                return  Integer.MAX_VALUE - 1;
            } else if (position == mPositionsOrIds.size() + 1) {
                return Integer.MAX_VALUE;
            }
        }
        /*return the actual adapter item view type*/
        return super.getItemViewType(position);
    }

    /**
     * Wraps the provider's view and a tinted checkbox in one horizontal row.
     */
    private MultiSelectViewHolder createMultiSelectView(@Nonnull ViewGroup parent, int viewType) {
        LinearLayout contentViewLayout = new LinearLayout(parent.getContext());
        V itemView = mListFormCellItemProvider.onCreateView(viewType, parent.getContext());
        AppCompatCheckBox checkBox = new AppCompatCheckBox(parent.getContext());
        checkBox.setButtonTintList(parent.getContext().getColorStateList(R.color.list_picker_check_box));
        arrangeViews(checkBox, itemView, contentViewLayout);
        return this.new MultiSelectViewHolder(contentViewLayout, checkBox, itemView);
    }

    /**
     * Same as the multi-select row, but with an untinted radio button in place of the checkbox.
     */
    private SingleSelectViewHolder createSingleSelectView(@Nonnull ViewGroup parent, int viewType) {
        LinearLayout contentViewLayout = new LinearLayout(parent.getContext());
        V itemView = mListFormCellItemProvider.onCreateView(viewType, parent.getContext());
        AppCompatRadioButton radioButton = new AppCompatRadioButton(parent.getContext());
        arrangeViews(radioButton, itemView, contentViewLayout);
        return this.new SingleSelectViewHolder(contentViewLayout, radioButton, itemView);
    }

    /**
     * The item view takes weight 1, so it fills the width left over after the control, which keeps
     * its natural size.
     */
    private void arrangeViews(View controlView, View itemView, LinearLayout container) {
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        itemLayoutParams.weight = 1;
        itemView.setLayoutParams(itemLayoutParams);

        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxLayoutParams.gravity = Gravity.CENTER;
        checkBoxLayoutParams.weight = 0;
        // The end margin goes on the side facing the item view. In left-to-right mode the control
        // comes first, so the margin is on its right; otherwise it is on its left.
        if (mLeftToRight) {
            checkBoxLayoutParams.setMargins(0, 0, (int)container.getResources().getDimension(R.dimen.list_picker_formcell_checkbox_margin_end), 0);
        } else {
            checkBoxLayoutParams.setMargins((int)container.getResources().getDimension(R.dimen.list_picker_formcell_checkbox_margin_end), 0, 0, 0);
        }
        controlView.setLayoutParams(checkBoxLayoutParams);

        container.setMinimumHeight((int) container.getResources().getDimension(R.dimen.list_picker_formcell_option_min_height));
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setPadding((int) container.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0, (int) container.getResources().getDimension(R.dimen.list_picker_formcell_view_padding),0);
        if (mLeftToRight) {
            container.addView(controlView);
            container.addView(itemView);
        } else {
            container.addView(itemView);
            container.addView(controlView);
        }

        // Neither child takes the click, so taps reach the row container's click listener set by
        // the holders.
        itemView.setClickable(false);
        controlView.setClickable(false);
    }

    /**
     * 5 provider items and 2 selections give 5 + 3 + 2 = 10 rows.
     */
    @Override
    public int getItemCount() {
        if (!mIsSingleSelectOnly && mShowSelected)
            //item + separator + 'All' + 'Selected'
            return mListFormCellItemProvider.getItemCount() + 3 + mPositionsOrIds.size();
        else
            return mListFormCellItemProvider.getItemCount();
    }

    /**
     * Takes a data position and looks up its id in id mode. Selection index k is shown at adapter
     * row k+1. Removing that one row shifts the separator, the 'All' label and the item rows up by
     * one, which matches the smaller selection size. A value that isn't selected is ignored.
     */
    private void removeSelection(int position) {
        int deletePos = mPositionsOrIds.indexOf(mBindViewById ? mListFormCellItemProvider.getItemIdFromPos(position) : position);
        if (deletePos >= 0) {
            mPositionsOrIds.remove(deletePos);
            notifyItemRemoved(deletePos+1);
        }
    }

    /**
     * Checks by id in id mode, so the same item counts as selected whatever its position.
     */
    private boolean isSelected(int position) {
        return mPositionsOrIds.contains(mBindViewById ? mListFormCellItemProvider.getItemIdFromPos(position) : position);
    }

    void setLeftToRight(boolean leftToRight) {
        mLeftToRight = leftToRight;
    }

    /**
     * The new entry goes last, at index size-1, so it appears at adapter row size, just before the
     * separator. Nothing stops the same value from being added twice.
     */
    private void addSelection(int position) {
        mPositionsOrIds.add(mBindViewById ? mListFormCellItemProvider.getItemIdFromPos(position) : position);
        notifyItemInserted(mPositionsOrIds.size());
    }

    void setBindViewById(boolean bindViewById) {
        mBindViewById = bindViewById;
    }

    boolean isBindViewById() {
        return mBindViewById;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller change the
     * selection.
     */
    List<Integer> getSelection() {
        return mPositionsOrIds;
    }

    /**
     * A null list clears the selection. In single-select mode only the first entry is kept.
     */
    void setPositionsOrIds(List<Integer> newPositions) {
        mPositionsOrIds.clear();
        if (newPositions != null && newPositions.size() > 1 && mIsSingleSelectOnly) {
            mPositionsOrIds.add(newPositions.get(0));
        } else if (newPositions != null) {
            mPositionsOrIds.addAll(newPositions);
        }
    }

    boolean isSingleSelectOnly() {
        return mIsSingleSelectOnly;
    }

    /**
     * Only trims the selection to one entry. The view type of rows that are already created does
     * not change.
     */
    void setSingleSelectOnly(boolean singleSelectOnly) {
        mIsSingleSelectOnly = singleSelectOnly;
        //sometimes, setSingleSelectOnly(true) is executed after setPositionsOrIds(), so we need to make sure we respect single select here too
        if (mPositionsOrIds.size() > 1 && mIsSingleSelectOnly) {
            int selected = mPositionsOrIds.get(0);
            mPositionsOrIds.clear();
            mPositionsOrIds.add(selected);
        }
    }

    void setShowSelected(boolean showSelected) {
        mShowSelected = showSelected;
    }

    void setAllItemLabel(CharSequence allItemLabel) {
        this.mAllItemLabel = allItemLabel;
    }

    void setSelectedItemLabel(CharSequence selectedItemLabel) {
        this.mSelectedItemLabel = selectedItemLabel;
    }

    /**
     * An abstract base class for the ListItem ViewHolder.
     */
    abstract class ListItemHolder extends RecyclerView.ViewHolder{
        V mListItem;
        /**
         * Its taps are consumed by the empty listener. The touch listener below returns whatever
         * this detector reports, and returning true stops the view's own touch handling.
         */
        GestureDetector mGestureDetector;

        private ListItemHolder(View view) {
            super(view);
        }

        ListItemHolder(View view, V listItem) {
            this(view);
            mListItem = listItem;
            // Both tap callbacks report the event as handled and do nothing else.
            mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener(){
                public boolean onDoubleTap(MotionEvent event) {
                    return true;
                }
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    return true;
                }
            });
            // Label and separator holders pass a null item, so they get no ripple background and
            // no touch listener.
            if (mListItem != null) {
                view.setBackgroundResource(R.drawable.fiori_ripple_unselected);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return mGestureDetector.onTouchEvent(event);
                    }
                });
            }
        }

        /**
         * Sets the row's checked state from the selection for the item just bound.
         */
        abstract void bindItem(boolean isSelected);
    }

    /**
     * Create a ListItem ViewHolder.
     */
    class MultiSelectViewHolder extends ListItemHolder {
        CheckBox mCheckBox;

        /**
         * A tap anywhere on the row toggles the checkbox, whose change listener then updates the
         * selection.
         */
        MultiSelectViewHolder(View layoutView, AppCompatCheckBox checkBox, V listItem) {
            super(layoutView, listItem);
            layoutView.setOnClickListener(mOnClickListener);
            mCheckBox = checkBox;
            mCheckBox.setBackgroundResource(R.color.transparent);
            mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        /**
         * The change listener is taken off while the state is set, so that rebinding a recycled
         * row does not add or remove selections.
         */
        void bindItem(boolean isSelected) {
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(isSelected);
            mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            itemView.setSelected(isSelected);
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the checkbox here fires mOnCheckedChangeListener, which updates
                // mPositionsOrIds.
                boolean newState = !mCheckBox.isChecked();
                mCheckBox.setChecked(newState);
                //needed to refresh list item background
                itemView.setBackgroundResource(newState? R.drawable.fiori_ripple_selected : R.drawable.fiori_ripple_unselected);
            }
        };

        CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With the selected section shown, adapter rows have to be turned into data
                // positions, and changes must move the rows of the 'Selected' section.
                if (mShowSelected) {
                    if (isChecked) {
                        // A checkbox can only become checked in the 'All' section, because
                        // selected rows are always bound as checked.
                        addSelection(getActualPosInOriginalList(getAdapterPosition()));
                    } else {
                        // Unchecking an item in the 'All' section removes its matching row from
                        // the 'Selected' section.
                        if (!isSelectedItemPosition(getAdapterPosition()) && isSelected(getActualPosInOriginalList(getAdapterPosition())))
                            removeSelection(getActualPosInOriginalList(getAdapterPosition()));
                        else {
                            // For a row in the 'Selected' section, entry p-1 is removed by index.
                            // A full refresh then also unchecks the matching row in the 'All'
                            // section.
                            mPositionsOrIds.remove(getAdapterPosition()-1);
                            notifyDataSetChanged();
                        }
                    }
                } else {
                    // Without the section, no rows move, so the list is only updated.
                    // remove(Integer) deletes by value, not by index.
                    if (isChecked) {
                        mPositionsOrIds.add(mBindViewById ? mListFormCellItemProvider.getItemIdFromPos(getAdapterPosition()) : getAdapterPosition());
                    } else {
                        mPositionsOrIds.remove(Integer.valueOf(mBindViewById ? mListFormCellItemProvider.getItemIdFromPos(getAdapterPosition()) : getAdapterPosition()));
                    }
                }
            }
        };
    }

    /**
     * Create a ListItem ViewHolder.
     */
    class SingleSelectViewHolder extends ListItemHolder {
        /**
         * Single-select rows have no change listener; a selection changes only through row taps.
         */
        AppCompatRadioButton mRadioButton;

        SingleSelectViewHolder(View layoutView, AppCompatRadioButton radioButton, V listItem) {
            super(layoutView, listItem);
            layoutView.setOnClickListener(mOnClickListener);
            mRadioButton = radioButton;
            mRadioButton.setBackgroundResource(R.color.transparent);
        }

        /**
         * If a recycled row that held the last checked button is now showing an unselected item,
         * the reference is cleared, so a later tap does not uncheck a row that has moved on.
         */
        void bindItem(boolean isSelected) {
            mRadioButton.setChecked(isSelected);
            if (isSelected) {
                mLastSelectedRadioButton = mRadioButton;
            } else if (mLastSelectedRadioButton == mRadioButton) {
                mLastSelectedRadioButton = null;
            }
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked changes nothing, so a single-select
                // choice can't be cleared by tapping it again.
                boolean needUpdate = mLastSelectedRadioButton != mRadioButton;
                if (needUpdate) {
                    if (mLastSelectedRadioButton != null)
                        mLastSelectedRadioButton.setChecked(false);
                    mPositionsOrIds.clear();
                    // The selection is replaced, so it never holds more than one entry after a
                    // tap.
                    mPositionsOrIds.add(mBindViewById ? mListFormCellItemProvider.getItemIdFromPos(getAdapterPosition()) : getAdapterPosition());
                    mLastSelectedRadioButton = mRadioButton;//update last selected RadioButton
                    mRadioButton.setChecked(true);
                }
            }
        };
    }

    /**
     * Holder for the 'Selected' and 'All' label rows; it has no item view and no selection state.
     */
    class NonItemViewHolder extends ListItemHolder {
        AppCompatTextView mCompatTextView;

        NonItemViewHolder(AppCompatTextView compatTextView) {
            super(compatTextView, null);
            mCompatTextView = compatTextView;
        }

        void bindItem(boolean isSelected) {
            //do nothing
        }
    }

    /**
     * Holder for the separator row between the two sections; it is never bound to data.
     */
    class SeparatorViewHolder extends ListItemHolder {
        SeparatorFormCell mSeparatorFormCell;

        SeparatorViewHolder(SeparatorFormCell separatorFormCell) {
            super(separatorFormCell, null);
            mSeparatorFormCell = separatorFormCell;
        }

        void bindItem(boolean isSelected) {
            //do nothing
        }
    }
}
