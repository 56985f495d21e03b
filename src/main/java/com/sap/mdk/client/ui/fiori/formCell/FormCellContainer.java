/*
 * Builds a sectioned, scrolling list of form cells from a JSON description that gives the number
 * of sections, the rows in each section and the section names. Cell models arrive one at a time
 * through addFormCell in flat section order, and the adapter is filled only once their count
 * equals the total number of rows, whether the last model arrives before or after create runs.
 * generateDisplayedParameters turns the flat list into per-section lists of visible models and
 * records which sections are left empty. On redraw, the adapter is fully re-initialized when the
 * set of hidden sections changes; otherwise single rows are added, removed or redrawn in place.
 */
package com.sap.mdk.client.ui.fiori.formCell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.formcell.SeparatorFormCell;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.DividerItemDecoration;
import com.sap.mdk.client.ui.fiori.common.DefaultItemAnimatorNoChangeAnimation;
import com.sap.mdk.client.ui.fiori.formCell.adapters.MDKSectionedRecyclerViewAdapter;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormCellContainer {

    /**
     * Every model in one flat list, ordered section by section; the cell at row j of section i
     * sits at the sum of earlier sections' row counts plus j.
     */
    ArrayList<BaseFormCellModel> _models = new ArrayList<>();
    MDKSectionedRecyclerViewAdapter _adapter;
    private static final String TAG = "FormCellContainer";
    int _numOfSections = 0;
    ArrayList<Integer> _numOfRowsInSect = new ArrayList<>();
    /**
     * Sum of all entries in _numOfRowsInSect for the first _numOfSections sections; the adapter is
     * initialized only when _models.size() equals it.
     */
    int _expectedModelCount;
    ArrayList<String> _secNames = new ArrayList<>();
    /**
     * Numbers of the sections, in JSON numbering, that have no visible model; rebuilt on each
     * generateDisplayedParameters call.
     */
    ArrayList<Integer> _hiddenSections = new ArrayList<>();

    ArrayList<String> _displayedSecNames = new ArrayList<>();
    /**
     * One list of visible models per section that has at least one, kept in step with
     * _displayedSecNames index by index.
     */
    ArrayList<ArrayList<BaseFormCellModel>> _displayedModels  = new ArrayList<>();


    public View create(JSONObject data, Context context, ViewGroup coreView) {
        try {
            // A JSONException stops parsing at the failing key and is only logged, so the lists
            // keep whatever was read before it.
            _numOfSections = data.getInt("numberOfSections");

            JSONArray modelRows = data.getJSONArray("numberOfRowsInSection");
            if (modelRows != null) {
                for (int i = 0; i < modelRows.length(); i++)
                { _numOfRowsInSect.add(modelRows.getInt(i)); }
            }

            JSONArray sectionNames = data.getJSONArray("sectionNames");
            if (sectionNames != null) {
                for (int i = 0; i < sectionNames.length(); i++)
                    { _secNames.add(sectionNames.getString(i)); }
            }
        } catch (JSONException e) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        }

        // For example, numberOfSections 3 with numberOfRowsInSection [2, 0, 3] gives 5 expected
        // models; _numOfRowsInSect needs at least _numOfSections entries or get(i) throws.
        for (int i = 0; i < _numOfSections; i++) {
            for (int j = 0; j < _numOfRowsInSect.get(i); j++) {
                _expectedModelCount++;
            }
        }

        // Initializing the View
        _adapter = new MDKSectionedRecyclerViewAdapter(context);
        // Handles models that were all added before create ran; if some are still missing,
        // addFormCell does the initialization once the last one arrives.
        if (_models.size() == _expectedModelCount) {
            generateDisplayedParameters();
            _adapter.initialize(_displayedSecNames, _displayedModels, _hiddenSections);
        }

        View v = LayoutInflater.from(context).inflate(R.layout.form_cell_container, coreView, false);
        RecyclerView lContainer = v.findViewById(R.id.recycle_view);
        lContainer.setItemAnimator(new DefaultItemAnimatorNoChangeAnimation());
        lContainer.setHasFixedSize(true);
        lContainer.setLayoutManager(new LinearLayoutManager(context));
        lContainer.setAdapter(_adapter);
        lContainer.addItemDecoration(new DividerItemDecoration(lContainer.getContext()){
            @Override
            public boolean skipDrawing(View currentView, View aboveView){
                // No divider is drawn on a separator cell or on the row directly below one.
                return (currentView instanceof SeparatorFormCell) || (aboveView instanceof SeparatorFormCell);
            }
        });
        return v;
    }


    public void addFormCell(BaseFormCellModel model) {
        _models.add(model);

        // Setup view if all models are added
        if (_adapter != null && _models.size() == _expectedModelCount) {
            generateDisplayedParameters();
            _adapter.initialize(_displayedSecNames, _displayedModels, _hiddenSections);
        }
    }

    // Generate new displaying models,
    // this function will generate a whole new copy of displayedModels
    // entire process in this function is O(n)
    public void generateDisplayedParameters() {
        _displayedModels.clear();
        _displayedSecNames.clear();
        _hiddenSections.clear();

        int modelCount = 0;
        // For example, rows [2, 1] with models A visible, B hidden, C hidden: section 0 shows [A],
        // and section 1 has nothing visible, so _hiddenSections becomes [1] and its name is not
        // displayed.
        for (int i = 0; i < _numOfSections; i++) {
            ArrayList<BaseFormCellModel> sectionModels = new ArrayList<>();
            for (int j = 0; j < _numOfRowsInSect.get(i); j++) {
                BaseFormCellModel singleModel = _models.get(modelCount);
                if (singleModel.isVisible()) {
                    sectionModels.add(singleModel);
                }
                modelCount++;
            }

            if (sectionModels.size() != 0) {
                _displayedModels.add(sectionModels);
                _displayedSecNames.add(_secNames.get(i));
            } else {
                _hiddenSections.add(i);
            }
        }
    }

    /**
     * Applies row-level changes using adapter positions: i + count is the displayed section index,
     * because count drops by one for each earlier section that is fully hidden, and j + marked is
     * the displayed row, because marked drops by one for each earlier row in the section that is
     * removed or invisible.
     */
    public void updateDisplayedModels() {

        int modelCount = 0;
        int count = 0;

        // traverse through the nested list of model
        for (int i = 0; i < _numOfSections ; i++) {
            int marked = 0;
            int size = _numOfRowsInSect.get(i);
            for (int j = 0; j < size; j++) {
                BaseFormCellModel singleModel = _models.get(modelCount);
                // Checks run in order display, removal, redraw, so a model asking for several
                // changes gets only the first one that matches; redraw is skipped for invisible
                // rows.
                if (singleModel.requiresDisplay()) {
                    _adapter.addItem(i + count, j  + marked, singleModel);
                } else if(singleModel.requiresRemoval()) {
                    _adapter.removeItem( i + count, j + marked);
                    marked--;
                } else if (singleModel.requiresRedraw() && singleModel.isVisible()) {
                    // For example, if row 0 is invisible (marked becomes -1) and row 1 is visible
                    // and needs a redraw, redrawItem gets row 1 + -1 = 0.
                    _adapter.redrawItem(i + count, j+ marked);
                } else if(!singleModel.isVisible()) {
                    marked--;
                }
                modelCount++;
            }
            // A section with no rows, or with all of them removed or invisible (for example size 3
            // and marked -3), has no displayed section, so later sections move up one index.
            if (size == 0 || (marked < 0 && (marked*-1) == size)) {
                count--;
            }

        }
    }
    /*
    * After the updating of the section it is necessary to clear the update info held on model
    *
    * */
    public void clearUpdateStatusInModel() {
        // The return values are discarded; the calls are made only for their effect on the model.
        int modelCount = 0;
        // traverse through the nested list of model
        for (int i = 0; i < _numOfSections ; i++) {
            int size = _numOfRowsInSect.get(i);
            for (int j = 0; j < size; j++) {
                BaseFormCellModel singleModel = _models.get(modelCount);
                singleModel.requiresDisplay();
                singleModel.requiresRemoval();
                singleModel.requiresRedraw();
                modelCount++;
            }
        }
    }

    public void updateCells(View v, JSONArray sections, String overrideStyle) {

    }

    public void redraw(View v, String overrideStyle) {
        if (_adapter == null) {
            return;
        }

        // The hidden sections are recomputed first so the adapter can compare them with what it
        // currently shows; if the section layout differs, section indices shift and a full
        // re-initialization replaces the row-level updates.
        generateDisplayedParameters();
        boolean sectChanged = _adapter.isDisplayedSectionChanged(_hiddenSections);
        if (sectChanged) {
            _adapter.initialize(_displayedSecNames, _displayedModels, _hiddenSections);
            clearUpdateStatusInModel();
        } else {
            updateDisplayedModels();
        }

        // Styling is applied after the adapter changes, and the view's first child is then asked
        // to lay out again; the cast expects v to be the LinearLayout that create inflated.
        StylingHelper.applyStyle(v, overrideStyle);
        ((LinearLayout)v).getChildAt(0).requestLayout();
    }

}
