/*
 * Flattens sections into one RecyclerView list. getItemCount adds up rows plus the optional
 * header, footer and separator rows, and locate walks the sections in the same order to turn a
 * flat position back into a section and row, so the two must always count alike. Header and footer
 * rows use the SECTION_HEADER_FOOTER view type and separators use Separator; other rows use the
 * subclass's type. onCreateViewHolder prefers a registered creator over the built-in cell, and
 * onBindViewHolder sends each row to its header, footer or row binder.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * A list of form cells in sections. Per section the flat list holds a header row (when headers are
 * enabled and {@link #hasHeader(int)}), the section's rows and a footer row (when footers are enabled
 * and {@link #hasFooter(int)}); with separators enabled one separator row stands between sections.
 * Cells are made by the {@link FormCellCreator} registered for their view type, else by their
 * {@link FormCell.WidgetType}.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<SectionedRecyclerViewAdapter.FormCellHolder> {
    /**
     * Negative markers cannot clash with real row indices, which start at 0.
     */
    private static final int HEADER = -1;
    private static final int FOOTER = -2;
    private static final int SEPARATOR = -3;

    /**
     * Keyed by view type; registering a creator for a built-in type replaces the built-in cell for
     * that type.
     */
    private final SparseArray<FormCellCreator> mCellCreators = new SparseArray<>();
    private boolean mHeaderEnabled;
    private boolean mFooterEnabled;
    private boolean mSeparatorEnabled;

    public abstract int getNumberOfSections();

    public abstract int getItemCountForSection(int section);

    public abstract int getItemViewType(int section, int row);

    public abstract void onBindCellHolder(FormCellHolder holder, int section, int row);

    protected void onBindHeader(FormCellHolder holder, int section) {
    }

    protected void onBindFooter(FormCellHolder holder, int section) {
    }

    protected boolean hasHeader(int section) {
        return true;
    }

    protected boolean hasFooter(int section) {
        return true;
    }

    /**
     * No notify call is made, so the list keeps its old positions until the adapter is refreshed.
     */
    public void setHeaderEnabled(boolean enabled) {
        mHeaderEnabled = enabled;
    }

    public void setFooterEnabled(boolean enabled) {
        mFooterEnabled = enabled;
    }

    public void setSeparatorEnabled(boolean enabled) {
        mSeparatorEnabled = enabled;
    }

    public void registerCellCreator(int viewType, FormCellCreator creator) {
        mCellCreators.put(viewType, creator);
    }

    /**
     * Finds the section and the row of a flat position; the row is HEADER, FOOTER or SEPARATOR for
     * those rows.
     */
    private int[] locate(int position) {
        // With headers and footers on, no separators, and sections of 2 and 1 rows: position 0 is
        // the header of section 0, positions 1-2 are its rows, 3 its footer, 4 the header of
        // section 1, 5 its row 0, and 6 its footer; position 7 throws.
        int sections = getNumberOfSections();
        for (int section = 0; section < sections; section++) {
            // The post-decrement tests the position and uses up the header slot in one step, so
            // the section's rows then count from 0.
            if (mHeaderEnabled && hasHeader(section) && position-- == 0) {
                return new int[]{section, HEADER};
            }
            int count = getItemCountForSection(section);
            if (position < count) {
                return new int[]{section, position};
            }
            position -= count;
            if (mFooterEnabled && hasFooter(section) && position-- == 0) {
                return new int[]{section, FOOTER};
            }
            // Separators follow the footer and come only between sections, never after the last
            // one.
            if (mSeparatorEnabled && section < sections - 1 && position-- == 0) {
                return new int[]{section, SEPARATOR};
            }
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }

    @Override
    public int getItemCount() {
        int sections = getNumberOfSections();
        int count = 0;
        for (int section = 0; section < sections; section++) {
            count += getItemCountForSection(section);
            if (mHeaderEnabled && hasHeader(section)) {
                count++;
            }
            if (mFooterEnabled && hasFooter(section)) {
                count++;
            }
            if (mSeparatorEnabled && section < sections - 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] location = locate(position);
        switch (location[1]) {
            case HEADER:
            case FOOTER:
                return FormCell.WidgetType.SECTION_HEADER_FOOTER.ordinal();
            case SEPARATOR:
                return FormCell.WidgetType.Separator.ordinal();
            default:
                // Calls the two-argument overload that the subclass implements.
                return getItemViewType(location[0], location[1]);
        }
    }

    @NonNull
    @Override
    public FormCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FormCellCreator creator = mCellCreators.get(viewType);
        return new FormCellHolder(creator != null ? creator.onCreateCell(parent) : createCell(parent.getContext(), viewType));
    }

    private static View createCell(Context context, int viewType) {
        // values()[viewType] throws for types outside the enum. EXTENSION_CELL,
        // SIGNATURE_CAPTURE_CELL and MULTI_SORT reach the default case, so these need a registered
        // creator.
        switch (FormCell.WidgetType.values()[viewType]) {
            case SWITCH:
                return new SwitchFormCell(context);
            case FILTER:
                return new FilterFormCell(context);
            case SLIDER:
                return new SliderFormCell(context);
            case Separator:
                return new SeparatorFormCell(context);
            case LISTPICKER:
                return new ListPickerFormCell(context);
            case ATTACHMENT:
                // The attachment cell needs an Activity, found by unwrapping the parent's context.
                Activity activity = Utility.findActivity(context);
                if (activity == null) {
                    throw new IllegalArgumentException("Attachment formcell needs to associated with Activity");
                }
                return new AttachmentFormCell(activity);
            case DATE_TIME_PICKER:
                return new DateTimePickerFormCell(context);
            case NOTE:
                return new NoteFormCell(context);
            case DURATION_PICKER:
                return new DurationPickerFormCell(context);
            case BUTTON:
                return new ButtonFormCell(context);
            case SECTION_HEADER_FOOTER:
                return new SectionHeaderFooter(context);
            case CHOICE_CONTROL:
                return new ChoiceFormCell(context);
            case GENERIC_LISTPICKER:
                return new GenericListPickerFormCell(context);
            case SIMPLE_CELL:
                return new SimplePropertyFormCell(context);
            default:
                throw new IllegalArgumentException("No cell creator for view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FormCellHolder holder, int position) {
        int[] location = locate(position);
        switch (location[1]) {
            case HEADER:
                onBindHeader(holder, location[0]);
                break;
            case FOOTER:
                onBindFooter(holder, location[0]);
                break;
            case SEPARATOR:
                // Separator rows have no data to bind.
                break;
            default:
                onBindCellHolder(holder, location[0], location[1]);
        }
    }

    /**
     * Gives each row full width and content height, and rejects any view that is not a FormCell.
     */
    public static class FormCellHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder creates its own params and sets them on its cell, so every row fills the
         * list width and wraps its height, replacing any params the view had.
         */
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);

        public FormCellHolder(View formCell) {
            super(formCell);
            formCell.setLayoutParams(lp);
            // Every row must implement FormCell, so a creator that returns any other view fails
            // here when the holder is made.
            if (!(formCell instanceof FormCell)) {
                throw new IllegalArgumentException("View should be a Formcell");
            }
        }
    }

    /**
     * The title row of a section.
     */
    public static class SectionHeaderFooter extends AppCompatTextView implements FormCell<String> {
        private CellValueChangeListener<String> mCellValueChangeListener;

        public SectionHeaderFooter(Context context) {
            super(context);
            setTextAppearance(R.style.TextAppearance_Fiori_Formcell_SubHeading1);
            int padding = getResources().getDimensionPixelSize(R.dimen.formcell_margin_std);
            // The bottom padding is half the standard margin, bringing the title closer to its
            // section's rows.
            setPadding(padding, padding, padding, padding / 2);
        }

        @Override
        public String getValue() {
            return getText().toString();
        }

        @Override
        public void setValue(String value) {
            setText(value);
        }

        @Override
        public CellValueChangeListener<String> getCellValueChangeListener() {
            return mCellValueChangeListener;
        }

        @Override
        public void setCellValueChangeListener(CellValueChangeListener<String> listener) {
            mCellValueChangeListener = listener;
        }

        @Override
        public int getCellType() {
            return WidgetType.SECTION_HEADER_FOOTER.ordinal();
        }

        @Override
        public boolean isEditable() {
            // Titles are never editable, and setEditable ignores its argument.
            return false;
        }

        @Override
        public void setEditable(boolean editable) {
        }
    }
}
