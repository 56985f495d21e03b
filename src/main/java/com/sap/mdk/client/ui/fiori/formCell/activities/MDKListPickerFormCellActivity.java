/*
 * Screen that shows a list picker's items, takes the caption, prompt, item count and IDs from a
 * ListPickerModel, and writes the chosen values back to the form cell that opened it. setModel
 * must be called before onCreate for the title and footer prompt to appear; after the activity is
 * recreated, restoreData instead fetches the model and form cell from MDKListPickerModelRegister,
 * where saveData put them under the model's unique ID. Selections are translated through the model
 * while a search is active, and single-select pickers keep only the last one. The action bar and
 * search view switch between a light look when active and the styled or default colors when not.
 */
package com.sap.mdk.client.ui.fiori.formCell.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCellActivity;
import com.sap.cloud.mobile.fiori.search.FioriSearchView;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.barcodescanner.QRCodeReaderActionHandlerImpl;
import com.sap.mdk.client.ui.fiori.common.MDKCollectionsSearchView;
import com.sap.mdk.client.ui.fiori.formCell.models.ListPickerModel;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;
import com.sap.mdk.client.ui.styling.Style;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Base list picker screen: item IDs and selections are strings holding either the model's UUIDs or
 * plain positions, depending on supportsUniqueIdentifiers.
 */
public abstract class MDKListPickerFormCellActivity<V extends View, T extends Serializable> extends GenericListPickerFormCellActivity<V, String> implements IListPickerActivity {

    // Request code used when launching the barcode scanner
    private static final int BARCODE_SCAN_REQUEST_CODE = 100;

    private GenericListPickerFormCell listPickerFormCell;
    /**
     * Bundle key for the model's unique ID; restoreData reads it back to find the registered
     * model.
     */
    private final String MODEL_KEY = "modelUID";

    private MenuItem _searchMenu;
    protected MDKCollectionsSearchView _searchView;
    /**
     * Cached toolbar button whose content description is "Collapse"; it is searched for on every
     * styling call until one is found.
     */
    private AppCompatImageButton _toolbarCollapseBtn = null;
    protected ListPickerModel _model;

    public void setModel(ListPickerModel model) {
        _model = model;
    }

    @Override
    public void redraw() {
        View v = findViewById(R.id.filterList);
        if (v != null) {
            // Posting puts the refresh on the view's message queue, so it runs after the current
            // UI work instead of during it.
            v.post(() -> this.notifyDataSetChanged());
        }
    }

    @Override
    public void updateActionBarTheme(Boolean isActive) {
        ApplyActionBarAndStatusBarStyle(isActive);
        if(_searchView != null) {
            ImageView closeButton = ((ImageView) _searchView.findViewById(R.id.search_close_btn));
            SearchView.SearchAutoComplete searchText = _searchView.findViewById(R.id.search_src_text);
            // Active means a white search bar with dark text and grey icons; inactive means the
            // base color with white text.
            _searchView.setBackgroundColor(this.getColor(isActive ? R.color.white : R.color.sap_ui_base_color));
            _searchView.setScanIcon(getResources().getDrawable(isActive ? R.drawable.ic_scan_24dp : R.drawable.ic_scan, this.getTheme()));
            if (closeButton != null) {
                if (isActive) {
                    closeButton.setColorFilter(this.getColor(R.color.buttonGrey), PorterDuff.Mode.SRC_ATOP);
                } else {
                    closeButton.clearColorFilter();
                }
            }
            if (searchText != null) {
                searchText.setHintTextColor(this.getColor(R.color.hint_color));
                searchText.setTextColor(this.getColor((isActive ? R.color.black : R.color.white)));
            }
        }
    }

