package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@code GenericListPickerFormCellFragment} shows an customizable filter options as a list by defining the custom view and
 * binder. The list filter view shares the same view characteristics as ListPickerFormCell view. The microfocus breaks down
 * into two focuses
 * <li>microfocus on selected filter options with GenericListPickerFormCellAdapter</li>
 * <li>microfocus on clear all or done to reset/dismiss filter option</li>
 *
 * @param <V> item {@link View} type
 * @param <T> item id type
 */
public class GenericListPickerFormCellFragment<V extends View, T extends Serializable> extends Fragment {
    /**
     * Constructor
     *
     * @param layoutId        Default value of R.layout.picker_fragment_recycler_view if not set
     * @param recyclerViewId  Default value of R.id.filterList if not set
     */
    public GenericListPickerFormCellFragment(int layoutId, int recyclerViewId) {
        // Chaining to the no-arg constructor keeps picker_activity_layout as the outer layout;
        // layoutId is the inner layout inflated into it.
        this();
        mLayoutId = layoutId;
        mRecyclerViewId = recyclerViewId;
    }

    /* Uses picker_activity_layout as the fragment's layout */
    public GenericListPickerFormCellFragment() {
        // This layout must contain R.id.picker_layout, which receives the inner layout in
        // onViewCreated.
        super(R.layout.picker_activity_layout);
    }

    private static final String MAIN_VIEW_LAYOUT = "MAIN_VIEW_LAYOUT";
    private static final String RECYCLE_VIEW_LAYOUT = "RECYCLE_VIEW_LAYOUT";

    private int mLayoutId = R.layout.picker_fragment_recycler_view;
    private int mRecyclerViewId = R.id.filterList;

    private RecyclerView mRecyclerView;
    private GenericListPickerAdapterInternal<V, T> mGenericListPickerAdapterInternal;

    /**
     * Sets whether only a single item can be selected.
     *
     * @param singleSelection only allow single selection. If true, multi-choices will not be allowed
     */
    public void setSingleSelectOnly(boolean singleSelection) {
        // Each of these setters needs setGenericListPickerAdapter to have been called first; with
        // no adapter they throw a NullPointerException.
        mGenericListPickerAdapterInternal.setSingleSelect(singleSelection);
    }

    /**
     * Sets whether the selected items section is shown
     *
     * @param show show header
     */
    public void showSelected(boolean show) {
        mGenericListPickerAdapterInternal.setShowSelected(show);
    }

    /**
     * Sets whether a single selection is cleared when the selected item is clicked again
     *
     * @param clear clear flag for single selection
     */
    public void setClearSingleSelection(boolean clear) {
        mGenericListPickerAdapterInternal.setClearSingleSelection(clear);
    }

    public void setLeftToRight(boolean isLeftToRight) {
        mGenericListPickerAdapterInternal.setLeftToRight(isLeftToRight);
    }

    /**
     * Set label {@link CharSequence} on all items
     *
     * @param label label {@link CharSequence}
     */
    public void setAllItemLabel(CharSequence label) {
        mGenericListPickerAdapterInternal.setAllItemLabel(label);
    }

    /**
     * Set selected item header title
     *
     * @param label {@link CharSequence}
     */
    public void setSelectedItemLabel(CharSequence label) {
        mGenericListPickerAdapterInternal.setSelectedItemLabel(label);
    }

    /**
     * Notify the data has been changed, so update ui
     */
    public final void notifyDataSetChanged() {
        mGenericListPickerAdapterInternal.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inner layout is added to the R.id.picker_layout container of the root view, so
        // mRecyclerViewId has to be found in either layout.
        LayoutInflater.from(getContext()).inflate(mLayoutId, (ViewGroup) view.findViewById(R.id.picker_layout));
        mRecyclerView = view.findViewById(mRecyclerViewId);
        // With no matching RecyclerView nothing is shown and getValue() returns an empty list.
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            // The adapter may still be null here; setGenericListPickerAdapter attaches it later if
            // the view already exists.
            mRecyclerView.setAdapter(mGenericListPickerAdapterInternal);
        }
    }

    /**
     * Method to return value
     *
     * @return List the instance of selected id items
     */
    public List<T> getValue() {
        List<T> selections;
        RecyclerView.Adapter adapter = null;
        if (mRecyclerView != null) {
            adapter = mRecyclerView.getAdapter();
        }
        // A missing view, a missing adapter or another adapter type all give an empty, immutable
        // list; otherwise a copy of the selection is returned.
        if (adapter instanceof GenericListPickerAdapterInternal) {
            selections = new ArrayList<>(((GenericListPickerAdapterInternal<?, T>) adapter).getSelection());
        } else {
            selections = Collections.emptyList();
        }
        return selections;
    }

    /**
     * Method to set the values  to ListPickerFormCell
     *
     * @param value A list of the instance containing selected option id items
     */
    public void setValue(final List<T> value) {
        mGenericListPickerAdapterInternal.setSelections(value);
    }

    public void setGenericListPickerAdapter(Context context, GenericListPickerFormCellAdapter<V, T> adapter) {
        // A new internal adapter is created each time, so selections and flags set on an earlier
        // one are not carried over; configure after this call.
        this.mGenericListPickerAdapterInternal = new GenericListPickerAdapterInternal<>(context, adapter);
        if (this.mRecyclerView != null) {
            this.mRecyclerView.setAdapter(mGenericListPickerAdapterInternal);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Layout ids are saved so the same layouts can be used after recreation;
        // onCreate reads them back before the view is inflated.
        outState.putInt(MAIN_VIEW_LAYOUT, mLayoutId);
        outState.putInt(RECYCLE_VIEW_LAYOUT, mRecyclerViewId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mLayoutId = savedInstanceState.getInt(MAIN_VIEW_LAYOUT);
            mRecyclerViewId = savedInstanceState.getInt(RECYCLE_VIEW_LAYOUT);
        }
    }


}
