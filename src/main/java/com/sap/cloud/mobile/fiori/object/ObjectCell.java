/*
 * Lays out a list cell with an optional detail image and an icon stack of up to three items on the
 * leading side, a text column of headline, subheadline and footnote (plus a side description on
 * tablets), and up to two statuses and an optional secondary action button on the trailing side.
 * Statuses and icons live in index-addressed slot lists (mStatusViews, mIconViews) whose entries
 * may be null. The setGroupItem overloads fill or empty a slot, while the overridden addView and
 * removeView keep those lists and the removed-view reuse pools in step with the real children.
 * Styled attributes are read once into the mCached fields, and initObjectCell applies them at
 * construction and again after resetCell. onMeasure measures icons, image, action and statuses
 * before the text so the remaining title width is known, and onLayout places the columns in the
 * same order, using icon and status limits derived from the current line count.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cell showing a headline, subheadline, footnote and description, together with an optional detail image,
 * an icon stack of up to three icons, up to two statuses and an optional secondary action.
 */

public class ObjectCell extends AbstractEntityCell {

    /**
     * Used only to report slot indexes that assertItemInBounds rejects.
     */
    private static final Logger logger = LoggerFactory.getLogger(ObjectCell.class);

    /**
     * Icon slots are indexed 0 to 2; getIconLimit may lay out fewer of them depending on the line
     * count.
     */
    private static final int MAX_ICON_NUMBER = 3;

    /**
     * Status slots are indexed 0 to 1; getStatusLimit decides whether one or both are laid out.
     */
    private static final int MAX_STATUS_NUMBER = 2;

    /**
     * Both indents are set at the end of initObjectCell: One equals mImageWidthWithMargin and Two
     * adds mIconStackWidthWithMargin; retrieveKeylineIndent chooses between them and zero.
     */
    private int mKeylineIndentOne;               // indent of the detail image column
    private int mKeylineIndentTwo;               // indent of the detail image and icon stack columns

    /**
     * Upper bound on the status column width, read from dimens; StatusMeasurement caps measuring
     * with it in both fixed and dynamic mode.
     */
    private int mMaxStatusSize;
    private boolean mPreserveIconImageContainer;
    private boolean mPreserveIconStackSpacing;
    private boolean mDynamicStatusWidth;
    /**
     * Created lazily by ensureSecondaryActionView; only setSecondaryActionIcon with a non-null
     * drawable attaches it as a child, so it may exist without being shown.
     */
    private ImageButton mSecondaryActionView;
    private View.OnClickListener mSecondaryActionOnClickListener;
    // If true, the action view is top-aligned; if false, it is vertically centered.
    private boolean mActionTopAlign;
    /**
     * Last rectangle handed to the TouchDelegate; onLayout compares against it so the delegate is
     * rebuilt only when the rectangle moves, and clears it when no action is shown.
     */
    private Rect mSecondaryActionRect;
    private CharSequence mSecondaryActionDescription;

    // Main
    private int mDefaultIconLabelColor;
    /**
     * Slot list: index i is icon slot i and may hold null for an empty slot; the overridden
     * addView and removeView also edit this list.
     */
    private List<View> mIconViews = new ArrayList<>();
    /**
     * Pool of detached icon views that setGroupItem can reuse; removeView fills it and addView
     * drains it while isReusingGroupItems is true.
     */
    private List<View> mRemovedIconViews = new ArrayList<>();
    /**
     * One color per icon slot, pre-filled with MAX_ICON_NUMBER zeros so setGroupItemColor can set
     * any valid index; 0 means the default color.
     */
    private List<Integer> mIconColors = new ArrayList<>(Arrays.asList(0, 0, 0));
    /**
     * Slot list for statuses with the same null-slot rules as mIconViews; protected so subclasses
     * can read the slots directly.
     */
    protected List<View> mStatusViews = new ArrayList<>();
    private List<View> mRemovedStatusViews = new ArrayList<>();
    /**
     * One color per status slot, pre-filled with MAX_STATUS_NUMBER zeros; clearGroupItems refills
     * it to the same size.
     */
    private List<Integer> mStatusColors = new ArrayList<>(Arrays.asList(0, 0));

    /**
     * One-line layout built by configureFootnoteLayout and handed to mFootnoteTextView for
     * drawing.
     */
    private StaticLayout mFootnoteLayout;
    protected StaticLayoutTextView mFootnoteTextView;
    private TextPaint mFootnotePaint;

    // reset values
    private boolean mCachedPreserveIconStackSpacing;
    /**
     * The mCached fields hold the styled attribute values read once in
     * initializeStylizedObjectCellAttributes; initObjectCell copies them into the live fields, so
     * resetCell restores the style configuration rather than what setters changed later.
     */
    private boolean mCachedPreserveIconImageContainer;
    private boolean mCachedDynamicStatusWidth;
    private boolean mCachedActionTopAlign;
    private CharSequence mCachedFootnote;
    private Drawable mCachedActionImage;
    private CharSequence mCachedSecondaryActionDescription;
    private int mCachedFootnoteTextAppearance;
    private int mCachedStatusWidth;

    // Dimensions and styles
    // footnote
    private CharSequence mFootnote;
    private int mFootnoteTextAppearance;
    // status
    private int mStatusWidth;
    private float mStatusTextSize;
    /**
     * Target line height for status text; addView turns it into extra line spacing on each text
     * status.
     */
    private int mStatusLineHeight;
    /**
     * Gap between stacked image statuses, used both in StatusMeasurement and in layoutStatus.
     */
    private int mStatusVerticalPadding;
    protected int mDefaultStatusTextColor;

    // icon
    private int mIconStackWidth;
    /**
     * Horizontal step added by measurement, layout and mKeylineIndentTwo whenever the icon stack
     * column is shown or its spacing is preserved.
     */
    private int mIconStackWidthWithMargin;
    private float mIconTextSize;
    private int mIconLineHeight;
    private int mIconVerticalPadding;
    private int mDefaultIconColor;

    public ObjectCell(Context context) {
        this(context, null);
    }

