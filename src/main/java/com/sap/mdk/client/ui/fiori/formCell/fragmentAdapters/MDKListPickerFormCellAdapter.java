/*
 * Drives a list picker on a modal page: a ListPickerModel supplies item count, ids and values,
 * while a GenericListPickerFormCellFragment renders rows and tracks selection. Callers run
 * setModel, then addListPickerFragment to push the fragment onto the page's child back stack, then
 * configureToolbar to find the page toolbar and install a search item. Each selection change
 * copies the fragment's value into mSelection and marks it dirty; the model learns the final
 * selection only in onNavigatingBack. Ids are model UUIDs or decimal positions, chosen by
 * supportsUniqueIdentifiers. Expanding search recolours the toolbar and feeds scan broadcasts into
 * the query.
 */
package com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCellAdapter;
import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCellFragment;
import com.sap.cloud.mobile.fiori.search.FioriSearchView;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.common.MDKCollectionsSearchView;
import com.sap.mdk.client.ui.fiori.formCell.models.ListPickerModel;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ids handed to the base adapter are Strings: either an item UUID from the model or the decimal
 * row position.
 */
public abstract class MDKListPickerFormCellAdapter<V extends View, T extends Serializable> extends GenericListPickerFormCellAdapter<V, String> implements IMDKListPickerAdapter
{
	//Adapter model that holds array data and represents list picker data
	protected ListPickerModel                              _model;

	//Reference to fragment representing the view of list picker
	protected GenericListPickerFormCellFragment<V, String> listPickerFragment;

	//Child fragment manager of the modal page hosting the list picker
	protected FragmentManager                              pageFragmentManager;

	//Toolbar of the page hosting the list picker
	protected Toolbar                                      pageToolbar;

	//Fragement representing grid layout of the page
	protected Fragment                                     gridLayoutFragment;

	/**
	 * Foreground activity taken from the model in setModel; colours, system services and the local
	 * broadcast manager all come from it, so setModel must run before those calls.
	 */
	private FragmentActivity                               _activity;

	/**
	 * Set on every selection change and cleared once onNavigatingBack has reported the selection,
	 * so the model is updated only when something changed.
	 */
	private Boolean                                        _selectionUpdateNeeded = false;

	/**
	 * Selection keys as Strings; replaced by the model's value() list in setModel, then cleared
	 * and refilled from the fragment on each change.
	 */
	private List<String>                                   mSelection             = new ArrayList<>();

	/**
	 * Scan receiver created on each search expansion and unregistered on collapse.
	 */
	private BroadcastReceiver                              mReceiver;
	/**
	 * Search menu item inflated into the page toolbar by onCreateOptionsMenu; null until then.
	 */
	private MenuItem                                       _searchMenu;
	/**
	 * Action view of the search menu item, set in onCreateOptionsMenu; also used to hide the
	 * keyboard and to receive scanned queries.
	 */
	protected MDKCollectionsSearchView                     _searchView;

	/**
	 * Links adapter and model both ways and seeds the selection from the model's current value.
	 * UUID-backed models load items incrementally, so a load is requested right away.
	 */
	public void setModel(ListPickerModel model)
	{
		_model = model;
		_model.setAdapter(this);

		_activity = _model.getForegroundActivity();

		mSelection = _model.value();

		if (_model.supportsUniqueIdentifiers()) {
		    _model.loadMoreItems();
		}
    }

	/**
	 * Refreshes the rows only when the fragment's view and its filterList both exist, otherwise
	 * does nothing; the notify is posted to the list view's queue rather than run inline.
	 */
	public void redraw()
	{
		View rootView        = listPickerFragment.getView();
		if (rootView != null) {
			View        listView = rootView.findViewById(R.id.filterList);
			if (listView != null) {
				listView.post(() -> listPickerFragment.notifyDataSetChanged());
			}
		}
	}

