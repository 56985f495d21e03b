/*
 * A LinearLayout whose inflated content holds a RecyclerView. initialize binds a
 * SectionedTableAdapter over the sections, and later redraws and configuration changes go through
 * that adapter, so initialize must run first. When the first section is an object header, a scroll
 * listener reports to that section whether the action bar should be elevated.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.adapters.SectionedTableAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;

public class SectionedTableView extends LinearLayout
{
  private SectionedTableAdapter _adapter;
  /**
   * Stays null unless initialize finds an object header. It holds the last elevation state
   * reported, so the section is told only when that state changes.
   */
  private Boolean _actionBarElevated;
  
  public SectionedTableView(Context context) {
    super(context);
  }

  public SectionedTableView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SectionedTableView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void initialize(BaseModel[] sections, Context context)
  {
    _adapter = new SectionedTableAdapter(sections);
    // This id must exist in the layout this view was inflated from.
    RecyclerView recyclerView = findViewById(R.id.st_recycle_view);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(_adapter);
    if (sections.length > 0 && sections[0].sectionType() == SectionType.OBJECT_HEADER) {
      //Toggle Action bar elevation 
      recyclerView.addOnScrollListener(toggleActionBarElevationWithScrolling(sections[0]));
      _actionBarElevated = false;
    }
  }

  public void redraw(BaseModel[] sections)
  {
    _adapter.redraw(sections);
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Lets each section redo its layout after a change such as rotation.
    _adapter.notifySectionsOfConfigChange();
  }
  
  private RecyclerView.OnScrollListener toggleActionBarElevationWithScrolling(final BaseModel section)
  {
    return new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        // Callbacks with no vertical movement are ignored.
        if (dy != 0) {
          // Elevation is requested whenever position 0 (the header) is not the first visible item.
          // For example, first visible 3 gives true, and scrolling back to 0 gives false.
          boolean elevate = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() != 0;
          if (_actionBarElevated != elevate) {
            _actionBarElevated = elevate;
            section.callUpdateActionBarElevation(elevate);
          }
        }
      }
    };
  }
}
