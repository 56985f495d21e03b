/*
 * Feeds a RecyclerView with form cells, one per visible form-cell model. initialize and
 * updateModels copy only the visible models into _models, and list positions index that filtered
 * list. For each position, getItemViewType maps the model to an integer key, onCreateViewHolder
 * looks that key up in _formCellCreators to build the cell, and onBindViewHolder hands the cell
 * and its model to AdapterFactory.fillCell. Built-in widget types are registered once in the
 * constructor, while extension views register their own creators on demand. The item count comes
 * from _models, not from the max count passed to the base.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.formcell.ButtonFormCell;
import com.sap.cloud.mobile.fiori.formcell.ChoiceFormCell;
import com.sap.cloud.mobile.fiori.formcell.DateTimePickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.DurationPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.FilterFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCellCreator;
import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.ListPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.NoteFormCell;
import com.sap.cloud.mobile.fiori.formcell.SectionedRecyclerViewAdapter;
import com.sap.cloud.mobile.fiori.formcell.SeparatorFormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.formcell.SliderFormCell;
import com.sap.cloud.mobile.fiori.formcell.SwitchFormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.fiori.formCell.adapters.AdapterFactory;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ExtensionModel;
import com.sap.mdk.client.ui.fiori.formCell.views.IExtensionView;
import com.sap.mdk.client.ui.fiori.sections.models.FormCellSectionModel;

import java.util.ArrayList;

public class FormCellSectionAdapter extends BaseCollectionSectionAdapter {

    /**
     * Visible models only, in display order; position N in the list is _models.get(N).
     */
    private ArrayList<BaseFormCellModel> _models = new ArrayList<>();
    /**
     * Cell factories keyed by view type: the widget-type ordinal for built-in cells, or the view
     * type an extension view reports. A later put for the same key replaces the earlier factory.
     */
    private final SparseArray<FormCellCreator> _formCellCreators = new SparseArray<>();
    FormCellSectionModel _sectionModel;

    public FormCellSectionAdapter(FormCellSectionModel sectionModel){
        super(sectionModel.maxItemCount(), sectionModel.getCallback());
        this._sectionModel = sectionModel;
        // Must run before any cell is created, since onCreateViewHolder throws for any key that
        // has no factory.
        registerCellCreators();
    }

    /**
     * Replaces the content with the visible subset and redraws everything. Example: models [A
     * visible, B hidden, C visible] leave A at position 0 and C at position 1.
     */
    public void initialize(ArrayList<BaseFormCellModel> models){
        _models.clear();
        for(int i = 0; i< models.size(); i++) {
            if(models.get(i).isVisible()) {
                _models.add(models.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same filtering as initialize, but without notifying the RecyclerView, so rows on screen stay
     * as they were until the caller sends its own notification, such as redrawItem.
     */
    public void updateModels(ArrayList<BaseFormCellModel> models){
        _models.clear();
        for(int i = 0; i< models.size(); i++) {
            if(models.get(i).isVisible()) {
                _models.add(models.get(i));
            }
        }
    }

    /**
     * Overrides the base count, so the maxItemCount given to the constructor neither limits nor
     * pads the list.
     */
    @Override
    public final int getItemCount() {
        if(_models.size() == 0){
            return 0;
        }
        return _models.size();
    }

    /**
     * Returns the key that onCreateViewHolder uses to choose a cell factory for this position's
     * model.
     */
    @Override
    public final int getItemViewType(int position) {
        BaseFormCellModel model = _models.get(position);
        if (model instanceof ExtensionModel) {
            final Object view = ((ExtensionModel)model).getView();
            if (view instanceof IExtensionView) {
                int viewType = ((IExtensionView) view).getItemViewType();
                // Registering here, for an ExtensionModel whose view implements IExtensionView,
                // ensures that the onCreateViewHolder call that follows for this type finds a
                // factory. Extensions that share a type end up with the creator of the last one
                // queried.
                registerCellCreator(viewType, new FormCellCreator() {
                    @Override
                    public View onCreateCell(@NonNull ViewGroup parent) {
                        return ((IExtensionView)view).createCell(parent);
                    }
                });

                return viewType;
            }
        }

        // Every other model uses its widget type's ordinal, which matches the keys put in
        // registerCellCreators.
        return model.widgetType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Try for all the REGISTERED Types

        FormCellCreator formCellCreator = _formCellCreators.get(viewType);
        // If no FormCell associated
        if (formCellCreator == null) {
            // Reached when getItemViewType returned a key that nothing registered.
            throw new UnsupportedOperationException("Unidentified view type: " + viewType);
        }

        // FormCellHolder also rejects any created view that is not a FormCell.
        return new FormCellHolder(formCellCreator.onCreateCell(parent));
    }

    /**
     * Fills the recycled cell with the model at the same position through AdapterFactory.fillCell.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseFormCellModel model = _models.get(position);
        View formCell = holder.itemView;
        if (formCell instanceof FormCell) {
            AdapterFactory.fillCell((FormCell)formCell, model);
        } else {
            throw new IllegalArgumentException("View should be a FormCell");
        }
    }

    /**
     * Adds or replaces the factory for viewType; it is public so that types beyond the built-in
     * set can be supplied.
     */
    public void registerCellCreator(int viewType, @NonNull FormCellCreator formCellCreator) {
        _formCellCreators.put(viewType, formCellCreator);
    }

    /**
     * Registers one factory per built-in widget type, keyed by ordinal; each factory returns a new
     * cell tied to the parent's context.
     */
    private void registerCellCreators() {
        _formCellCreators.put(FormCell.WidgetType.SWITCH.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new SwitchFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.FILTER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new FilterFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.SLIDER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new SliderFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.Separator.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new SeparatorFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.LISTPICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new ListPickerFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.ATTACHMENT.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                // The attachment cell needs an Activity, found from the parent's context; with no
                // Activity behind it, cell creation fails with IllegalArgumentException.
                Activity activity = Utility.findActivity(parent.getContext());
                if (activity != null) {
                    return new AttachmentFormCell(activity);
                } else {
                    throw new IllegalArgumentException("Attachment formcell needs to associated with Activity");
                }
            }
        });

        _formCellCreators.put(FormCell.WidgetType.DATE_TIME_PICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new DateTimePickerFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.NOTE.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new NoteFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.DURATION_PICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new DurationPickerFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.BUTTON.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new ButtonFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.SECTION_HEADER_FOOTER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new SectionedRecyclerViewAdapter.SectionHeaderFooter(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.SIMPLE_CELL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new SimplePropertyFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.CHOICE_CONTROL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new ChoiceFormCell(parent.getContext());
            }
        });

        _formCellCreators.put(FormCell.WidgetType.GENERIC_LISTPICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new GenericListPickerFormCell(parent.getContext());
            }
        });

        // The extension and button cells come from inflated layouts, whose root view must be a
        // FormCell or FormCellHolder throws.
        registerCellCreator(FormCell.WidgetType.EXTENSION_CELL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.extension_form_cell, parent, false);
            }
        });

        // This replaces the BUTTON factory registered above, so BUTTON cells are inflated from
        // button_form_cell rather than built as ButtonFormCell.
        registerCellCreator(FormCell.WidgetType.BUTTON.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.button_form_cell, parent, false);
            }
        });

        // Signature capture cells are created as SimplePropertyFormCell.
        _formCellCreators.put(FormCell.WidgetType.SIGNATURE_CAPTURE_CELL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(@NonNull ViewGroup parent) {
                return new SimplePropertyFormCell(parent.getContext());
            }
        });
    }
    /**
     * Holder that gives every form cell full width and content height and refuses any view that is
     * not a FormCell.
     */
    public static class FormCellHolder extends RecyclerView.ViewHolder {

        /**
         * One layout params object per holder, applied to its cell in the constructor.
         */
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);

        public FormCellHolder(View formCell) {
            super(formCell);
            formCell.setLayoutParams(lp);
            // This guarantees that the FormCell cast in onBindViewHolder succeeds for holders
            // built here.
            if (!(formCell instanceof FormCell)) {
                throw new IllegalArgumentException("View should be a Formcell");
            }
        }
    }

    /**
     * Rebinds only the row at position, running onBindViewHolder for it again.
     */
    public void redrawItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Inserts into the visible list and animates the insertion; position must lie between 0 and
     * the current size, and later rows shift down by one. Unlike initialize, this does not check
     * the model's visibility.
     */
    public void addItem(int position, BaseFormCellModel item) {
        _models.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the model at position, which must lie between 0 and size minus 1 or ArrayList throws
     * IndexOutOfBoundsException, and notifies so that later rows shift up.
     */
    public void removeItem(int position) {
        _models.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Required by the base class; this adapter binds through its own onBindViewHolder, which reads
     * the models directly, so no cell data is built here.
     */
    protected IData createCellDataForPosition(int position) {
        return null;
    }

}
