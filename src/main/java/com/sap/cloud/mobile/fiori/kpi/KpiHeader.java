/*
 * Splits a list of KPI views into pages that the user swipes through in a ViewPager2, with a
 * TabLayout strip of page dots below when there is more than one page. Callers add views to mList
 * and then call calculatePages. It measures each view, groups the views into KpiPage containers by
 * width, device type and progress mode, records the tallest height in mMaxHeight and refreshes the
 * pager. The adapter wraps each page in one holder, keyed by position, and never rebinds it. Each
 * KpiPage lays its views out in a row from the keyline, centred when they show progress and
 * mirrored in RTL.
 */
package com.sap.cloud.mobile.fiori.kpi;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.List;

public class KpiHeader extends ViewGroup {

    /**
     * Every KPI in insertion order; it is the input to calculatePages, and nothing added here
     * shows until that runs.
     */
    protected List<KpiView> mList = new ArrayList<KpiView>();
    /**
     * Pages built by the last calculatePages call; the adapter's item count and page views come
     * straight from this list.
     */
    protected List<KpiPage> mPages = new ArrayList<>();

    protected boolean mIsTablet;
    protected float mKeylineStart;
    protected float mViewMargin;
    protected float mSmallMargin;
    protected float mMediumMargin;
    /**
     * Tallest KPI height plus the small and medium margins, found in calculatePages and used as
     * every page's exact height in KpiPage.onMeasure.
     */
    protected int mMaxHeight;

    protected int mPaginatorDotSize;
    private ViewPager2 mPager;
    private KpiHeaderPagerAdapter mKpiHeaderPagerAdapter;
    private TabLayout mTabLayout;

    public KpiHeader(Context context) {
        this(context, null);
    }

