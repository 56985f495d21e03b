/*
 * Builds a full-size LinearLayout that holds one child view, and later updates that child in place
 * or rebuilds it. isPagedSection picks the path. Exactly one section of a collection or table type
 * whose model reports a full-page list gets its own BaseCollectionSection. Every other input gets
 * a SectionedTableView that lists all sections. create must run before redraw, because redraw
 * works on the layout that create assigns.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.adapters.SectionedTableAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.BaseTableModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectCollectionModel;

public class SectionedTable
{
  /**
   * The container returned by create. It is assigned only in create, and each configure method
   * clears it before adding one child.
   */
  LinearLayout _layout;

  public View create(BaseModel[] sections, final Context context, ViewGroup parent) {
    _layout = new LinearLayout(context);
    _layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    if (isPagedSection(sections))
      configureLayoutWithPagedSection(sections[0], parent);
    else
      configureLayoutWithSectionedTableView(sections, context, parent);

    return _layout;
  }

  boolean isPagedSection(BaseModel[] sections) {
    // Zero sections, or two or more, always take the sectioned table path, even if every section
    // is a full-page table.
    if (sections.length != 1)
      return false;
    
    // The casts rely on the section type matching the model class: object collections use
    // ObjectCollectionModel, and the three table types share BaseTableModel.
    switch (sections[0].sectionType()) {
      case OBJECT_COLLECTION:
        return ((ObjectCollectionModel)sections[0]).isFullPageList();      
      case CONTACT_TABLE:
      case GRID_TABLE:
      case OBJECT_TABLE:
        return ((BaseTableModel)sections[0]).isFullPageList();
      default:
        return false;
    }
  }

  void configureLayoutWithPagedSection(BaseModel section, ViewGroup parent)
  {
    _layout.removeAllViews();
    // The inflater comes from the parent's context. The view is inflated with attachToRoot false,
    // so it joins the tree only through the addView below.
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    BaseCollectionSection sectionView;
    switch (section.sectionType()) {
      case OBJECT_COLLECTION:
        sectionView = (BaseCollectionSection)layoutInflater.inflate(R.layout.object_collection_section, parent, false);
        break;
      case CONTACT_TABLE:
        sectionView = (BaseCollectionSection)layoutInflater.inflate(R.layout.contact_table_section, parent, false);
        break;
      case GRID_TABLE:
        sectionView = (BaseCollectionSection)layoutInflater.inflate(R.layout.grid_table_section, parent, false);
        break;
      case OBJECT_TABLE:
        sectionView = (BaseCollectionSection)layoutInflater.inflate(R.layout.object_table_section, parent, false);
        break;
      default:
        // Any other type returns after removeAllViews, which leaves the layout empty.
        return;
    }
    
    // Search and configuration-change firing are enabled before initialize binds the model. The
    // separator is hidden because this section fills the page alone.
    sectionView.makeSearchable();
    sectionView.makeFireConfigurationChanged();
    sectionView.initialize(section);
    sectionView.hideSeparator();
    _layout.addView(sectionView);
  }

  void configureLayoutWithSectionedTableView(BaseModel[] sections, Context context, ViewGroup parent)
  {
    _layout.removeAllViews();
    SectionedTableAdapter adapter = new SectionedTableAdapter(sections);
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    SectionedTableView sectionedTableView = (SectionedTableView)layoutInflater.inflate(R.layout.sectioned_table, parent, false);
    sectionedTableView.initialize(sections, context);
    if (sections.length == 1 && sections[0].sectionType() == SectionType.OBJECT_HEADER) {
      //
      // A lone object header gets an elevation and a bounds outline so that its shadow is drawn.
      //
      Resources r = sectionedTableView.getResources();
      float pixelScale = r.getDisplayMetrics().density;
      // For example, a section_elevation of 4 on a screen with density 2.0 gives an elevation of 8
      // pixels.
      sectionedTableView.setElevation(r.getInteger(R.integer.section_elevation) * pixelScale);
      sectionedTableView.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }
    _layout.addView(sectionedTableView);
  }

  public void redraw(BaseModel[] sections, final Context context, ViewGroup parent) {
    // An empty section list clears the layout and uses GONE, so the layout takes no space. Both
    // branches below set VISIBLE again.
    if (sections.length == 0) {
      _layout.removeAllViews();
      _layout.setVisibility(View.GONE);
    }
    else if (isPagedSection(sections)) {
      _layout.setVisibility(View.VISIBLE);
      View view;
      BaseCollectionSection collectionSection;
      // The paged view is reused only if the first child is a BaseCollectionSection bound to the
      // same model object, compared by identity. A new model instance, even with equal content, is
      // rebuilt.
      if (_layout.getChildCount() == 0 || (view = _layout.getChildAt(0)) == null ||
          !(view instanceof BaseCollectionSection) || (collectionSection = (BaseCollectionSection)view)._model != sections[0])
        configureLayoutWithPagedSection(sections[0], parent);
    }
    else
    {
      _layout.setVisibility(View.VISIBLE);
      View view;
      // An existing table view is refreshed through its adapter. Otherwise, for example after a
      // paged or empty state, a new one is inflated.
      if (_layout.getChildCount() != 0 && (view = _layout.getChildAt(0)) != null &&
          view instanceof SectionedTableView)
        ((SectionedTableView)view).redraw(sections);
      else
        configureLayoutWithSectionedTableView(sections, context, parent);
    }
  }
}
