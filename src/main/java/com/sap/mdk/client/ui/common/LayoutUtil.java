package com.sap.mdk.client.ui.common;

import android.content.Context;
import android.content.res.Resources;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.mdk.client.ui.common.layout.LinearLayoutScrollable;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.LayoutModel;

/**
 * A class for configure RecyclerView for executing layout
 */
public class LayoutUtil {

    //A LayoutUtil instance.
    private static final LayoutUtil ourInstance = new LayoutUtil();

    /**
     * Get the singleton instance for LayoutUtil
     * @return LayoutUtil instance.
     */
    public static LayoutUtil getInstance() {
        return ourInstance;
    }

    /**
     * The private constructor makes getInstance the only way to get an instance.
     */
    private LayoutUtil() {
    }

    /**
     * Configure RecyclerView for executing layoutType, e.g. Grid/Vertical/LinearLayout/HorizontalScroll
     * @param pRecyclerView The recyclerView
     * @param pAdapter The adapter
     * @param pContext The Context
     * @param pBaseModel BaseModel
     */
    public void configureRecyclerViewWithLayoutManager(RecyclerView pRecyclerView, RecyclerView.Adapter<RecyclerView.ViewHolder> pAdapter, Context pContext, BaseModel pBaseModel) {

        //no layout, empty section, or horizontal scroll object collection using extensions
        if(pBaseModel.getLayout() == null || pBaseModel.hasEmptySection() || "HorizontalScroll".equals(pBaseModel.getLayoutType()) && pBaseModel.sectionType() == SectionType.OBJECT_COLLECTION && pBaseModel.usesExtensions()){
            // && binds tighter than ||, so the three HorizontalScroll tests must all hold
            // together; a missing layout or an empty section alone is also enough to use a linear
            // layout.
            int maxItemCount = pBaseModel.maxItemCount();
            LayoutUtil.getInstance().configureRecyclerViewWithLinearLayout(pRecyclerView, pAdapter, pContext, pBaseModel.getLayoutType(), maxItemCount);
        }else{

            // Every other case uses a grid built from the section's layout model.
            LayoutUtil.getInstance().configureRecyclerViewWithGrid(pRecyclerView, pAdapter, pContext, pBaseModel.getLayout());
        }
    }

    /**
     * Configure RecyclerView for executing Grid LayoutType.
     * @param pRecyclerView The recyclerView
     * @param pAdapter The adapter
     * @param pContext The Context
     * @param pLayout The layout for executing layoutType
     */
    private void configureRecyclerViewWithGrid(RecyclerView pRecyclerView, RecyclerView.Adapter<RecyclerView.ViewHolder> pAdapter, Context pContext, LayoutModel pLayout) {

        int numberOfColumns;
        // Phones always get one column; the layout's column count is used only on tablets.
        if(!Utility.isTablet(pContext)){
            numberOfColumns = 1;
        }else{
            numberOfColumns = pLayout.numberOfColumns();
        }

        pRecyclerView.setHasFixedSize(true);
        pRecyclerView.setAdapter(pAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(pContext, numberOfColumns);
        layoutManager.setSmoothScrollbarEnabled(true);
        pRecyclerView.setLayoutManager(layoutManager);
        // Old decorations are cleared first so that configuring the same RecyclerView again does
        // not stack spacing from earlier calls.
        while(pRecyclerView.getItemDecorationCount()>0) {
            pRecyclerView.removeItemDecorationAt(0);
        }
        pRecyclerView.addItemDecoration(new GridSpacingItemDecoration(dpToPixel(pLayout.itemSpacing()), numberOfColumns, pLayout.applyTopSpacing()));

        // The divider is added after the spacing decoration, so it is drawn with the spacing
        // already applied.
        if(pLayout.hasDivider()){
            pRecyclerView.addItemDecoration(new DividerItemDecoration(pRecyclerView.getContext()));
        }
    }

    /**
     * Configure RecyclerView for executing LinearLayout, Vertical and HorizontalScroll
     * @param recyclerView The recyclerView
     * @param adapter The adapter
     * @param context The Context
     * @param layoutType The layout for executing layoutType
     * @param maxItemCount the max number of items in the recyclerview
     */
    void configureRecyclerViewWithLinearLayout(RecyclerView recyclerView, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, Context context, String layoutType, int maxItemCount) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager;

        if("HorizontalScroll".equals(layoutType)) {
            // The scrollable manager sizes items to the view width and draws edge gradients where
            // items are cut off.
            linearLayoutManager = new LinearLayoutScrollable(context, recyclerView);
            //makes recycler view horizontal
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Only the horizontal branch clears existing decorations; the other branches keep
            // whatever is already on the view.
            while (recyclerView.getItemDecorationCount()>0){recyclerView.removeItemDecorationAt(0);}
            //set all margins to 16
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(dpToPixel(16), maxItemCount, false));
        }else if("Vertical".equals(layoutType)) {
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        } else {
            // The one-argument constructor is also vertical and not reversed, so any type other
            // than HorizontalScroll behaves like Vertical.
            linearLayoutManager = new LinearLayoutManager(context);
        }

        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Recomputes the column count for a view that already has a grid, e.g. after a configuration
     * change; does nothing for a null view or a non-grid manager.
     */
    public void updateGridRecyclerView(RecyclerView pRecyclerView, LayoutModel pLayout) {
        if (pRecyclerView == null || !(pRecyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) pRecyclerView.getLayoutManager();
        int numberOfColumns;
        if(!Utility.isTablet(pRecyclerView.getContext())){
            numberOfColumns = 1;
        }else{
            numberOfColumns = pLayout.numberOfColumns();
        }
        // Spacing depends on the column count, so the decorations (spacing and divider) are rebuilt
        // only when the count actually changes.
        if (layoutManager != null && numberOfColumns != layoutManager.getSpanCount()) {
            layoutManager.setSpanCount(numberOfColumns);
            while (pRecyclerView.getItemDecorationCount() > 0) {
                pRecyclerView.removeItemDecorationAt(0);
            }
            pRecyclerView.addItemDecoration(new GridSpacingItemDecoration(dpToPixel(pLayout.itemSpacing()), numberOfColumns, pLayout.applyTopSpacing()));
            if(pLayout.hasDivider()){
                pRecyclerView.addItemDecoration(new DividerItemDecoration(pRecyclerView.getContext()));
            }
        }
    }

    /**
     * @param pDP  to be converted.
     * @return pDP to pixels
     */
    public int dpToPixel(int pDP) {
        // Converts using the system display density, with 160 dpi as 1x: at 480 dpi, 16 dp becomes
        // 16 × 3 = 48 px.
        int pixel = Math.round(pDP * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
        return pixel;
    }
}
