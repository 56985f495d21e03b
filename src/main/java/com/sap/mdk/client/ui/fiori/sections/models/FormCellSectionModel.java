/*
 * Holds the form cells of one section and pushes their display changes into a
 * FormCellSectionAdapter. The expected cell count comes from the section's itemCount, defaulting
 * to 1. Cells are registered one at a time through setFormCellSectionItem, and the adapter gets
 * the model list, in initialize or redraw, only once exactly that many are registered.
 * updateDisplayedModels turns each cell's flags into adapter inserts, removals or redraws, so
 * setAdapter and initialize must run before it.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.adapters.FormCellSectionAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class FormCellSectionModel extends BaseModel {

    public FormCellSectionModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        setSectionData(data);
    }

    /**
     * Declared cell count, read from itemCount and refreshed on every redraw; it is compared
     * against the number of registered models.
     */
    private int _itemCount;

    public void setAdapter(FormCellSectionAdapter adapter) {
        _adapter = adapter;
    }

    FormCellSectionAdapter _adapter;
    RecyclerView _container;
    ArrayList<BaseFormCellModel> _models = new ArrayList<>();

    public void setFormCellSectionItem(BaseFormCellModel model) {
        _models.add(model);
    }

    public void initialize(RecyclerView container) {
        if (_adapter != null && _models.size() == _itemCount) {
            _adapter.initialize(_models);
        }
        _container = container;
    }

    public void updateDisplayedModels() {
        // offset tracks how far adapter positions lag behind model indices after removals and hidden cells
        int offset = 0;
        // Needs at least _itemCount registered models. Example: a plain hidden cell at 1, a
        // removal-pending cell at 2 and a display-pending cell at 3 give offset -1, then
        // removeItem(1) with offset -2, then addItem(1).
        for (int i = 0; i < _itemCount; i++) {
            BaseFormCellModel model = _models.get(i);
            if (model.requiresDisplay()) {
                _adapter.addItem(i + offset, model);
            } else if (model.requiresRemoval()) {
                _adapter.removeItem(i + offset);
                --offset;
            } else if (model.requiresRedraw() && model.isVisible()) {
                _adapter.redrawItem(i + offset);
            } else if (!model.isVisible()) {
                --offset;
            }
        }

        // Uses the container stored by initialize.
        _container.requestLayout();
    }

    public void updateFormCells() {
        updateDisplayedModels();
    }

    /**
     * Counts registered cells, which can differ from maxItemCount, the declared count.
     */
    @SuppressWarnings("unused")
    public final int getItemCount() {
        if (_models.size() == 0) {
            return 0;
        } else {
            return _models.size();
        }
    }

    @Override
    public int maxItemCount() {
        return _itemCount;
    }

    /* Overrides */

    @Override
    public void redraw(JSONObject data) {
        setSectionData(data);
        if (_adapter != null && _models.size() == _itemCount) {
            _adapter.updateModels(_models);
        }
        super.redraw(data);
    }

    @Override
    public SectionType sectionType() {
        return SectionType.FORMCELL_SECTION;
    }

    private void setSectionData(JSONObject data) {
        _itemCount = data.optInt("itemCount", 1);
    }

}
