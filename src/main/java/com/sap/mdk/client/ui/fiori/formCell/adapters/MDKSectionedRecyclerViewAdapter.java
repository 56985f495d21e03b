/*
 * RecyclerView adapter that shows form-cell models in sections, with a header for each section
 * whose name is non-empty. initialize copies the names, rows and hidden-section indices into the
 * adapter's own lists. addItem, removeItem and redrawItem turn a section/row pair into an absolute
 * adapter position through getAbsoluteRow and notify only that position. View types come from each
 * model's widget type, except that extension views supply their own type and creator. Binding
 * passes each cell to AdapterFactory.fillCell.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCellCreator;
import com.sap.cloud.mobile.fiori.formcell.SectionedRecyclerViewAdapter;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ExtensionModel;
import com.sap.mdk.client.ui.fiori.formCell.views.IExtensionView;

import java.util.ArrayList;

public class MDKSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Outer index is the section and inner index is the row. It must stay aligned index for index
     * with _secNames, because hasHeader reads names by section index.
     */
    private ArrayList<ArrayList<BaseFormCellModel>> _models = new ArrayList<>();
    private ArrayList<String> _secNames = new ArrayList<>();
    /**
     * Hidden-section indices as last passed to initialize. Only isDisplayedSectionChanged reads
     * them.
     */
    private ArrayList<Integer> _hiddenSections = new ArrayList<>();
    private final Context _context;

    public  MDKSectionedRecyclerViewAdapter(@NonNull Context context) {
        this._context = context;
        // With headers on, footers off and separators on, each row has a fixed layout that
        // getAbsoluteRow assumes: a header per named section and a separator between sections.
        this.setHeaderEnabled(true);
        this.setFooterEnabled(false);
        this.setSeparatorEnabled(true);
        // Button and extension cells use this module's layouts, keyed by the widget-type ordinal
        // that getItemViewType returns.
        this.registerCellCreator(FormCell.WidgetType.EXTENSION_CELL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.extension_form_cell, parent, false);
            }
        });
        this.registerCellCreator(FormCell.WidgetType.BUTTON.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.button_form_cell, parent, false);
            }
        });
    }

    @NonNull
    @Override
    public FormCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FormCell.WidgetType.SIGNATURE_CAPTURE_CELL.ordinal()) { // SignatureCapture delegates to SimpleCell
            return super.onCreateViewHolder(parent, FormCell.WidgetType.SIMPLE_CELL.ordinal());
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Clears the lists, then copies element by element, so later edits to the caller's lists do
     * not reach the adapter. A full refresh follows.
     */
    public void initialize(ArrayList<String> sectionNames, ArrayList<ArrayList<BaseFormCellModel>> tableData, ArrayList<Integer> hiddenSections) {
        _models.clear();
        _secNames.clear();
        _hiddenSections.clear();

        for (int j = 0; j < tableData.size(); j++) {
            ArrayList<BaseFormCellModel> tempArr = new ArrayList<>();
            for (int i = 0; i < tableData.get(j).size(); i++) {
                tempArr.add(tableData.get(j).get(i));
            }
            _models.add(tempArr);
        }
        for (int i = 0; i < sectionNames.size(); i++) {
            _secNames.add(sectionNames.get(i));
        }
        for (int i = 0; i < hiddenSections.size(); i++) {
            _hiddenSections.add(hiddenSections.get(i));
        }
        this.notifyDataSetChanged();
    }

    /**
     * True when the stored hidden list differs in size from the given list or holds an index the
     * given list lacks; order is ignored. Stored [1,3] against [3,1] gives false, and against
     * [1,2] gives true. Duplicates can hide a change: [1,1] against [1,2] gives false.
     */
    public boolean isDisplayedSectionChanged(ArrayList<Integer> displayedSections) {
        if (_hiddenSections.size() != displayedSections.size()) {
            return true;
        } else {
            for(int i = 0 ; i < _hiddenSections.size();  i++) {
                if (!displayedSections.contains(_hiddenSections.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * i is the section and j is the row within it.
     */
    public void redrawItem(int i , int j){
        this.notifyItemChanged(getAbsoluteRow(i,j));
    }

    public void addItem(int i , int j, @NonNull BaseFormCellModel model){
        // The position is computed before the insert, which is where the new row will appear.
        int row = getAbsoluteRow(i,j);
        _models.get(i).add(j,model);
        this.notifyItemInserted(row);
    }

    public void removeItem(int i , int j){
        int row = getAbsoluteRow(i,j);
        _models.get(i).remove(j);
        this.notifyItemRemoved(row);
    }

    /**
     * Counts one for each named section up to and including the target, one separator for each
     * earlier section, the rows of earlier sections, and then the row. With names ["A","","B"] and
     * sizes 2, 3 and 1, section 2 row 0 gives 2 headers + 2 separators + 5 rows = 9.
     */
    int getAbsoluteRow(int section, int row) {
        int result = 0;
        for (int cnt = 0; cnt <= section; cnt++) {
            if (hasHeader(cnt)) {
                result++;
            }
            if (cnt < section) {
                result++; // separator
            }
        }
        for (int cnt = 0; cnt < section; cnt++) {
            result += _models.get(cnt).size();
        }
        return result + row;
    }

    public Context getContext()  {
        return _context;
    }

    @Override
    public int getNumberOfSections() {
        return _models.size();
    }

    @Override
    public int getItemCountForSection(int position) {
        // With no sections it returns 0 instead of indexing an empty list.
        if (_models.size() == 0) {
            return 0;
        } else {
            return _models.get(position).size();
        }
    }

    @Override
    public int getItemViewType(int section, int row) {
        // For an extension model whose view is an IExtensionView, a creator for the view's own
        // type is registered here, so it is in place when a holder of that type is created. All
        // other models map to their widget-type ordinal.
        BaseFormCellModel model = _models.get(section).get(row);
        if (model instanceof ExtensionModel) {
            Object obj = ((ExtensionModel)model).getView();
            if (obj instanceof IExtensionView) {
                final IExtensionView view = (IExtensionView)obj;
                final int viewType = view.getItemViewType();
                this.registerCellCreator(viewType, new FormCellCreator() {
                    @Override
                    public View onCreateCell(ViewGroup parent) {
                        return view.createCell(parent);
                    }
                });
                return viewType;
            }
        }
        return model.widgetType().ordinal();
    }

    @Override
    public void onBindCellHolder(@NonNull FormCellHolder holder, int section, int row) {
        BaseFormCellModel model = _models.get(section).get(row);
        // Every bound view must be a FormCell; any other view raises IllegalArgumentException.
        if (holder.itemView instanceof  FormCell) {
            AdapterFactory.fillCell((FormCell)holder.itemView,model);
        } else {
            throw new IllegalArgumentException("View should be a FormCell");
        }
    }

    @Override
    protected void onBindHeader(@NonNull FormCellHolder holder, int section) {
        // The header view is cast to SectionHeaderFooter and shows the section's name.
        SectionHeaderFooter header = (SectionHeaderFooter)holder.itemView;
        header.setValue(_secNames.get(section));
    }

    @Override
    protected boolean hasHeader(int section) {
        // An empty name means the section has no header. getAbsoluteRow relies on this same test.
        return !_secNames.get(section).isEmpty();
    }

    @Override
    protected boolean hasFooter(int section) {
        // Uses the same test as hasHeader, although the constructor turns footers off.
        return !_secNames.get(section).isEmpty();
    }

}