	/**
	 * Receives true when the toolbar search view expands and false when it collapses; it informs
	 * the model, toggles the scan receiver and restyles toolbar and search widgets.
	 */
	public void updateByActionViewState(Boolean expanded)
	{
		_model.updateActionViewExpandedStatus(expanded);

		if (expanded) {
			_registerScanBroadcastListener();
		} else {
			_unregisterScanBroadcastListener();
		}

		if (pageToolbar != null) {
			// Expanded uses a white background with grey icons and black text; collapsed uses the
			// base colour, clears the icon tints and uses white text.
			pageToolbar.setBackground(new ColorDrawable(_activity.getColor(expanded ? R.color.white : R.color.sap_ui_base_color)));
			for (int i = 0; i < pageToolbar.getChildCount(); i++) {
				// The collapse navigation button is found by its content description; only the
				// first match is tinted, then the loop stops.
				if ((pageToolbar.getChildAt(i) instanceof AppCompatImageButton) && pageToolbar.getChildAt(i).getContentDescription().equals("Collapse")) {
					AppCompatImageButton left_nav_button = (AppCompatImageButton) pageToolbar.getChildAt(i);
					if (expanded) {
						left_nav_button.setColorFilter(_activity.getColor(R.color.buttonGrey), PorterDuff.Mode.SRC_ATOP);
					} else {
						left_nav_button.clearColorFilter();
					}
					break;
				}
			}
		}

		if (_searchView != null) {
			_searchView.setBackgroundColor(_activity.getColor(expanded ? R.color.white : R.color.sap_ui_base_color));
			// The scan icon is loaded and tinted or cleared on every state change before being
			// handed to the search view.
			Drawable scanIcon = _activity.getResources().getDrawable(R.drawable.ic_scan, _activity.getTheme());
			if (expanded) {
				scanIcon.setColorFilter(_activity.getColor(R.color.buttonGrey), PorterDuff.Mode.SRC_ATOP);
			} else {
				scanIcon.clearColorFilter();
			}
			_searchView.setScanIcon(scanIcon);

			// Close button and text field are looked up by the appcompat SearchView's own ids;
			// either may be missing, hence the null checks.
			ImageView                      close    = _searchView.findViewById(R.id.search_close_btn);
			SearchView.SearchAutoComplete  editText = _searchView.findViewById(R.id.search_src_text);

			if (close != null) {
				if (expanded) {
					close.setColorFilter(_activity.getColor(R.color.buttonGrey), PorterDuff.Mode.SRC_ATOP);
				} else {
					close.clearColorFilter();
				}
			}

			if (editText != null) {
				// Hint colour is the same in both states; only the typed text colour flips.
				editText.setHintTextColor(_activity.getColor(R.color.hint_color));
				editText.setTextColor(_activity.getColor(expanded ? R.color.black : R.color.white));
			}
		}
	}

	/**
	 * Builds the picker fragment from the model (current value, single or multiple select,
	 * selected-section display, single selection clearable) and adds it to the modal page
	 * container with a back stack entry, so onNavigatingBack can pop it. With no modal page
	 * fragment nothing is added, though listPickerFragment is still set.
	 */
	public void addListPickerFragment() {
		listPickerFragment = new GenericListPickerFormCellFragment<V, String>(R.layout.picker_fragment_layout, R.id.filterList);
		listPickerFragment.setGenericListPickerAdapter(_activity, this);
		listPickerFragment.setValue(_model.value());
		listPickerFragment.setSingleSelectOnly(!_model.allowMultipleSelection());
		listPickerFragment.showSelected(_model.selectedSectionEnabled());
		listPickerFragment.setClearSingleSelection(true);

		pageFragmentManager = _getPageFragmentManager();

		if(pageFragmentManager != null) {
			FragmentTransaction transaction = pageFragmentManager.beginTransaction();

			transaction.add(R.id.list_picker_fragment_layout, listPickerFragment);
			transaction.setCustomAnimations(com.sap.cloud.mobile.fiori.R.anim.slide_in_right, com.sap.cloud.mobile.fiori.R.anim.slide_out_left);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Must follow addListPickerFragment, which sets pageFragmentManager. The first Toolbar child
	 * of the grid layout fragment's view becomes pageToolbar; if one is known, its menu is
	 * rebuilt. pageToolbar keeps any earlier value when no toolbar is found.
	 */
	public void configureToolbar() {
		//Find the fragment whose view is the NativeScript grid layout of the page
		if(pageFragmentManager != null) {
		    gridLayoutFragment = _getGridLayoutFragment(pageFragmentManager);
		}

		if (gridLayoutFragment instanceof Fragment) {
			ViewGroup layout = (ViewGroup) ((Fragment) gridLayoutFragment).getView();

			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i) instanceof Toolbar) {
					//Found page action bar
					pageToolbar = (Toolbar) layout.getChildAt(i);
					break;
				}
			}
		}

