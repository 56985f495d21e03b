/*
 * Lays out an entity cell as a vertical stack, centered horizontally: the detail image (or the
 * character view that replaces it) on top, then single-line headline, subheadline and attribute
 * text. onMeasure sizes the image first and stores mImageSize. It then rebuilds the text layouts
 * for the resulting width through the check*Width methods. onLayout reads mImageSize to center the
 * image and places the text rows below it, after a gap that depends on the image shape. The
 * constructor applies styled attributes and forces one line for the headline and body; the
 * configure*Layout overrides re-center each text view whenever its layout is rebuilt.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity cell that shows its detail image on top and centered, single-line
 * text below it.
 */
public class CollectionViewItem extends AbstractEntityCell {

    /**
     * Shared by all instances; used only for the single-line warnings in setLines and
     * setHeadlineLines.
     */
    private static Logger sLogger = LoggerFactory.getLogger(CollectionViewItem.class);

    public CollectionViewItem(Context context) {
        this(context, null);
    }

    public CollectionViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CollectionViewItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set before the setLines and setHeadlineLines calls below, so later calls that request
        // anything but 1 log a warning. While the superclass constructor runs, the field still
        // holds false, so calls made from there stay silent.
        mLogMsgEnabled = true;

        // Every value is read from this TypedArray before it is recycled below; reading after the
        // recycle is not allowed.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CollectionViewItem, defStyleAttr,
                defStyleRes);

        // Headline appearance
        mHeadlineTextAppearance = a.getResourceId(R.styleable.CollectionViewItem_headlineTextAppearance,
                R.style.TextAppearance_Fiori_Subtitle2);
        // When the attribute is absent, the Fiori Subtitle2 style is used; the other two
        // appearances fall back in the same way.
        setHeadlineTextAppearance(mHeadlineTextAppearance);

        // Subheadline appearance
        mSubheadlineTextAppearance = a.getResourceId(R.styleable.CollectionViewItem_subheadlineTextAppearance,
                R.style.TextAppearance_Fiori_Subtitle1);
        setSubheadlineTextAppearance(mSubheadlineTextAppearance);

        // Attribute/description appearance
        mDescriptionTextAppearance = a.getResourceId(R.styleable.CollectionViewItem_attributeTextAppearance,
                R.style.TextAppearance_Fiori_Body2);
        setAttributeTextAppearance(mDescriptionTextAppearance);

        // The attribute text goes through setAttribute, which stores it as the superclass
        // description.
        setAttribute(a.getString(R.styleable.CollectionViewItem_attribute));

        // 1 is the oval outline shape
        setImageOutlineShape(a.getInt(R.styleable.CollectionViewItem_detailImageShape, 1));

        a.recycle();

        // Defaults and limits for CollectionViewItem
        setLines(1);
        // Both overrides pass 1 to the superclass whatever value is given, so these calls fix the
        // single-line limit from the start.
        setHeadlineLines(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // width is the right edge of the content box, not its width; contentWidth subtracts the
        // start padding. Example: a view 200 wide with 16 padding on each side gives width 184 and
        // contentWidth 168; an image of 64 leaves availableWidth 104, so the image spans 16+52=68
        // to 184-52=132.
        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final int paddingStart = getPaddingStart();
        final int width = getWidth() - getPaddingEnd();

        int top = getPaddingTop();
        final int contentWidth = width - paddingStart;
        final int availableWidth = contentWidth - mImageSize;

        // The image bounds split the spare width equally on both sides, so the image sits centered
        // over the content box. mImageSize here is the value the last onMeasure stored.
        new DetailImageLayout(isRtl, top, paddingStart + availableWidth / 2, width - availableWidth / 2).invoke();
        top += mImageSize;

        // vertical padding
        if ((shouldLayout(mHeadlineTextView)) || (shouldLayout(mSubheadlineTextView))
                || (shouldLayout(mDescriptionTextView))) {
            // A gap is added only when some text row follows. The oval shape (1) and the character
            // view use the profile margin, and other shapes use the object margin, matching the
            // spacing that onMeasure added to the height.
            if (shouldLayout(mDetailImageView)) {
                if (mImageOutlineShape != 1) {
                    top += (int) getResources().getDimension(R.dimen.collection_view_item_object_margin_bottom);
                } else {
                    top += (int) getResources().getDimension(R.dimen.collection_view_item_profile_margin_bottom);
                }
            } else if (shouldLayout(mImageTextView)) {
                top += (int) getResources().getDimension(R.dimen.collection_view_item_profile_margin_bottom);
            }
        }

        int bottom;
        if (shouldLayout(mHeadlineTextView)) {
            // Each row is centered by splitting the unused content width equally. Example:
            // contentWidth 168 and a measured width of 100 leave 68, so the row spans 50 to 150
            // with 16 padding. A row wider than the content clamps the leftover to 0 and fills the
            // content box.
            bottom = top + mHeadlineTextView.getMeasuredHeight();
            int leftoverWidth = Math.max(contentWidth - mHeadlineTextView.getMeasuredWidth(), 0);
            mHeadlineTextView.layout(paddingStart + leftoverWidth / 2, top, width - leftoverWidth / 2, bottom);
            // Moving top down stacks the next row directly under this one.
            top = bottom;
        }

        if (shouldLayout(mSubheadlineTextView)) {
            bottom = top + mSubheadlineTextView.getMeasuredHeight();
            int leftoverWidth = Math.max(contentWidth - mSubheadlineTextView.getMeasuredWidth(), 0);
            mSubheadlineTextView.layout(paddingStart + leftoverWidth / 2, top, width - leftoverWidth / 2, bottom);
            top = bottom;
        }

        if (shouldLayout(mDescriptionTextView)) {
            // The attribute row is the last one, so top is not advanced after it.
            bottom = top + mDescriptionTextView.getMeasuredHeight();
            int leftoverWidth = Math.max(contentWidth - mDescriptionTextView.getMeasuredWidth(), 0);
            mDescriptionTextView.layout(paddingStart + leftoverWidth / 2, top, width - leftoverWidth / 2, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int paddingHorizontal = getPaddingStart() + getPaddingEnd();
        final int paddingVertical = getPaddingTop() + getPaddingBottom();
        // Width starts at the horizontal padding and grows only by the image's measured width, so
        // the cell is as wide as its image plus padding; the text rows are measured to this same
        // width.
        int childWidth = paddingHorizontal;
        int childHeight = paddingVertical;
        int objectSpacing = (int) getResources().getDimension(R.dimen.collection_view_item_object_margin_bottom);
        int profileSpacing = (int) getResources().getDimension(R.dimen.collection_view_item_profile_margin_bottom);

        // The child specs keep the parent's mode and subtract the padding from the parent's size.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal,
                MeasureSpec.getMode(widthMeasureSpec));
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) - paddingVertical, MeasureSpec.getMode(heightMeasureSpec));

        // The condition equals "detail image shown, or character view not shown". When neither
        // view is shown, prepareDetailImageView is called first, so the detail image is the
        // default.
        if (shouldLayout(mDetailImageView) || (!shouldLayout(mDetailImageView) && !shouldLayout(mImageTextView))) {
            // default is image
            if (!shouldLayout(mDetailImageView) && !shouldLayout(mImageTextView)) {
                prepareDetailImageView();
            }
            mDetailImageView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int imageWidth = mDetailImageView.getMeasuredWidth();
            childWidth += imageWidth;

            // Each check rebuilds a layout only if the width changed or no layout exists, and only
            // for text that is set.
            if (getHeadline() != null) {
                checkTitleWidth(childWidth);
            }
            if (getSubheadline() != null) {
                checkSubTitleWidth(childWidth);
            }
            if (getDescription() != null) {
                checkAttributeWidth(childWidth);
            }

            // The gap is added only when a text row will be laid out, mirroring the gap logic in
            // onLayout.
            boolean hasBelowContent = shouldLayout(mHeadlineTextView) || shouldLayout(mSubheadlineTextView)
                    || shouldLayout(mDescriptionTextView);
            // For the oval shape, the image slot is the fixed rounded-image dimension whatever the
            // image measured. Other shapes use the measured image width.
            if (mImageOutlineShape == 1) {
                mImageSize = (int) getResources().getDimension(R.dimen.collection_view_item_rounded_image_width);
                childHeight += mImageSize + (hasBelowContent ? profileSpacing : 0);
            } else {
                mImageSize = imageWidth;
                childHeight += mImageSize + (hasBelowContent ? objectSpacing : 0);
            }
        } else {
            if (shouldLayout(mImageTextView)) {
                // The character view always uses the rounded-image size and the profile spacing.
                // It is measured first against the parent-derived specs, and that width sets
                // childWidth. Then measureChildFixed measures it with mImageSize in both
                // dimensions.
                mImageSize = (int) getResources().getDimension(R.dimen.collection_view_item_rounded_image_width);
                mImageTextView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                childWidth += mImageTextView.getMeasuredWidth();

                if (getHeadline() != null) {
                    checkTitleWidth(childWidth);
                }
                if (getSubheadline() != null) {
                    checkSubTitleWidth(childWidth);
                }
                if (getDescription() != null) {
                    checkAttributeWidth(childWidth);
                }
                boolean hasBelowContent = shouldLayout(mHeadlineTextView) || shouldLayout(mSubheadlineTextView)
                        || shouldLayout(mDescriptionTextView);
                measureChildFixed(mImageTextView, mImageSize, mImageSize);
                childHeight += mImageSize + (hasBelowContent ? profileSpacing : 0);
            }
        }

        // Text rows get the height left after padding, image and gap, in the parent's mode.
        // Example: a height size of 300 with 16 total padding, a 64 image and a gap of 8 gives
        // childHeight 88, so the text spec size is 212.
        int textieldHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) - childHeight, MeasureSpec.getMode(heightMeasureSpec));

        if (shouldLayout(mHeadlineTextView)) {
            // Every text row is measured at childWidth, the image width plus padding, in the
            // parent's width mode.
            int textWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth,
                    MeasureSpec.getMode(widthMeasureSpec));
            mHeadlineTextView.measure(textWidthMeasureSpec, textieldHeightMeasureSpec);
            childHeight += mHeadlineTextView.getMeasuredHeight();
        }

        if (shouldLayout(mSubheadlineTextView)) {
            int textWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth,
                    MeasureSpec.getMode(widthMeasureSpec));
            mSubheadlineTextView.measure(textWidthMeasureSpec, textieldHeightMeasureSpec);
            childHeight += mSubheadlineTextView.getMeasuredHeight();
        }

        if (shouldLayout(mDescriptionTextView)) {
            int textWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth,
                    MeasureSpec.getMode(widthMeasureSpec));
            mDescriptionTextView.measure(textWidthMeasureSpec, textieldHeightMeasureSpec);
            childHeight += mDescriptionTextView.getMeasuredHeight();
        }

        // The reported size is padding plus image width across, and padding plus the image, the
        // gap and all text heights down.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
    }

    /**
     * The headline layout is rebuilt only when the width differs from the last recorded one or no
     * layout exists yet, so repeated measure passes at one width reuse it.
     */
    protected void checkTitleWidth(int testWidth) {
        if (mTitleWidth != testWidth || mHeadlineLayout == null) {
            mTitleWidth = testWidth;
            if (getHeadline() != null) {
                configureHeadlineLayout();
            }
        }
    }

    /**
     * This is the width the subheadline layout was last built for. It starts at 0, and a null
     * mSubheadlineLayout forces a rebuild on the first check anyway.
     */
    private int mSubheadlineWidth;

    /**
     * Tracks its own width in mSubheadlineWidth, so a headline check at the same width does not
     * keep the subheadline layout from being rebuilt.
     */
    protected void checkSubTitleWidth(int testWidth) {
        if (mSubheadlineWidth != testWidth || mSubheadlineLayout == null) {
            mSubheadlineWidth = testWidth;
            mTitleWidth = testWidth;
            if (getSubheadline() != null) {
                configureSubheadlineLayout();
            }
        }
    }

    protected void checkAttributeWidth(int testWidth) {
        // The attribute text shares the description's width field and layout.
        if (mDescriptionWidth != testWidth || mDescriptionLayout == null) {
            mDescriptionWidth = testWidth;
            if (getDescription() != null) {
                configureDescriptionLayout();
            }
        }
    }

    /**
     * The superclass shape handling runs only when the detail image view exists. The character
     * view gets a background that matches the shape: the circle drawable for 1 (oval), the
     * rounded-rectangle drawable for 2, and the rectangle drawable for any other value. That
     * background is tinted with the collection view's default color list.
     */
    @Override
    protected void updateImageOutlineShape() {
        if (mDetailImageView != null) {
            super.updateImageOutlineShape();
        }
        if (mImageTextView != null) {
            Drawable detailBackgroundDrawable;
            if (mImageOutlineShape == 1) {
                detailBackgroundDrawable = getContext().getResources().getDrawable(R.drawable.circle,
                        getContext().getTheme());
            } else if (mImageOutlineShape == 2) {
                detailBackgroundDrawable = getContext().getResources().getDrawable(R.drawable.roundrect_detail_image,
                        getContext().getTheme());
            } else {
                detailBackgroundDrawable = getContext().getResources().getDrawable(R.drawable.rectangle,
                        getContext().getTheme());
            }

            mImageTextView.setBackground(detailBackgroundDrawable);
            ColorStateList colorState = getResources().getColorStateList(R.color.sap_ui_collection_view_default_color,
                    getContext().getTheme());
            mImageTextView.setBackgroundTintList(colorState);
        }
    }

    /**
     * Sets text in the optional attribute view, which is placed vertically
     * below the subheadline.
     * 
     * @param attribute
     *            the attribute text
     */
    public void setAttribute(CharSequence attribute) {
        // Attribute and description are the same text; getAttribute and getAttributeView read the
        // description back.
        doSetDescription(attribute);
    }

    /**
     * Sets text in the optional attribute view, which is placed vertically
     * below the subheadline.
     * 
     * @param resId
     *            the resource id for the attribute text
     */
    public void setAttribute(int resId) {
        setAttribute(getContext().getText(resId));
    }

    /**
     * Sets the text appearance for the optional attribute view, which is
     * placed vertically below the subheadline.
     * 
     * @param resId
     *            the resource id for the attribute text appearance
     */
    public void setAttributeTextAppearance(int resId) {
        setDescriptionTextAppearance(resId);
    }

    @Override
    public void setDetailImageCharacter(CharSequence imageCharacter) {
        // This records whether the character view was missing before the superclass call. Line
        // height, text appearance and color are then applied only on the call where the view first
        // appears, and later calls do not reapply them.
        boolean updateLineSpacing = mImageTextView == null;
        super.setDetailImageCharacter(imageCharacter);
        if ((mImageTextView != null) && updateLineSpacing) {
            // line spacing
            if (Build.VERSION.SDK_INT >= 28) {
                mImageTextView.setLineHeight((int) getResources().getDimension(R.dimen.collection_view_detail_char_line_height));
            } else {
                mImageTextView.setLineSpacing(
                        Utility.getSpacingAdd(mImageTextView.getPaint(),
                                (int) getResources().getDimension(R.dimen.collection_view_detail_char_line_height)),
                        1.0f);
            }

            // text size
            if (mIsTablet) {
                // Tablets get the H2 appearance and other devices get H3L.
                mImageTextView.setTextAppearance(R.style.TextAppearance_Fiori_H2);
            } else {
                mImageTextView.setTextAppearance(R.style.TextAppearance_Fiori_H3L);
            }

            // text color
            mImageTextView.setTextColor(getContext().getColor(R.color.sap_ui_background_color));
        }
    }

    /**
     * Sets the backgroundResource attribute for the detail image character
     *
     * @param resId
     *            the resource ID of the background
     */
    public void setDetailCharacterBackgroundResource(int resId) {
        // The character background setters do nothing while the character view is null, so they
        // take effect only once setDetailImageCharacter has produced that view.
        if (mImageTextView != null) {
            mImageTextView.setBackgroundResource(resId);
        }
    }

    /**
     * Sets the background attribute for the detail image character
     * 
     * @param detailCharBackground
     *            the background surrounding the character
     */
    public void setDetailCharacterBackground(Drawable detailCharBackground) {
        if (mImageTextView != null) {
            mImageTextView.setBackground(detailCharBackground);
        }
    }

    /**
     * Sets the backgroundTintList attribute for the detail image character
     * 
     * @param detailCharBackgroundTintList
     *            the tint list of the background surrounding the character
     */
    public void setDetailCharacterBackgroundTintList(ColorStateList detailCharBackgroundTintList) {
        if (mImageTextView != null) {
            mImageTextView.setBackgroundTintList(detailCharBackgroundTintList);
        }
    }

    /**
     * Sets the backgroundTintList attribute for the detail image character
     * 
     * @param detailCharBackgroundTintListId
     *            the resource ID for the background color state list
     */
    public void setDetailCharacterBackgroundTintList(int detailCharBackgroundTintListId) {
        if (mImageTextView != null) {
            // The color state list is resolved only when there is a view to apply it to.
            setDetailCharacterBackgroundTintList(getContext().getColorStateList(detailCharBackgroundTintListId));
        }
    }

    /**
     * It is false until the constructor enables it, so overrides called earlier stay silent.
     */
    private boolean mLogMsgEnabled = false;
    @Override
    public void setLines(int lines) {
        // The superclass always receives 1. The argument only decides whether a warning is logged.
        super.setLines(1);
        if (mLogMsgEnabled && lines != 1) {
            sLogger.warn("CollectionViewItem can only have single line");
        }
    }

    @Override
    public void setHeadlineLines(int headlineLines) {
        super.setHeadlineLines(1);
        if (mLogMsgEnabled && headlineLines != 1) {
            sLogger.warn("CollectionViewItem can only have single line headlines");
        }
    }

    /**
     * Each configure override re-centers its text view after the superclass rebuilds the layout,
     * so every rebuild triggered by a width check ends centered.
     */
    @Override
    protected void configureHeadlineLayout() { 
        super.configureHeadlineLayout();
        if(mHeadlineTextView != null ) {
            mHeadlineTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }
    
    @Override
    protected void configureSubheadlineLayout() {
        super.configureSubheadlineLayout();
        if(mSubheadlineTextView != null ) {
            mSubheadlineTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void configureDescriptionLayout() {
        super.configureDescriptionLayout();
        if(mDescriptionTextView != null ) {
            mDescriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }
    
    /**
     * Returns the text in the optional attribute view
     * 
     * @return The text in the optional attribute view.
     */
    public CharSequence getAttribute() {
        return super.getDescription();
    }

    /**
     * Returns the optional attribute text view.
     * 
     * @return The optional attribute text view.
     */
    public View getAttributeView() {
        return super.getDescriptionView();
    }

    /**
     * Text layouts are centered within their row, matching the centered gravity set on the text
     * views.
     */
    @Override
    protected Layout.Alignment getTextLayoutAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }
    
    /**
     * These give package code access, through an instance, to the shared static outline providers.
     */
    ViewOutlineProvider getOvalProvider() {
        return sOvalOutlineProvider; 
    }
    ViewOutlineProvider getRoundRectProvider() {
        return sRoundRectOutlineProvider;
    }

    /**
     * Consistent with the forced single-line setters.
     */
    @Override
    protected int getMaxLines() {
        return 1;
    }
}
