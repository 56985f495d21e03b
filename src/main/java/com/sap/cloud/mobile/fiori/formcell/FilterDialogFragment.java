package com.sap.cloud.mobile.fiori.formcell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * The DialogFragment-based parent class for implementing an easily-configurable Filter UI pattern.
 *
 * A subclass of the class:
 * * should override method {@link #getNumberOfSections()}, {@link #getCountOfItemsInSection(int)}, {@link #getCellTypeInSectionAtRow(int, int)},
 * * {@link #fillCellAtPosition(int, int, FormCell)}, {@link #filterHasChanged()} and {@link #resetChangeHandler()} to control the behaviour of the dialog.
 */
public abstract class FilterDialogFragment extends DialogFragment implements Toolbar.OnMenuItemClickListener {

    private SectionedRecyclerViewAdapter mSectionedAdapter;
    private static final String LIST_STATE_KEY = "LIST_STATE_KEY";
    private LinearLayoutManager mLayoutManager = null;
    private Parcelable mListState;
    private OnApplyListener mApplyListener;
    private OnDismissListener mDismissListener;

    /**
     * Returns the number of sections in the adapter.
     *
     * @return the number of section
     */
    abstract protected int getNumberOfSections();

    /**
     * Returns the number of rows for a given section in the adapter.
     *
     * @param section the section index
     * @return the number of rows for a given section in the adapter
     */
    abstract protected int getCountOfItemsInSection(int section);

    /**
     * Returns the widget type for a given section and row index in the adapter
     *
     * @param section the section index
     * @param row the row index
     * @return the widget type for a given section and row index in the adapter
     */
    abstract protected FormCell.WidgetType getCellTypeInSectionAtRow(int section, int row);

    /**
     * Fill the data at given section and row index.
     *
     * @param section the section index
     * @param row the row index
     * @param formCell the form cell
     */
    abstract protected void fillCellAtPosition(int section, int row, FormCell formCell);

    /**
     * Reports whether the filter criteria have changed. If so, dismissing the dialog asks the
     * user whether the changes should be applied.
     *
     * @return true if the filter criteria have changed
     */
    abstract protected boolean filterHasChanged();

    /**
     * Resets the filter criteria; called when the reset button is tapped.
     */
    abstract protected void resetChangeHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Uses the activity's inflater when attached, otherwise the one passed in.
        if (getActivity() != null){
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_fuifilter, container, false);
        }
        else {
            view = inflater.inflate(R.layout.fragment_fuifilter, container, false);
        }
        Drawable icon = getResources().getDrawable(R.drawable.ic_close_black_24dp,getContext().getTheme());
        icon.setTint(ContextCompat.getColor(getContext(), R.color.FioriAppBarText));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.filter_toolbar);
        toolbar.inflateMenu(R.menu.filter_activity_menu);
        toolbar.setTitle(R.string.filter_actionbar_title);
        toolbar.setNavigationIcon(icon);
        toolbar.setOnMenuItemClickListener(this);
        // handle the cancel fragment
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RecyclerView recycle = (RecyclerView) view.findViewById(R.id.recycle_view);
        recycle.setHasFixedSize(true);
        // Kept in a field so the scroll position can be saved and restored.
        mLayoutManager = new LinearLayoutManager(getContext());
        recycle.setLayoutManager(mLayoutManager);
        mSectionedAdapter = new SectionedRecyclerViewAdapter() {
            @Override
            public int getItemCountForSection(int section) {
                return getCountOfItemsInSection(section);
            }

            @Override
            public void onBindCellHolder(FormCellHolder holder, int section, int row) {
                // Bound item views must be FormCell instances, or this cast fails.
                FormCell cell = (FormCell) holder.itemView;
                fillCellAtPosition(section, row, cell);
            }
            @Override
            public int getItemViewType(int section, int row) {
                // The widget type's ordinal is the view type, matching FormCell.getCellType.
                return getCellTypeInSectionAtRow(section, row).ordinal();
            }

            @Override
            public int getNumberOfSections() {
                return FilterDialogFragment.this.getNumberOfSections();
            }
        };
        recycle.setAdapter(mSectionedAdapter);
        Button btn = (Button) view.findViewById(R.id.reset_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetChangeHandler();
                // Rebinds every row so the cells show the state left by resetChangeHandler.
                mSectionedAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the content view is set, which happens later
        // for a DialogFragment.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Releasing the back key goes through dismiss(), which may ask to apply changes
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dismiss();
                    return true; // pretend we've processed it
                } else
                    return false; // pass on to be processed as normal
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                Point size = new Point();
                WindowManager wm = window.getWindowManager();
                if(wm != null){
                    Display display = wm.getDefaultDisplay();
                    display.getSize(size);
                    // Both sides derive from the shorter screen side, so the dialog keeps one size
                    // in either orientation; on 1080×1920 it becomes 810×1026. This is set before
                    // super.onResume.
                    int width = (int) (Math.min(size.x, size.y) * 0.75);
                    int height = (int) (Math.min(size.x, size.y) * 0.95);
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }

        super.onResume();

    }
    @Override
    public void dismiss() {
        // There are three paths. With changes and a showing dialog, the user is asked before
        // closing. Without changes, the dialog closes directly. When the fragment shows no dialog,
        // only the dismiss listener is told.
        if (filterHasChanged() && getDialog() != null) {
            // In case the user has forgotten to apply new filter.
            Dialog confirmChangeDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.filter_confirm_title)
                    .setMessage(R.string.filter_confirm_message)
                    .setPositiveButton(R.string.filter_apply_filter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Calls the superclass dismiss so this override and its prompt are not
                            // re-entered. The fragment closes before onApply runs.
                            FilterDialogFragment.super.dismiss();
                            if (mApplyListener != null)
                                mApplyListener.onApply();
                        }
                    })
                    .setNegativeButton(R.string.filter_confirm_discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Discard closes without calling the apply listener.
                            FilterDialogFragment.super.dismiss();
                        }
                    }
                    )
                    .create();

            confirmChangeDialog.getWindow().setDimAmount(0.6f);
            confirmChangeDialog.show();
        } else if (getDialog() != null) {
            super.dismiss();
        } else if (getDialog() == null && mDismissListener != null){
            mDismissListener.onDismiss();
        }
    }

    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Resets first and rebinds the rows, so the dialog closes with cleared criteria.
            resetChangeHandler();
            mSectionedAdapter.notifyDataSetChanged();
            dismiss();
            return true;
        } else if (item.getItemId() == R.id.applyFilterButton) {
            if (mApplyListener != null) {
                mApplyListener.onApply();
            }
            super.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list's scroll position under LIST_STATE_KEY.
        mListState = mLayoutManager.onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, mListState);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null) {
            // This runs after onCreateView, so mLayoutManager exists when the scroll position is
            // restored.
            mListState = bundle.getParcelable(LIST_STATE_KEY);
            mLayoutManager.onRestoreInstanceState(mListState);
        }
    }

    /**
     * Sets the listener which is notified when the filter is applied.
     * @param listener: The listener assigned to this fragment for handling apply
     */
    public void setApplyListener(OnApplyListener listener) {
        mApplyListener = listener;
    }

    /**
     * Sets the listener which is notified when dismiss() is called while the fragment shows no dialog.
     * @param listener the listener for handling dismiss
     */
    public void  setDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Called when the filter is applied, either from the apply menu item or from the change
     * prompt.
     */
    public interface OnApplyListener {
        void onApply();
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