    public ObjectCell(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.objectCellStyle);
    }

    public ObjectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.ObjectCell);
    }

    /**
     * initObjectCell reads fields set up by the parent such as mSmallMargin and
     * mImageWidthWithMargin, and copies the cached attribute values, so it must run after super
     * and after the attributes are read.
     */
    @SuppressWarnings("this-escape")
    public ObjectCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleResId) {
        super(context, attrs, defStyleAttr, defStyleResId);

        initializeStylizedObjectCellAttributes(attrs, defStyleAttr, defStyleResId);
        initObjectCell();
    }

    /**
     * Reads every ObjectCell styled attribute into the mCached fields and recycles the TypedArray;
     * nothing here touches views, so initObjectCell can reapply the same values later.
     */
    private void initializeStylizedObjectCellAttributes(AttributeSet attrs, int defStyleAttr, int defStyleResId) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.ObjectCell,
                defStyleAttr, defStyleResId);

        mCachedFootnoteTextAppearance = a.getResourceId(R.styleable.ObjectCell_footnoteTextAppearance, 0);
        // Falls back to the object_cell_status_width dimension when neither the layout nor the
        // style gives statusWidth.
        mCachedStatusWidth = a.getDimensionPixelSize(R.styleable.ObjectCell_statusWidth, (int) getResources().getDimension(R.dimen.object_cell_status_width));
        mCachedPreserveIconStackSpacing = a.getBoolean(R.styleable.ObjectCell_preserveIconStackSpacing, false);
        mCachedPreserveIconImageContainer = a.getBoolean(R.styleable.ObjectCell_preserveIconImageContainer, false);
        mCachedDynamicStatusWidth = a.getBoolean(R.styleable.ObjectCell_dynamicStatusWidth, false);
        mCachedActionTopAlign = a.getBoolean(R.styleable.ObjectCell_actionTopAlign, false);
        mCachedFootnote = a.getString(R.styleable.ObjectCell_footnote);
        mCachedActionImage = a.getDrawable(R.styleable.ObjectCell_secondaryActionIcon);
        mCachedSecondaryActionDescription = a.getString(R.styleable.ObjectCell_secondaryActionDescription);

        a.recycle();
    }

    /**
     * Applies dimensions, colors and the cached styled values; called from the constructor and
     * again from resetCell, so every field it assigns returns to its styled default on reset.
     */
    private void initObjectCell() {

        mMaxStatusSize = (int) getResources().getDimension(R.dimen.object_cell_status_max_size);
        //footnote
        setFootnoteTextAppearance(mCachedFootnoteTextAppearance);

        //status
        mStatusWidth = mCachedStatusWidth;
        mStatusTextSize = getResources().getDimension(R.dimen.object_cell_status_font_size);
        mStatusLineHeight = (int) getResources().getDimension(R.dimen.object_cell_status_line_height);

        //icon
        mIconStackWidth = (int) getResources().getDimension(R.dimen.object_cell_icon_stack_width);
        mIconStackWidthWithMargin = mIconStackWidth + mSmallMargin;
        mIconTextSize = getResources().getDimension(R.dimen.object_cell_icon_stack_font_size);
        mIconLineHeight = (int) getResources().getDimension(R.dimen.object_cell_icon_stack_line_height);
        mIconVerticalPadding = (int) getResources().getDimension(R.dimen.object_cell_icon_vertical_padding);
        mStatusVerticalPadding = (int) getResources().getDimension(R.dimen.object_cell_status_vertical_padding);


        mDefaultIconLabelColor = getResources().getColor(R.color.sap_ui_content_label_color, null);
        mDefaultIconColor = getResources().getColor(R.color.sap_ui_content_non_interactive_icon_color, null);
        mDefaultStatusTextColor = getResources().getColor(R.color.sap_ui_neutral_text, null);

        mPreserveIconStackSpacing = mCachedPreserveIconStackSpacing;
        mPreserveIconImageContainer = mCachedPreserveIconImageContainer;
        mDynamicStatusWidth = mCachedDynamicStatusWidth;
        mActionTopAlign = mCachedActionTopAlign;

        CharSequence footnote = mCachedFootnote;
        // A styled footnote is applied only when mHeadlineLines is below two; otherwise the
        // footnote stays unset.
        if (mHeadlineLines < 2 && !TextUtils.isEmpty(footnote)) {
            setFootnote(footnote);
        }

        Drawable image = mCachedActionImage;
        if (image != null) {
            setSecondaryActionIcon(image);
        }

        CharSequence description = mCachedSecondaryActionDescription;
        if (!TextUtils.isEmpty(description)) {
            setSecondaryActionIconDescription(description);
        }

        // Example: mImageWidthWithMargin 56 and mIconStackWidthWithMargin 32 give indents of 56
        // and 88.
        mKeylineIndentOne = mImageWidthWithMargin;
        mKeylineIndentTwo = mKeylineIndentOne + mIconStackWidthWithMargin;
    }

    /**
     * Content is cleared before super.resetCell; clearStatuses and clearIcons move the old views
     * into the reuse pools, and initObjectCell then restores styled flags, status width, footnote
     * appearance and, if styled, the footnote and the action icon and description.
     */
    @Override
    public void resetCell() {
        setHeadline(null);
        setSubheadline(null);
        setDescription(null);
        setDetailImage(null);
        clearStatuses();
        clearIcons();
        setFootnote(null);
        super.resetCell();
        initObjectCell();
    }

    /**
     * Rebuilds the paint every time, but the layout only when a footnote exists, so during
     * construction, before any footnote is set, only the paint is created.
     */
    public void setFootnoteTextAppearance(int textAppearance) {
        mFootnoteTextAppearance = textAppearance;
        mFootnotePaint = createTextPaint(mFootnoteTextAppearance);
        if (mFootnote != null) {
            configureFootnoteLayout();
            mFootnoteTextView.invalidate();
        }
    }

    /**
     * Return the cell footnote, the text displayed below the subheadline.
     *
     * @return the cell footnote, which may be null.
     */
    public CharSequence getFootnote() {
        return mFootnote;
    }

    /**
     * Set the cell footnote, the text displayed below the subheadline.
     *
     * @param resId
     *            String resource ID.
     */
    public void setFootnote(@StringRes int resId) {
        setFootnote(getContext().getText(resId));
    }

    /**
     * Set the cell footnote.
     *
     * @param footnote
     *            the cell footnote.
     */
    public void setFootnote(CharSequence footnote) {
        // TextUtils.equals treats two nulls or equal contents as equal, so repeated calls with the
        // same text skip rebuilding the layout.
        if (TextUtils.equals(mFootnote, footnote)) {
            return;
        }

        mFootnote = footnote;
        configureFootnoteLayout();
        mFootnoteTextView.invalidate();
    }

    /**
     * Builds a one-line layout at getFootnoteWidth (the title width) and mFootnoteHeight; called
     * on text or appearance changes and whenever checkTextWidth sees the title width change.
     */
    protected void configureFootnoteLayout() {
        mFootnoteLayout = obtainStaticLayout(mFootnote, mFootnotePaint, getFootnoteWidth(), 1, mFootnoteHeight);
        mFootnoteTextView = setTextView(mFootnoteTextView, mFootnoteLayout);
        mFootnoteTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected int retrieveLines() {
        // Example: the parent counts 2 for headline and subheadline, a non-empty footnote makes 3,
        // and the result is then capped at getMaxLines.
        int lines = super.retrieveLines();
        if (!TextUtils.isEmpty(mFootnote)) {
            lines++;
        }
        return Math.min(lines, getMaxLines());
    }

    @Override
    protected void configureDescriptionLayout() {
        super.configureDescriptionLayout();
        if (mDescriptionTextView != null && mDescriptionLayout != null) {
            // A multi-line description is vertically centered only while the headline itself is
            // centered; a one-line description stays top aligned.
            if (verticalCenterAlignHeadline() && mDescriptionLayout.getLineCount() > 1) {
                mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                mDescriptionTextView.setGravity(Gravity.TOP);
            }
        }
    }

    // the headline is vertically centered when it has a single line and no subheadline or footnote is shown below it
    private boolean verticalCenterAlignHeadline() {
        // Besides the single-line rule, the first term requires either no detail image and no
        // preserved image spacing, or fewer than three layout lines; && binds tighter than ||, so
        // either alternative satisfies it.
        return (!shouldLayout(mDetailImageView) && !mPreserveDetailImageSpacing || getLayoutLines() < 3) &&
                getHeadlineLayoutLines() == 1 &&
                (getLayoutLines() == 1 || (!shouldLayout(mSubheadlineTextView) && !shouldLayout(mFootnoteTextView))) ;
    }

    /**
     * Register a callback to be invoked when the ObjectCell's secondary action view is clicked.
     *
     * @param listener
     *            The callback which should be called.
     */
    public void setSecondaryActionOnClickListener(OnClickListener listener) {
        // A non-null listener forces the button to exist but does not attach it; it only appears
        // once setSecondaryActionIcon gets a drawable. A null listener is still passed to an
        // existing button so the old one is cleared.
        mSecondaryActionOnClickListener = listener;

        if (mSecondaryActionOnClickListener != null) {
            ensureSecondaryActionView();
        }
        if (mSecondaryActionView != null) {
            mSecondaryActionView.setOnClickListener(mSecondaryActionOnClickListener);
        }
    }

    /**
     * Set the secondary action icon.
     *
     * @param resId
     *            The icon resource ID.
     */
    public void setSecondaryActionIcon(@DrawableRes int resId) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
        setSecondaryActionIcon(drawable);
    }

    /**
     * Set the secondary action icon.
     *
     * @param drawable
     *            The icon drawable.
     */
    public void setSecondaryActionIcon(Drawable drawable) {
        // A null drawable detaches the button but keeps the instance, so its listener and content
        // description return with the next icon.
        if (drawable != null) {
            ensureSecondaryActionView();

            if (!isChild(mSecondaryActionView)) {
                addSystemView(mSecondaryActionView);
            }
        } else if (mSecondaryActionView != null && isChild(mSecondaryActionView)) {
            removeView(mSecondaryActionView);
        }

        if (mSecondaryActionView != null) {
            // Runs in both branches, so after a null icon getSecondaryActionIcon reports null.
            mSecondaryActionView.setImageDrawable(drawable);
        }
    }

    /**
     * Get the secondary action icon .
     *
     * @return the icon drawable. May be null.
     */
    public Drawable getSecondaryActionIcon() {
        Drawable drawable = null;

        if (mSecondaryActionView != null) {
            drawable = mSecondaryActionView.getDrawable();
        }

        return drawable;
    }

    /**
     * Set the content description of the secondary action icon.
     *
     * @param resId
     *            The string resource ID.
     */
    public void setSecondaryActionIconDescription(@StringRes int resId) {
        setSecondaryActionIconDescription(getContext().getText(resId));
    }

    /**
     * Set the content description of the secondary action icon.
     *
     * @param description
     *            The content description.
     */
    public void setSecondaryActionIconDescription(CharSequence description) {
        // An empty description does not create the button, but is still applied to an existing
        // one, replacing its previous description.
        if (!TextUtils.isEmpty(description)) {
            ensureSecondaryActionView();
        }

        if (mSecondaryActionView != null) {
            mSecondaryActionView.setContentDescription(description);
        }
    }

    /**
     * Get the content description of the secondary action icon.
     *
     * @return the content description of the icon. Might be empty or null.
     */
    public CharSequence getSecondaryActionIconDescription() {
        CharSequence description = null;

        if (mSecondaryActionView != null) {
            description = mSecondaryActionView.getContentDescription();
        }

        return description;
    }

    private void ensureSecondaryActionView() {
        if (mSecondaryActionView == null) {
            // Zero padding and FIT_CENTER let the icon fill the fixed mIconSize square that
            // onMeasure gives the button.
            mSecondaryActionView = new AppCompatImageButton(getContext(), null, R.attr.toolbarNavigationButtonStyle);
            mSecondaryActionView.setPadding(0, 0, 0, 0);
            mSecondaryActionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public boolean isActionTopAlign() {
        return mActionTopAlign;
    }

    public void setActionTopAlign(boolean actionTopAlign) {
        // Layout is requested only when a button exists whose position depends on this flag.
        if (actionTopAlign != mActionTopAlign) {
            mActionTopAlign = actionTopAlign;

            if (mSecondaryActionView != null) {
                requestLayout();
            }
        }
    }

    /**
     * @return check if the cell status width is "dynamic".
     */
    public boolean isDynamicStatusWidth() {
        return mDynamicStatusWidth;
    }

    /**
     * sets the cell status width to "dynamic", in which case the status views are measured up to the maximum status size rather
     * than being confined to the set status width.
     *
     * @param dynamicStatusWidth
     *            true if the cell status width is dynamic.
     */
    public void setDynamicStatusWidth(boolean dynamicStatusWidth) {
        // The flag changes both how StatusMeasurement measures text statuses and how much width it
        // reserves for the column.
        mDynamicStatusWidth = dynamicStatusWidth;
        requestLayout();
    }

    /**
     * Set the cell status text.
     *
     * @param resId
     *            String resource ID.
     * @param index
     *            Index of status group.
     */
    public void setStatus(@StringRes int resId, int index) {
        setStatus(getContext().getText(resId), index);
    }

    /**
     * Set the cell status text.
     *
     * @param text
     *            String text.
     * @param index
     *            Index of status group.
     */
    public void setStatus(CharSequence text, int index) {
        // The slot's current color is passed along, so a new or replaced view picks up the color
        // set earlier with setStatusColor.
        setGroupItem(text, index, LayoutParams.LAYOUT_GROUP_STATUS, mStatusViews, mRemovedStatusViews, MAX_STATUS_NUMBER, getStatusColor(index));
    }

    /**
     * Puts a single-line, end-ellipsized TextView in slot index, reusing the slot's own TextView,
     * then a pooled one, before creating a new view. Null or empty text detaches the slot's view
     * and leaves a null in its place. Indexes outside 0 to maxCount - 1 are logged and ignored.
     */
    void setGroupItem(CharSequence text, int index, int group, List<View> groupItems, List<View> removedItems,
                       int maxCount, @ColorInt int color) {
        if (!assertItemInBounds(index, maxCount)) return;

        TextView view = null;
        View item;
        if(groupItems.size() > index) {
            item = groupItems.get(index);
            if (item instanceof TextView) {
                view = (TextView) item;
            } else {
                // The displaced item is detached; removeView puts it in the pool so a later image call can pick it up.
                groupItems.set(index, null);
                removeView(item);
            }
        }else{
            // Pads the list with nulls so slot index exists; for example size 0 and index 1 adds
            // two nulls.
            for (int i = groupItems.size();i <= index;i++){
                groupItems.add(null);
            }
        }

        if (!TextUtils.isEmpty(text)) {
            // Re-use child if possible
            if (view == null) {
                // The pooled view is not taken out here; addView removes it from the pool when it
                // is attached.
                if (isReusingGroupItems()) {
                    for (View removedChild : removedItems) {
                        if (removedChild instanceof TextView) {
                            view = (TextView) removedChild;
                            break;
                        }
                    }
                }
            }

            if (view == null) {
                Context context = getContext();
                view = new AppCompatTextView(context);
                view.setLines(1);
                view.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Setting the slot before attaching means the contains check in addView finds the view
            // already listed and does not append it a second time at the end.
            groupItems.set(index, view);

            if (!isChild(view)) {
                addViewToGroup(view, group);
            }
        } else if (view != null) {
            removeView(view);
            // removeView drops the view from the list; a null keeps the later items at their indexes.
            groupItems.add(index, null);
        }

        if (view != null) {
             // A slot color of 0 falls back to the default status color, for icon labels as well
             // as statuses.
             if(color != 0) {
                 view.setTextColor(color);
             }else{
                 view.setTextColor(getDefaultStatusColor());
             }
            view.setText(text);
        }
    }

    /**
     * Set the cell status icon.
     *
     * @param resId
     *            Status icon resource ID.
     * @param index
     *            Index of status group.
     * @param resHCId
     *            High contrast description string resource ID.
     */
    public void setStatus(@DrawableRes int resId, int index, @StringRes int resHCId) {
        setStatus(AppCompatResources.getDrawable(this.getContext(), resId), index, getContext().getText(resHCId));
    }

    /**
     * Set the cell status icon.
     *
     * @param icon
     *            Status icon drawable.
     * @param index
     *            Index of status group.
     * @param highContrastDescription
     *            Contrast description icon.
     */
    public void setStatus(Drawable icon, int index, CharSequence highContrastDescription) {
        setGroupItem(icon, index, highContrastDescription, MAX_STATUS_NUMBER, mStatusViews, mRemovedStatusViews, LayoutParams.LAYOUT_GROUP_STATUS, getStatusColor(index));
    }

    /**
     * Same slot rules as the text overload, for ImageViews: the slot's image, a pooled ImageView
     * or a new one shows the icon, a null icon detaches it, and a TextView occupying the slot is
     * detached first.
     */
    void setGroupItem(Drawable icon, int index, CharSequence highContrastDescription, int maxCount,
                       List<View> groupItems, List<View> removedItems, int group, int color) {
        if (!assertItemInBounds(index, maxCount)) return;

        ImageView view = null;
        View item;
        if(groupItems.size() > index) {
            item = groupItems.get(index);
            if (item instanceof ImageView) {
                view = (ImageView) item;
            } else {
                groupItems.set(index, null);
                removeView(item);
            }
        }else{
            for (int i = groupItems.size();i <= index;i++){
                groupItems.add(null);
            }
        }
        if (icon != null) {
            if (view == null) {
                if (isReusingGroupItems()) {
                    for (View removedChild : removedItems) {
                        if (removedChild instanceof ImageView) {
                            view = (ImageView) removedChild;
                            break;
                        }
                    }
                }
            }

            if (view == null) {
                Context context = getContext();
                view = new ImageView(context);
            }
            groupItems.set(index, view);

            if (!isChild(view)) {
                addViewToGroup(view, group);
            }
        } else if (view != null) {
            removeView(view);
            // removeView drops the view from the list; a null keeps the later items at their indexes.
            groupItems.add(index, null);
        }

        if (view != null) {
            view.setImageDrawable(icon);
            view.setContentDescription(highContrastDescription);
            // mutate keeps the tint from spreading to other users of the drawable's shared state;
            // with color 0 the drawable keeps its own colors.
            if (color != 0 && icon != null) {
                icon.mutate().setTint(color);
            }
        }
    }

    /**
     * Set the status color. A color of 0 keeps the default status color.
     *
     * @param color
     *            The color of the status
     * @param index
     *            Index of status group.
     */
    public void setStatusColor(@ColorInt int color, int index) {
        setGroupItemColor(color, index, MAX_STATUS_NUMBER, mStatusViews, mStatusColors);
    }

    /**
     * Records the color for the slot and recolors the view currently in it; the stored value also
     * reaches views created later through getStatusColor or getIconColor.
     */
    void setGroupItemColor(int color, int index, int maxCount, List<View> groupItems, List<Integer> itemsColors) {
        if (!assertItemInBounds(index, maxCount)) return;

        if(itemsColors.size() < index){
            throw new IndexOutOfBoundsException("Index out of bound");
        }

        // A list exactly index long gets one entry appended; a longer one has the slot
        // overwritten.
        if (itemsColors.size() == index) {
            itemsColors.add(color);
        } else {
            itemsColors.set(index, color);
        }

        // A 0 is stored but the current view keeps its color; the default only returns on the next
        // setStatus or setIcon for that slot, for example red stays until the text is set again.
        if (color == 0) {
            return;
        }

        if (groupItems.size() > index) {
            View item = groupItems.get(index);
            if (item instanceof TextView) {
                TextView text = (TextView) item;
                text.setTextColor(color);
            } else if (item instanceof ImageView) {
                // Image slots get a SRC_ATOP color filter here, whereas setGroupItem tints the
                // drawable itself; clearGroupItems removes only the filter.
                setImageViewTint(color, item);
            }
        }
    }

    private void setImageViewTint(int color, View item) {
        ImageView image = (ImageView) item;
        image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public int getDefaultStatusColor() {
        return mDefaultStatusTextColor;
    }

    public int getDefaultIconLabelColor() {
        return mDefaultIconLabelColor;
    }

    public int getDefaultIconColor() {
        return mDefaultIconColor;
    }

    /**
     * Get the status text color.
     *
     * @param index
     *            Index of status.
     * @return status color.
     */
    public int getStatusColor(int index) {
        return getGroupItemColor(index, MAX_STATUS_NUMBER, mStatusColors);
    }

    /**
     * Out-of-range indexes and slots past the end of the list both read as 0, the default-color
     * marker.
     */
    int getGroupItemColor(int index, int maxCount, List<Integer> itemsColors) {
        if (!assertItemInBounds(index, maxCount)) return 0;
        if (itemsColors.size() <= index) {
            return 0;
        }
        return itemsColors.get(index);
    }

    private boolean assertItemInBounds(int index, int maxCount) {
        // Example with maxCount 2: indexes 0 and 1 pass, while 2 logs "Only 0 to 1 is allowed."
        // and returns false.
        if (index < 0 || (index + 1) > maxCount) {
            logger.error("Wrong index " + index + ". Only 0 to " + (maxCount - 1) + " is allowed.");
            return false;
        }
        return true;
    }

    /**
     * Clear all status in the cell.
     */
    public void clearStatuses() {
        clearGroupItems(mRemovedStatusViews, mStatusViews, mStatusColors, MAX_STATUS_NUMBER);
    }

    /**
     * The pool is emptied first and the list copied and cleared before each removeView, so
     * removeView's list removal finds nothing and every detached view lands in the fresh pool.
     * Text views get the default status color back, images lose their color filter, and the colors
     * list is refilled with maxCount zeros.
     */
    void clearGroupItems(List<View> removeGroupItems, List<View> groupItems, List<Integer> colors, int maxCount) {
        removeGroupItems.clear();
        List<View> iterate = new ArrayList<>(groupItems);
        groupItems.clear();
        for (View i : iterate) {
            removeView(i);
            if (i instanceof TextView) {
                TextView view = (TextView) i;
                view.setTextColor(getDefaultStatusColor());
            } else if (i instanceof ImageView) {
                ImageView view = (ImageView) i;
                view.setColorFilter(null);
            }
        }
        colors.clear();
        for (int i = 0; i < maxCount; i++) {
            colors.add(0);
        }
    }

    /**
     * Get the width reserved for the cell statuses.
     *
     * @return the statusWidth in pixels.
     */
    public int getStatusWidth() {
        return mStatusWidth;
    }

    /**
     * Set the width reserved for the cell statuses.
     *
     * @param statusWidth
     *            statusWidth in Pixels.
     */
    public void setStatusWidth(int statusWidth) {
        // A positive width becomes a fixed status column unless dynamic width is on; zero or less
        // makes StatusMeasurement measure up to mMaxStatusSize instead.
        mStatusWidth = statusWidth;
        requestLayout();
    }

    /**
     * Set the cell icon_Label.
     *
     * @param resId
     *            String resource ID.
     * @param index
     *            Index of icon group.
     */
    public void setIcon(@StringRes int resId, int index) {
        setIcon(getContext().getText(resId), index);
    }

    /**
     * Set the cell icon_Label.
     *
     * @param text
     *            String text.
     * @param index
     *            Index of icon group.
     */
    public void setIcon(CharSequence text, int index) {
        setGroupItem(text, index, LayoutParams.LAYOUT_GROUP_ICON_STACK, mIconViews, mRemovedIconViews, MAX_ICON_NUMBER, getIconColor(index));
    }

    /**
     * Set the cell icon.
     *
     * @param resId
     *            icon res ID.
     * @param index
     *            Index of icon group.
     * @param resHCId
     *            High contrast description string resource ID.
     */
    public void setIcon(@DrawableRes int resId, int index, @StringRes int resHCId) {
        setIcon(AppCompatResources.getDrawable(this.getContext(), resId), index, getContext().getText(resHCId));
    }

    /**
     * Set the cell icon.
     *
     * @param icon
     *            icon drawable.
     * @param index
     *            Index of icon group.
     * @param highContrastDescription
     *            Contrast description icon.
     */
    public void setIcon(Drawable icon, int index, CharSequence highContrastDescription) {
        setGroupItem(icon, index, highContrastDescription, MAX_ICON_NUMBER, mIconViews, mRemovedIconViews, LayoutParams.LAYOUT_GROUP_ICON_STACK, getIconColor(index));
    }

    /**
     * Set the icon color. A color of 0 keeps the default color.
     *
     * @param color
     *            The color of the icon
     * @param index
     *            Index of icon group.
     */
    public void setIconColor(@ColorInt int color, int index) {
        setGroupItemColor(color, index, MAX_ICON_NUMBER, mIconViews, mIconColors);
    }

    /**
     * Get the icon text color.
     *
     * @param index
     *            Index of icon.
     * @return icon color.
     */
    public int getIconColor(int index) {
        return getGroupItemColor(index, MAX_ICON_NUMBER, mIconColors);
    }

    /**
     * Clear all icons in the cell.
     */
    public void clearIcons() {
        clearGroupItems(mRemovedIconViews, mIconViews, mIconColors, MAX_ICON_NUMBER);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        // Converts foreign params into this class's LayoutParams, keeping the group or margins
        // when the source carries them.
        if (params instanceof GroupLayoutParams) {
            return new LayoutParams((GroupLayoutParams) params);
        } else if (params instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) params);
        }
        return new LayoutParams(params);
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
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Rejecting other params makes ViewGroup regenerate them through generateLayoutParams,
        // which is what lets removeView cast every child's params to GroupLayoutParams.
        return super.checkLayoutParams(params) && params instanceof LayoutParams;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Applies group-specific text styling and registers the child in its slot list before the
        // real add; a child not already listed, for example one declared in XML, is appended to
        // the end of its list.
        if (params instanceof GroupLayoutParams) {
            GroupLayoutParams layoutParams = (GroupLayoutParams) params;

            if (layoutParams.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_STATUS) {
                if (child instanceof TextView) {
                    TextView view = (TextView) child;
                    view.setGravity(Gravity.END);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStatusTextSize);
                    // The added spacing is computed from the paint and mStatusLineHeight;
                    // getLineHeight then includes it, and layoutStatus and StatusMeasurement stack
                    // text statuses by that value.
                    view.setLineSpacing(Utility.getSpacingAdd(view.getPaint(), mStatusLineHeight), 1.0f);
                    view.setLetterSpacing(Utility.getFloat(getResources(),R.string.body2_letter_spacing));
                }

                if (!mStatusViews.contains(child)) {
                    mStatusViews.add(child);
                }

                // Reattaching a pooled view takes it out of the pool so a later reuse search
                // cannot hand the same view out twice.
                if (isReusingGroupItems()) {
                    mRemovedStatusViews.remove(child);
                }
            } else if (layoutParams.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_ICON_STACK) {
                if(child instanceof TextView) {
                    TextView view = (TextView) child;
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconTextSize);
                    view.setLetterSpacing(0.1f);
                    view.setLineSpacing(Utility.getSpacingAdd(view.getPaint(), mIconLineHeight), 1.0f);
                }

                if (!mIconViews.contains(child)) {
                    mIconViews.add(child);
                }

                if (isReusingGroupItems()) {
                    mRemovedIconViews.remove(child);
                }
            }
        }

        super.addView(child, index, params);
    }

    @Override
    public void removeView(View child) {

        if(child == null) {
            return;
        }

        // Every attached child carries GroupLayoutParams because of checkLayoutParams; a view that
        // was never added may have null params and only reaches super.removeView.
        GroupLayoutParams layoutParams = (GroupLayoutParams) child.getLayoutParams();

        if (layoutParams != null) {
            if (layoutParams.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_STATUS) {
                // Removing shifts later slots down by one; the setGroupItem overloads re-insert a
                // null afterwards to restore the indexes.
                mStatusViews.remove(child);
                if (isReusingGroupItems()) {
                    mRemovedStatusViews.add(child);
                }
            } else if (layoutParams.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_ICON_STACK) {
                mIconViews.remove(child);
                if (isReusingGroupItems()) {
                    mRemovedIconViews.add(child);
                }
            }
        }

        super.removeView(child);
    }

    /**
     * Provides a boolean value specifying whether or not the icon image container has to be preserved.
     *
     * <p>If there is no image set, or the image has been GONE, then the space it occupies will be reallocated to the body of the cell,
     * unless this option is true, which ensures that the image container space is preserved.
     *
     * <p>If this option is not specified, then default behavior ensures that the image container space is NOT preserved.
     *
     * @return true if the image container has been preserved.
     */
    public boolean getPreserveIconImageContainer() {
        return mPreserveIconImageContainer;
    }

    /**
     * Preserves the icon image container inside the object cell.
     *
     * <p>If there is no image set, or the image has been GONE, then the space it occupies will be reallocated to the body of the cell,
     * unless this option is true, which ensures that the image container space is preserved.
     *
     * @param preserveIconImageContainer
     *            Set true to preserve the icon image container.
     */
    public void setPreserveIconImageContainer(boolean preserveIconImageContainer) {
        mPreserveIconImageContainer = preserveIconImageContainer;
        requestLayout();
    }

    /**
     * Counts the leading columns that are shown: the icon stack (icons or preserved spacing) and
     * the image (image, progress bar or preserved spacing). One column, whichever it is, gives
     * mKeylineIndentOne, two give mKeylineIndentTwo, none gives 0 so the text starts at the
     * padding.
     */
    private int retrieveKeylineIndent() {
        if (mPreserveIconImageContainer) {
            return mKeylineIndentTwo;
        }
        int lines = (shouldLayout(mIconViews) || mPreserveIconStackSpacing) ? 1 : 0;
        if (shouldLayout(mDetailImageView) || shouldLayout(mDetailProgressBar) || mPreserveDetailImageSpacing) {
            lines++;
        }
        if (lines == 1) {
            return mKeylineIndentOne;
        } else if (lines == 2) {
            return mKeylineIndentTwo;
        } else {
            return 0;
        }
    }

    @Override
    protected void checkTextWidth(int remainedTitleWidth, int remainedDescriptionWidth) {
        // The footnote width equals mTitleWidth, so its layout is rebuilt only when the parent's
        // recalculation actually changed that width.
        int lastTitleWidth = mTitleWidth;
        super.checkTextWidth(remainedTitleWidth, remainedDescriptionWidth);
        if (mTitleWidth != lastTitleWidth) {
            configureFootnoteLayout();
        }
    }

    private int getIconLimit() {
        int iconLimit;
        // Example with getMaxLines 3: one layout line and no image allow 1 icon; one line with an
        // image, or two lines, allow 2; three lines allow 3.
        if (getLayoutLines() == 1 && !shouldLayout(mDetailImageView) && !mPreserveDetailImageSpacing) {
            iconLimit = 1;
        } else if (getLayoutLines() >= getMaxLines()){
            iconLimit = getMaxLines();
        } else {
            iconLimit = 2;
        }
        return iconLimit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingTopAndBottom = getPaddingTop() + getPaddingBottom();
        int paddingLeftAndRight = getPaddingLeft() + getPaddingRight();

        // Only the height and child state of this pass are read; the icon column's width enters
        // through retrieveKeylineIndent.
        IconStackMeasurement iconStackMeasurement = new IconStackMeasurement(0, 0, getIconLimit()).invoke();
        int iconStackState = iconStackMeasurement.getChildState();

        DetailImageMeasurement detailImageMeasurement = new DetailImageMeasurement(0, iconStackState).invoke();
        int imageState = detailImageMeasurement.getChildState();

        // Width taken before the title: the keyline indent, then the action's width when it is
        // shown.
        int usedWidthBeforeTitle = retrieveKeylineIndent();
        int actionWidth = 0;

        if (shouldLayout(mSecondaryActionView)) {
            // The action is measured as a fixed mIconSize square whatever its drawable's size.
            measureChildFixed(mSecondaryActionView, mIconSize, mIconSize);
            actionWidth = mSecondaryActionView.getMeasuredWidth() + getHorizontalMargins(mSecondaryActionView);
            imageState = combineMeasuredStates(imageState, mSecondaryActionView.getMeasuredState());
            usedWidthBeforeTitle += actionWidth;
        }

        // StatusMeasurement starts from usedWidthBeforeTitle and adds the status column plus
        // mMediumMargin when any status has width.
        int statusLimit = getStatusLimit();
        StatusMeasurement statusMeasurement = new StatusMeasurement(widthMeasureSpec, heightMeasureSpec,
                usedWidthBeforeTitle, imageState, statusLimit, paddingLeftAndRight, paddingTopAndBottom,
                mMediumMargin).invoke();

        // True when the status pass added width, meaning a status column sits next to the action;
        // only a small margin then follows the action instead of a medium one.
        boolean noRoomVerticalDivider = usedWidthBeforeTitle != statusMeasurement.getWidthUsed();
        // the description only gives room to the action and the statuses, not to the keyline indent
        int usedDescriptionWidth = actionWidth + statusMeasurement.getWidthUsed() - usedWidthBeforeTitle;
        // Example: indent 100, action 48, statuses 80 plus 16 padding give usedWidthBeforeTitle
        // 148, widthUsed 244 and usedDescriptionWidth 48 + 244 - 148 = 144.
        int usedWidth = statusMeasurement.getWidthUsed();
        int childState = statusMeasurement.getChildState();

        // right side padding
        if (shouldLayout(mSecondaryActionView)) {
            if (noRoomVerticalDivider) {
                usedWidth += mSmallMargin;
                usedDescriptionWidth += mSmallMargin;
            } else {
                usedWidth += mMediumMargin;
                usedDescriptionWidth += mMediumMargin;
            }
        }

        // This needs to be done after the statuses are measured, so the mTitleWidth is correct.
        int remainedTitleWidth = getRemainedWidth(widthMeasureSpec, usedWidth);
        checkTextWidth(remainedTitleWidth, getRemainedDescriptionWidth(widthMeasureSpec, usedDescriptionWidth));
        // check again the line number
        int lineNumber = getLayoutLines();

        // dynamic height in new layout
        if (getLines() == 0)  {
            // With getLines() 0 the height follows the line count found after the text widths were
            // rechecked; a fixed line count keeps mHeight.
            int minHeight = calculateDynamicHeight(lineNumber);
            if(mHeight != minHeight) {
                mHeight = minHeight;
            }
        }

        int descriptionHeight = 0;
        // On tablets with a description percentage the description gets its own column beside the
        // text; its layout is rebuilt when its line count no longer matches the cell's, unless it
        // is still loading.
        if (mIsTablet && mDescriptionWidthPercent > 0f) {
            if (shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(getDescription())) {

                if (mDescriptionTextView.getStaticLayout().getLineCount() != lineNumber && !loadingDescription()) {
                    configureDescriptionLayout();
                }

                final int titleWidth = getDescriptionWidth();

                measureTextLayout(mDescriptionTextView, titleWidth);

                // Adds the description column and the medium margin before it to the width used.
                usedWidth += mDescriptionTextView.getMeasuredWidth() + getHorizontalMargins(mDescriptionTextView) + mMediumMargin;
                descriptionHeight = mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
                childState = combineMeasuredStates(childState, mDescriptionTextView.getMeasuredState());
            }
        }

        int headlineActualLines = 0;
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());

            childState = combineMeasuredStates(childState, mHeadlineTextView.getMeasuredState());
            headlineActualLines += getHeadlineLayoutLines();
        }

        // The subheadline and footnote are measured only when hasRoomUnderHeadline allows,
        // matching the checks in onLayout that collapse them otherwise.
        if (shouldLayout(mSubheadlineTextView) && hasRoomUnderHeadline(headlineActualLines)) {
            measureTextLayout(mSubheadlineTextView, getTitleWidth());

            childState = combineMeasuredStates(childState, mSubheadlineTextView.getMeasuredState());
            headlineActualLines += 1;
        }

        if (shouldLayout(mFootnoteTextView) && hasRoomUnderHeadline(headlineActualLines)) {
            measureTextLayout(mFootnoteTextView, getTitleWidth());
            childState = combineMeasuredStates(childState, mFootnoteTextView.getMeasuredState());
        }

        // Width is everything reserved beside the text, the remaining title width and the
        // horizontal padding.
        int origWidth = usedWidth + remainedTitleWidth + paddingLeftAndRight;        // add paddings width
        // Height is the tallest of description, icon stack, image and status column plus vertical
        // padding, and never below mHeight.
        int origHeight = Math.max(Math.max(Math.max(descriptionHeight, iconStackMeasurement.getHeightUsed()),
                detailImageMeasurement.getImageHeight()), statusMeasurement.getStatusHeight());
        origHeight += paddingTopAndBottom;

        origHeight = Math.max(mHeight, origHeight);

        // Check against our minimum dimensions
        origWidth = Math.max(origWidth, getSuggestedMinimumWidth());

        // Reconcile our calculated size with the widthMeasureSpec
        int widthSizeAndState = resolveSizeAndState(origWidth, widthMeasureSpec, childState & MEASURED_STATE_MASK);

        // The height is fixed to this value with EXACTLY, whatever the heightMeasureSpec allowed.
        origHeight = View.MeasureSpec.makeMeasureSpec(origHeight, View.MeasureSpec.EXACTLY);

        setMeasuredDimension(widthSizeAndState, origHeight);
    }

    private int getStatusLimit() {
        // Both statuses fit only when there is no action and the layout line count is not 1;
        // otherwise one status is shown.
        return !shouldLayout(mSecondaryActionView) && getLayoutLines() != 1 ? MAX_STATUS_NUMBER : 1;
    }

    /**
     * Returns the width available to the footnote.
     *
     * @return the footnote width in pixels.
     */
    protected int getFootnoteWidth() { return mTitleWidth; }

    /**
     * Provides a boolean value specifying whether or not the icon stack spacing has to be preserved.
     *
     * <p>If there are no icon labels or icons set, then this icon stack
     * spacing will not be shown. This creates a default effect where we don't have a 2nd column if there
     * is nothing displayed in there.
     *
     * <p>However, we might set the icon stack spacing manually. This option preserves that spacing even
     * when there are no icon views set.
     *
     * @return true if the icon stack spacing has been preserved.
     */
    public boolean getPreserveIconStackSpacing() {
        return mPreserveIconStackSpacing;
    }

    /**
     * Specifies whether this cell should preserve the space used by the icon stack even when no icon labels or icons are present.
     * By default, icon stack spacing is only added if the icon stack has any items displayed.
     *
     * @param preserveIconStackSpacing
     *            specify if you want to preserve the icon stack spacing.
     */
    public void setPreserveIconStackSpacing(boolean preserveIconStackSpacing) {
        mPreserveIconStackSpacing = preserveIconStackSpacing;
        requestLayout();
    }

    protected boolean hasRoomUnderHeadline(int headlineActualLines) {
        // With a dynamic line count (getLines() 0) the limit is getMaxLines, otherwise getLines().
        // Example: fixed 2 lines and a two-line headline leave no room for a subheadline.
        return (getLines() == 0 && headlineActualLines < getMaxLines()) || getLines() > headlineActualLines;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places the columns in the order icon stack, detail image, text, description, action and
        // statuses, mirroring horizontal positions in RTL; iconLeft and iconRight carry the
        // remaining span from step to step.
        final boolean isLayoutRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        final int width = right - left;
        final int height = getHeight();

        int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        int contentRight = width - paddingRight;
        int headlinePaddingTop = paddingTop;

        boolean verticalCenterAlignHeadline = verticalCenterAlignHeadline();
        if (verticalCenterAlignHeadline) {
            // A centered headline puts its first line in the middle of the cell; for example
            // height 72 and line height 24 give a top of 24.
            headlinePaddingTop = (height - mHeadlineTextView.getLineHeight()) / 2;
        }

        // Images are centered only below three layout lines; taller cells pin them to the top
        // padding.
        boolean centerAlignImageOrProgressBar =
                (getLayoutLines() < 3 && (shouldLayout(mDetailImageView) || mPreserveDetailImageSpacing)) ;

        int titlePaddingBaseLine = 0;
        if (shouldLayout(mHeadlineTextView)) {
            titlePaddingBaseLine = mHeadlineTextView.getBaseline();
        }

        int iconLeft = paddingLeft;
        int iconRight = contentRight;

        // With a preserved but empty image container, the icon stack is pushed past the reserved
        // image width.
        if (mPreserveIconImageContainer && !shouldLayout(mDetailImageView) && !shouldLayout(mImageTextView)) {
            int imageContainerSpace = mImageSize + mSmallMargin;
            if (isLayoutRtl) {
                iconRight -= imageContainerSpace;
            } else {
                iconLeft += imageContainerSpace;
            }
        }

        IconStackLayout iconStackLayout = new IconStackLayout(isLayoutRtl,
                headlinePaddingTop,
                titlePaddingBaseLine,
                iconLeft,
                iconRight,
                verticalCenterAlignHeadline,
                centerAlignImageOrProgressBar).invoke();
        iconLeft = iconStackLayout.getNextLeft();
        iconRight = iconStackLayout.getNextRight();

        // Layout Detail image
        final int imageTop = centerAlignImageOrProgressBar ? (height - mImageSize) / 2 : paddingTop;
        // With a preserved container and no icons, the image position also skips the reserved icon
        // stack width.
        if (mPreserveIconImageContainer && !shouldLayout(mIconViews)) {
            // preserve icon stack space width
            if (isLayoutRtl) {
                iconRight -= mIconStackWidthWithMargin;
            } else {
                iconLeft += mIconStackWidthWithMargin;
            }
        }
        DetailImageLayout detailImageLayout = new DetailImageLayout(isLayoutRtl, imageTop, iconLeft, iconRight).invoke();
        iconLeft = detailImageLayout.getNextLeft();
        iconRight = detailImageLayout.getNextRight();

        // keyline indent
        int keylineIndent = retrieveKeylineIndent();
        // The text start is reset from the padding edge by the keyline indent rather than from the
        // running position, so it matches the width onMeasure reserved.
        if (isLayoutRtl) {
            iconRight = contentRight - keylineIndent;
        } else {
            iconLeft = paddingLeft + keylineIndent;
        }

        int headlineLeft = iconLeft;
        int headlineRight = iconLeft + getTitleWidth();
        if (isLayoutRtl) {
            headlineLeft = iconRight - getTitleWidth();
            headlineRight = iconRight;
        }

        // Headline, subheadline and footnote stack downward from headlinePaddingTop, each starting
        // below the previous view's bottom margin.
        int headlinePaddingBottom = headlinePaddingTop;
        int headlineActualLines = 0;
        if (shouldLayout(mHeadlineTextView)) {
            GroupLayoutParams lp = (GroupLayoutParams) mHeadlineTextView.getLayoutParams();
            headlinePaddingBottom = headlinePaddingTop + mHeadlineTextView.getMeasuredHeight();
            mHeadlineTextView.layout(headlineLeft, headlinePaddingTop, headlineRight, headlinePaddingBottom);
            headlinePaddingBottom += lp.bottomMargin;
            headlineActualLines += getHeadlineLayoutLines();
        }

        if (shouldLayout(mSubheadlineTextView)) {
            if (hasRoomUnderHeadline(headlineActualLines)) {
                GroupLayoutParams lp = (GroupLayoutParams) mSubheadlineTextView.getLayoutParams();
                int subheadlineBottom = headlinePaddingBottom + mSubheadlineTextView.getMeasuredHeight();
                mSubheadlineTextView.layout(headlineLeft, headlinePaddingBottom, headlineRight, subheadlineBottom);
                headlinePaddingBottom = subheadlineBottom + lp.bottomMargin;
                headlineActualLines += 1;
            } else {
                // No room: the subheadline collapses to an empty rectangle, matching onMeasure,
                // which skipped measuring it.
                mSubheadlineTextView.layout(0, 0, 0, 0);
            }
        }

        if (shouldLayout(mFootnoteTextView)) {
            if (hasRoomUnderHeadline(headlineActualLines)) {
                int footnoteBottom = headlinePaddingBottom + mFootnoteTextView.getMeasuredHeight();
                mFootnoteTextView.layout(headlineLeft, headlinePaddingBottom, headlineRight, footnoteBottom);
            } else {
                mFootnoteTextView.layout(0, 0, 0, 0);
            }
        }

        // Description width
        if (mIsTablet && mDescriptionWidthPercent > 0f) {

            if (shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(getDescription())) {
                GroupLayoutParams lp = (GroupLayoutParams) mDescriptionTextView.getLayoutParams();
                int descriptionLeft;
                int descriptionRight;
                if (isLayoutRtl) {
                    descriptionRight = headlineLeft - mMediumMargin;
                    descriptionLeft = descriptionRight - mDescriptionTextView.getMeasuredWidth();
                } else {
                    // The description begins a medium margin after the headline's right edge; RTL
                    // mirrors this before the headline's left edge.
                    descriptionLeft = headlineRight + mMediumMargin;
                    descriptionRight = descriptionLeft + mDescriptionTextView.getMeasuredWidth();
                }

                int descriptionTop;
                int descriptionBottom = height - paddingBottom + lp.bottomMargin;

                if (verticalCenterAlignHeadline && getLines() > 1) {
                    mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
                    descriptionTop = paddingTop;
                } else {
                    mDescriptionTextView.setGravity(Gravity.TOP);
                    if (shouldLayout(mHeadlineTextView)) {
                        // Aligns the description's first baseline with the headline's; for example
                        // headline top 16, headline baseline 20 and description baseline 18 give a
                        // top of 18.
                        descriptionTop = headlinePaddingTop + mHeadlineTextView.getBaseline() - mDescriptionTextView.getBaseline();
                    } else {
                        descriptionTop = paddingTop;
                    }
                }

                mDescriptionTextView.layout(descriptionLeft, descriptionTop, descriptionRight, descriptionBottom);
            }
        }

        // layout action
        boolean smartAlignActionAndStatus = !mActionTopAlign && shouldLayout(mSecondaryActionView);

        // When the action is vertically centered, smartAlignActionAndStatus makes layoutStatus
        // center the first status on the full cell height as well.
        int actionTop = paddingTop;
        if (shouldLayout(mSecondaryActionView)) {
            int actionBottom;

            if (!mActionTopAlign) {
                actionTop = (height - mSecondaryActionView.getMeasuredHeight()) / 2;
            }
            actionBottom = actionTop + mSecondaryActionView.getMeasuredHeight();

            // Example: a 24 px action with mMinTouchSize 48 gets dx = dy = 12, so the touch
            // rectangle grows to 48 by 48; actions already at least that size get 0.
            int dx = Math.max(0, (mMinTouchSize - mSecondaryActionView.getMeasuredWidth()) / 2);
            int dy = Math.max(0, (mMinTouchSize - mSecondaryActionView.getMeasuredHeight()) / 2);
            if (isLayoutRtl) {
                iconRight = iconLeft + mSecondaryActionView.getMeasuredWidth();
                mSecondaryActionView.layout(iconLeft, actionTop, iconRight, actionBottom);
                paddingLeft = iconRight + mSmallMargin;
            } else {
                // The action sits against the trailing edge, and the status column then ends
                // mSmallMargin before it.
                iconLeft = iconRight - mSecondaryActionView.getMeasuredWidth();
                mSecondaryActionView.layout(iconLeft, actionTop, iconRight, actionBottom);
                contentRight = iconLeft - mSmallMargin;
            }

            // Set the expanded touch target.
            Rect newRect = new Rect(iconLeft - dx, actionTop - dy, iconRight + dx, actionBottom + dy);
            if (!newRect.equals(mSecondaryActionRect)) {
                mSecondaryActionRect = newRect;
                setTouchDelegate(new TouchDelegate(mSecondaryActionRect, mSecondaryActionView));
            }
        } else {
            // Without an action, any delegate left from an earlier layout is removed.
            setTouchDelegate(null);
            mSecondaryActionRect = null;
        }

        int statusLimit = getStatusLimit();
        int firstStatusPaddingTop = actionTop;
        if (!shouldLayout(mSecondaryActionView)) {
            // Centered headline, no action and two statuses: the statuses start at the top
            // padding, and zeroing the baseline makes adjustStatusTop center the first one on
            // mHeadlineHeight instead of baseline-aligning it.
            if(verticalCenterAlignHeadline && statusLimit > 1 && mStatusViews.size() > 1){
                titlePaddingBaseLine = 0;
                firstStatusPaddingTop = paddingTop;
            }else {
                firstStatusPaddingTop = headlinePaddingTop;
            }
        }

        layoutStatus(isLayoutRtl, height, smartAlignActionAndStatus, paddingLeft, contentRight, firstStatusPaddingTop, statusLimit, titlePaddingBaseLine);
    }

    /**
     * Stacks up to statusLimit statuses at the trailing edge starting from paddingTop, makes the
     * rest INVISIBLE, and returns the top where a further status would start.
     */
    protected int layoutStatus(boolean isLayoutRtl, int height, boolean smartAlignActionAndStatus, int paddingLeft,
                                int contentRight, int paddingTop, int statusLimit, int headlinePaddingBase){
        int next_padding_top = paddingTop;
        int limit = Math.min(statusLimit, mStatusViews.size());
        for(int i = 0;i < limit;i++){
            View item = mStatusViews.get(i);
            if(item != null) {
                item.setVisibility(VISIBLE);
                GroupLayoutParams lp = (GroupLayoutParams) item.getLayoutParams();

                if(i == 0) {
                    int firstStatusPaddingTop = paddingTop;
                    // Only the first status is aligned: centered on the cell when the action is
                    // centered, centered on the action's height when the action is top aligned,
                    // otherwise aligned to the headline by adjustStatusTop.
                    if (smartAlignActionAndStatus) {
                        firstStatusPaddingTop = (height - item.getMeasuredHeight()) / 2;
                    }else if(shouldLayout(mSecondaryActionView)) {
                        firstStatusPaddingTop += (mSecondaryActionView.getMeasuredHeight() - item.getMeasuredHeight()) / 2;
                    }else{
                        firstStatusPaddingTop = adjustStatusTop(firstStatusPaddingTop, headlinePaddingBase, item);
                    }
                    next_padding_top = firstStatusPaddingTop;
                }
                int statusItemLeft;
                int statusItemRight;
                if (isLayoutRtl) {
                    statusItemLeft = paddingLeft;
                    statusItemRight = statusItemLeft + item.getMeasuredWidth();
                } else {
                    statusItemRight = contentRight;
                    statusItemLeft = statusItemRight - item.getMeasuredWidth();
                }
                
                int statusItemPaddingBottom = next_padding_top + item.getMeasuredHeight();
                item.layout(statusItemLeft, next_padding_top, statusItemRight, statusItemPaddingBottom);

                if(item instanceof TextView){
                    TextView itemTextView = (TextView)item;
                    // Text statuses advance by line height rather than measured height; images
                    // advance by their height and margin, plus mStatusVerticalPadding except after
                    // the last one laid out.
                    next_padding_top += itemTextView.getLineHeight() + lp.bottomMargin;
                } else {
                    if(i == (limit - 1)){
                        next_padding_top = statusItemPaddingBottom + lp.bottomMargin;
                    }else {
                        next_padding_top = statusItemPaddingBottom + lp.bottomMargin + mStatusVerticalPadding;
                    }
                }
            }
        }

        // Slots beyond the limit stay attached and keep their list position, only hidden.
        for(int i = limit;i < mStatusViews.size();i++){
            View item = mStatusViews.get(i);
            if(item != null) {
                item.setVisibility(INVISIBLE);
            }
        }
        return next_padding_top;
    }

    /**
     * The second argument is the headline baseline. A text status lines its baseline up with it:
     * baseline 30 and status baseline 22 move the top down 8. Images, and text when the baseline
     * is 0, are centered on mHeadlineHeight instead.
     */
    protected int adjustStatusTop(int firstStatusPaddingTop, int headlinePaddingTop, View item) {
        if (item instanceof TextView && headlinePaddingTop > 0) {
            firstStatusPaddingTop += (headlinePaddingTop - item.getBaseline());
        } else if (item != null){
            firstStatusPaddingTop = (int) (firstStatusPaddingTop + (mHeadlineHeight - item.getMeasuredHeight()) / 2f);
        }
        return firstStatusPaddingTop;
    }

    /**
     * The width spec is AT_MOST dynamicMaxStatusWidth, so the view takes its own text width up to
     * that cap; the height spec comes from the parent height spec less the margins,
     * parentStatusHeight and verticalMargin, then goes through adjustMeasureSpec with
     * heightSizeDelta.
     */
    protected static void measureDynamicStatus(View statusView, int parentWidthMeasureSpec, int parentStatusWidth,
                                            int dynamicMaxStatusWidth,int parentHeightMeasureSpec, int parentStatusHeight,
                                            int heightSizeDelta, int heightPadding, int verticalMargin) {
        final MarginLayoutParams lp = (MarginLayoutParams)statusView.getLayoutParams();
        final int statusWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dynamicMaxStatusWidth, View.MeasureSpec.AT_MOST);
        final int statusHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, verticalMargin + lp.topMargin + lp.bottomMargin + parentStatusHeight, lp.height);
        statusView.measure(statusWidthMeasureSpec, adjustMeasureSpec(statusHeightMeasureSpec, heightSizeDelta));
    }

    /**
     * The ObjectCell variation of Layout params, which is Group Layout Param.
     */
    public static class LayoutParams extends GroupLayoutParams {
        public static final int LAYOUT_GROUP_STATUS = 1;
        public static final int LAYOUT_GROUP_ICON_STACK = 2;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({LAYOUT_GROUP_STATUS, LAYOUT_GROUP_ICON_STACK})
        public @interface LayoutGroup {
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(GroupLayoutParams source) {
            super(source);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            // XML children without layout_group fall into the status group.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ObjectCell_Layout);
            setLayoutGroup(a.getInt(R.styleable.ObjectCell_Layout_layout_group, LAYOUT_GROUP_STATUS));
            a.recycle();
        }

        @Override
        protected int getDefaultGroup() {
            return LAYOUT_GROUP_STATUS;
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Measures the first mIconLimit icon slots: images as mSmallIconSize squares and labels at
     * icon stack width by mIconLineHeight, summing their heights into mHeightUsed; slots that
     * should not be laid out add nothing.
     */
    protected class IconStackMeasurement {
        private int mWidthUsed;
        private int mHeightUsed;
        private int mChildState;
        private int mIconLimit;

        public IconStackMeasurement(int widthUsed, int childState, int iconLimit) {
            mWidthUsed = widthUsed;
            mChildState = childState;
            mIconLimit = iconLimit;
        }

        public int getWidthUsed() {
            return mWidthUsed;
        }

        public int getHeightUsed() {
            return mHeightUsed;
        }

        public int getChildState() {
            return mChildState;
        }

        public IconStackMeasurement invoke() {
            int iconStackWidth = mIconStackWidth;
            mHeightUsed = 0;
            for (int i = 0; i < mIconViews.size() && i < mIconLimit; i++) {
                View child = mIconViews.get(i);
                if (!shouldLayout(child)) {
                    continue;
                }

                if (child instanceof ImageView) {
                    measureChildFixed(child, mSmallIconSize, mSmallIconSize);
                    mHeightUsed += mSmallIconSize;
                }
                else {
                    measureChildFixed(child, iconStackWidth, mIconLineHeight);
                    mHeightUsed += mIconLineHeight;
                }

                mChildState = View.combineMeasuredStates(mChildState, child.getMeasuredState());
            }

            if (shouldLayout(mIconViews) || mPreserveIconStackSpacing) {
                mWidthUsed += mIconStackWidthWithMargin;
            }
            return this;
        }
    }

    /**
     * Measures the first statusLimit status slots and reports the cell width used including the
     * status column, the stacked status height and the combined child state.
     */
    protected class StatusMeasurement {
        private int mWidthMeasureSpec;
        private int mHeightMeasureSpec;
        private int mWidthUsed;
        private int mStatusHeight;
        private int mChildState;
        private int mStatusLimit;
        private int mHPadding;
        private int mVPadding;
        private int mColumnPadding;

        public StatusMeasurement(int widthMeasureSpec, int heightMeasureSpec, int widthUsed, int childState, int statusLimit, int hPadding, int vPadding, int columnPadding) {
            mWidthMeasureSpec = widthMeasureSpec;
            mHeightMeasureSpec = heightMeasureSpec;
            mWidthUsed = widthUsed;
            mChildState = childState;
            mStatusLimit = statusLimit;
            mHPadding = hPadding;
            mVPadding = vPadding;
            mColumnPadding = columnPadding;
        }

        public int getWidthUsed() {
            return mWidthUsed;
        }

        public int getStatusHeight() {
            return mStatusHeight;
        }

        public int getChildState() {
            return mChildState;
        }

        public StatusMeasurement invoke() {
            int statusLimit = Math.min(MAX_STATUS_NUMBER, mStatusLimit);
            int maxWidth = 0;
            int iteration = Math.min(mStatusViews.size(), statusLimit);
            // Fixed or used only if no dynamic status widths were set and a fixed predefined status width exists
            int statusWidth;
            // Example: status width 120 and max 200 measure text up to 120; with dynamic width on,
            // or no positive status width, up to 200.
            if (mStatusWidth > 0 && !mDynamicStatusWidth) {
                statusWidth = Math.min(mStatusWidth, mMaxStatusSize);
            }
            else {
                statusWidth = mMaxStatusSize;
            }
            mStatusHeight = 0;
            for (int i = 0; i < iteration; i++) {
                View statusChildView = mStatusViews.get(i);

                if (!shouldLayout(statusChildView)) {
                    continue;
                }
                if (statusChildView instanceof ImageView) {
                    measureChildFixed(statusChildView, mSmallIconSize, mSmallIconSize);
                    mStatusHeight += mSmallIconSize + mStatusVerticalPadding;
                } else {
                    if (mDynamicStatusWidth) {
                        measureDynamicStatus(statusChildView, mWidthMeasureSpec, mWidthUsed, statusWidth,
                                mHeightMeasureSpec, 0, -2, mHPadding, mVPadding);
                    }
                    else {
                        measureChildConstrained(statusChildView, mWidthMeasureSpec, mWidthUsed, statusWidth,
                                mHeightMeasureSpec, 0, -2, mHPadding, mVPadding);
                    }
                    // Text statuses add their line height, the same step layoutStatus advances by.
                    mStatusHeight += ((TextView) statusChildView).getLineHeight();
                }

                maxWidth = Math.max(statusChildView.getMeasuredWidth() + getHorizontalMargins(statusChildView), maxWidth);
                mChildState = combineMeasuredStates(mChildState, statusChildView.getMeasuredState());
            }

            // Example: widest status 90 with a fixed width 120 reserves 120 plus mColumnPadding;
            // in dynamic mode it reserves min(90, mMaxStatusSize) plus the padding.
            if (maxWidth > 0) {
                int segmentWidth = Math.min(maxWidth, mMaxStatusSize);
                // Dynamic status width only uses the max width (or less), but Fixed or pre-defined status width always uses it exactly. Add to the total width.
                int dynWidth = mStatusWidth > 0 && !mDynamicStatusWidth ? mStatusWidth : segmentWidth;
                mWidthUsed += dynWidth;
                mWidthUsed += mColumnPadding;
                // Removes the padding counted after a final image status: two 16 px images with 4
                // px padding give 36, not 40.
                if(mStatusViews.get(iteration - 1) instanceof ImageView) {
                    mStatusHeight -= mStatusVerticalPadding;
                }
            }
            return this;
        }
    }

    /**
     * Places the first getIconLimit icon slots in a column at the leading edge and reports the
     * horizontal span left for the next column.
     */
    protected class IconStackLayout {
        private boolean mIsRtl;
        private int mBaseline;
        private int mHeadlinePaddingTop;
        private int mLeft;
        private int mRight;
        private boolean mHeadlineCenterAligned;
        private boolean mImageCenterAligned;

        public IconStackLayout(boolean isRtl, int headlinePaddingTop, int baseline, int iconLeft, int iconRight, boolean verticalCenterAlignHeadline, boolean centerAlignImageOrProgressBar) {
            mIsRtl = isRtl;
            mBaseline = baseline;
            mHeadlinePaddingTop = headlinePaddingTop;
            mLeft = iconLeft;
            mRight = iconRight;
            mHeadlineCenterAligned = verticalCenterAlignHeadline;
            mImageCenterAligned = centerAlignImageOrProgressBar;
        }

        public int getNextLeft() {
            return mLeft;
        }

        public int getNextRight() {
            return mRight;
        }

        public IconStackLayout invoke() {
            int iconLimit = getIconLimit();
            int limit = Math.min(iconLimit, mIconViews.size());
            boolean shouldCenterAlign = (mImageCenterAligned || mHeadlineCenterAligned);
            // A single text label keeps baseline alignment with the headline even when the image
            // or headline is centered.
            if (limit == 1 && mIconViews.get(0) instanceof TextView) {
                shouldCenterAlign = false;
            }
            int headlinePaddingTop = mHeadlinePaddingTop;
            if (shouldCenterAlign) {
                int iconsHeight = 0;
                for (int i = 0; i < limit; i++) {
                    View icon = mIconViews.get(i);
                    if (icon != null) {
                        iconsHeight += icon.getMeasuredHeight() + mIconVerticalPadding;
                    }
                }

                if (limit > 0) {
                    iconsHeight -= mIconVerticalPadding;
                }

                // Example: cell height 72 and two 16 px icons with 4 px padding give a stack of 36
                // and a top of 18; the top never goes above the top padding.
                headlinePaddingTop = (getHeight() - iconsHeight) / 2;
                if (headlinePaddingTop < getPaddingTop()) {
                    headlinePaddingTop = getPaddingTop();
                }
            }
            for (int loop = 0; loop < limit; loop++) {
                View item = mIconViews.get(loop);
                if (item != null) {
                    item.setVisibility(VISIBLE);
                    GroupLayoutParams lp = (GroupLayoutParams) item.getLayoutParams();
                    if (loop == 0 && item instanceof TextView && mBaseline > 0 && !shouldCenterAlign) {
                        // The first label's baseline is aligned with the headline's baseline.
                        headlinePaddingTop += mBaseline - ((TextView) item).getBaseline();
                    }

                    int headlinePaddingBottom = item.getMeasuredHeight() + headlinePaddingTop;
                    if (mIsRtl) {
                        item.layout(mRight - mIconStackWidth, headlinePaddingTop, mRight, headlinePaddingBottom);
                    } else {
                        item.layout(mLeft, headlinePaddingTop, mLeft + mIconStackWidth, headlinePaddingBottom);
                    }
                    headlinePaddingTop = headlinePaddingBottom + lp.bottomMargin;
                    headlinePaddingTop += mIconVerticalPadding;
                }
            }

            // Slots past the icon limit stay attached but hidden.
            for (int i = limit; i < mIconViews.size(); i++) {
                View item = mIconViews.get(i);
                if(item != null){
                    item.setVisibility(INVISIBLE);
                }
            }

            if (shouldLayout(mIconViews) || mPreserveIconStackSpacing) {
                if (mIsRtl) {
                    mRight -= mIconStackWidthWithMargin;
                } else {
                    mLeft += mIconStackWidthWithMargin;
                }
            }
            return this;
        }
    }

    /**
     * Returning false in a subclass turns off both pooling in removeView and the pool search in
     * setGroupItem, so replaced views are not reused.
     */
    protected boolean isReusingGroupItems() {
        return true;
    }

    /**
     * Getter of ObjectCell status view.
     */
    @Nullable
    public View getStatusView(int index) {
        // Returns null for an invalid index as well as for an empty slot.
        if (mStatusViews.isEmpty() || mStatusViews.size()<=index || index<0) {
            return null;
        }
        return mStatusViews.get(index);
    }

    /**
     * Getter for all ObjectCell status views.
     */
    public List<View> getStatusViews() {
        // A copy, so callers cannot change the slot list; entries may still be null for empty
        // slots.
        return new ArrayList<>(mStatusViews);
    }

    /**
     * Getter of ObjectCell icon view.
     */
    @Nullable
    public View getIconView(int index) {
        if (mIconViews.isEmpty() || mIconViews.size()<=index || index<0) {
            return null;
        }
        return mIconViews.get(index);
    }

    /**
     * Getter for all ObjectCell icon views.
     */
    public List<View> getIconViews() {
        // A copy of the icon slot list; entries may be null for empty slots.
        return new ArrayList<>(mIconViews);
    }

    /**
     * Getter of ObjectCell footnote view.
     */
    @Nullable
    protected View getFootnoteView() {
        return mFootnoteTextView;
    }

    /**
     * Getter of ObjectCell secondary action view.
     */
    @Nullable
    protected View getSecondaryActionView() {
        return mSecondaryActionView;
    }

    /**
     * Getter of ObjectCell footnote textPaint.
     */
    public TextPaint getFootnotePaint(){
        return mFootnotePaint;
    }
}
