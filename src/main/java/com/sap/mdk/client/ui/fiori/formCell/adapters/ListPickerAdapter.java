/*
 * Binds a list-picker model to a GenericListPickerFormCell. It styles the caption and value,
 * copies the selection settings, sets the selected values and their joined labels, and decides how
 * the picker opens. If the foreground activity's fragment manager holds a DialogFragment, a click
 * opens the model's page inside that modal. Otherwise a picker activity, chosen by whether the
 * model uses object cells, is linked with the cell in both directions. The change listener writes
 * selections back to the model only when search is off.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKListPickerFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKListPickerModelRegister;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKObjectCellListPickerFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKStringListPickerFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.ListPickerFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ListPickerModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ListPickerAdapter
 *
 * The adapter class for ListPickerFormCell.
 */
public class ListPickerAdapter extends BaseFormCellAdapter {
    /**
     * Static, so every instance shares the last default style saved: saveDefaultStyle overwrites
     * it and getDefaultStyle reads it back.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public ListPickerAdapter(BaseFormCellModel model) {
        super(model);
    }

    @Override
    public void applyStyles(FormCell cell) {
        super.applyStyles(cell);

        GenericListPickerFormCell pickerCell = (GenericListPickerFormCell)cell;
        // A non-null result from applyStyle is taken to mean a caption style was applied, and the
        // cell is then flagged to override its own key style.
        if (StylingHelper.applyStyle(pickerCell.getKeyLabel(), _model.getStyle("Caption")) != null)
            pickerCell.setOverrideKeyStyle(true);

        StylingHelper.applyStyle(pickerCell.getValueTextFieldView(), _model.getStyle("Value"));
        // Uses the theme's selectableItemBackground as the cell's foreground to give tap feedback.
        // It is skipped when the cell has no context or theme.
        if (pickerCell.getContext() != null && pickerCell.getContext().getTheme() != null) {
            TypedValue typedValue = new TypedValue();
            pickerCell.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            pickerCell.setForeground(pickerCell.getContext().getDrawable(typedValue.resourceId));
        }
    }

    @Override
    protected void saveDefaultStyle(FormCell cell) {
        _defaultStyle = createDefaultStyle((GenericListPickerFormCell) cell);
    }

    /**
     * Protected factory, so a subclass can return its own default-style type for saveDefaultStyle.
     */
    protected ListPickerFormCellDefaultStyle createDefaultStyle (GenericListPickerFormCell pickerCell){
        return new ListPickerFormCellDefaultStyle(pickerCell);
    }

    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return _defaultStyle;
    }

    @Override
    public FormCell fillCell(@NonNull FormCell cell) {
        super.fillCell(cell);
        ListPickerModel pickerModel = (ListPickerModel) _model;
        GenericListPickerFormCell pickerCell = (GenericListPickerFormCell) cell;
        // Single-select is the inverse of the model's multiple-selection flag.
        pickerCell.setSingleSelectOnly(!pickerModel.allowMultipleSelection());
        pickerCell.showSelected(pickerModel.selectedSectionEnabled());
        pickerCell.setDismissOnSingleSelection(pickerModel.isPickerDismissedOnSelection());
        pickerCell.setClearSingleSelection(true);
        pickerCell.setValue(pickerModel.value());
        // The shown text is the labels of the current values joined by ", ". For values ["A","B"]
        // it is label(A) + ", " + label(B).
        pickerCell.setDisplayValue(this._setDescriptionOfSelected(pickerModel.value()));
        pickerCell.setSelectIconDrawable(R.drawable.ic_chevron_right_black_24dp);

        // requireNonNull throws NullPointerException when the model has no foreground activity.
        // When a dialog fragment is found, the picker opens as a page inside that modal instead of
        // through a picker activity.
        Fragment fragment = this._getModalPageDialogFragment(Objects.requireNonNull(pickerModel.getForegroundActivity()).getSupportFragmentManager(),pickerModel);
        if (fragment != null) {
            pickerModel.setModalPageFragment(fragment);
            pickerCell.setOnClickListener(view->pickerModel.createListPickerFragmentPage());
        } else {
            // The model goes into the activity, the activity into the cell, and the cell back into
            // the activity, so each side can reach the other.
            MDKListPickerFormCellActivity pickerActivity;
            if (pickerModel.usesObjectCells()) {
                pickerActivity = new MDKObjectCellListPickerFormCellActivity();
            } else {
                pickerActivity = new MDKStringListPickerFormCellActivity();
            }
            pickerActivity.setModel(pickerModel);
            pickerCell.setPickerActivity(pickerActivity);
            pickerActivity.setListPicker(pickerCell);
        }

        return cell;
    }

    @Override
    protected void _setCellChangeListener(FormCell cell) {
        // The listener is kept in the base class field and is also registered on the cell at the
        // end.
        _onCellChangeHandler = new FormCell.CellValueChangeListener<List<String>>() {
            @Override
            public void cellChangeHandler(List<String> selections) {
                // Selections are written to the model only for a picker without search. The model
                // is then removed from the shared register by its uniqueID.
                if(((ListPickerModel)_model).isNoSearch()){
                    ((ListPickerModel)_model).updateSelectionChanges(selections);
                    MDKListPickerModelRegister.getInstance().removeModel(((ListPickerModel)_model).uniqueID());
                }
            }

            @Override
            public CharSequence updatedDisplayText(List<String> selections) {
                // Uses the same label joining as fillCell, so the text after a change matches the
                // text from a fresh fill.
                return ListPickerAdapter.this._setDescriptionOfSelected(selections);
            }
        };
        cell.setCellValueChangeListener(_onCellChangeHandler);
    }

    /**
     * The first label is assigned rather than appended, so there is no leading separator. An empty
     * list gives "". For ["1","2","3"] the result is "L1, L2, L3", where each Ln is the model's
     * label for that item.
     */
    private String _setDescriptionOfSelected(List<String> selectedValues) {
        ListPickerModel pickerModel = (ListPickerModel)_model;
        String generatedString = "";
        for (int i = 0; i < selectedValues.size(); i++) {
            if (i == 0) {
                generatedString = pickerModel.getLabelForItem(selectedValues.get(i));
            } else {
                generatedString += ", " + pickerModel.getLabelForItem(selectedValues.get(i));
            }
        }
        return generatedString;
    }

    /**
     * Scans the fragments in order and returns the first DialogFragment whose tag equals the
     * model's modal frame tag. If the tag is empty or nothing matches, it returns the last
     * DialogFragment seen, and null when there are none or the manager is null. With [dialog "x",
     * plain, dialog "y"], tag "x" gives the first and tag "" gives the last.
     */
    private Fragment _getModalPageDialogFragment(FragmentManager fragmentManager, ListPickerModel pickerModel){
        if(fragmentManager != null){
            List<Fragment> result = new ArrayList<>();
            String tag = pickerModel.getModalFrameTag();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof DialogFragment) {
                    result.add(fragment);
                    // Testing isEmpty first means an empty tag never selects by tag and falls
                    // through to the last dialog.
                    if(!tag.isEmpty() && tag.equals(fragment.getTag())){
                        return fragment;
                    }
                }
            }
            if(result.size()>0){
                return result.get(result.size()-1);
            }

        }
        return null;
    }

}
