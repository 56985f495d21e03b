/*
 * A ViewGroup that shows a vertical RecyclerView of timeline rows, or an image, headline and
 * description in its place when there is no adapter or the adapter has no items. The constructors
 * build the list and forward its touch events to a listener that can be set later. They then read
 * the empty-state drawable, texts and text appearances from styled attributes, and init creates
 * the empty views from those values. onMeasure sums the empty-state height and picks a fallback
 * height, then onLayout either stacks the empty views centered or gives the list the full bounds.
 * setAdapter wires the adapter and a sticky header decoration into the list, and the first adapter
 * that has items scrolls the list to its today index.
 */
package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

public class TimelineView extends ViewGroup {

    /**
     * Values read from styled attributes in initializeStyledAttributes, which init then applies to
     * the empty-state views.
     */
    private CharSequence mCachedEmptyHeadline;

    private int mCachedEmptyHeadlineTextAppearance;

    private CharSequence mCachedEmptyDesc;

    private int mCachedEmptyDescTextAppearance;

    private Drawable mCachedEmptyDrawable;

    private RecyclerView mRecyclerView;

    protected ImageView mEmptyImage;

    protected TextView mEmptyHeadlineView;

    protected TextView mEmptyDescView;

    protected Drawable mEmptyDrawable;

    protected CharSequence mEmptyHeadline;

    protected CharSequence mEmptyDesc;

    /**
     * Total height of the empty-state block, recomputed in each onMeasure and reused by onLayout
     * to center the block vertically.
     */
    protected float mEmptyHeight;

    /**
     * Widest the headline and description may be when they are measured.
     */
    protected float mEmptyWidth;

    protected TimelineCellProvider mAdapter;

    protected TimelineItemTouchListener.TimelineItemClickListener mClickListener;

    /**
     * Cleared after the first scroll to the today index, so only the first adapter with items
     * causes that scroll.
     */
    private boolean mFirstLoad = true;

