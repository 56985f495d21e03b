/*
 * Outer adapter of a sectioned page, with one RecyclerView item per BaseModel section. An item's
 * view type is the ordinal of its SectionType. onCreateViewHolder turns that ordinal back into the
 * type and inflates the matching section layout inside a SectionViewHolder; a type it does not
 * handle gets a plain TextView holder. onBindViewHolder switches on the same type, sets up the
 * section view and shows or hides its separator. notifySectionsOfConfigChange notifies every
 * section view at once and sets a flag, so that sections bound afterwards are notified again until
 * the last position is bound.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.SectionViewHolder;
import com.sap.mdk.client.ui.fiori.sections.views.AnalyticCardCollection;
import com.sap.mdk.client.ui.fiori.sections.views.ButtonSection;
import com.sap.mdk.client.ui.fiori.sections.views.ChartContentSection;
import com.sap.mdk.client.ui.fiori.sections.views.ContactTableSection;
import com.sap.mdk.client.ui.fiori.sections.views.ExtensionSection;
import com.sap.mdk.client.ui.fiori.sections.views.FormCellSection;
import com.sap.mdk.client.ui.fiori.sections.views.GridTableSection;
import com.sap.mdk.client.ui.fiori.sections.views.ISectionView;
import com.sap.mdk.client.ui.fiori.sections.views.ImageCollectionSection;
import com.sap.mdk.client.ui.fiori.sections.views.KPIHeaderSection;
import com.sap.mdk.client.ui.fiori.sections.views.KeyValueSection;
import com.sap.mdk.client.ui.fiori.sections.views.ObjectCollectionSection;
import com.sap.mdk.client.ui.fiori.sections.views.ObjectHeaderSection;
import com.sap.mdk.client.ui.fiori.sections.views.ObjectTableSection;
import com.sap.mdk.client.ui.fiori.sections.views.ProfileHeaderSection;
import com.sap.mdk.client.ui.fiori.sections.views.SimplePropertySection;

public class SectionedTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SectionedTableAdapter(BaseModel[] sections) {
        _sections = sections;
    }

    public void redraw(BaseModel[] sections) {
        // Replaces the whole array and rebinds all items. The item count and view types follow the
        // new array.
        _sections = sections;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own array, the one it reads when binding.
     */
    public BaseModel[] sections() { return _sections; }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the ordinal from getItemViewType, so indexing values() with it gives back
        // the section's type.
        switch (SectionType.values()[viewType]) {
            case BUTTON_SECTION:
                // Each cast needs the root view of that layout to be the matching section class.
                return createSectionViewHolder((ButtonSection) inflater.inflate(R.layout.button_section, parent, false));

            case CONTACT_TABLE:
                return createSectionViewHolder((ContactTableSection) inflater.inflate(R.layout.contact_table_section, parent, false));

            case EXTENSION:
                return createSectionViewHolder((ExtensionSection) inflater.inflate(R.layout.extension_section, parent, false));

            case GRID_TABLE:
                return createSectionViewHolder((GridTableSection) inflater.inflate(R.layout.grid_table_section, parent, false));

            case KEY_VALUE:
                return createSectionViewHolder((KeyValueSection) inflater.inflate(R.layout.key_value_section, parent, false));

            case OBJECT_COLLECTION:
                return createSectionViewHolder((ObjectCollectionSection) inflater.inflate(R.layout.object_collection_section, parent, false));

            case OBJECT_HEADER:
                return createSectionViewHolder((ObjectHeaderSection) inflater.inflate(R.layout.object_header_section, parent, false));

            case PROFILE_HEADER:
                return createSectionViewHolder((ProfileHeaderSection) inflater.inflate(R.layout.profile_header_section, parent, false));

            case KPI_HEADER:
                return createSectionViewHolder((KPIHeaderSection) inflater.inflate(R.layout.kpi_header_section, parent, false));

            case OBJECT_TABLE:
                return createSectionViewHolder((ObjectTableSection) inflater.inflate(R.layout.object_table_section, parent, false));

            case SIMPLE_PROPERTY:
                return createSectionViewHolder((SimplePropertySection) inflater.inflate(R.layout.simple_property_section, parent, false));

            case IMAGE_COLLECTION:
                return createSectionViewHolder((ImageCollectionSection) inflater.inflate(R.layout.image_collection_section, parent, false));

            case CHART_CONTENT:
                return createSectionViewHolder((ChartContentSection) inflater.inflate(R.layout.chart_content_section, parent, false));

            case ANALYTIC_CARD_COLLECTION:
                return createSectionViewHolder((AnalyticCardCollection) inflater.inflate(R.layout.analytic_card_collection, parent, false));

            case FORMCELL_SECTION:
                return createSectionViewHolder((FormCellSection) inflater.inflate(R.layout.formcell_section, parent, false));

            default:
                // Types without a case get a TextView holder. The default branch in
                // onBindViewHolder relies on this when it casts to MyViewHolder.
                TextView textView = new TextView(parent.getContext());
                return new MyViewHolder(textView);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        switch (_sections[position].sectionType()) {
            case BUTTON_SECTION:
            case CONTACT_TABLE:
            case EXTENSION:
            case GRID_TABLE:
            case KEY_VALUE:
            case OBJECT_COLLECTION:
            case OBJECT_HEADER:
            case PROFILE_HEADER:
            case KPI_HEADER:
            case OBJECT_TABLE:
            case SIMPLE_PROPERTY:
            case IMAGE_COLLECTION:
            case CHART_CONTENT:
            case ANALYTIC_CARD_COLLECTION:
            case FORMCELL_SECTION:
                // These cases must match the ones in onCreateViewHolder, because a holder created
                // there as MyViewHolder cannot be cast to SectionViewHolder.
                onBindSectionViewHolder((SectionViewHolder) holder, position);
                break;
            default:
                ((MyViewHolder) holder).mTextView.setText("Unimplemented Section Type");

        }

        // While the flag is set, each bound section is told about the configuration change as it
        // is bound.
        if (_fireNotifySectionsOfConfigChange) {
            // A section may have no view yet, and then it is skipped.
            if (_sections[position].getView() != null) {
                _sections[position].getView().updateLayoutForConfigChange();
            }

            // Binding the last position clears the flag, and later binds are not notified. For
            // example, with 5 sections, binding position 4 clears it.
            if (position >= (_sections.length - 1)) { // we have come to the end
                _fireNotifySectionsOfConfigChange = false;
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty array shows nothing.
        return _sections.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is turned back into a SectionType in onCreateViewHolder.
        return _sections[position].sectionType().ordinal();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class MyViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView mTextView;
        public MyViewHolder(TextView v) {
            super(v);
            mTextView = v;
        }
    }

    private SectionViewHolder createSectionViewHolder(ISectionView sectionView) {
        return new SectionViewHolder(sectionView);
    }

    protected void onBindSectionViewHolder(SectionViewHolder holder, final int position) {

        // Passes the section's model to its view.
        holder.initializeView(_sections[position]);
        // The last section hides its separator. The others make theirs visible again, because a
        // holder that was last before may be rebound at another position.
        if ((position == (this.getItemCount() - 1))) {
            holder.hideSeparator();
        } else {
            View separator = holder.itemView.findViewById(R.id.separator);
            // Not every section layout contains a separator.
            if (separator != null) {
                separator.setVisibility(View.VISIBLE);
            }
        }
    }


    public void notifySectionsOfConfigChange() {

        // Set before notifying, so rebinds caused by the change are notified too.
        _fireNotifySectionsOfConfigChange = true;

        for (BaseModel section : _sections) {
            if (section.getView() != null) {
                section.getView().updateLayoutForConfigChange();
            }
        }
    }

    /**
     * Set by notifySectionsOfConfigChange and cleared when the last position is bound.
     */
    private boolean _fireNotifySectionsOfConfigChange;


    private BaseModel[] _sections;
}
