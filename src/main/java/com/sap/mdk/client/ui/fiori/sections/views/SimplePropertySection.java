package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.SimplePropertySectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.SimplePropertySectionModel;

//
//A SimplePropertySection is a collection section whose content is a simple property grid.
//
public class SimplePropertySection extends BaseCollectionSection
{
  public SimplePropertySection(Context context) {
    super(context);
  }

  public SimplePropertySection(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Both spacing hooks return true: with no header or no footer, the spacing on that side of the
   * section is dropped.
   */
  @Override
  protected boolean hidesBeforeSectionSpacingIfNoHeader()
  {
    return true;
  }

  @Override
  protected boolean hidesAfterSectionSpacingIfNoFooter()
  {
    return true;
  }

  @Override
  protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) 
  {
    return new SimplePropertySectionAdapter((SimplePropertySectionModel)model);
  }

  /**
   * Uses _container and _model, so the section must have been initialized before a configuration
   * change reaches it.
   */
  @Override
  public void updateLayoutForConfigChange()
  {
    //
    // In the case of simple property section, only the simple property grid is
    // affected by layout change
    //
    LayoutUtil.getInstance().updateGridRecyclerView(_container, _model.getLayout());
  }
}