    /**
     * Decoration bound to the current adapter, kept so setAdapter can remove it when the adapter
     * changes.
     */
    private TimelineStickyHeader mStickyHeader;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timelineViewStyle);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineView);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The list is added before init runs, so it is the first child and the empty views follow
        // it.
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The wrapper reads mClickListener when each event arrives, so setClickListener works at
        // any time after construction, and events are dropped while it is null.
        mRecyclerView.addOnItemTouchListener(new TimelineItemTouchListener(mRecyclerView, new TimelineItemTouchListener.TimelineItemClickListener() {

            @Override
            public void onCardClick(View view, int position) {
                if (mClickListener != null) {
                    mClickListener.onCardClick(view, position);
                }
            }

            @Override
            public void onClick(View view, int position) {
                if (mClickListener != null) {
                    mClickListener.onClick(view, position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                if (mClickListener != null) {
                    mClickListener.onLongClick(view, position);
                }
            }
        }));
        addView(mRecyclerView);

        // Attributes must be read first, because init passes the cached values into the setters.
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Values resolve from attrs, then the defStyleAttr theme attribute, then defStyleRes. A
     * missing text appearance gives 0, and the TypedArray is recycled once all values are read.
     */
    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineView, defStyleAttr, defStyleRes);
        mCachedEmptyDrawable = a.getDrawable(R.styleable.TimelineView_timelineEmptyDrawable);
        mCachedEmptyHeadline = a.getText(R.styleable.TimelineView_timelineEmptyHeadline);
        mCachedEmptyHeadlineTextAppearance = a.getResourceId(R.styleable.TimelineView_timelineEmptyHeadlineTextAppearance, 0);
        mCachedEmptyDesc = a.getText(R.styleable.TimelineView_timelineEmptyDescription);
        mCachedEmptyDescTextAppearance = a.getResourceId(R.styleable.TimelineView_timelineEmptyDescriptionTextAppearance, 0);
        a.recycle();
    }

    protected void init() {
        // Each view must exist before its setter is called, because the setters write to the view
        // directly.
        mEmptyImage = new ImageView(this.getContext());
        this.setEmptyDrawable(mCachedEmptyDrawable);
        this.addView(mEmptyImage);

        mEmptyHeadlineView = new AppCompatTextView(this.getContext());
        // The headline is kept to one ellipsized line, while the description below allows up to
        // three.
        mEmptyHeadlineView.setMaxLines(1);
        mEmptyHeadlineView.setGravity(Gravity.CENTER);
        mEmptyHeadlineView.setEllipsize(TextUtils.TruncateAt.END);
        mEmptyHeadlineView.setTextAppearance(mCachedEmptyHeadlineTextAppearance);
        this.setEmptyHeadline(mCachedEmptyHeadline);
        this.addView(mEmptyHeadlineView);

        mEmptyDescView = new AppCompatTextView(this.getContext());
        mEmptyDescView.setMaxLines(3);
        mEmptyDescView.setGravity(Gravity.CENTER);
        mEmptyDescView.setEllipsize(TextUtils.TruncateAt.END);
        mEmptyDescView.setTextAppearance(mCachedEmptyDescTextAppearance);
        this.setEmptyDescription(mCachedEmptyDesc);
        this.addView(mEmptyDescView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes of the specs are used and their modes are ignored, so the width passed in
        // is always taken as exact.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int minHeight = this.getMinimumHeight();
        // The empty-state height starts at the icon size and grows by a margin plus the measured
        // height of each non-empty text. For example, an icon of 48, a margin of 16 and a headline
        // of 20 give 84 before the description is added.
        mEmptyWidth = getResources().getDimension(R.dimen.timeline_empty_width);
        mEmptyHeight = getResources().getDimension(R.dimen.timeline_empty_icon_size);

        if (!TextUtils.isEmpty(mEmptyHeadline)) {
            mEmptyHeight += getResources().getDimension(R.dimen.timeline_empty_icon_margin);
            // AT_MOST the empty width with an unbounded height lets the text wrap within that
            // width and report its full height, up to its maximum number of lines.
            int w = MeasureSpec.makeMeasureSpec((int) mEmptyWidth, MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mEmptyHeadlineView.measure(w, h);

            mEmptyHeight += mEmptyHeadlineView.getMeasuredHeight();
        }

        if (!TextUtils.isEmpty(mEmptyDesc)) {
            mEmptyHeight += getResources().getDimension(R.dimen.timeline_empty_headline_margin);
            int w = MeasureSpec.makeMeasureSpec((int) mEmptyWidth, MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mEmptyDescView.measure(w, h);
            mEmptyHeight += mEmptyDescView.getMeasuredHeight();
        }

        // A height at or below the minimum, such as 0 from an unspecified spec, is replaced. With
        // no items it becomes the empty-state height, otherwise the preview height, each raised to
        // at least the minimum. For example, minHeight 0 and an empty height of 84 give 84.
        if (height <= minHeight) {
            if (mAdapter == null || mAdapter.getItemCount() == 0) {
                height = Math.max((int) mEmptyHeight, minHeight);
            } else {
                height = Math.max((int) getResources().getDimension(R.dimen.timeline_preview_height), minHeight);
            }
        }
        // The list is measured at the view's size, so that it lays its rows out again when they change.
        mRecyclerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visibility is switched here and not in setAdapter, so a change in item count shows on
        // the next layout pass.
        if (this.mAdapter == null || this.mAdapter.getItemCount() == 0) {
            mEmptyImage.setVisibility(View.VISIBLE);
            mEmptyHeadlineView.setVisibility(View.VISIBLE);
            mEmptyDescView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            // Position all empty view elements
            float top = (this.getHeight() - mEmptyHeight) / 2.0f;
            // The icon is a square of icon size, centered horizontally. For example, a width of
            // 400 and a size of 48 place it from 176 to 224.
            float dim = getResources().getDimension(R.dimen.timeline_empty_icon_size);
            mEmptyImage.layout((int) ((this.getWidth() - dim) / 2.0f), (int) top, (int) ((this.getWidth() + dim) / 2.0f), (int) (top + dim));

            // Each text row is placed below the previous one after its margin and is centered on
            // its own measured width.
            top += dim + getResources().getDimension(R.dimen.timeline_empty_icon_margin);
            int w = mEmptyHeadlineView.getMeasuredWidth();
            mEmptyHeadlineView.layout((this.getWidth() - w) / 2, (int) top, (this.getWidth() + w) / 2, (int) (top + mEmptyHeadlineView.getMeasuredHeight()));

            top += mEmptyHeadlineView.getMeasuredHeight() + getResources().getDimension(R.dimen.timeline_empty_headline_margin);
            w = mEmptyDescView.getMeasuredWidth();
            mEmptyDescView.layout((this.getWidth() - w) / 2, (int) top, (this.getWidth() + w) / 2, (int) (top + mEmptyDescView.getMeasuredHeight()));
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyHeadlineView.setVisibility(View.GONE);
            mEmptyDescView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The list fills the whole view.
            mRecyclerView.layout(0, 0, getWidth(), getHeight());
        }
    }

    public Drawable getEmptyDrawable() {
        return mEmptyDrawable;
    }

    /**
     * Requesting layout on the child also reaches this view, so the next onMeasure recomputes the
     * empty-state block.
     */
    public void setEmptyDrawable(Drawable mEmptyDrawable) {
        this.mEmptyDrawable = mEmptyDrawable;
        this.mEmptyImage.setImageDrawable(mEmptyDrawable);
        mEmptyImage.requestLayout();
        mEmptyImage.invalidate();
    }

    public CharSequence getEmptyHeadline() {
        return mEmptyHeadline;
    }

    /**
     * A null or empty headline removes both its margin and its height from the empty-state height
     * measured in onMeasure.
     */
    public void setEmptyHeadline(CharSequence emptyHeadline) {
        this.mEmptyHeadline = emptyHeadline;
        this.mEmptyHeadlineView.setText(this.mEmptyHeadline);
        mEmptyHeadlineView.requestLayout();
        mEmptyHeadlineView.invalidate();
    }

    public CharSequence getEmptyDescription() {
        return mEmptyDesc;
    }

    /**
     * A null or empty description likewise drops out of the measured empty-state height.
     */
    public void setEmptyDescription(CharSequence mEmptyDesc) {
        this.mEmptyDesc = mEmptyDesc;
        this.mEmptyDescView.setText(this.mEmptyDesc);
        mEmptyDescView.requestLayout();
        mEmptyDescView.invalidate();
    }

    /**
     * Package-private accessors give code in the same package direct access to the child views.
     */
    ImageView getEmptyImage() {
        return mEmptyImage;
    }

    TextView getEmptyHeadlineView() {
        return mEmptyHeadlineView;
    }

    TextView getEmptyDescriptionView() {
        return mEmptyDescView;
    }

    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * A null adapter clears the list, and the empty state appears on the next layout.
     */
    public void setAdapter(TimelineCellProvider adapter) {
        // The sticky header of the previous adapter goes with it.
        if (mStickyHeader != null) {
            this.mRecyclerView.removeItemDecoration(mStickyHeader);
            mStickyHeader = null;
        }
        if (adapter != null) {
            this.mAdapter = adapter;
            this.mRecyclerView.setAdapter(this.mAdapter);
            // A new sticky header is built for each adapter so that it reads the current adapter's
            // data.
            mStickyHeader = new TimelineStickyHeader(this.mAdapter);
            this.mRecyclerView.addItemDecoration(mStickyHeader);
            // If the first adapter is empty, mFirstLoad stays set, so a later adapter with items
            // can still trigger the scroll.
            if (mFirstLoad && mAdapter.getItemCount() > 0) {
                // The layout manager is never null here because the constructor sets it.
                mRecyclerView.getLayoutManager().scrollToPosition(mAdapter.getTodayIndex());
                mFirstLoad = false;
            }
        } else {
            this.mAdapter = null;
            this.mRecyclerView.setAdapter(null);
        }
    }

    /**
     * The new listener takes effect on the next touch event, and null silences card, click and
     * long-click events.
     */
    public void setClickListener(TimelineItemTouchListener.TimelineItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }
}
