/*
 * Base view for sections that list their items in a RecyclerView, with a header, a footer and an
 * optional persistent search view. initialize must run first, because it stores the model, creates
 * the header and footer helpers and finds the container that redraw, reloadData and reloadRow use.
 * The adapter is an EmptySectionAdapter while the model reports an empty section, and otherwise
 * one built by the subclass through createSectionAdapter. redraw switches between these two as the
 * data changes and otherwise only updates the item count. makeSearchable only takes effect if it
 * is called before initialize. makeFireConfigurationChanged sets a flag that
 * onConfigurationChanged reads. Adapter notifications are posted to this view's message queue
 * instead of being run inline.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.fiori.common.MDKCollectionsSearchView;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;
import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.EmptySectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;

import org.json.JSONObject;

/**
 * Base section class for collection sections backed by a RecyclerView, with optional header, footer and search view.
 */
public abstract class BaseCollectionSection extends LinearLayout implements ISectionView {
    BaseModel _model; //if this is searchable, must implement isSearchEnabled, isPersistentSearchMode
    RecyclerView _container;
    MDKCollectionsSearchView _searchView;
    SectionHeader _header;
    SectionFooter _footer;

    /**
     * When true, onConfigurationChanged posts updateLayoutForConfigChange. It defaults to false.
     */
    boolean _isFireConfigurationChanged;
    /**
     * Read only in initialize, so setting it afterwards does not show the search view.
     */
    boolean _isSearchable;
    
    Context _context;

