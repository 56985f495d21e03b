package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.common.Tag;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <b><i>ObjectHeader</i></b> presents a Fiori Row that captures the
 * primary information of a business object. It supports the following elements:
 *     headline, subheadline, body, footnote, description, tags, status, detail image, and detail view.
 * A detailView holds views that further describe the object.
 * <p ><b>NOTE: </b> Asynchronous rendering is not supported by the ObjectHeader.
 * See: {@link #setAsyncRendering(boolean)}.
 * <pre>{@code
 * <com.sap.cloud.mobile.fiori.object.ObjectHeader
 *     xmlns:app="http://schemas.android.com/apk/res-auto"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content"
 *     app:headline="Headline"
 *     app:subheadline="Subheadline"
 *     app:footnote="Footnote"
 *     app:description="Description"
 *     app:descriptionLines="2"/>
 * }</pre>
 */
public class ObjectHeader extends ObjectCell {

    private static final Logger logger = LoggerFactory.getLogger(ObjectHeader.class);

    @Override
    public void setPreserveDetailImageSpacing(boolean preserveDetailImageSpacing) {
        // Always preserve space for images
        super.setPreserveDetailImageSpacing(true);
    }

    private int mScreenWidth;
    private List<View> mTagViews = new ArrayList<>();
    private List<Integer> mTagTints = new ArrayList<>();
    private List<Integer> mTagColors = new ArrayList<>();
    private float mTagTextSize;
    private int mTagLineHeight;
    private int mDefaultTagTextColor;

    private StaticLayoutTextView mBodyTextView;
    private CharSequence mBody;
    private StaticLayout mBodyLayout;
    private TextPaint mBodyPaint;
    private int mBodyTextAppearance;

    private int mFootnoteWidth;

    private View mDetailView;

    private int mTagBottomMargin;
    private int mSubheadlineTopMargin;
    private int mAdditionalInfoTopMargin;
    private int mAdditionalInfoTopMarginLess;
    private int mColumnMargin;
    private int mCenterBlockWidth;
    protected int mTextKeyline;

    private boolean mIsAdjustingPages = false;
    private boolean mIsTabletLandscape = false;
    private boolean mShouldAttachOrientationListener = false;
    private int mPaginatorDotSize;
    private ViewPager2 mPager;
    private HeaderPagerAdapterNew mHeaderPagerAdapter;
    private HeaderPage mPage1;
    private HeaderPage mPage2;
    private HeaderPage mPage3;
    private TabLayout mTabLayout;

    private ObjectHeaderOrientationListener mOrientationListener;

    public ObjectHeader(Context context) {
        this(context, null);
    }

    public ObjectHeader(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.objectHeaderStyle);
    }

    public ObjectHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.ObjectHeader);
    }

    public ObjectHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (Utility.isNightMode(context)) {
            setBackgroundColor(Utility.getTrueSurfaceColor(context, getElevation()));
        }
        initObjectHeader(attrs, defStyleAttr, defStyleRes);
    }

    private void initObjectHeader(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ObjectHeader, defStyleAttr, defStyleRes);

        // Dense mode in tablet landscape: if true, the tablet layout is not used
        boolean isDenseMode = ta.getBoolean(R.styleable.ObjectHeader_denseModeInTabletLandscape, false);

        mShouldAttachOrientationListener =
                ta.getBoolean(R.styleable.ObjectHeader_shouldAttachOrientationListener, false);

        // Dense mode makes a tablet behave like a phone for all later layout decisions.
        mIsTablet = mIsTablet && !isDenseMode;
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. This line must follow the
        // dense-mode adjustment of mIsTablet.
        mIsTabletLandscape = mIsTablet && getResources().getConfiguration().orientation == 2;
        // Reads mIsTablet and mIsTabletLandscape, so it must run after both are set.
        setOrientationMarginsAndPadding();
        if (mIsTablet) {
            mSubheadlineTopMargin = mTinyMargin;
        } else {
            mSubheadlineTopMargin = mSmallMargin;
        }
        mTagBottomMargin = mSmallMargin;
        mBodyTextAppearance = ta.getResourceId(R.styleable.ObjectHeader_bodyTextAppearance, 0);
        // Builds mBodyPaint before the body is set below, since setBody lays the text out with it.
        setBodyTextAppearance(mBodyTextAppearance);

        String body = ta.getString(R.styleable.ObjectHeader_body);
        if (!TextUtils.isEmpty(body)) {
            setBody(body);
        }
        // The value already exists at this point. It is set again now that this class's fields are
        // initialized, so the overridden layout setup runs with them.
        if (!TextUtils.isEmpty(getSubheadline())) {
            setSubheadline(getSubheadline());
        }
        if (!TextUtils.isEmpty(getFootnote())) {
            setFootnote(getFootnote());
        }
        // An XML value of 1 is turned into 0 by setLines.
        setLines(ta.getInt(R.styleable.ObjectHeader_descriptionLines, getLines()));
        mTagTextSize = getResources().getDimension(R.dimen.object_header_tag_font_size);
        mDefaultTagTextColor = getResources().getColor(R.color.tagTextColor, getContext().getTheme());
        mTagLineHeight = (int) getResources().getDimension(R.dimen.object_header_tag_line_height);
        mTextKeyline = (int) getResources().getDimension(R.dimen.object_cell_text_key_line_2);
        mPaginatorDotSize = (int) getResources().getDimension(R.dimen.object_header_page_dot_size);
        mDefaultStatusTextColor = getResources().getColor(R.color.sap_raised_button_text_color, getContext().getTheme());
        // Runs after mIsTablet is final, because only tablets keep the listener.
        setShouldAttachOrientationListener(mShouldAttachOrientationListener);
        ta.recycle();

        setAsyncRendering(false);
        // Runs last so the landscape flag and the listener choice are known. The pager is skipped
        // in tablet landscape unless the listener might switch to portrait later.
        setupViewPager();
    }

    private void setOrientationMarginsAndPadding() {
        if (mIsTabletLandscape) {
            mAdditionalInfoTopMargin = mMediumMargin + mTinyMargin;
            mColumnMargin = mLargeMargin;
            setPaddingRelative((int) getResources().getDimension(R.dimen.object_cell_padding_left),
                    (int) getResources().getDimension(R.dimen.object_header_padding_top),
                    (int) getResources().getDimension(R.dimen.object_cell_padding_right),
                    (int) getResources().getDimension(R.dimen.object_header_padding_bottom_tablet_landscape));
        } else if (mIsTablet) {
            mAdditionalInfoTopMargin = mSmallMargin + mTinyMargin;
            mAdditionalInfoTopMarginLess = mSmallerMargin;
            mColumnMargin = mMediumMargin;
            setPaddingRelative((int) getResources().getDimension(R.dimen.object_cell_padding_left),
                    (int) getResources().getDimension(R.dimen.object_header_padding_top),
                    (int) getResources().getDimension(R.dimen.object_cell_padding_right),
                    (int) getResources().getDimension(R.dimen.object_header_padding_bottom_tablet_portrait));
        } else {
            mAdditionalInfoTopMargin = mSmallMargin;
            mColumnMargin = mSmallMargin;
            setPaddingRelative((int) getResources().getDimension(R.dimen.object_cell_padding_left),
                    (int) getResources().getDimension(R.dimen.object_header_padding_top),
                    (int) getResources().getDimension(R.dimen.object_cell_padding_right),
                    (int) getResources().getDimension(R.dimen.object_header_padding_bottom));
        }
    }

    // inflate objectheader pager
    private void setupViewPager() {
        // On the tablet landscape we don't need to setup the paging as the ObjectHeader as a whole will
        // be displayed in landscape two-column mode. However when mShouldAttachOrientationListener is true,
        // the orientation may change later, so the pages are needed.
        if (mPager == null && (!mIsTabletLandscape || mShouldAttachOrientationListener)) {
            mPage1 = new HeaderPage(getContext());
            mPage2 = new HeaderPage(getContext());
            mPage3 = new HeaderPage(getContext());

            ViewGroup rootViewGroup = (ViewGroup) LayoutInflater.from(getContext())
                    .inflate(R.layout.objectheader_pager, this, true);
            mPager = rootViewGroup.findViewById(R.id.pager);
            mHeaderPagerAdapter = new HeaderPagerAdapterNew();
            mPager.setAdapter(mHeaderPagerAdapter);

            mTabLayout = rootViewGroup.findViewById(R.id.header_tab_layout);

            // Tabs carry no text; notifyDataSetChangedInternal gives them content descriptions.
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                        }
                    });
            tabLayoutMediator.attach();
            // A limit of 2 keeps all three pages alive whichever page is current.
            mPager.setOffscreenPageLimit(2);
        }
    }

    /**
     * Get current orientation status.
     * @return true when header is rendered in landscape mode of tablet, false otherwise.
     */
    public boolean isTabletLandscape() {
        return mIsTabletLandscape;
    }

    /**
     * Set whether or not attach an orientation listener to it.
     * When shouldAttach is true, ObjectHeader will listen to orientation changes and work in landscape mode when tablet is landscape.
     * The listener is only attached on tablets.
     * @param shouldAttach boolean value to indicate if listener shall be attached
     */
    public void setShouldAttachOrientationListener(boolean shouldAttach) {
        // Always false on phones and in dense mode.
        mShouldAttachOrientationListener = mIsTablet && shouldAttach;
        setOrientationListener();
    }

    //set OrientationListener on tablet and unset when not needed
    private void setOrientationListener() {
        if (mShouldAttachOrientationListener) {
            if (mOrientationListener == null) {
                mOrientationListener = new ObjectHeaderOrientationListener(getContext());
            }
            // If the sensor cannot report orientation, the listener stays disabled and no pager is
            // built here.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
                // Pages are built now, even in tablet landscape, because a later switch to
                // portrait needs them.
                setupViewPager();
            }
        } else {
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            // Cleared so that enabling the listener again creates a new one.
            mOrientationListener = null;
        }
    }

    /**
     * Sets the {@link TextAppearance} for body text.
     *
     * @param appearance the resource id for the desired appearance
     *
     */
    public void setBodyTextAppearance(int appearance) {
        mBodyTextAppearance = appearance;
        mBodyPaint = createTextPaint(mBodyTextAppearance);
        // Without a body there is no body layout or text view to update yet.
        if (mBody != null) {
            configureBodyLayout();
            mBodyTextView.invalidate();
        }
    }

    /**
     * Returns the text of {@link #mBodyTextView}.
     *
     * @return the text of {@link #mBodyTextView}
     */
    public CharSequence getBody() {
        return mBody;
    }

    /**
     * Sets the string value of {@link #mBodyTextView}.
     *
     * @param resid the resource id for the body content
     */
    public void setBody(int resid) {
        setBody(getContext().getText(resid));
    }

    /**
     * Sets the body text. If {@code body} is different from the current body, it sets the body with the new content and
     * reconfigures the body layout. After setting the body, the view will be invalidated.
     *
     * @param body the new body content
     */
    public void setBody(CharSequence body) {
        // Only (re)configure the body text when the given text is not the same as current one
        if (!TextUtils.equals(mBody, body)) {
            mBody = body;
            configureBodyLayout();
            mBodyTextView.invalidate();
        }
    }

    protected void configureBodyLayout() {
        // The attribute value is either not set as dimension or use same value as screen width. Use screen width.
        if (getFootnoteWidth() == 0 && !mIsTabletLandscape) {
            mFootnoteWidth = getFullTextWidth();
        }

        // The body is limited to a single line.
        mBodyLayout = obtainStaticLayout(mBody, mBodyPaint, getFootnoteWidth(),
                1, mFootnoteHeight);
        // Only a newly created view is handed to a page. Later calls update the view that was
        // already placed.
        boolean isNewBodyTextView = mBodyTextView == null;
        mBodyTextView = setTextView(mBodyTextView, mBodyLayout);
        if (isNewBodyTextView) {
            assignViewToPage(mBodyTextView);
        }
    }

    @Override
    protected void configureDescriptionLayout() {
        boolean isAsyncRendering = false;
        setAsyncRendering(isAsyncRendering);

        if (getDescriptionWidth() == 0 && !mIsTabletLandscape) {
            // The attribute value is either not set as dimension or use same value as screen width. Use screen width.
            mDescriptionWidth = getFullTextWidth();
        }

        boolean isNewDescriptionTextView = mDescriptionTextView == null;
        super.configureDescriptionLayout();
        if (isNewDescriptionTextView) {
            assignViewToPage(mDescriptionTextView);
        }
    }

    @Override
    protected void configureFootnoteLayout() {
        if (getFootnoteWidth() == 0 && !mIsTabletLandscape) {
            // The attribute value is either not set as dimension or use same value as screen width. Use screen width.
            mFootnoteWidth = getFullTextWidth();
        }
        boolean isNewFootnoteTextView = mFootnoteTextView == null;
        super.configureFootnoteLayout();
        if (isNewFootnoteTextView) {
            assignViewToPage(mFootnoteTextView);
        }
    }

    @Override
    protected void configureHeadlineLayout() {
        if (getTitleWidth() == 0 && !mIsTabletLandscape) {
            // The attribute value is either not set as dimension or use same value as screen width. Use screen width.
            mTitleWidth = getFullTextWidth() - getPaddingStart() - getPaddingEnd();
        }
        boolean isNewHeadlineTextView = mHeadlineTextView == null;
        super.configureHeadlineLayout();
        if (isNewHeadlineTextView) {
            assignViewToPage(mHeadlineTextView);
        }
    }

    @Override
    protected void configureSubheadlineLayout() {
        if (getTitleWidth() == 0 && !mIsTabletLandscape) {
            // The attribute value is either not set as dimension or use same value as screen width. Use screen width.
            mTitleWidth = getFullTextWidth() - getPaddingStart() - getPaddingEnd();
        }
        boolean isNewSubheadlineTextView = mSubheadlineTextView == null;
        super.configureSubheadlineLayout();
        if (isNewSubheadlineTextView) {
            assignViewToPage(mSubheadlineTextView);
        }
    }

    /**
     * Use this to set up the max number of lines we need to show in the description TextView.
     * The number of lines cannot be 1 in objectHeader.
     * @param lines The max lines of description
     */
    @Override
    public void setLines(int lines) {
        final int oldLines = getLines();
        // A value of 1 is mapped to 0 with a warning. Every other value is passed on.
        if (lines == 1) {
            logger.warn("Minimum line number is 2");
            super.setLines(0);
        } else {
            super.setLines(lines);
        }
        // Compares the resulting value, so asking for 1 while already at 0 causes no relayout.
        if (oldLines != getLines()) {
            configureDescriptionLayout();
            requestLayout();
        }
    }

    @Override
    protected int retrieveLines() {
        int retrieveLines = super.retrieveLines();

        // A non-empty body takes one more line.
        if (!TextUtils.isEmpty(mBody)) {
            retrieveLines++;
        }

        return Math.min(retrieveLines, getMaxLines());
    }

    /**
     * Gets the available width of each line in the text elements.
     *
     * @return the available width of each line in px
     */
    private int getFullTextWidth() {
        // The screen width is read once from the system display metrics, not from this view's
        // width, and kept for later calls.
        if (mScreenWidth == 0) {
            mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }

        // Example: 1080 - 72 - 16 = 992 px.
        return mScreenWidth - mTextKeyline - getPaddingEnd();
    }

    /**
     * Gets the maximum width of each line for body, footnote and tags.
     *
     * @return the maximum width of footnotes in px
     */
    @Override
    protected int getFootnoteWidth() {
        return mFootnoteWidth;
    }

    /**
     * <p>
     * Sets the specified detail view, replacing the current detail view if
     * one exists. Any pre-existing detail view is removed from the
     * hierarchy of views.
     *
     * @param detailView the new detail view
     */
    public void setDetailView(View detailView) {
        View oldDetailView = mDetailView;
        // isChild also accepts views that sit on a page, so a detail view moved to page 2 is
        // removed too.
        if (oldDetailView != null && isChild(oldDetailView)) {
            removeView(mDetailView);
        }
        if (detailView != null && !isChild(detailView)) {
            // addViewToGroup ends in addView, which also records mDetailView and places it on page
            // 2.
            addViewToGroup(detailView, LayoutParams.LAYOUT_GROUP_DETAIL);
        }
        mDetailView = detailView;
    }

    public View getDetailView() {
        return mDetailView;
    }

    private void checkTagIndexInOrder(int index) {
        // Indices must be filled in order. With one tag, index 0 or 1 is accepted, while 2 throws.
        if (index < 0 || index > 2) {
            throw new IndexOutOfBoundsException("Wrong index " + index + ". Only 0, 1 or 2 is allowed for tag index.");
        }
        if (mTagViews.size() < index) {
            throw new IndexOutOfBoundsException("Index out of bound");
        }
    }

    /**
     * Set tag texts by updating the mTagViews List. Use setTagTint method to set tint per tag.
     * @param resId The resource id of the text to be set
     * @param index 0, 1 and 2 denotes three tags location. Indices have to be set sequentially, otherwise <b>IndexOutOfBoundsException</b> will be thrown.
     * @throws IndexOutOfBoundsException when the indices are not in sequence.
     */
    public void setTag(int resId, int index) {
        setTag(getResources().getString(resId), index);
    }

    /**
     * @param text The text to be set
     * @param index 0, 1 and 2 denotes three tags location. Indices have to be set sequentially, otherwise <b>IndexOutOfBoundsException</b> will be thrown.
     * @throws IndexOutOfBoundsException when the indices are not in sequence.
     */
    public void setTag(CharSequence text, int index) {
        checkTagIndexInOrder(index);
        View view;
        Tag tag = null;
        // Reuses the Tag already stored at this index.
        if (mTagViews.size() > index && (view = mTagViews.get(index)) instanceof Tag) {
            tag = (Tag) view;
        }

        if (!TextUtils.isEmpty(text)) {
            if (tag == null) {
                Context context = getContext();
                tag = new Tag(context);
                tag.setLines(1);
                tag.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (!isChild(tag)) {
                // A new tag is appended to the end of mTagViews by addView. The index check
                // ensures that this end position equals index.
                addViewToGroup(tag, LayoutParams.LAYOUT_GROUP_TAG);
            }
        } else if (tag != null) {
            // Empty text removes the view and drops it from mTagViews. The removed tag still
            // receives the empty text below.
            removeView(tag);
        }

        if (tag != null) {
            // 0 means no tint or color was set, so the defaults applied in addView remain.
            int tintId = getTagTint(index);
            if (tintId != 0) {
                tag.setTint(tintId);
            }
            int textColor = getTagTextColor(index);
            if (textColor != 0) {
                tag.setTextColor(textColor);
            }
            tag.setText(text);
        }
    }

    /**
     * Set tag tint
     * @param tintId The color to be tinted
     * @param index 0, 1 and 2 denotes three tags location. Indices have to be set sequentially, otherwise <b>IndexOutOfBoundsException</b> will be thrown.
     * @throws IndexOutOfBoundsException when the indices are not in sequence.
     */
    public void setTagTint(int tintId, int index) {
        if (index < 0 || index > 2) {
            throw new IndexOutOfBoundsException("Wrong index " + index + ". Only 0, 1 or 2 is allowed for tag index.");
        }
        if (mTagTints.size() < index) {
            throw new IndexOutOfBoundsException("Index out of bound");
        }
        // An index equal to the size appends; a lower index overwrites.
        if (mTagTints.size() == index) {
            mTagTints.add(tintId);
        } else {
            mTagTints.set(index, tintId);
        }

        // Applies the change at once to an existing tag. Otherwise setTag applies it when the tag
        // is created.
        if (mTagViews.size() > index) {
            View view = mTagViews.get(index);
            if (view instanceof Tag) {
                ((Tag)view).setTint(tintId);
            }
        }
    }

    /**
     * Set tag text color. Default is tagTextColor.
     * @param color The new text color. The possibly transparent value is independent of default tint that this tag has
     * @param index 0, 1 and 2 denotes three tags location. Indices have to be set sequentially, otherwise <b>IndexOutOfBoundsException</b> will be thrown.
     * @throws IndexOutOfBoundsException when the indices are not in sequence.
     */
    public void setTagTextColor(int color, int index) {
        if (index < 0 || index > 2) {
            throw new IndexOutOfBoundsException("Wrong index " + index + ". Only 0, 1 or 2 is allowed for tag index.");
        }
        if (mTagColors.size() < index) {
            throw new IndexOutOfBoundsException("Index out of bound");
        }
        if (mTagColors.size() == index) {
            mTagColors.add(color);
        } else {
            mTagColors.set(index, color);
        }

        if (mTagViews.size() > index) {
            View view = mTagViews.get(index);
            if (view instanceof Tag) {
                ((Tag)view).setTextColor(color);
            }
        }
    }

    /**
     *
     * @param index 0, 1 and 2 denotes three tags location
     * @return the tint of the tag specified by index
     */
    public int getTagTint(int index) {
        if (index < 0 || index > 2) {
            throw new IndexOutOfBoundsException("Wrong index " + index + ". Only 0, 1 or 2 is allowed for tag index.");
        }
        // Returns 0 for indices that were never set.
        if (mTagTints.size() <= index) {
            return 0;
        }
        return mTagTints.get(index).intValue();
    }

    /**
     *
     * @param index 0, 1 and 2 denotes three tags location
     * @return the text color of the tag specified by index
     */
    public int getTagTextColor(int index) {
        if (index < 0 || index > 2) {
            throw new IndexOutOfBoundsException("Wrong index " + index + ". Only 0, 1 or 2 is allowed for tag index.");
        }
        if (mTagColors.size() <= index) {
            return 0;
        }
        return mTagColors.get(index).intValue();
    }

    /**
     * Asynchronous rendering is not supported by the ObjectHeader; the view always renders synchronously.
     *
     * @param asyncRendering whether to do asynchronous rendering
     */
    @Override
    public void setAsyncRendering(boolean asyncRendering) {
        // No Async Rendering needed for ObjectHeader
        if (asyncRendering) {
            logger.error("Asynchronous rendering is not supported by ObjectHeader.");
        }
        // Always forwards false, whatever was requested.
        super.setAsyncRendering(false);
    }

    /**
     * The drawable is never forwarded, so no secondary icon is ever set on the superclass.
     */
    @Override
    public void setSecondaryActionIcon(Drawable secondaryDrawable) {
        // Secondary action icon is not supported by ObjectHeader.
        if (secondaryDrawable != null) {
            logger.error("Secondary action is not supported by ObjectHeader.");
        }
    }

    @Override
    public void setDescriptionWidthPercent(float descWidth) {
        super.setDescriptionWidthPercent(descWidth);
    }

    @Override
    public void setDescription(CharSequence description) {
        doSetDescription(description);
    }

    @Override
    protected void addViewToGroup(View child, int group) {
        // Properly initialize layout parameters with specified layout group.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        LayoutParams params;
        // Missing or foreign params are converted, so the cast below always yields
        // ObjectHeader.LayoutParams.
        if (lp == null) {
            params = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            params = generateLayoutParams(lp);
        } else {
            params = (LayoutParams) lp;
        }
        // The group is set before addView so the override below can see it.
        params.setLayoutGroup(group);
        addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (params instanceof LayoutParams) {
            LayoutParams objectHeaderParams = (LayoutParams) params;
            // Tag styling is applied only to views added with the tag group.
            if (objectHeaderParams.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_TAG) {
                // objectHeader specific TextView attributes
                TextView tagView = (TextView) child;
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagTextSize);
                float addedLineSpacing = Utility.getSpacingAdd(tagView.getPaint(), mTagLineHeight);
                tagView.setLineSpacing(addedLineSpacing, 1);
                tagView.setLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));
                tagView.setGravity(Gravity.CENTER_VERTICAL);
                tagView.setTextColor(mDefaultTagTextColor);
                // Every new tag added here is appended, so list position follows the order of
                // addition. setTag's sequential index rule keeps the tag for index i at position
                // i. A tag re-added on the switch to tablet landscape is already listed.
                if (!mTagViews.contains(child)) {
                    mTagViews.add(child);
                }
            } else if (objectHeaderParams.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_DETAIL) {
                // Any view added with the detail group becomes the detail view.
                mDetailView = child;
            }
        }
        super.addView(child, index, params);
        // Runs after super.addView so the child already carries its LayoutParams. On phone and
        // tablet portrait the view then moves straight onto a page.
        assignViewToPage(child);
    }

    @Override
    protected boolean isChild(View view) {
        // The parent may be one of the pages as well as this header.
        return view != null && view.getParent() != null &&
                (view.getParent() == this || view.getParent() == mPage1 || view.getParent() == mPage2 || view.getParent() == mPage3);
    }

    @Override
    public void removeView(View view) {
        if (view == null) {
            return;
        }

        // If the removed view is a tag, drop it from the tag list.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params != null && params.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_TAG) {
            mTagViews.remove(view);
        }
        // The superclass only detaches the view when this header is its parent. If the view still
        // has a parent afterwards, it sits on one of the pages.
        super.removeView(view);
        // Also remove the view from the page it resides
        ViewParent parent = view.getParent();
        if (parent != null) {
            if (parent == mPage1) {
                mPage1.removeView(view);
            } else if (parent == mPage2) {
                mPage2.removeView(view);
            } else if (parent == mPage3) {
                mPage3.removeView(view);
            }
            // Skipped while pages are being adjusted, which prevents recursion.
            if (!mIsAdjustingPages) {
                reassignViewsToPages();
            }
        }
    }

    // Assign given view to corresponding page with LayoutParams
    private void assignViewToPageInternal(View viewToAssign) {
        // Nothing moves in tablet landscape, before the pages exist, or for views without params.
        if (!validPageView(viewToAssign)) {
            return;
        }
        LayoutParams params = (LayoutParams) viewToAssign.getLayoutParams();
        if (viewToAssign == mBodyTextView || viewToAssign == mHeadlineTextView
                || viewToAssign == mSubheadlineTextView || viewToAssign == mFootnoteTextView
                || viewToAssign == mDetailImageView || viewToAssign == mImageTextView) {
            removeView(viewToAssign);
            // The page receives the LayoutParams read before removal, so the layout group and
            // margins travel with the view.
            mPage1.addView(viewToAssign, params);
        } else if (mTagViews.contains(viewToAssign)) {
            // removeView dropped the tag from mTagViews, so it is appended again to keep every tag
            // listed. HeaderPage.addView is the plain ViewGroup one, so the tag is not appended a
            // second time.
            removeView(viewToAssign);
            mPage1.addView(viewToAssign, params);
            mTagViews.add(viewToAssign);
        } else if (mStatusViews.contains(viewToAssign)) {
            removeView(viewToAssign);
            mPage1.addView(viewToAssign, params);
            mStatusViews.add(viewToAssign);
        } else if (viewToAssign == mDetailView) {
            removeView(viewToAssign);
            mPage2.addView(viewToAssign, params);
        }
    }

    /**
     * Assign given view to corresponding page with LayoutParams.
     * Called in addView(View child, int index, ViewGroup.LayoutParams params) method
     * and when a text view is created.
     * @see #removeView(View)
     */
    private void assignViewToPage(View viewToAssign) {
        //mIsAdjustingPages is aimed to block calling reassignViewsToPages() from removeView() while pages are adjusted
        if (!validPageView(viewToAssign)) {
            return;
        }
        // While this flag is set, the removeView calls made during the move do not start
        // reassignViewsToPages again.
        mIsAdjustingPages = true;
        assignViewToPageInternal(viewToAssign);
        reassignDescriptionViewToPage();
        mIsAdjustingPages = false;
        if (mHeaderPagerAdapter != null) {
            mHeaderPagerAdapter.notifyDataSetChangedInternal();
        }
    }

    // A view can be put on a page only when pages are used and the view has layout params
    private boolean validPageView(View viewToAssign) {
        if (viewToAssign == null) {
            return false;
        }
        if (mIsTabletLandscape) {
            return false;
        }
        if (mPage1 == null) {
            return false;
        }
        LayoutParams params = (LayoutParams) viewToAssign.getLayoutParams();
        return params != null;
    }

    //reassign Description view to different page if needed
    private void reassignDescriptionViewToPage() {
        if (mIsTabletLandscape) {
            return;
        }
        View descriptionView = mDescriptionTextView;
        if (!shouldLayout(descriptionView)) {
            return;
        }
        LayoutParams params = (LayoutParams) descriptionView.getLayoutParams();
        removeView(descriptionView);
        if (shouldAllocateDescriptionViewInFirstPage()) {
            mPage1.addView(descriptionView, params);
        } else {
            // When the detail view is shown it holds page 2, which pushes the description to page
            // 3.
            if (isChild(mDetailView) && (mPage3 != null)) {
                mPage3.addView(descriptionView, params);
            } else if (mPage2 != null) {
                mPage2.addView(descriptionView, params);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reassign views to pages in case of state inconsistency.
        reassignViewsToPages();
        if (mShouldAttachOrientationListener && mOrientationListener != null
                && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected StaticLayout obtainStaticLayout(CharSequence text, TextPaint paint, int wantWidth, int maxLines, float lineSpacing) {
        // Outside tablet landscape, use the minimum page width when no width is known yet
        if (!mIsTabletLandscape && wantWidth <= 0) {
            wantWidth = (int) getResources().getDimension(R.dimen.object_header_page_min_width);
        }
        return super.obtainStaticLayout(text, paint, wantWidth, maxLines, lineSpacing);
    }

    // Reassign children on Pages for orientation change or related view adding/removing
    private void reassignViewsToPages() {
        if (mIsTabletLandscape) {
            return;
        }

        mIsAdjustingPages = true;

        // Views that already sit on a page are left where they are.
        if (shouldLayout(mDetailImageView) && mDetailImageView.getParent() == this) {
            assignViewToPageInternal(mDetailImageView);
        }

        if (shouldLayout(mHeadlineTextView) && mHeadlineTextView.getParent() == this) {
            assignViewToPageInternal(mHeadlineTextView);
        }
        if (shouldLayout(mSubheadlineTextView) && mSubheadlineTextView.getParent() == this) {
            assignViewToPageInternal(mSubheadlineTextView);
        }

        if (shouldLayout(mBodyTextView) && mBodyTextView.getParent() == this) {
            assignViewToPageInternal(mBodyTextView);
        }

        if (shouldLayout(mFootnoteTextView) && mFootnoteTextView.getParent() == this) {
            assignViewToPageInternal(mFootnoteTextView);
        }

        if (shouldLayout(mStatusViews)) {
            // Status views are assigned to the first page.
            for (View view: new ArrayList<>(mStatusViews)) {
                assignViewToPageInternal(view);
            }
        }

        if (shouldLayout(mTagViews)) {
            // Iterates a copy because assignViewToPageInternal removes each tag from mTagViews and
            // appends it again. Walking the live list would throw ConcurrentModificationException.
            // Since every tag is moved to the end in its turn, the original order comes out
            // unchanged.
            for (View view: new ArrayList<>(mTagViews)) {
                assignViewToPageInternal(view);
            }
        }

        if (shouldLayout(mDetailView) && mDetailView.getParent() == this) {
            assignViewToPageInternal(mDetailView);
        }
        reassignDescriptionViewToPage();

        mIsAdjustingPages = false;
        if (mHeaderPagerAdapter != null) {
            mHeaderPagerAdapter.notifyDataSetChangedInternal();
        }
    }

    // The description goes to the first page only if that page shows no tags, footnote or body
    public boolean shouldAllocateDescriptionViewInFirstPage() {
        if (mIsTabletLandscape) {
            return false;
        }

        // Previous page does not exist
        if (mPage1 == null) {
            return false;
        }

        // Uses page 1's shouldLayout, which only counts views on page 1.
        return !(mPage1.shouldLayout(mTagViews) //tags can't be displayed before description
                || mPage1.shouldLayout(mFootnoteTextView)
                || mPage1.shouldLayout(mBodyTextView));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The most specific type is tested first, so the copy constructor used keeps the most
        // fields.
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        } else if (p instanceof GroupLayoutParams) {
            return new LayoutParams((GroupLayoutParams)p);
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams)p);
        } else {
            return new LayoutParams(p);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only ObjectHeader.LayoutParams pass, so addViewToGroup converts every other type.
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    @Override
    protected void checkTextWidth(int titleWidth, int keyValueWidth) {
        if (!mIsTabletLandscape) {
            return;
        }

        // With a description column, the title loses the column margin and the key-value width.
        // Example: 1000 - 32 - 400 = 568. Without it, the title keeps the whole width and the
        // second column is 0.
        if (mDescriptionWidthPercent > 0) {
            titleWidth = titleWidth - mColumnMargin - keyValueWidth;
        } else {
            keyValueWidth = 0;
        }

        // Without description or detail view, footnote and body take the second column;
        // otherwise they share the title column.
        int footnoteWidth;
        // Footnote and body take the second column only when neither a description nor a detail
        // view occupies it. Otherwise they stay under the title.
        if (!shouldLayout(mDescriptionTextView) && !shouldLayout(mDetailView)) {
            footnoteWidth = keyValueWidth;
        } else {
            footnoteWidth = titleWidth;
        }

        if (mTitleWidth != titleWidth) {
            // Reconfigure header texts with new title width only
            mTitleWidth = titleWidth;
            configureHeadlineLayout();
            configureSubheadlineLayout();
        }
        // A description shown under the headline uses the title width instead of the key-value
        // column.
        if(isDescriptionBelowHeadline()){
            if (mDescriptionWidth != titleWidth){
                mDescriptionWidth = titleWidth;
                configureDescriptionLayout();
            }
        }else if (mDescriptionWidth != keyValueWidth) {
            // Reconfigure header texts with new description width only
            mDescriptionWidth = keyValueWidth;
            configureDescriptionLayout();
        }
        if (footnoteWidth != getFootnoteWidth()) {
            // Reconfigure tags and body with new footnote width only
            // Footnote and Body use the same container width.
            mFootnoteWidth = footnoteWidth;
            configureFootnoteLayout();
            configureBodyLayout();
        }
        // Later used as the width cap when measuring the detail view in onMeasure.
        mCenterBlockWidth = keyValueWidth;
    }

    protected void checkTextWidthOnPhone(int titleWidth, int descriptionWidth, boolean withDescription) {
        if (mIsTabletLandscape) {
            return;
        }
        if (mTitleWidth != titleWidth) {
            // Reconfigure layouts with new widths
            mTitleWidth = titleWidth;
            configureHeadlineLayout();
            configureSubheadlineLayout();
        }
        if (withDescription && mDescriptionWidth != descriptionWidth) {
            // Reconfigure layouts with new widths
            mDescriptionWidth = descriptionWidth;
            configureDescriptionLayout();
        }
        // On phone and tablet portrait, footnote and body share the description width, which is
        // the full width from the text keyline.
        if (descriptionWidth != getFootnoteWidth()) {
            // Footnote and Body use the same container width.
            mFootnoteWidth = descriptionWidth;
            configureFootnoteLayout();
            configureBodyLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingStart() + getPaddingEnd();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxWidth;
        int maxHeight = 0;
        int childState;

        if (mIsTabletLandscape) {

            // Determine image view width
            DetailImageMeasurement detailImageResult = new DetailImageMeasurement(0, 0).invoke();
            int imageWidthUsed = detailImageResult.getWidthUsed();
            childState = detailImageResult.getChildState();

            // Determine status view width
            StatusMeasurement statuses = new StatusMeasurement(widthMeasureSpec, heightMeasureSpec, imageWidthUsed,
                    childState, 2, horizontalPadding, verticalPadding, mColumnMargin).invoke();
            // The width taken by the statuses alone, without the image.
            int statusWidth = statuses.getWidthUsed() - imageWidthUsed;
            int widthUsed = statuses.getWidthUsed();
            childState = statuses.getChildState();

            // Content of two columns (headline and detail) are independent, we should update
            // text width before block width is calculated.
            int columnWidth = getRemainedWidth(widthMeasureSpec, widthUsed);
            // Text widths must be settled before any text is measured, because checkTextWidth
            // rebuilds the static layouts that measureTextLayout reads.
            checkTextWidth(columnWidth, getRemainedDescriptionWidth(widthMeasureSpec, statusWidth));

            // Determine text view height
            int textViewHeight = 0;
            if (shouldLayout(mHeadlineTextView)) {
                measureTextLayout(mHeadlineTextView, getTitleWidth());
                textViewHeight += mHeadlineTextView.getMeasuredHeight() + getVerticalMargins(mHeadlineTextView);
                childState = combineMeasuredStates(childState, mHeadlineTextView.getMeasuredState());
            }

            if (shouldLayout(mSubheadlineTextView)) {
                measureTextLayout(mSubheadlineTextView, getTitleWidth());
                textViewHeight += mSubheadlineTextView.getMeasuredHeight() + getVerticalMargins(mSubheadlineTextView);
                textViewHeight += mSubheadlineTopMargin;
                childState = combineMeasuredStates(childState, mSubheadlineTextView.getMeasuredState());
            }

            // Determine block view height
            int blockViewHeight = 0;
            // With a description or detail view beside the title, tags, body and footnote stack
            // under the title instead.
            if (isAdditionalInfoBelow()) {
                // Tags, body and footnote go below the title
                TagMeasurement tags = new TagMeasurement(textViewHeight + mAdditionalInfoTopMargin, childState).invoke();
                textViewHeight = tags.getHeightUsed();
                childState = tags.getChildState();

                if (shouldLayout(mBodyTextView)) {
                    measureTextLayout(mBodyTextView, getFootnoteWidth());
                    textViewHeight += mBodyTextView.getMeasuredHeight() + getVerticalMargins(mBodyTextView);
                    childState = combineMeasuredStates(childState, mBodyTextView.getMeasuredState());
                }

                if (shouldLayout(mFootnoteTextView)) {
                    measureTextLayout(mFootnoteTextView, getFootnoteWidth());
                    textViewHeight += mFootnoteTextView.getMeasuredHeight() + getVerticalMargins(mFootnoteTextView);
                    childState = combineMeasuredStates(childState, mFootnoteTextView.getMeasuredState());
                }

                if (hasContentBelowTagsTablet()) {
                    textViewHeight += mTagBottomMargin;
                }
            } else {
                // Tags, body and footnote go to the second column
                TagMeasurement tags = new TagMeasurement(0, childState).invoke();
                blockViewHeight = tags.getHeightUsed();
                childState = tags.getChildState();

                if (shouldLayout(mBodyTextView)) {
                    measureTextLayout(mBodyTextView, getFootnoteWidth());
                    blockViewHeight += mBodyTextView.getMeasuredHeight() + getVerticalMargins(mBodyTextView);
                    childState = combineMeasuredStates(childState, mBodyTextView.getMeasuredState());
                }
                if (shouldLayout(mFootnoteTextView)) {
                    measureTextLayout(mFootnoteTextView, getFootnoteWidth());
                    blockViewHeight += mFootnoteTextView.getMeasuredHeight() + getVerticalMargins(mFootnoteTextView);
                    childState = combineMeasuredStates(childState, mFootnoteTextView.getMeasuredState());
                }
                if (hasContentBelowTagsTablet()) {
                    blockViewHeight += mTagBottomMargin;
                }
            }

            //Handle the isDescBelowHeadline
            if(isDescriptionBelowHeadline()){
                // In this case the description stacks under the title, with the additional-info
                // margin.
                measureTextLayout(mDescriptionTextView, getDescriptionWidth());
                textViewHeight += mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
                childState = combineMeasuredStates(childState, mDescriptionTextView.getMeasuredState());
                textViewHeight += mAdditionalInfoTopMargin;
            }

            if (shouldLayout(mDetailView)) {
                measureChildConstrained(mDetailView, widthMeasureSpec, widthUsed, mCenterBlockWidth, heightMeasureSpec,
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, horizontalPadding, verticalPadding);
                // This assigns rather than adds. With a detail view shown, any tags, body or
                // footnote were placed under the title by isAdditionalInfoBelow, so
                // blockViewHeight is still 0 here. The same holds for the description branch.
                blockViewHeight = mDetailView.getMeasuredHeight() + getVerticalMargins(mDetailView);
                childState = combineMeasuredStates(childState, mDetailView.getMeasuredState());
            } else if (shouldLayout(mDescriptionTextView)) {
                measureTextLayout(mDescriptionTextView, getDescriptionWidth());
                blockViewHeight = mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
                childState = combineMeasuredStates(childState, mDescriptionTextView.getMeasuredState());
            }

            // Make sure element width does not exceed the container width
            maxWidth = widthUsed + columnWidth;
            // Make sure view height is at least as high as status layout and detail image
            maxHeight = Math.max(Math.max(textViewHeight, blockViewHeight), statuses.getStatusHeight());
            maxHeight = Math.max(maxHeight, detailImageResult.getImageHeight());
        } else if (shouldLayout(mPager)) {
            int maxChildHeight = 0;
            View currentPage;
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    currentPage = mPage1;
                } else if (i == 1) {
                    currentPage = mPage2;
                } else {
                    currentPage = mPage3;
                }
                if (currentPage != null) {
                    currentPage.measure(widthMeasureSpec, heightMeasureSpec);
                    int loadedPageHeight = currentPage.getMeasuredHeight();
                    maxChildHeight = Math.max(maxChildHeight, loadedPageHeight);
                }
            }
            // Every page is measured, and the tallest one sets the pager's minimum height. This
            // keeps the header at one height while the user swipes between pages.
            mPager.setMinimumHeight(maxChildHeight);
            //inner RecyclerView cannot get layout_height="match_parent" setting, set minHeight manually.
            mPager.getChildAt(0).setMinimumHeight(maxChildHeight);

            measureChildConstrained(mPager, widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT, heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT, horizontalPadding, verticalPadding);
            maxWidth = mPager.getMeasuredWidth() + getHorizontalMargins(mPager);
            maxHeight = mPager.getMeasuredHeight() + getVerticalMargins(mPager);
            childState = combineMeasuredStates(0, mPager.getMeasuredState());
            // Tabs are shown only when page 2 has content, that is, when there is more than one
            // page. mPage2 is non-null here because the pager only exists together with its pages.
            if (shouldLayout(mTabLayout) && ((mPage2.getChildCount() > 0))) {
                int tabLayoutHeight = MeasureSpec.makeMeasureSpec(mPaginatorDotSize, MeasureSpec.EXACTLY);
                mTabLayout.measure(widthMeasureSpec, tabLayoutHeight);
                // The dot row plus the medium margin above it. onLayout places the tabs at the
                // same offset below the pager.
                maxHeight = maxHeight + mTabLayout.getMeasuredHeight() + mMediumMargin;
                childState = combineMeasuredStates(childState, mTabLayout.getMeasuredState());
            } else {
                maxHeight += mSmallMargin;
            }
        } else {
            // In this branch there is neither a landscape layout nor a pager, so the height is
            // just the padding.
            maxWidth = 0;
            childState = 0;
        }
        int heightUsed = maxHeight + verticalPadding;
        // Assign measured dimensions calculated from above steps
        int measuredWidth = Math.max(maxWidth + horizontalPadding, getSuggestedMinimumWidth());
        // The height is always forced EXACTLY to content plus padding, whatever heightMeasureSpec
        // allows.
        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, childState & MEASURED_STATE_MASK),
                MeasureSpec.makeMeasureSpec(heightUsed, MeasureSpec.EXACTLY));
    }

    //Whether additional info is below description and detailView
    private boolean isAdditionalInfoBelow(){

        // is Description or DetailView visible
        boolean isDescOrDetailVisible = shouldLayout(mDescriptionTextView)||shouldLayout(mDetailView);
        // Does Additional Info Exist ?
        boolean existAdditionalInfo = hasAdditionalInfo();
        // True only when the second column is taken and there is also additional info to place.
        return isDescOrDetailVisible && existAdditionalInfo;

    }


    //Does Additional Info Exist ?
    private boolean hasAdditionalInfo(){
        boolean hasAdditionalInfo = shouldLayout(mFootnoteTextView) || shouldLayout(mBodyTextView) || shouldLayout(mTagViews);
        return hasAdditionalInfo;
    }

    //Does Description below Headline?
    private boolean isDescriptionBelowHeadline(){
        boolean isDescriptionVisible= shouldLayout(mDescriptionTextView);
        boolean isDetailViewPresent = shouldLayout(mDetailView);
        boolean hasNoAdditionInfo = !hasAdditionalInfo();

        // Both description and detail view are shown and there is no additional info. The detail
        // view then takes the second column and the description moves under the title.
        boolean isDescription = isDescriptionVisible && isDetailViewPresent && hasNoAdditionInfo;
        return isDescription;
    }

    private boolean hasContentBelowTagsTablet() {
        // The margin under the tags applies only when body or footnote follows them.
        boolean hasContentBelow = shouldLayout(mTagViews) && (shouldLayout(mBodyTextView) || shouldLayout(mFootnoteTextView));
        return hasContentBelow;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRTL = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        int areaWidth = getWidth();
        int areaHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int totalHorizontalPadding = paddingLeft + paddingRight;

        int lowerBound = areaWidth - paddingRight;
        int baseLeft;
        int baseRight;
        if (mIsTabletLandscape) {

            // Lay out detail image and get updated bounds
            DetailImageLayout imageCellResults = new DetailImageLayout(isRTL, paddingTop, paddingLeft, lowerBound).invoke();
            baseLeft = imageCellResults.getNextLeft();
            baseRight = imageCellResults.getNextRight();

            int leftTitleBound = baseLeft;
            // In RTL the title column is mirrored against the right bound.
            int rightTitleBound = baseLeft + getTitleWidth();
            if (isRTL) {
                leftTitleBound = baseRight - getTitleWidth();
                rightTitleBound = baseRight;
            }

            // Lay out headline and subheadline, and keep track of updated top
            int[] numTextLinesRef = layoutHeadlines(leftTitleBound, paddingTop, rightTitleBound);
            int contentTop = numTextLinesRef[0];
            int lines = numTextLinesRef[1];

            // Lay out tags, body and footnote views

            if (isAdditionalInfoBelow()) {
                // Layout TagsViews below the title
                contentTop = layoutTags(isRTL, leftTitleBound, contentTop + mAdditionalInfoTopMargin, rightTitleBound);
                if (hasContentBelowTagsTablet()) {
                    contentTop = contentTop + mTagBottomMargin;
                }

                // Layout body and footnote below the tags
                layoutNotes(leftTitleBound, contentTop, rightTitleBound, lines);

            } else {
                // Calculate bounds of the column next to the title for vertically stacked TextViews
                int leftTextBound;
                int rightTextBound;
                if (isRTL) {
                    rightTextBound = leftTitleBound - mColumnMargin;
                    leftTextBound = rightTextBound - getFootnoteWidth();
                } else {
                    leftTextBound = rightTitleBound + mColumnMargin;
                    rightTextBound = leftTextBound + getFootnoteWidth();
                }

                // Layout tags in the second column
                int tagBottom = layoutTags(isRTL, leftTextBound, paddingTop, rightTextBound);
                if (hasContentBelowTagsTablet()) {
                    tagBottom = tagBottom + mTagBottomMargin;
                }

                // Layout body and footnote in the second column
                layoutNotes(leftTextBound, tagBottom, rightTextBound, lines);
            }

            //Layout only description when DescBelowHeadline is true
            if (isDescriptionBelowHeadline()) {

                // Uses contentTop from the headlines. isDescriptionBelowHeadline implies there is
                // no additional info, so the tags branch above never moved it.
                int scrollTop = contentTop + mAdditionalInfoTopMargin;
                int scrollBottom = scrollTop + mDescriptionTextView.getMeasuredHeight();

                int scrollLeft = leftTitleBound;
                int scrollRight = rightTitleBound;

                mDescriptionTextView.layout(scrollLeft, scrollTop, scrollRight, scrollBottom);
            }

            // Layout detail view
            if (mDescriptionWidthPercent > 0){
                // The detail or description block is laid out only when a description column width
                // is configured.
                layoutDetailOrDesc(isRTL,areaHeight,paddingTop,paddingBottom,leftTitleBound,rightTitleBound);
            }
            // Layout status view
            int rowHeight = areaHeight;
            int titleViewAscent = 0;
            if (shouldLayout(mHeadlineTextView)) {
                titleViewAscent = mHeadlineTextView.getBaseline();
            }
            // Statuses are placed last, aligned to the headline baseline.
            layoutStatus(isRTL, rowHeight, false, paddingLeft, lowerBound, paddingTop, 2, titleViewAscent);
        } else if (shouldLayout(mPager)) {
            // Layout ObjectHeaderPager
            mPager.layout(paddingLeft, paddingTop, lowerBound, paddingTop + mPager.getMeasuredHeight());
            if (shouldLayout(mTabLayout) && mPage2 != null && (mPage2.getChildCount() > 0)) {
                // Centers the dots. Example: 16 + (1080 - 60 - 32) / 2 = 510.
                int leftTabBound = paddingLeft + (areaWidth - mTabLayout.getMeasuredWidth() - totalHorizontalPadding) / 2;
                int rightTabBound = leftTabBound + mTabLayout.getMeasuredWidth();
                mTabLayout.layout(leftTabBound, paddingTop + mPager.getMeasuredHeight() + mMediumMargin, rightTabBound, areaHeight);
            }
        }
    }

    // Lay out body text and footnote
    private int layoutNotes(int leftTextBound, int top, int rightTextBound, int lines) {
        // Lay out body text only if a line is available
        if (shouldLayout(mBodyTextView)) {
            // The body takes one of the available lines and is shown only when
            // hasRoomUnderHeadline allows the current count.
            if (hasRoomUnderHeadline(lines)) {
                int bottom = top + mBodyTextView.getMeasuredHeight();
                mBodyTextView.layout(leftTextBound, top, rightTextBound, bottom);
                top = bottom;
                lines++;
            } else {
                // A zero rectangle keeps a view that did not fit from drawing.
                mBodyTextView.layout(0, 0, 0, 0);
            }
        }

        // Lay out footnote text only if a line is available
        if (shouldLayout(mFootnoteTextView)) {
            if (hasRoomUnderHeadline(lines)) {
                int bottom = top + mFootnoteTextView.getMeasuredHeight();
                mFootnoteTextView.layout(leftTextBound, top, rightTextBound, bottom);
                top = bottom;
            } else {
                mFootnoteTextView.layout(0, 0, 0, 0);
            }
        }
        return top;
    }

    // Lay out headline and subheadline
    private int[] layoutHeadlines(int leftTitleBound, int top, int rightTitleBound) {
        // Lay out headline text-view
        int lines = 0;
        if (shouldLayout(mHeadlineTextView)) {
            LayoutParams params = (LayoutParams) mHeadlineTextView.getLayoutParams();
            int bottom = top + mHeadlineTextView.getMeasuredHeight();
            mHeadlineTextView.layout(leftTitleBound, top, rightTitleBound, bottom);
            top = bottom + params.bottomMargin;
            // The headline can use several lines of the shared line budget.
            lines += getHeadlineLayoutLines(); // Headline may have more than one lines
        }

        // Lay out subheadline text-view
        if (shouldLayout(mSubheadlineTextView) && hasRoomUnderHeadline(lines)) {
            LayoutParams params = (LayoutParams) mSubheadlineTextView.getLayoutParams();
            top += mSubheadlineTopMargin;
            int bottom = top + mSubheadlineTextView.getMeasuredHeight();
            mSubheadlineTextView.layout(leftTitleBound, top, rightTitleBound, bottom);
            top = bottom + params.bottomMargin;
            lines++;
        } else if (shouldLayout(mSubheadlineTextView)) {
            mSubheadlineTextView.layout(0, 0, 0, 0);
        }

        // Return the position and line availability for downstream views
        return new int[] {top, lines};
    }

    // Lay out description text or detail view
    private void layoutDetailOrDesc(boolean isRTL,int areaHeight,int paddingTop,int paddingBottom, int leftTitleBound, int rightTitleBound){
        // Calculate bounding box for description and detail view if exists
        int leftBlockBound, rightBlockBound;

        if (isRTL) {
            rightBlockBound = leftTitleBound - mColumnMargin;
            leftBlockBound = rightBlockBound - getDescriptionWidth();
        } else {
            leftBlockBound = rightTitleBound + mColumnMargin;
            rightBlockBound = leftBlockBound + getDescriptionWidth();
        }
        int bottomBlockBound = areaHeight - paddingBottom;

        // Layout block view, i.e. description text or detail view
        int topBlockBound = paddingTop;
        if (shouldLayout(mDetailView)) {
            if (!isDescriptionBelowHeadline() && (mDescriptionTextView != null)) {
                //hide description
                mDescriptionTextView.layout(0, 0, 0, 0);
            }
            mDetailView.layout(leftBlockBound, topBlockBound, rightBlockBound, bottomBlockBound);
        } else if (shouldLayout(mDescriptionTextView)) {
            mDescriptionTextView.layout(leftBlockBound, topBlockBound, rightBlockBound, bottomBlockBound);
        }
    }

    // Lay out tag view
    private int layoutTags(boolean isRTL, int leftTextBound, int top, int rightTextBound) {
        int rowBound = top;
        if (shouldLayout(mTagViews)) {
            // At most three tags are placed.
            for (int i = 0; i < mTagViews.size() && i < 3; i++) {
                View tag = mTagViews.get(i);
                LayoutParams params = (LayoutParams) tag.getLayoutParams();
                int bottom = top + tag.getMeasuredHeight();

                // Draw a full tag with measured sized (except for height) and crop when needed
                if (isRTL) {
                    // In RTL, tags run from the right bound leftwards, each followed by
                    // mSmallMargin.
                    leftTextBound = rightTextBound - tag.getMeasuredWidth();
                    tag.layout(leftTextBound, top, rightTextBound, bottom);
                    rightTextBound = leftTextBound - mSmallMargin;
                } else {
                    tag.layout(leftTextBound, top, leftTextBound + tag.getMeasuredWidth(), bottom);
                    leftTextBound = leftTextBound + tag.getMeasuredWidth() + mSmallMargin;
                }
                // Ends at the bottom of the last tag plus its margin. If no tag is laid out, the
                // top is returned unchanged.
                rowBound = bottom + params.bottomMargin;
            }
        }

        return rowBound;
    }

    // Measure text view with given at most width and exact height values in pixels.
    private void measureTextWrapped(View view, int widthInPx, int heightInPx) {
        // The width may shrink to fit, while the height is fixed to the tag line height.
        view.measure(MeasureSpec.makeMeasureSpec(widthInPx, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightInPx, MeasureSpec.EXACTLY));
    }

    @Override
    protected int adjustStatusTop(int rowHeight, int titleViewAscent, View statusView) {
        int top;
        if (statusView instanceof ImageView) {
            // An image status is placed at rowHeight. Page 1 passes 0 here when measuring, so
            // image statuses add no offset.
            top = rowHeight;
        } else {
            top = super.adjustStatusTop(rowHeight, titleViewAscent, statusView);
        }
        return top;
    }

    @Override
    protected boolean isReusingGroupItems() {
        return false;
    }

    @Override
    protected int getDefaultLines() {
        // Header descriptions default to 0 lines.
        return 0;
    }

    @Override
    protected int getMaxLines() {
        // The line cap used by retrieveLines.
        return 6;
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        // The mode is switched before super dispatches, so onConfigurationChanged in this view and
        // its children already sees the new layout mode.
        changeOrientation(newConfig.orientation);
        super.dispatchConfigurationChanged(newConfig);
    }

    private class ObjectHeaderOrientationListener extends OrientationEventListener {

        public ObjectHeaderOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (mIsTablet) {
                // The angles work in bands. Within 30 degrees of 0 or 180 counts as portrait, and
                // within 30 degrees of 90 or 270 counts as landscape. Angles between the bands,
                // such as 45, leave the mode as it is, so small tilts do not flip it back and
                // forth. ORIENTATION_UNKNOWN (-1, device lying flat) matches no band.
                if ((mIsTabletLandscape && ((orientation >= 0 && orientation <= 30) ||
                        (orientation >= 150 && orientation <= 210) ||
                        (orientation >= 330 && orientation <= 360)))) {
                    changeOrientation(Configuration.ORIENTATION_PORTRAIT);
                } else if ((!mIsTabletLandscape && ((orientation >= 60 && orientation <= 120) ||
                        (orientation >= 240 && orientation <= 300)))) {
                    changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    private void changeOrientation(int orientation) {
        if (!mIsTablet) {
            return;
        }
        // Going back to portrait, reassignViewsToPages moves every view that sits directly under
        // this header onto its page.
        if (mIsTabletLandscape && orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsTabletLandscape = false;
            setOrientationMarginsAndPadding();
            reassignViewsToPages();
        } else if (!mIsTabletLandscape && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsTabletLandscape = true;
            // When switching to landscape, the pages are emptied so that no view has a parent. The
            // setters below then add the views directly to this header, because validPageView
            // rejects pages once mIsTabletLandscape is true.
            if (mPage1 != null) {
                mPage1.removeAllViews();
            }
            if (mPage2 != null) {
                mPage2.removeAllViews();
            }
            if (mPage3 != null) {
                mPage3.removeAllViews();
            }
            setOrientationMarginsAndPadding();
            if (mPager != null) {
                // The old detail view no longer has a parent, so isChild fails and setDetailView
                // skips the removal and adds it back to this header.
                setDetailView(mDetailView);
                setDetailImage(getDetailImage());
                for (int i = 0; i < mTagViews.size() && i < 3; i++) {
                    View view = mTagViews.get(i);
                    if (view instanceof Tag) {
                        setTag(((Tag) view).getText(), i);
                    }
                }

                // Only the first two status views are re-applied.
                for (int i = 0; i < mStatusViews.size() && i < 2; i++) {
                    View view = mStatusViews.get(i);
                    if (view instanceof TextView) {
                        setStatus(((TextView) view).getText(), i);
                    } else if (view instanceof ImageView) {
                        setStatus(((ImageView) view).getDrawable(), i, ((ImageView) view).getContentDescription());
                    }
                }
                // Landscape measure and layout never touch the tab layout; hiding it keeps the
                // dots from drawing.
                mTabLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected View getTagView(int index) {
        View tagView = null;
        if (!mTagViews.isEmpty() && mTagViews.size() > index && index >= 0) {
            tagView = mTagViews.get(index);
        }
        return tagView;
    }

    protected List<View> getTagViews() {
        return new ArrayList<>(mTagViews);
    }

    protected View getBodyView() {
        return mBodyTextView;
    }

    protected ViewPager2 getViewPager() {
        return mPager;
    }

    protected TabLayout getTabLayout() {
        return mTabLayout;
    }

    protected HeaderPage getHeaderPage1() {
        return mPage1;
    }

    protected HeaderPage getHeaderPage2() {
        return mPage2;
    }

    protected HeaderPage getHeaderPage3() {
        return mPage3;
    }

    public TextPaint getBodyPaint() {
        return mBodyPaint;
    }

    public static class LayoutParams extends ObjectCell.LayoutParams {

        @Retention(RetentionPolicy.SOURCE)
        public @interface LayoutGroup {
        }

        public static final int LAYOUT_GROUP_TAG = 11;
        public static final int LAYOUT_GROUP_DETAIL = 12;

        /**
         * Creates a new set of layout parameters with the specified width
         * and height.
         *
         * @param width  the width, either {@link #MATCH_PARENT},
         *               {@link #WRAP_CONTENT} or a fixed size in pixels
         * @param height the height, either {@link #MATCH_PARENT},
         *               {@link #WRAP_CONTENT} or a fixed size in pixels
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Copy constructor.
         *
         * @param source The layout params to copy from.
         */
        public LayoutParams(GroupLayoutParams source) {
            super(source);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ObjectHeader_Layout);
            // Views declared in XML fall back to group 1, the same as getDefaultGroup.
            setLayoutGroup(ta.getInt(R.styleable.ObjectHeader_Layout_layout_header_group, 1));
            ta.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        @Override
        @LayoutGroup
        protected int getDefaultGroup() {
            return 1;
        }
    }

    private class HeaderPagerAdapterNew extends RecyclerView.Adapter<HeaderPagerAdapterNew.PageHolder> {
        // Replace a RecycleView view holder with our HeaderPage as the view.
        class PageHolder extends RecyclerView.ViewHolder {
            HeaderPage headerPage;
            PageHolder(HeaderPage headerPage) {
                super(headerPage);
                this.headerPage = headerPage;
            }
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HeaderPage headerPage;
            switch (viewType) {
                // View type equals position, so each position maps to its own fixed page instance
                // and none is recycled to a different position.
                case 0:
                    headerPage = mPage1;
                    break;
                case 1:
                    headerPage = mPage2;
                    break;
                case 2:
                    headerPage = mPage3;
                    break;
                default:
                    // There are only 3 pages to choose from.
                    headerPage = mPage1;
            }
            return new PageHolder(headerPage);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Pages are fixed views that own their children, so there is nothing to bind.
         */
        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            // HeaderPage is static with no association to the position.
            // So do not need data binding.
        }

        @Override
        public int getItemCount() {
            // Return the number of pages being used: 3 if page 3 has content,
            // 2 if page 2 has content, 1 otherwise.
            if (mPage3.getChildCount() > 0) {
                return 3;
            } else if (mPage2.getChildCount() > 0) {
                return 2;
            }
            return 1;
        }

        void notifyDataSetChangedInternal() {
            int currentItem = mPager.getCurrentItem();
            int itemCount = getItemCount();
            // Keeps the current item in range. Example: if the current item is 2 and the count
            // drops to 2, the pager moves to 1. Anything beyond goes to 0.
            if (currentItem == itemCount) {
                mPager.setCurrentItem(currentItem - 1, true);
            } else if (currentItem > itemCount) {
                mPager.setCurrentItem(0, true);
            }
            // Update tab
            if (itemCount > 1) {
                mTabLayout.setVisibility(View.VISIBLE);

                if (mTabLayout.getTabAt(0) != null) {
                    mTabLayout.getTabAt(0).setContentDescription(R.string.object_header_page_1);
                }
                if (mTabLayout.getTabAt(1) != null) {
                    mTabLayout.getTabAt(1).setContentDescription(R.string.object_header_page_2);
                }
                if (mTabLayout.getTabAt(2) != null) {
                    mTabLayout.getTabAt(2).setContentDescription(R.string.object_header_page_3);
                }
            } else {
                // With a single page, the dots are removed from the layout.
                mTabLayout.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }
    }

    class HeaderPage extends ViewGroup {

        public HeaderPage(Context context) {
            super(context);

            setLayoutDirection(context.getResources().getConfiguration().getLayoutDirection());
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // A view is laid out by this page only if it is visible and a child of this page
        protected boolean shouldLayout(View view) {
            // Counts only views placed on this page. Code inside HeaderPage calling shouldLayout
            // resolves to this version.
            return view != null && view.getVisibility() != GONE && view.getParent() == this;
        }

        protected boolean shouldLayout(List<View> children) {
            for (View child : children) {
                if (shouldLayout(child)) {
                    return true;
                }
            }
            return false;
        }

        private int getAdditionalInfoTopMargin() {
            if (mIsTablet && !mIsTabletLandscape) {
                // In tablet portrait without a subheadline, a shown second status uses the smaller
                // margin.
                if ((!shouldLayout(mSubheadlineTextView)) && mStatusViews.size() > 1 && shouldLayout(mStatusViews.get(1))) {
                    return mAdditionalInfoTopMarginLess;
                } else {
                    return mAdditionalInfoTopMargin;
                }
            } else {
                return mAdditionalInfoTopMargin;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int widthTotal = MeasureSpec.getSize(widthMeasureSpec);
            int maxWidth = widthTotal - horizontalPadding;
            int childState;
            int wantedWidth;
            int heightUsed = 0;

            // Offset of the text keyline from the start of this page
            int remainBoundOffset = mTextKeyline - getPaddingStart() - ObjectHeader.this.getPaddingStart();

            int allMaxWidth = maxWidth - remainBoundOffset;

            // Page 1 holds the title block; pages 2 and 3 hold only the detail view or the
            // description.
            if (this != mPage2 && this != mPage3) {
                DetailImageMeasurement images = new DetailImageMeasurement(0, 0).invoke();
                int widthUsed = images.getWidthUsed();
                childState = images.getChildState();

                // Determine status view width
                StatusMeasurement statuses = new StatusMeasurement(widthMeasureSpec, heightMeasureSpec, widthUsed, childState,
                        2, horizontalPadding, verticalPadding, mColumnMargin).invoke();
                widthUsed = statuses.getWidthUsed();
                childState = statuses.getChildState();

                // Update text widths before measuring the texts.
                checkTextWidthOnPhone(maxWidth - widthUsed, allMaxWidth, shouldLayout(mDescriptionTextView));

                // Determine text view height
                int textViewHeight = 0;
                int linesOfTitleInfo = 0; // default value : 0 line

                if (shouldLayout(mHeadlineTextView)) {
                    measureTextLayout(mHeadlineTextView, getTitleWidth());

                    textViewHeight += mHeadlineTextView.getMeasuredHeight() + getVerticalMargins(mHeadlineTextView);

                    childState = combineMeasuredStates(childState, mHeadlineTextView.getMeasuredState());
                    linesOfTitleInfo += getHeadlineLayoutLines();
                }
                if (shouldLayout(mSubheadlineTextView) && hasRoomUnderHeadline(linesOfTitleInfo)) {
                    measureTextLayout(mSubheadlineTextView, getTitleWidth());

                    textViewHeight += mSubheadlineTextView.getMeasuredHeight() + getVerticalMargins(mSubheadlineTextView);
                    textViewHeight += mSubheadlineTopMargin;
                    childState = combineMeasuredStates(childState, mSubheadlineTextView.getMeasuredState());
                    linesOfTitleInfo++;
                }

                // measure Detail Image
                int detailImageHeight = shouldLayout(mDetailImageView) || shouldLayout(mImageTextView) ? mImageSize : 0;

                // measure Status view
                int statusHeight = statuses.getStatusHeight();
                if (statusHeight > 0) {
                    int titleViewAscent = 0;
                    if (shouldLayout(mHeadlineTextView)) {
                        titleViewAscent = mHeadlineTextView.getBaseline();
                    }
                    // Adds the status offset that layout applies to the first status.
                    statusHeight += adjustStatusTop(0, titleViewAscent, mStatusViews.get(0));
                }

                // Make sure view height is at least as high as status layout and detail image
                int maxHeight = Math.max(detailImageHeight, textViewHeight);
                maxHeight = Math.max(statusHeight, maxHeight);

                // Determine attachment widths
                TagMeasurement tags = new TagMeasurement(maxHeight, childState).invoke();
                heightUsed = tags.getHeightUsed();
                childState = tags.getChildState();
                if (shouldLayout(mFootnoteTextView) && hasRoomUnderHeadline(linesOfTitleInfo)) {
                    measureTextLayout(mFootnoteTextView, getFootnoteWidth());
                    heightUsed += mFootnoteTextView.getMeasuredHeight() + getVerticalMargins(mFootnoteTextView);
                    childState = combineMeasuredStates(childState, mFootnoteTextView.getMeasuredState());
                    linesOfTitleInfo++;
                }
                if (shouldLayout(mBodyTextView) && hasRoomUnderHeadline(linesOfTitleInfo)) {
                    measureTextLayout(mBodyTextView, getFootnoteWidth());
                    heightUsed += mBodyTextView.getMeasuredHeight() + getVerticalMargins(mBodyTextView);
                    childState = combineMeasuredStates(childState, mBodyTextView.getMeasuredState());
                }
                if (hasContentBelowHeadline()) {
                    heightUsed += getAdditionalInfoTopMargin();
                }
                if (hasContentBelowTags()) {
                    heightUsed += mTagBottomMargin;
                }

                // Determine block view height
                if (shouldLayout(mDescriptionTextView)) {
                    measureTextLayout(mDescriptionTextView, getDescriptionWidth());
                    heightUsed += mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
                    childState = combineMeasuredStates(childState, mDescriptionTextView.getMeasuredState());
                }

                wantedWidth = maxWidth;
            } else if (shouldLayout(mDetailView)) {
                measureChildConstrained(mDetailView, widthMeasureSpec, remainBoundOffset, ViewGroup.LayoutParams.MATCH_PARENT, heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT, horizontalPadding, verticalPadding);
                wantedWidth = mDetailView.getMeasuredWidth() + getHorizontalMargins(mDetailView);
                heightUsed = mDetailView.getMeasuredHeight() + getVerticalMargins(mDetailView);
                childState = combineMeasuredStates(0, mDetailView.getMeasuredState());
            } else if (shouldLayout(mDescriptionTextView)) {
                // Off page 1, the description spans the full width from the keyline.
                if (mDescriptionWidth != allMaxWidth) {
                    // Reconfigure layouts with new widths
                    mDescriptionWidth = allMaxWidth;
                    configureDescriptionLayout();
                }
                measureTextLayout(mDescriptionTextView, allMaxWidth);
                wantedWidth = mDescriptionTextView.getMeasuredWidth() + getHorizontalMargins(mDescriptionTextView);
                heightUsed = mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
                childState = combineMeasuredStates(0, mDescriptionTextView.getMeasuredState());
            } else {
                childState = 0;
                wantedWidth = 0;
            }

            // Assign measured dimensions calculated from above steps
            int measuredWidth = Math.max(wantedWidth + horizontalPadding, getSuggestedMinimumWidth());
            int measuredHeight = heightUsed + verticalPadding;
            setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, childState & MEASURED_STATE_MASK),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }

        //Does Description or Tag or details exist ?
        private boolean hasContentBelowHeadline() {
            return shouldLayout(mHeadlineTextView)
                    && (shouldLayout(mFootnoteTextView) || shouldLayout(mBodyTextView) || shouldLayout(mTagViews) || shouldLayout(mDescriptionTextView));
        }

        //Does Description or details exist Below Tags?
        private boolean hasContentBelowTags() {
            boolean hasContentBelow = shouldLayout(mTagViews) && (shouldLayout(mDescriptionTextView) || shouldLayout(mBodyTextView) || shouldLayout(mFootnoteTextView));
            return hasContentBelow;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            boolean isRTL = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

            int areaWidth = getWidth();
            int areaHeight = getHeight();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int lowerBound = areaWidth - paddingRight;

            int baseLeft;
            int baseRight;
            if (this == mPage1) {
                // Lay out detail image and get updated bounds
                DetailImageLayout imageCellResults = (new DetailImageLayout(isRTL, paddingTop, paddingLeft, lowerBound)).invoke();
                baseLeft = imageCellResults.getNextLeft();
                baseRight = imageCellResults.getNextRight();

                int leftTitleBound = baseLeft;
                int rightTitleBound = baseLeft + getTitleWidth();
                int leftTextBound = baseLeft;
                int rightTextBound = baseLeft + getFootnoteWidth();

                if (isRTL) {
                    leftTitleBound = baseRight - getTitleWidth();
                    rightTitleBound = baseRight;
                    leftTextBound = baseRight - getFootnoteWidth();
                    rightTextBound = baseRight;
                }

                // Lay out headline and subheadline views, and keep track of updated top
                int[] numTextLinesRef = layoutHeadlines(leftTitleBound, paddingTop, rightTitleBound);
                int footnoteTop = numTextLinesRef[0];
                int lines = numTextLinesRef[1];

                // Lay out status view
                int titleViewAscent = 0;
                if (shouldLayout(mHeadlineTextView)) {
                    titleViewAscent = mHeadlineTextView.getBaseline();
                }
                int detailImageHeight = shouldLayout(mDetailImageView) || shouldLayout(mImageTextView) ? mImageSize : 0;
                // Additional info starts below the lowest of statuses, image and title texts.
                int rowHeight = Math.max(layoutStatus(isRTL, areaHeight, false, paddingLeft, lowerBound, paddingTop, 2, titleViewAscent),
                        Math.max(detailImageHeight, footnoteTop));
                int additionalInfoTop = rowHeight; // The top position to layout the additional information.
                                                   // It may be footnote or tag.
                if (hasContentBelowHeadline()) {
                    additionalInfoTop += getAdditionalInfoTopMargin();
                }
                // Layout TagsViews---phone or tablet portrait
                int tagTop = layoutTags(isRTL, leftTextBound, additionalInfoTop, rightTextBound);
                if (hasContentBelowTags()) {
                    tagTop += mTagBottomMargin;
                }

                // Layout footnote--phone or tablet portrait
                int finalTop = layoutNotes(leftTextBound, tagTop, rightTextBound, lines);

                if (shouldLayout(mDescriptionTextView)) {
                    int topBlockBound = finalTop;
                    int leftBlockBound, rightBlockBound;

                    if (isRTL) {
                        rightBlockBound = rightTextBound;
                        leftBlockBound = rightTextBound - mDescriptionTextView.getMeasuredWidth();
                    } else {
                        leftBlockBound = leftTextBound;
                        rightBlockBound = leftTextBound + mDescriptionTextView.getMeasuredWidth();
                    }
                    // On page 1 the description stretches down to the page's bottom padding.
                    int bottomBlockBound = areaHeight - paddingBottom;
                    mDescriptionTextView.layout(leftBlockBound, topBlockBound, rightBlockBound, bottomBlockBound);
                }
            } else {
                // Offset of the text keyline from the start of this page
                int keylineOffset = mTextKeyline - ObjectHeader.this.getPaddingStart() - getPaddingStart();
                int leftBlockBound = paddingLeft;
                int rightBlockBound = lowerBound;
                if(isRTL) {
                    // Blocks on pages 2 and 3 start at the text keyline, mirrored in RTL.
                    rightBlockBound = areaWidth - keylineOffset;
                } else {
                    leftBlockBound = keylineOffset;
                }

                if (shouldLayout(mDescriptionTextView)) {
                    int rowBound = paddingTop + mDescriptionTextView.getMeasuredHeight();
                    mDescriptionTextView.layout(leftBlockBound, paddingTop, rightBlockBound, rowBound);
                } else if (shouldLayout(mDetailView)) {
                    int rowBound = paddingTop + mDetailView.getMeasuredHeight();
                    mDetailView.layout(leftBlockBound, paddingTop, rightBlockBound, rowBound);
                }
            }
        }
    }

    private class TagMeasurement {
        private int mHeightUsed;
        private int mChildState;

        public TagMeasurement(int heightUsed, int childState) {
            mHeightUsed = heightUsed;
            mChildState = childState;
        }

        public int getHeightUsed() {
            return mHeightUsed;
        }

        public int getChildState() {
            return mChildState;
        }

        public TagMeasurement invoke() {
            int maxHeight = 0;
            int wantedTagWidth;
            // Tags share the footnote width. Each tag is measured against what is left after the
            // tags before it.
            int remainedTagSpace = getFootnoteWidth();

            for (int i = 0; i < mTagViews.size() && i < 3; i++) {
                View tag = mTagViews.get(i);
                if (shouldLayout(tag)) {
                    measureTextWrapped(tag, remainedTagSpace, mTagLineHeight);
                    wantedTagWidth = tag.getMeasuredWidth() + getHorizontalMargins(tag) + mSmallMargin;
                    maxHeight = Math.max(tag.getMeasuredHeight() + getVerticalMargins(tag), maxHeight);
                    if (remainedTagSpace > 0) {
                        // Example: with 600 px free, a 200 px tag plus an 8 px gap leaves 392 px
                        // for the next tag. Space stops shrinking once it is no longer positive.
                        remainedTagSpace -= wantedTagWidth;
                    }
                    mChildState = combineMeasuredStates(mChildState, tag.getMeasuredState());
                }
            }

            // The row height is added only if at least one tag was measured.
            if (maxHeight > 0) {
                mHeightUsed += maxHeight;
            }

            return this;
        }
    }
}