    public KpiHeader(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.kpiViewStyle);
    }

    public KpiHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.KpiView);
    }

    /**
     * Every other constructor ends here, defaulting to the kpiViewStyle attribute and the KpiView
     * style.
     */
    public KpiHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The adapter is set on the pager before the mediator attaches, because
     * TabLayoutMediator.attach throws when the ViewPager2 has no adapter.
     */
    protected void init() {
        mIsTablet = Utility.isTablet(this.getContext());
        mKeylineStart = getResources().getDimension(R.dimen.object_cell_text_key_line_2);
        mViewMargin = getResources().getDimension(R.dimen.kpi_header_view_margin);
        mSmallMargin = getResources().getDimension(R.dimen.object_header_padding_top);
        mMediumMargin = getResources().getDimension(R.dimen.object_cell_medium_margin);
        mPaginatorDotSize = (int) getResources().getDimension(R.dimen.object_header_page_dot_size);

        // Inflated with attachToRoot true, so the pager and tab layout become children of this
        // view and are found through the returned root.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.objectheader_pager, this, true);
        mPager = layout.findViewById(R.id.pager);
        mKpiHeaderPagerAdapter = new KpiHeaderPagerAdapter();
        mPager.setAdapter(mKpiHeaderPagerAdapter);
        mTabLayout = layout.findViewById(R.id.header_tab_layout);
        // The mediator creates one tab per adapter item and keeps tab selection in step with the
        // pager; the strategy leaves each tab without text or icon.
        new TabLayoutMediator(mTabLayout, mPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // add custom configuration if necessary
            }
        }).attach();
    }

    /**
     * Add KPIViews one at time.
     * After call calculatePages() to trigger display
     */
    public void addKpiView(KpiView view) {
        mList.add(view);
    }

    /**
     * Same as the single-argument form but at index pos, which List.add rejects with
     * IndexOutOfBoundsException outside 0 to size.
     */
    public void addKpiView(int pos, KpiView view) {
        mList.add(pos, view);
    }

    @SuppressWarnings("unused")
    public void removeKpiView(int pos) {
        mList.remove(pos);
    }

    /**
     * Detaches every KPI from its page before emptying both lists; the adapter is not notified
     * here.
     */
    public void clear() {
        for (KpiPage page : mPages) {
            page.removeKpiList();
        }
        mList.clear();
        mPages.clear();
    }

    /**
     * Distributes the KPI views over pages according to the available width and device type.
     */
    public void calculatePages() {

        // Old pages release their KPIs first, since a view can have only one parent and each KPI
        // is added to a new page below.
        for (KpiPage page : mPages) {
            page.removeKpiList();
        }
        mPages.clear();
        mMaxHeight = 0;
        // pageWidth is the screen width minus the keyline and the right padding; availWidth then
        // tracks the space left on the page being filled.
        int availWidth = (int) mKeylineStart + (int) getResources().getDimension(R.dimen.object_cell_padding_right);
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int pageWidth = screenWidth - availWidth;
        availWidth = pageWidth;
        KpiPage newPage = new KpiPage(getContext());
        List<KpiView> associatedKpis = new ArrayList<KpiView>();
        // UNSPECIFIED specs let each KPI report its natural size, which decides how many fit on a
        // page.
        int width = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (KpiView child : mList) {
            child.measure(width,
                    height);
            mMaxHeight = Math.max(mMaxHeight, (int) (child.getMeasuredHeight() + mSmallMargin + mMediumMargin));
            int currentWidth = child.getMeasuredWidth();
            int newWidth = availWidth - currentWidth;
            // count is how many KPIs already on the current page show progress.
            int count = 0;
            for (KpiView associatedChild : associatedKpis) {
                if (associatedChild.getIsProgressEnabled()) {
                    count++;
                }
            }
            // A new page starts when the page is non-empty and any of these holds: the KPI does
            // not fit; a phone page already has two KPIs or a tablet page three; a phone page
            // already holds a progress KPI; the KPI's progress mode differs from the page's. So
            // progress and plain KPIs never share a page. An empty page never closes, so the first
            // KPI always takes the else branch. Example with page width 1000, margin 16 and three
            // 400-wide plain KPIs: 600 then 584 left, 184 then 168, and the third starts page two.
            if ((newWidth < 0 && associatedKpis.size() > 0) || (associatedKpis.size() > 1 && !mIsTablet) || (associatedKpis.size() > 2 && mIsTablet) || (count == 1 && !mIsTablet) || (count == 0 && child.getIsProgressEnabled() && associatedKpis.size() > 0) || (count > 0 && !child.getIsProgressEnabled())) {
                // start new page
                newPage.setKpiList(associatedKpis);
                mPages.add(newPage);
                newPage = new KpiPage(getContext());
                associatedKpis = new ArrayList<KpiView>();
                associatedKpis.add(child);
                // Space left on the fresh page after this KPI and the margin that follows it.
                newWidth = (int) (pageWidth - currentWidth - mViewMargin);
            } else {
                // more children
                associatedKpis.add(child);
                newWidth -= mViewMargin;
            }
            availWidth = newWidth;
        }

        // The last page is added only if it holds KPIs, so an empty mList yields zero pages.
        if (associatedKpis.size() > 0) {
            newPage.setKpiList(associatedKpis);
            mPages.add(newPage);
        }

        // Re-setting the same adapter makes the pager drop the holders made for the old pages;
        // onBindViewHolder binds nothing, so a holder only ever shows the page it was created
        // with.
        mPager.setAdapter(mKpiHeaderPagerAdapter);
        notifyHeaderChanged();
    }

    public int getItemCount() {
        return mList.size();
    }

    public int getPageCount() {
        return mPages.size();
    }

    @SuppressWarnings("unused")
    public KpiView getItem(int pos) {
        return mList.get(pos);
    }

    public KpiPage getPage(int pos) {
        return mPages.get(pos);
    }

    /**
     * Height is the tallest page, which is mMaxHeight, plus the dots strip on tablets or whenever
     * there are several pages; width is set to the full screen width whatever the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        mPager.measure(widthMeasureSpec, heightMeasureSpec);
        // The tab strip is exactly one paginator dot tall.
        int mTabHeightSpec = View.MeasureSpec.makeMeasureSpec(mPaginatorDotSize, View.MeasureSpec.EXACTLY);
        mTabLayout.measure(widthMeasureSpec, mTabHeightSpec);

        int maxHeight = 0;
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        for (KpiPage child: mPages) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        if (mIsTablet || mPages.size() > 1) {
            maxHeight = maxHeight + (int) getResources().getDimension(R.dimen.kpi_header_dots_height);
        }

        // KPI view wide as screen width. Scrolls horizontally
        int widthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthSpec, heightSpec);
    }


    /**
     * With several pages, the pager stops above a bottom strip of kpi_header_dots_height and the
     * tab layout is centred in that strip, so width 1080 with a 120-wide tab layout gives a left
     * edge of 480. With one page or none, the pager fills the whole height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentRight = r - l;
        int hh = getHeight();

        if (mPages.size() > 1) {
            int mTabMarginLeft = (parentRight - mTabLayout.getMeasuredWidth()) / 2;
            mPager.layout(0, 0, parentRight, (int)(hh - getResources().getDimension(R.dimen.kpi_header_dots_height)));
            mTabLayout.layout(mTabMarginLeft, (int)(hh - getResources().getDimension(R.dimen.kpi_header_dots_height)), mTabLayout.getMeasuredWidth() + mTabMarginLeft, hh);
        } else {
            mPager.layout(0, 0, parentRight ,hh);
        }
    }


    /**
     * Forwards to the adapter, which corrects the current page and dot visibility before notifying
     * the pager.
     */
    public void notifyHeaderChanged() {
        if (mKpiHeaderPagerAdapter != null) {
            mKpiHeaderPagerAdapter.notifyDataSetChangedInternal();
        }
    }

    /**
     * Provides view holders for kpis to recycler view
     */
    private class KpiHeaderPagerAdapter extends RecyclerView.Adapter<KpiHeaderPagerAdapter.PageHolder> {

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType equals the position (see getItemViewType), so each holder wraps exactly the
            // page at that index.
            KpiPage child =  mPages.get(viewType);
            return new PageHolder(child);
        }

        @Override
        public int getItemCount() {
            return mPages.size();
        }

        /**
         * Moves the pager off a page that no longer exists before notifying. With three pages and
         * page 2 showing, regrouping into two pages gives current == total, so the pager moves to
         * page 1; regrouping into one page gives 2 > 1, so it moves to page 0. The dots show only
         * with more than one page.
         */
        void notifyDataSetChangedInternal() {
            int current = mPager.getCurrentItem();
            int total = getItemCount();

            if (current == total) {
                mPager.setCurrentItem(current-1, true);
            } else if (current > total) {
                mPager.setCurrentItem(0, true);
            }

            if (getItemCount() > 1) {
                mTabLayout.setVisibility(VISIBLE);
            } else {
                mTabLayout.setVisibility(GONE);
            }
            notifyDataSetChanged();
        }

        /**
         * A distinct view type per position keeps the RecyclerView from reusing one page's holder
         * at another position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            // already bound
        }

        class PageHolder extends RecyclerView.ViewHolder {
            KpiPage headerPage;
            PageHolder(KpiPage page) {
                super(page);
                headerPage = page;
            }
        }
    }

    /**
     * One pager page: a row of the KPIs that calculatePages assigned to it, sized to the screen
     * width and the shared mMaxHeight.
     */
    class KpiPage extends ViewGroup {
        protected List<KpiView> mKpiList = new ArrayList<KpiView>();

        public KpiPage(Context context) {
            super(context);
            // MATCH_PARENT in both directions, as ViewPager2 requires of its page views.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measure KpiViews
            for (KpiView kpiView : mKpiList) {
                kpiView.measure(widthMeasureSpec, heightMeasureSpec);
            }

            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int widthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthSpec, heightSpec);
        }

        /**
         * KPIs are placed left to right from the keyline at their measured sizes, separated by
         * mViewMargin; in RTL they run right to left from the screen width minus the keyline.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

            // default left is mKeyLine. In RTL, we start at right with '-' flow.
            int left = (int) mKeylineStart;
            int top = (int) getResources().getDimension(R.dimen.object_header_padding_top);
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int right = screenWidth - left;

            // Progress-enabled KPIs are laid out differently. They are treated as a group.
            if (!mKpiList.isEmpty()) {
                // Only the first KPI is checked, because calculatePages never mixes progress and
                // plain KPIs on a page. The group is centred: two 300-wide KPIs with margin 16 on
                // a 1080-wide screen give totalWidth 616, left 232 and right 848.
                if (mKpiList.get(0).getIsProgressEnabled()) {

                    // center the group
                    float totalWidth = (mKpiList.size() - 1) * mViewMargin;

                    for (KpiView view : mKpiList) {
                        totalWidth += view.getMeasuredWidth();
                    }

                    left = (int) ((screenWidth - totalWidth)/2);
                    right = screenWidth - left;
                }
            }

            for (KpiView view : mKpiList) {
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                if (isRtl) {
                    view.layout(right - width, top, right, height + top);
                    right =  (int) (right - (width + mViewMargin));
                } else {
                    view.layout(left, top, left + width, height + top);
                    left = (int) (left + (width + mViewMargin));
                }

            }

            setPaddingRelative(0, 0, (int) getResources().getDimension(R.dimen.object_cell_padding_right), 0);

        }

        /**
         * Keeps its own copy of the list; each view is detached from whichever page held it, since
         * a view can have only one parent, and then added here.
         */
        public void setKpiList(List<KpiView> list) {
            mKpiList = new ArrayList<>(list);
            for (KpiView view : mKpiList) {
                removeKpi(view);
                addView(view);
            }
        }

        public List<KpiView> getKpiList() {
            return mKpiList;
        }

        /**
         * Detaches this page's KPIs and empties its list, leaving the views free to join another
         * page.
         */
        public void removeKpiList() {
            for (KpiView view : mKpiList) {
                removeKpi(view);
            }
            mKpiList.clear();
        }

        /**
         * Detaches view only when its current parent is one of the header's pages; any other
         * parent is left untouched.
         */
        public void removeKpi(KpiView view) {
            ViewParent prev = view.getParent();
            if (prev != null) {
                for (KpiPage page : mPages) {
                    if (prev == page) {
                        page.removeView(view);
                        break;
                    }
                }
            }
        }

        @SuppressWarnings("unused")
        public int getSize() {
            return mKpiList.size();
        }

        @SuppressWarnings("unused")
        public KpiView getItem(int pos) {
            return mKpiList.get(pos);
        }
    }
}