    /**
     * With updateActionBar true, the bar is white and the status bar uses the hint color; with
     * false, the ActionBar background from the global styles is used, or the default base and
     * footer colors when none is defined.
     */
    private void ApplyActionBarAndStatusBarStyle(Boolean updateActionBar) {
        ActionBar actionBar = this.getSupportActionBar();
        Window window = this.getWindow();
        Toolbar toolbar = window.getDecorView().findViewById(R.id.action_bar);

        // Look up the toolbar's collapse button once
        if (toolbar != null && _toolbarCollapseBtn == null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof AppCompatImageButton) {
                    if (toolbar.getChildAt(i).getContentDescription().equals("Collapse")) {
                        _toolbarCollapseBtn = (AppCompatImageButton) toolbar.getChildAt(i);
                    }
                }
            }
        }

        Style actionBarStyle = null;
        JSONObject styles = StylingHelper.getStyles();
        if (styles != null) {
            JSONObject actionBarStyleJSON = styles.optJSONObject("ActionBar");
            if (actionBarStyleJSON != null) {
                actionBarStyle = new Style("ActionBar", actionBarStyleJSON);
            }
        }

        // A styled background color is applied only when both the ActionBar style and its
        // background color exist.
        if ((actionBarStyle != null) && (actionBarStyle.getBackgroundColor() != null)) {
            window.setStatusBarColor(updateActionBar ? this.getColor(R.color.hint_color) : actionBarStyle.getBackgroundColor());
            actionBar.setBackgroundDrawable(new ColorDrawable(updateActionBar ? this.getColor(R.color.white) : actionBarStyle.getBackgroundColor()));
        } else {
            window.setStatusBarColor(this.getColor(updateActionBar ? R.color.hint_color : R.color.sap_ui_page_footer_background));
            actionBar.setBackgroundDrawable(new ColorDrawable(this.getColor(updateActionBar ? R.color.white : R.color.sap_ui_base_color)));
        }

        // The caption's color, size (in dp) and font style are changed only where the style
        // defines them.
        if ((actionBarStyle != null) && (toolbar.getChildAt(0) instanceof TextView)) {
            TextView toolbarCaption = (TextView) toolbar.getChildAt(0);
            toolbarCaption.setText(toolbarCaption.getText());
            if (actionBarStyle.getFontColor() != null) {
                toolbarCaption.setTextColor(actionBarStyle.getFontColor());
            }
            if (actionBarStyle.getFontSize() != null) {
                toolbarCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actionBarStyle.getFontSize());
            }
            if (actionBarStyle.getFontStyle() != null) {
                // Passing the current typeface keeps the font family and changes only the style.
                toolbarCaption.setTypeface(toolbarCaption.getTypeface(), actionBarStyle.getFontStyle());
            }
        }

        if(_toolbarCollapseBtn != null) {
            if (updateActionBar) {
                _toolbarCollapseBtn.setColorFilter(this.getColor(R.color.buttonGrey), PorterDuff.Mode.SRC_ATOP);
            } else {
                _toolbarCollapseBtn.clearColorFilter();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            if (_model != null) {
                bar.setTitle(_model.caption());
                _model.loadMoreItems();
            }
        }

        ApplyActionBarAndStatusBarStyle(false);

        RecyclerView recyclerView = findViewById(R.id.filterList);
        if (recyclerView != null) {

            // With wrap_content height, the footer added below takes the space right after the
            // last item.
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Inflate the prompt item into the footer of the ListView
            LinearLayout layout = (LinearLayout) findViewById(R.id.picker_layout);
            if (layout != null) {
                // With attachToRoot true, the footer is appended to picker_layout and its prompt
                // text is filled from the model.
                if (getLayoutInflater().inflate(R.layout.list_picker_footer, layout, true) != null) {
                    TextView textView = (TextView) findViewById(R.id.footer);
                    if (_model != null) {
                        textView.setText(_model.prompt());
                    }
                }
            }
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // Every row uses the same view type.
        return 0;
    }

    @Override
    protected int getItemCount() {
        return (_model != null) ? _model.getItemCount() : 0;
    }

    // Loads more items when the last item is reached
    protected final void loadMoreItemsIfNeeded(int position) {
        if(_model.supportsUniqueIdentifiers()) {
            if (position == getItemCount() - 1)
                _model.loadMoreItems();
        }
    }

    @Override
    protected void restoreData(@Nullable Bundle savedInstanceState) {
        String modelUid = savedInstanceState == null ? null : savedInstanceState.getString(MODEL_KEY);
        if (modelUid != null) {
            _model = MDKListPickerModelRegister.getInstance().getModel(modelUid);
            _model.setActivity(this);
            listPickerFormCell = MDKListPickerModelRegister.getInstance().getPicker(modelUid);
        }
    }

    @NonNull
    @Override
    protected Bundle saveData() {
        Bundle bundle = new Bundle();
        bundle.putString(MODEL_KEY, _model.uniqueID());
        bundle.putString(String.valueOf(com.sap.cloud.mobile.fiori.R.string.list_picker_activity_title), _model.caption());

        MDKListPickerModelRegister.getInstance().queueModelForActivity(_model, listPickerFormCell);
        return bundle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // _model must be non-null here.
        _model.unregisterActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        _searchView = (MDKCollectionsSearchView) searchItem.getActionView();
        // The instanceof check also rules out null, so nothing below runs without a search view.
        if (_searchView != null && _searchView instanceof FioriSearchView) {
            _searchView.setBackgroundResource(com.sap.cloud.mobile.fiori.R.color.transparent);
            _searchView.setIconifiedByDefault(true);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            _searchView.setMaxWidth(Integer.MAX_VALUE); // Make sure that the search view is expanded to full width

            _searchMenu = menu.findItem(R.id.menu_search);
            // Initialize the model searcher..
            if (_model instanceof ISearchable && ((ISearchable) _model).isSearchEnabled()) {
                _searchView.initialize((ISearchable) _model);
            } else {
                _searchMenu.setVisible(false);
            }
        }
        return true;
    }


    public void setListPicker(GenericListPickerFormCell listPickerFormCell) {
        this.listPickerFormCell = listPickerFormCell;
    }

    public void setSelectedIndices() {
        List<String> selections = getSelections();
        // An empty selection leaves the form cell's value unchanged.
        if (!selections.isEmpty()) {
            if(listPickerFormCell != null) {
                listPickerFormCell.setValue(selections);
            }
        }
    }

    @Override
    public List<String> getSelections() {
        if(_model.supportsUniqueIdentifiers()) {
            return selectedUuidOrPositionProcessor(super.getSelections(), true);
        } else {
            return selectedUuidOrPositionProcessor(super.getSelections(), false);
        }
    }

    /**
     * Without an active search, the selections are returned unchanged; with one, the list is
     * rewritten in place with the model's adjusted values and stored back through setSelections.
     */
    private List<String> selectedUuidOrPositionProcessor(List<String> selections, boolean processingForUUID) {
        // we process the selections only if the model is of type ISearchable
        if (_model instanceof ISearchable && _searchView != null && _searchView.getSearcher() != null && _searchView.getSearcher().searchActive()) {
                // Translate the selections while a search is active
                final List<String> adjustedIndices = processingForUUID ? _model.adjustIndicesForDisplay(selections) : _model.adjustStaticIndicesForDisplay(selections);
                selections.clear();
                selections.addAll(adjustedIndices);

                // Single select list pickers keep only one selection
                if (listPickerFormCell != null && listPickerFormCell.isSingleSelectOnly() && !selections.isEmpty()) {
                    // For example, adjusted selections ["3", "7"] become ["7"].
                    String lastValue = String.valueOf(selections.get(selections.size() - 1));
                    selections.clear();
                    selections.add(lastValue); // keep only the last position index selected.
                }
                super.setSelections(selections);
            }
        return selections;
    }

    @Override
    public String getId(int i) {
        // The ID is the model's UUID for the row, or the position as text, for example "4" for row
        // 4.
        if(_model.supportsUniqueIdentifiers()) {
            return _model.getUUIDForItemAt(i);
        } else {
            return String.valueOf(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned code is read even for other request codes, but it goes into the search only
        // for a successful scan; the search view must already exist. The superclass always gets
        // the result.
        Barcode barcode = QRCodeReaderActionHandlerImpl.pendingBarcode();
        if (requestCode == BARCODE_SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK && barcode != null) {
            _searchView.setQuery(barcode.displayValue, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The register entry is removed only after super.onBackPressed returns.
        MDKListPickerModelRegister.getInstance().removeModel(_model.uniqueID());
    }

    @Override
    protected void onSelectionChanged(String position, boolean newState) {
        super.onSelectionChanged(position, newState);

        // In single select list pickers that cancel the search after selection,
        // the search view is collapsed after a selection is done.
        if (newState && _model.isSearchEnabled() && _model.isSearchCancelledAfterSelection()) {
            if (listPickerFormCell != null && listPickerFormCell.isSingleSelectOnly() && _searchMenu != null) {
                if (!_searchView.isIconified()) {
                    _searchMenu.collapseActionView();
                }
            }
        }
    }
}