    public BaseCollectionSection(Context context) {
        super(context);
        _context = context;
        // The section fills its parent's width and wraps its content in height.
        setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public BaseCollectionSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    protected void configureHeader() {
        _header.configureHeader(this, _model.headerModel());

        // Subclasses opt in through this hook. With the default of false, the spacing is kept even
        // when no header is used.
        if (hidesBeforeSectionSpacingIfNoHeader()) {
            if (!_model.headerModel().usesHeader()) {
                findViewById(R.id.before_section_spacing).setVisibility(View.GONE);
            }
        }
    }

    protected void configureFooter() {
        _footer.configureFooter(this, _model.footerModel());

        // Same opt-in rule as for the header, through hidesAfterSectionSpacingIfNoFooter.
        if (hidesAfterSectionSpacingIfNoFooter()) {
            if (!_model.footerModel().usesFooter()) {
                findViewById(R.id.after_section_spacing).setVisibility(View.GONE);
            }
        }
    }

    public void configureHeaderAndFooter() {
        if (_model == null) {
            return;
        }

        if (_model.headerModel() != null) {
            configureHeader();
        }

        if (_model.footerModel() != null) {
            configureFooter();
        }
    }

    public void makeSearchable() {
        _isSearchable = true;
    }

    public void makeFireConfigurationChanged() {
        _isFireConfigurationChanged = true;
    }
    @Override
    public void hideSeparator() {
        findViewById(R.id.separator).setVisibility(View.GONE);
    }

    public void setFocusMode(boolean focusMode) {
        this.setFocusable(focusMode);
        this.setFocusableInTouchMode(focusMode);
    }

    @Override
    public void initialize(BaseModel model) {
        _model = model;
        // Unlike configureHeaderAndFooter, there is no null check here, so model must be non-null.
        _model.setView(this);

        _header = new SectionHeader();
        _footer = new SectionFooter();
        configureHeaderAndFooter();

        RecyclerView.Adapter adapter;
        if (_model.hasEmptySection()) {
            adapter = new EmptySectionAdapter(model);
        } else {
            adapter = createSectionAdapter(model);
        }

        _container = findViewById(R.id.section_list);
        // A maximum of zero pooled views for view type 0 means views of that type are not kept for
        // reuse and are created again each time they are needed.
        _container.getRecycledViewPool().setMaxRecycledViews(0,0);
        LayoutUtil.getInstance().configureRecyclerViewWithLayoutManager(_container, adapter, this.getContext(), model);
        _searchView = findViewById(R.id.search);
        if(_searchView != null){
            _searchView.setScanIcon( getResources().getDrawable(R.drawable.ic_scan_24dp, _context.getTheme()) );
            ImageView closeButton = _searchView.findViewById(R.id.search_close_btn);
            if( closeButton != null ){
                closeButton.setColorFilter( _context.getColor(R.color.buttonGrey), PorterDuff.Mode.SRC_ATOP );
            }
            // Search is shown only when all four hold: makeSearchable was called, the model
            // implements ISearchable, search is enabled and persistent mode is on. In every other
            // case the view is hidden, but its focus mode is still set up.
            if (_isSearchable && _model instanceof ISearchable
                                && ((ISearchable) _model).isSearchEnabled()
                                && ((ISearchable) _model).isPersistentSearchMode()) {
                _searchView.initialize(((ISearchable) _model));
            } else {
                _searchView.setVisibility(GONE);
            }
            _searchView.initFocusMode(this);
        }
    }

    @Override
    public void refreshIndicators(){
        
    }

    @Override
    public void redraw(JSONObject data) {
        // The new data goes into the model first, so hasEmptySection and maxItemCount below
        // reflect it.
        _model.setData(data);
        if (_model.hasEmptySection()) {
            // For example, a list whose data just became empty swaps its section adapter for an
            // EmptySectionAdapter. If the EmptySectionAdapter is already in place, nothing is
            // replaced.
            if (_container.getAdapter() instanceof BaseCollectionSectionAdapter) {
                final EmptySectionAdapter adapter = new EmptySectionAdapter(_model);
                LayoutUtil.getInstance().configureRecyclerViewWithLayoutManager(_container, adapter, this.getContext(), _model);
            }
        } else if (_container.getAdapter() instanceof EmptySectionAdapter) {
            final BaseCollectionSectionAdapter adapter = createSectionAdapter(_model);
            LayoutUtil.getInstance().configureRecyclerViewWithLayoutManager(_container, adapter, this.getContext(), _model);
        } else {
            // Only reached when the section is not empty and the current adapter is not an
            // EmptySectionAdapter, so the adapter is the subclass's section adapter.
            BaseCollectionSectionAdapter adapter = (BaseCollectionSectionAdapter) _container.getAdapter();
            adapter.setItemCount(_model.maxItemCount());
        }

        configureHeaderAndFooter();

        // Posted, so the refresh runs later on the view's queue, after the adapter swap or count
        // update has been made.
        post(()->{_container.getAdapter().notifyDataSetChanged();});
    }

    @Override
    public void reloadData(int newItemCount) {
        // The count is stored in the model and read back, so the adapter gets the value the model
        // reports, not newItemCount directly.
        _model.setMaxItemCount(newItemCount);
        BaseCollectionSectionAdapter adapter = (BaseCollectionSectionAdapter) _container.getAdapter();
        adapter.setItemCount(_model.maxItemCount());
        post(()->{_container.getAdapter().notifyDataSetChanged();});
    }

    @Override
    public void reloadRow(int index) {
        // index is an adapter position, and only that row is rebound.
        post(()->{_container.getAdapter().notifyItemChanged(index);});
    }

    @Override
    public void setIndicatorState(JSONObject data){

    }

    @Override
    public void updateProgressBar(){

    }
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout update is deferred to a later message instead of running inside the
        // configuration callback.
        if (_isFireConfigurationChanged)
            post(()->{updateLayoutForConfigChange();});
    }

    @Override
    public void updateLayoutForConfigChange() {

    }

    /**
     * Called by initialize and redraw when the section has items. The result is always installed
     * through LayoutUtil.
     */
    protected abstract BaseCollectionSectionAdapter createSectionAdapter(BaseModel model);

    protected boolean hidesBeforeSectionSpacingIfNoHeader() {
        return false;
    }

    protected boolean hidesAfterSectionSpacingIfNoFooter() {
        return false;
    }

}