		if(pageToolbar != null) {
		    // Using the current height as the minimum stops the toolbar from getting shorter when
		    // its menu is replaced.
		    pageToolbar.setMinimumHeight(pageToolbar.getHeight());
			onCreateOptionsMenu();
		}
	}

	/**
	 * Requires pageToolbar to be set. Replaces the toolbar menu with the search item; the item
	 * stays visible only when the model is ISearchable with search enabled, otherwise it is
	 * hidden. Always returns true.
	 */
	public boolean onCreateOptionsMenu() {
		Menu menu = pageToolbar.getMenu();

		//Remove all items that may have already been added
		menu.clear();

		//Now add search menu item
		pageToolbar.inflateMenu(R.menu.menu_main);
		_searchMenu = menu.findItem(R.id.menu_search);

		// The cast fails unless the action view is an MDKCollectionsSearchView.
		_searchView = (MDKCollectionsSearchView) _searchMenu.getActionView();
		if (_searchView != null && _searchView instanceof FioriSearchView) {
			_searchView.setBackgroundResource(com.sap.cloud.mobile.fiori.R.color.transparent);
			_searchView.setIconifiedByDefault(true);
			// Unbounded max width lets the expanded field use the whole toolbar width.
			_searchView.setMaxWidth(Integer.MAX_VALUE);

			// Assumes current activity is the searchable activity
			SearchManager searchManager = (SearchManager) _activity.getSystemService(Context.SEARCH_SERVICE);
			_searchView.setSearchableInfo(searchManager.getSearchableInfo(_activity.getComponentName()));

			_searchMenu.setVisible(true);

			//Check if searching is requested by the current model
			if ((_model instanceof ISearchable) && ((ISearchable) _model).isSearchEnabled()) {
				// Configure listeners for the search view
				_searchView.initialize((ISearchable) _model);
			} else {
				_searchMenu.setVisible(false);
			}
		}

		// Return true to display menu
		return true;
	}

	/**
	 * Pops the picker off the page's child back stack, then, only if the selection changed,
	 * converts it with getSelections and sends it to the model through updateValueCallback.
	 */
	public void onNavigatingBack() {
		if(pageFragmentManager != null && pageFragmentManager.getBackStackEntryCount() > 0) {
			pageFragmentManager.popBackStack();
		}

		if (_selectionUpdateNeeded) {
			_updateSelections(getSelections());
			_selectionUpdateNeeded = false;
		}
	}

	/**
	 * Does nothing until the search menu item has been created.
	 */
	public void collapseToolBarActionView() {
		if (_searchMenu != null) {
			_searchMenu.collapseActionView();
		}
	}

	/**
	 * Sends the converted selection back to the fragment as a separate list from mSelection.
	 */
	public void setSelectedIndices() {
		List<String> selectedIndices = new ArrayList<>();

		selectedIndices.addAll(getSelections());

		if (listPickerFragment != null) {
			listPickerFragment.setValue(selectedIndices);
		}
	}

	/**
	 * Returns mSelection itself, rewritten in place into display keys while a search is active;
	 * the flag only picks which model adjustment is used.
	 */
	public List<String> getSelections() {
		if (_model.supportsUniqueIdentifiers()) {
			return _selectedUuidOrPositionProcessor(mSelection, true);
		} else {
			return _selectedUuidOrPositionProcessor(mSelection, false);
		}
	}

	@Override
	protected int getItemCount()
	{
		// Zero until a model is set, so no rows appear before setModel.
		int result = 0;

		if (_model != null) {
			result = _model.getItemCount();
		}

		return result;
	}

	/**
	 * Paging for UUID-backed models: binding the last row requests more. Example: with 20 items
	 * loaded, binding position 19 calls loadMoreItems; positional models never page.
	 */
	protected final void loadMoreItemsIfNeeded(int position) {
		if (_model.supportsUniqueIdentifiers()) {
			if (position == getItemCount() - 1) {
				_model.loadMoreItems();
			}
		}
	}

	@Override
	protected String getId(int position)
	{
		// Positional models use the decimal position, so position 3 gives "3"; UUID models use the
		// model's identifier for that row.
		String result = String.valueOf(position);

		if (_model.supportsUniqueIdentifiers()) {
			result = _model.getUUIDForItemAt(position);
		}

		return result;
	}

	@Override
	protected int getItemViewType(int position)
	{
		// Every row shares type 0, so onCreateView implementations receive the same viewType for
		// every row.
		return 0;
	}

	@Override
	protected void onSelectionChanged(String id, boolean selected)
	{
		super.onSelectionChanged(id, selected);

		// The model is not updated here; the change is reported in onNavigatingBack.
		_selectionUpdateNeeded = true;

		mSelection.clear();
		// The fragment's value is treated as authoritative; mSelection mirrors it after each
		// toggle.
		mSelection.addAll(listPickerFragment.getValue());

		// Only single-select pickers close search or the page automatically; multi-select leaves
		// both open.
		if (!_model.allowMultipleSelection()) {
			//Close the search view after one selection is made
			if (_model.isSearchEnabled() && ((selected && _model.isSearchCancelledAfterSelection()) || _model.isPickerDismissedOnSelection())) {
				InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);

				if ((_searchMenu != null && !_searchView.isIconified())) {
					_searchMenu.collapseActionView();
				}
			}

			//Close current page if requested
			if (_model.isPickerDismissedOnSelection()) {
				// The model owns the modal page and closes it.
				_model.closeListPickerFragmentPage();
			}
		}

	}

	/**
	 * Mutates and returns selectedKeys. Outside an active search the keys pass through unchanged;
	 * during a search they are replaced by the model's display-adjusted keys, and a single-select
	 * picker keeps only the last one. Example: adjusted keys ["2", "5"] with single select become
	 * ["5"].
	 */
	private List<String> _selectedUuidOrPositionProcessor(List<String> selectedKeys, boolean isUUID)
	{
		//Check if search is active
		if (_model instanceof ISearchable && _searchView != null && _searchView.getSearcher() != null && _searchView.getSearcher().searchActive()) {
			//If it is, we need to convert selected keys from search result coordinate system to the local filtered data
			//Path of selected items indices
			List<String> selectedIndexPathsAdjustedForDisplaying = isUUID ?  _model.adjustIndicesForDisplay(selectedKeys) : _model.adjustStaticIndicesForDisplay(selectedKeys);

			selectedKeys.clear();
			selectedKeys.addAll(selectedIndexPathsAdjustedForDisplaying);

			//Only keep single selected key in case multiple selection is not allowed
			if (!_model.allowMultipleSelection() && !selectedKeys.isEmpty()) {
				String singleSelectedKey = String.valueOf(selectedKeys.get(selectedKeys.size() - 1));
				selectedKeys.clear();
				selectedKeys.add(singleSelectedKey);
			}
		}
		return selectedKeys;
	}

	private void _updateSelectedIds(List<String> selectedIds)
	{
		// UUID-backed models receive the ids as a String array.
		_model.updateValueCallback(selectedIds.toArray(new String[0]));
	}

	/**
	 * Positional models receive ints; each key must be a decimal integer string or parseInt
	 * throws. Example: ["0", "4"] becomes {0, 4}.
	 */
	private void _updateSelectedIndexes(List<String> selectedIndexPaths)
	{
		int[] selectedPositions = new int[selectedIndexPaths.size()];

		for (int i = 0; i < selectedIndexPaths.size(); i++) {
			selectedPositions[i] = Integer.parseInt(selectedIndexPaths.get(i));
		}
		_model.updateValueCallback(selectedPositions);
	}

	private void _updateSelections(List<String> selections)
	{
		if (_model.supportsUniqueIdentifiers()) {
			_updateSelectedIds(selections);
		} else {
			_updateSelectedIndexes(selections);
		}
	}

	/**
	 * Null when the model has no modal page fragment, and callers then skip the transaction or the
	 * toolbar lookup.
	 */
	private FragmentManager _getPageFragmentManager() {
		Fragment modalPageFragment = (Fragment)_model.getModalPageFragment();
		if (modalPageFragment != null) {
			return modalPageFragment.getChildFragmentManager();
		}
		return null;
	}

	/**
	 * Returns the first child fragment whose root view class name matches the grid layout class,
	 * or null; each fragment must already have a view because getView is dereferenced.
	 */
	private Fragment _getGridLayoutFragment(FragmentManager fragmentManager) {
		List<Fragment> fragments = fragmentManager.getFragments();
		for (int idx = 0; idx < fragments.size(); idx++) {
			if (((Fragment)fragments.get(idx)).getView().getClass().getName().equals("org.nativescript.widgets.GridLayout")) {
				return fragments.get(idx);
			}
		}
		return null;
	}

	/**
	 * Listens on the local "SEARCHVIEW-SCAN" action; a non-empty "SCAN-RESULT" extra becomes the
	 * search query.
	 */
	private void _registerScanBroadcastListener() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String scanResult = intent.getStringExtra("SCAN-RESULT");
					//Make sure that we have scanned data
					if(scanResult != null && !scanResult.isEmpty()) {
						// Passing true submits the query instead of only filling it in.
						_searchView.setQuery(scanResult, true);
					}
				}
			}
		};

		LocalBroadcastManager.getInstance(_activity).registerReceiver(mReceiver, new IntentFilter("SEARCHVIEW-SCAN"));
	}

	/**
	 * Does nothing if no receiver was ever registered.
	 */
	private void _unregisterScanBroadcastListener()
	{
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(_activity).unregisterReceiver(mReceiver);
		}
	}
}
