/*
 * Search bar for collection sections and list pickers. It passes typed and submitted text to a
 * Search debouncer and feeds scanned barcodes into the query. initialize must run before use,
 * because it reads the Search settings and installs every listener. A scanned value arrives in one
 * of two ways: the static onReceiveScanningResult rebroadcasts a pending barcode while an action
 * view is expanded, and gaining focus submits any pending barcode as the query. Focus changes also
 * switch the collection section's focus mode and the search icon.
 */
package com.sap.mdk.client.ui.fiori.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.search.FioriSearchView;
import com.sap.mdk.client.ui.fiori.barcodescanner.QRCodeReaderActionHandlerImpl;
import com.sap.mdk.client.ui.fiori.formCell.models.ListPickerModel;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.views.BaseCollectionSection;

public class MDKCollectionsSearchView extends FioriSearchView {

    public static final short REQUEST_CODE = 100;

    private ISearchable _modelToSearch;
    /**
     * Static and shared by every instance, it holds the application context of the most recently
     * constructed view. The static result handler uses it to broadcast.
     */
    private static Context _context;
    /**
     * Also static, so it reflects whichever instance last expanded or collapsed its action view.
     */
    private static boolean _actionViewMode;
    private Search _searcher;
    private ImageView _searchIconImage;
    private BaseCollectionSection _collectionSection;
    
   
    public MDKCollectionsSearchView(Context context) {
        super(context);
        // The application context is stored, so the static field does not hold an activity.
        _context = context.getApplicationContext();
    }

    public MDKCollectionsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context.getApplicationContext();
    }

    /**
     * Call once after construction. On a phone-sized screen, the side margins of the edit frame
     * are set to zero.
     */
    public void initialize(ISearchable searcher) {
        _modelToSearch = searcher;
        _searchIconImage = (ImageView)findViewById(R.id.search_mag_icon);

        setupSearchListeners();
        _searchIconImage.setImageResource(com.sap.mdk.client.ui.R.drawable.ic_search_black_24dp);
        boolean isTablet = Utility.isTablet(super.getContext());
        if(!isTablet) {
            LinearLayout searchViewFrame = (LinearLayout) findViewById(R.id.search_edit_frame);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)searchViewFrame.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }

    }
    public Search getSearcher() {
        return _searcher;
    }

    /**
     * Puts the section in focus mode and listens for 'receive-scanning-result' broadcasts, which
     * turn focus mode off. Unregistering first keeps a single registration even when this is
     * called repeatedly.
     */
    public void initFocusMode(BaseCollectionSection baseCollectionSection) {
        this._collectionSection = baseCollectionSection;
        this._collectionSection.setFocusMode(true);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("receive-scanning-result"));

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered again on reattach only when initFocusMode has set a section,
        // because the receiver uses that section.
        if (_collectionSection != null) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver,
                    new IntentFilter("receive-scanning-result"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered on detach, so a detached view no longer reacts to scan broadcasts.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mMessageReceiver);
        super.onDetachedFromWindow();
    }
    
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MDKCollectionsSearchView.this._collectionSection.setFocusMode(false);
        }
    };

    /**
     * Does nothing until some instance has been constructed and an action view is expanded.
     * Otherwise it takes and clears the pending barcode and sends its text locally as
     * SEARCHVIEW-SCAN with the extra SCAN-RESULT. requestCode, resultCode and data are not
     * examined.
     */
    public static void onReceiveScanningResult(int requestCode, int resultCode, Intent data, Context context) {
        if(_context == null || !_actionViewMode) return;
        Barcode barcode = QRCodeReaderActionHandlerImpl.pendingBarcode();
        if (barcode != null) {
            // Broadcast result to SearchView component
            Intent intent = new Intent("SEARCHVIEW-SCAN");
            intent.putExtra("SCAN-RESULT", barcode.displayValue);
            LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
        }
    }

    private void setupSearchListeners() {
        setVisibility(VISIBLE);

        // The hint, the scan button and the iconified state come from the Search settings.
        // BaseModel searches stay expanded, and others start as an icon.
        _searcher = _modelToSearch.getSearch();

        setQueryHint(_searcher.getPlaceHolder());

        if(_modelToSearch instanceof BaseModel) {
            setIconifiedByDefault(false);
        }else{
            setIconifiedByDefault(true);
        }
        setScanEnabled(_searcher.isScanEnabled());

        setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // On focus, a barcode still pending from the reader is submitted through setQuery
                // with submit set to true. That runs onQueryTextSubmit and so an immediate search.
                if(isFocused && view instanceof MDKCollectionsSearchView) {
                    _searcher.searchActive(true);
                    Barcode barcode = QRCodeReaderActionHandlerImpl.pendingBarcode();
                    if (view instanceof MDKCollectionsSearchView && barcode != null) {
                        // Submit a pending scanned value as the query
                        ((MDKCollectionsSearchView) view).setQuery(barcode.displayValue, true);
                    }
                    _searchIconImage.setImageResource(com.sap.mdk.client.ui.R.drawable.ic_arrow_back_black_24dp);

                }
                else {
                    // Losing focus hides the keyboard and ends the search state. A list picker is
                    // told through searchInProgress(false) instead of searchActive.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    if(_modelToSearch instanceof ISearchable && _modelToSearch instanceof ListPickerModel){
                        ((ListPickerModel) _modelToSearch).searchInProgress(false);
                    }else {
                        _searcher.searchActive(false);
                    }
                    if (!isFocused) {
                        // Returns the section to the focus mode that initFocusMode set up.
                        if(_collectionSection != null) {
                            _collectionSection.setFocusMode(true);
                        }
                        _searchIconImage.setImageResource(com.sap.mdk.client.ui.R.drawable.ic_search_black_24dp);
                    }
                }

            }
        });

        setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
            // Submitting skips both the delay and the minimum-length threshold.
            _searcher.scheduleImmediate(newText, _modelToSearch);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(_modelToSearch instanceof ISearchable) {
                    // Typing is debounced by the configured delay, and a list picker is also
                    // flagged as searching until focus is lost.
                    _searcher.scheduleWithDelay(newText, _modelToSearch);
                    if(_modelToSearch instanceof ListPickerModel){
                        ((ListPickerModel) _modelToSearch).searchInProgress(true);
                    }
                }
                return true;
            }
        });
        setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView carry out its default close handling after focus
                // is cleared.
                clearFocus();
                return false;
            }
        });

        setOnCollapseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus(); //will trigger onQueryTextFocusChangeListener
            }
        });

    }
    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        // Sets the static flag that onReceiveScanningResult requires, and tells the model that the
        // picker's search view is showing.
        _actionViewMode = true;
        this._modelToSearch.listPickerSearchViewChanged(true);
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        _actionViewMode = false;
        this._modelToSearch.listPickerSearchViewChanged(false);
    }

}
