/*
 * Draws a list cell with a headline, an optional subheadline, a description shown only on tablets,
 * and a detail image area at the start edge that can hold an image, a letter badge or a progress
 * bar. Each text is laid out ahead of time into a StaticLayout and handed to a
 * StaticLayoutTextView child; the child is attached only while its layout has text. The
 * constructor reads the XML attributes into the mCached fields, and init() applies them through
 * the public setters; resetCell() removes the children and runs init() again. During measuring,
 * subclasses pass the available widths to checkTextWidth, which rebuilds any layout whose width
 * changed, and use DetailImageMeasurement and DetailImageLayout to size and place the image
 * column. Setting the read or selected flag only stores it; updateUiOnRead or updateUiOnSelected
 * must then be called to change the view.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.indicator.FioriProgressBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract because ViewGroup leaves onLayout abstract, so subclasses position the children created
 * here; getKeylineStart fulfils KeylineProvider by reporting where the text column starts.
 */
public abstract class AbstractEntityCell extends ViewGroup implements KeylineProvider {

    private static final Logger logger = LoggerFactory.getLogger(AbstractEntityCell.class);

    /**
     * Loading text shared by every instance; the first init() loads it from resources and later
     * instances reuse it.
     */
    protected static CharSequence sLoading;
    /**
     * One pool shared by all cells for building description layouts off the main thread, created
     * on first use by getThreadPoolExecutor.
     */
    private static ScheduledThreadPoolExecutor sExecutor;
    /**
     * Layout of the loading text shared by every cell; configureDescriptionLayout rebuilds it only
     * when the requested description width differs from the width it was built for.
     */
    private static StaticLayout sDescriptionLoadingLayout;

    // Typeface indices of android:typeface
    private static final int SANS = 1;
    private static final int SERIF = 2;
    private static final int MONOSPACE = 3;

    /**
     * Laid out in place of a null or empty headline, so configureHeadlineLayout still produces a
     * layout and the headline view stays attached and keeps its row.
     */
    public static final String HEADLINE_PLACEHOLDER = "__";
    public static final char[] ELLIPSIS_NORMAL = {'\u2026'}; // this is "..."
    /**
     * Appended by hand in the pre-API-23 path of obtainStaticLayout, where the public StaticLayout
     * constructor cannot cap the number of lines.
     */
    public static final String ELLIPSIS_STRING = new String(ELLIPSIS_NORMAL);

    /**
     * Chosen by setBackgroundDefault or setBackgroundSelected and applied to the view only in
     * updateUiOnSelected.
     */
    protected Drawable mBackgroundDrawable;

    protected boolean mIsRead = false;
    protected boolean mIsSelected = false;

    /**
     * Side length of the square slot shared by the detail image, the letter badge and the progress
     * bar.
     */
    protected int mImageSize;
    protected float mHeadlineHeight;
    protected float mSubHeadlineHeight;
    protected float mFootnoteHeight;
    protected float mDescriptionHeight;
    protected int mTinyMargin;
    protected int mSmallerMargin;
    protected int mSmallMargin;
    protected int mMediumMargin;
    protected int mLargeMargin;
    protected int mIconSize;
    protected int mSmallIconSize;
    protected int mMinTouchSize;
    /**
     * Gates the description: on non-tablets setDescription discards the text, so no description
     * view is ever created.
     */
    protected boolean mIsTablet = false;

    @Nullable protected ImageView mDetailImageView;
    /**
     * Horizontal space the image column takes, image plus medium margin; measuring adds it to the
     * width used, and laying out moves the next child's edge by it.
     */
    protected int mImageWidthWithMargin;
    /**
     * Target cell height, recomputed by setLines from the line count; DetailImageMeasurement
     * overwrites it for one-line cells depending on whether the image column is present.
     */
    @Px protected int mHeight;
    /**
     * Zero is accepted by setHeadlineLines and means the headline takes as many lines as it needs,
     * up to getHeadlineMaxLines().
     */
    @IntRange(from=1)
    protected int mHeadlineLines = 1;

    /**
     * Zero means dynamic: the height then follows getLayoutLines(), which counts headline lines
     * plus a subheadline line.
     */
    @IntRange(from=0)
    private int mLines = 3;

    protected TextPaint mHeadlinePaint;
    protected TextPaint mSubheadlinePaint;
    protected TextPaint mDescriptionPaint;
    /**
     * Cache of text paints keyed by text appearance resource id, held per instance; resetCell
     * clears it so init() builds fresh paints.
     */
    private HashMap<Integer, TextPaint> sTextPaints = new HashMap<>();
    @Nullable protected StaticLayoutTextView mHeadlineTextView;
    @Nullable protected StaticLayout mHeadlineLayout;
    @Nullable protected StaticLayoutTextView mSubheadlineTextView;
    @Nullable protected StaticLayout mSubheadlineLayout;
    @Nullable protected StaticLayoutTextView mDescriptionTextView;
    @Nullable protected StaticLayout mDescriptionLayout;
    @Nullable protected TextView mImageTextView;
    @Nullable protected ProgressBar mDetailProgressBar;
    /**
     * Both widths stay zero until checkTextWidth runs, and obtainStaticLayout returns null for a
     * width of zero, so no text child is attached before the first measure pass.
     */
    protected int mTitleWidth;
    protected int mDescriptionWidth;
    protected int mHeadlineTextAppearance;
    protected int mSubheadlineTextAppearance;
    protected int mDescriptionTextAppearance;
    /**
     * Share of the full measured width given to the description column; the default read from
     * attributes is 0.5.
     */
    protected float mDescriptionWidthPercent;

    @Nullable protected CharSequence mHeadline;
    @Nullable protected CharSequence mSubheadline;
    @Nullable protected CharSequence mDescription;
    @Nullable protected CharSequence mDetailImageCharacter;
    @Nullable protected CharSequence mDetailImageDescription;

    protected int mHeadlinePaddingBottom;
    protected int mSubHeadlinePaddingBottom;

    /**
     * When true, the image column keeps its width even with no image; the attribute default is
     * true.
     */
    protected boolean mPreserveDetailImageSpacing;
    private boolean mPreserveDescriptionSpacing;
    /**
     * When true, description layouts are built on the shared pool after a short delay, showing the
     * loading text in the meantime.
     */
    protected boolean mAsyncRendering;

    @Nullable protected Drawable mCheckIconDrawable;
    public static final int IMAGE_SHAPE_RECTANGLE = 0;
    public static final int IMAGE_SHAPE_OVAL = 1;
    public static final int IMAGE_SHAPE_ROUND_RECT = 2;

    /**
     * Starts at zero (rectangle), so replaying a rectangle shape in init() does not pass the
     * change check in setImageOutlineShape.
     */
    protected int mImageOutlineShape;
    /**
     * The mCached fields hold the values read from XML once in the constructor; init() replays
     * them, which lets resetCell restore the XML-configured state.
     */
    @Nullable private Drawable mCachedBackgroundDrawable;
    @Nullable private Drawable mCachedBackgroundSelected;
    @Nullable private Drawable mCachedCheckIcon;
    private int mCachedHeadlineLines;
    private int mCachedLines;
    private int mCachedHeadlineTextAppearance;
    private int mCachedSubheadlineTextAppearance;
    private int mCachedDescriptionTextAppearance;
    private float mCachedDescriptionWidthPercent;
    private boolean mCachedPreserveDescriptionSpacing;
    private boolean mCachedAsyncRendering;
    @Nullable private CharSequence mCachedHeadline;
    @Nullable private CharSequence mCachedSubheadline;
    @Nullable private CharSequence mCachedDescription;
    @Nullable private CharSequence mCachedDetailImageDescription;
    @Nullable private CharSequence mCachedDetailImageCharacter;
    @Nullable private Drawable mCachedDetailImage;
    /**
     * Holds the real detail image while the check icon replaces it in the selected state;
     * deselecting restores it and sets this back to null.
     */
    @Nullable private Drawable mOriginalDetailImageDrawable;
    private boolean mCachedPreserveDetailImageSpacing;
    private int mCachedDetailImageShape;
    // Future for the asynchronous calculation of the description layout.
    private Future<?> mDescLayoutFuture;

    /**
     * Limits int parameters marked with it to the three shape constants; it has source retention
     * only, so it leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IMAGE_SHAPE_RECTANGLE, IMAGE_SHAPE_OVAL, IMAGE_SHAPE_ROUND_RECT})
    public @interface ImageShape {}

    /**
     * Shared by every cell; the oval fills the view bounds, and the image is measured square, so
     * the result is a circle.
     */
    protected static ViewOutlineProvider sOvalOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            int w = view.getWidth();
            int h = view.getHeight();
            // Sets outline to be a oval.
            outline.setOval(0, 0, w, h);
        }
    };

    protected static ViewOutlineProvider sRoundRectOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            int w = view.getWidth();
            int h = view.getHeight();
            // The radius is read from resources each time the outline is queried.
            int radius = (int) view.getResources().getDimension(R.dimen.object_cell_image_radius);
            // Sets outline to be a rounded rectangle. For round rect, it assumes radius * 2 <=
            // height
            outline.setRoundRect(0, 0, w, h, radius);
        }
    };

    /**
     * Attributes must be read before init(), because init() only replays the cached values.
     */
    public AbstractEntityCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Only stores values; nothing is applied here. Defaults when an attribute is missing: one
     * headline line, getDefaultLines() total lines, description width 0.5, preserved image spacing
     * true, async rendering false, rectangle shape.
     */
    private void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AbstractEntityCell, defStyleAttr, defStyleRes);
        mCachedBackgroundDrawable = a.getDrawable(R.styleable.AbstractEntityCell_android_background);
        mCachedBackgroundSelected = a.getDrawable(R.styleable.AbstractEntityCell_backgroundSelected);
        mCachedCheckIcon = a.getDrawable(R.styleable.AbstractEntityCell_checkIcon);
        mCachedHeadlineLines = a.getInt(R.styleable.AbstractEntityCell_headlineLines, 1);
        mCachedLines = a.getInt(R.styleable.AbstractEntityCell_lines, getDefaultLines());
        mCachedHeadlineTextAppearance = a.getResourceId(R.styleable.AbstractEntityCell_headlineTextAppearance, 0);
        mCachedSubheadlineTextAppearance = a.getResourceId(R.styleable.AbstractEntityCell_subheadlineTextAppearance, 0);
        mCachedDescriptionTextAppearance = a.getResourceId(R.styleable.AbstractEntityCell_descriptionTextAppearance, 0);
        mCachedDescriptionWidthPercent = a.getFloat(R.styleable.AbstractEntityCell_descriptionWidthPercent,0.5f);
        mCachedPreserveDescriptionSpacing = a.getBoolean(R.styleable.AbstractEntityCell_preserveDescriptionSpacing, false);
        mCachedAsyncRendering = a.getBoolean(R.styleable.AbstractEntityCell_asyncRendering, false);
        mCachedHeadline = a.getString(R.styleable.AbstractEntityCell_headline);
        mCachedSubheadline = a.getString(R.styleable.AbstractEntityCell_subheadline);
        mCachedDescription = a.getString(R.styleable.AbstractEntityCell_description);
        mCachedDetailImage = a.getDrawable(R.styleable.AbstractEntityCell_detailImage);
        mCachedPreserveDetailImageSpacing = a.getBoolean(R.styleable.AbstractEntityCell_preserveDetailImageSpacing, true);
        mCachedDetailImageDescription = a.getString(R.styleable.AbstractEntityCell_detailImageDescription);
        mCachedDetailImageCharacter = a.getString(R.styleable.AbstractEntityCell_detailImageCharacter);
        mCachedDetailImageShape = a.getInt(R.styleable.AbstractEntityCell_detailImageShape, IMAGE_SHAPE_RECTANGLE);
        // A TypedArray must be recycled once it has been read; every value needed is already
        // copied into fields.
        a.recycle();
    }

    /**
     * Each child this class creates is detached and its reference set to null, so init() builds
     * fresh views. The text fields themselves are not cleared, so a setter called with an equal
     * value returns early.
     */
    public void resetCell() {
        if (mHeadlineTextView != null) {
            removeView(mHeadlineTextView);
            mHeadlineTextView = null;
        }
        if(mDescriptionTextView != null) {
            removeView(mDescriptionTextView);
            mDescriptionTextView = null;
        }
        if (mDetailImageView != null) {
            removeView(mDetailImageView);
            mDetailImageView = null;
        }
        if(mImageTextView != null) {
            removeView(mImageTextView);
            mImageTextView= null;
        }
        if(mSubheadlineTextView != null) {
            removeView(mSubheadlineTextView);
            mSubheadlineTextView = null;
        }
        if(mDetailProgressBar != null) {
            removeView(mDetailProgressBar);
            mDetailProgressBar = null;
        }
        // Dropping the cached paints makes the text appearance setters in init() build new ones.
        sTextPaints.clear();
        init();
    }

    /**
     * Order matters: the text appearance setters run before any text setter because the configure
     * methods need the paints, and setHeadlineLines runs before setLines because setLines rejects
     * totals below the headline line count.
     */
    private void init() {
        // Use resources to get the configuration parameters for member variables
        mIsTablet = Utility.isTablet(getContext());
        mImageSize = (int)(getResources().getDimension(R.dimen.object_cell_image_size));
        mTinyMargin = (int)(getResources().getDimension(R.dimen.object_cell_tiny_margin));
        mSmallMargin = (int)(getResources().getDimension(R.dimen.object_cell_small_margin));
        mSmallerMargin = (int)(getResources().getDimension(R.dimen.object_cell_smaller_margin));
        mMediumMargin = (int)(getResources().getDimension(R.dimen.object_cell_medium_margin));
        mLargeMargin = (int)(getResources().getDimension(R.dimen.object_cell_large_margin));
        mIconSize = (int)(getResources().getDimension(R.dimen.object_cell_icon_size));
        mSmallIconSize = (int)(getResources().getDimension(R.dimen.object_cell_small_icon_size));
        mHeadlinePaddingBottom = (int)getResources().getDimension(R.dimen.object_cell_headline_padding_bottom);
        mSubHeadlinePaddingBottom = (int)getResources().getDimension(R.dimen.object_cell_subheadline_padding_bottom);
        mHeadlineHeight = getResources().getDimension(R.dimen.object_cell_headline_height);
        mSubHeadlineHeight = getResources().getDimension(R.dimen.object_cell_subheadline_height);
        mFootnoteHeight = getResources().getDimension(R.dimen.object_cell_footnote_height);
        mDescriptionHeight = getResources().getDimension(R.dimen.object_cell_description_height);
        mMinTouchSize = (int)getResources().getDimension(R.dimen.min_touch_size);
        mImageWidthWithMargin = mImageSize + mMediumMargin;

        // Loaded only once, from the context of the first cell that gets here.
        if (sLoading == null) {
            sLoading = getContext().getResources().getString(R.string.loading);
        }

        // Falls back to the circle drawable when no checkIcon attribute was given.
        mCheckIconDrawable = mCachedCheckIcon != null ? mCachedCheckIcon : getResources().getDrawable(R.drawable.circle, null);

        setHeadlineLines(mCachedHeadlineLines);
        setLines(mCachedLines);
        setHeadlineTextAppearance(mCachedHeadlineTextAppearance);
        setSubheadlineTextAppearance(mCachedSubheadlineTextAppearance);
        setDescriptionTextAppearance(mCachedDescriptionTextAppearance);
        setDescriptionWidthPercent(mCachedDescriptionWidthPercent);
        setPreserveDescriptionSpacing(mCachedPreserveDescriptionSpacing);
        setAsyncRendering(mCachedAsyncRendering);
        if (!TextUtils.isEmpty(mCachedHeadline)) {
            setHeadline(mCachedHeadline);
        }
        // A subheadline from XML is applied only while the headline takes fewer than 3 lines,
        // since 3 headline lines already fill the default 3-line cell.
        if (mHeadlineLines < 3 && !TextUtils.isEmpty(mCachedSubheadline)) {
            setSubheadline(mCachedSubheadline);
        }
        if (!TextUtils.isEmpty(mCachedDescription)) {
            setDescription(mCachedDescription);
        }
        setPreserveDetailImageSpacing(mCachedPreserveDetailImageSpacing);
        if (mCachedDetailImage != null) {
            setDetailImage(mCachedDetailImage);
        }
        mDetailImageDescription = mCachedDetailImageDescription;
        if (!TextUtils.isEmpty(mDetailImageDescription)) {
            setDetailImageDescription(mDetailImageDescription);
        }
        mDetailImageCharacter = mCachedDetailImageCharacter;
        if (!TextUtils.isEmpty(mDetailImageCharacter)) {
            setDetailImageCharacter(mDetailImageCharacter);
        }

        setImageOutlineShape(mCachedDetailImageShape);
        // The flag setters only store values, so each is followed by its update call to apply the
        // unread, unselected look.
        setIsRead(false);
        updateUiOnRead();
        setIsSelected(false);
        updateUiOnSelected();
    }

    /**
     * A read cell draws its headline with the subheadline text appearance. Both branches use the
     * appearances from XML, so an appearance set earlier through setHeadlineTextAppearance is
     * replaced here.
     */
    public void updateUiOnRead() {
        if (mIsRead) {
            setHeadlineTextAppearance(mCachedSubheadlineTextAppearance);
        }
        else {
            setHeadlineTextAppearance(mCachedHeadlineTextAppearance);
        }
        requestLayout();
    }

    /**
     * Selection swaps the detail image for the check icon and keeps the original; deselection
     * restores either that drawable or the letter badge. The swap happens only when the image is
     * laid out or its column is reserved.
     */
    public void updateUiOnSelected() {
        if (mIsSelected) {
            setBackgroundSelected();
            if (shouldLayout(mDetailImageView) || mPreserveDetailImageSpacing) {
                // Keeps the first saved drawable if selected twice. Example: image A, select,
                // check shown and A kept; select again, A is still kept rather than the check
                // icon.
                mOriginalDetailImageDrawable = mOriginalDetailImageDrawable != null ? mOriginalDetailImageDrawable : getDetailImage();
                setDetailImage(mCheckIconDrawable);
            }
        } else {
            setBackgroundDefault();
            if (shouldLayout(mDetailImageView) || mPreserveDetailImageSpacing) {
                if (mOriginalDetailImageDrawable != null) {
                    // Clears the badge so it is not left over the restored image.
                    setDetailImageCharacter(null);
                    setDetailImage(mOriginalDetailImageDrawable);
                    mOriginalDetailImageDrawable = null;
                }
                else if (mDetailImageCharacter != null) {
                    setDetailImage(null);
                    removeView(mImageTextView);
                    setDetailImageCharacter(mDetailImageCharacter);
                    if (mImageTextView != null) {
                        mImageTextView.setVisibility(VISIBLE);
                    }
                }
            }
        }
        // The drawable chosen above reaches the view only here.
        setBackground(mBackgroundDrawable);
        requestLayout();
    }

    /**
     * Stores the flag only; call updateUiOnSelected to apply it.
     */
    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Stores the flag only; call updateUiOnRead to apply it.
     */
    public void setIsRead(boolean isRead) {
        mIsRead = isRead;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public boolean getIsRead() {
        return mIsRead;
    }

    private void setBackgroundDefault() {
        // A color resource loaded as a drawable gives a ColorDrawable, which is what
        // updateImageOutlineShape checks for when tinting the badge.
        mBackgroundDrawable = mCachedBackgroundDrawable != null ? mCachedBackgroundDrawable : getResources().getDrawable(R.color.sap_ui_list_background, getContext().getTheme());
    }

    private void setBackgroundSelected() {
        mBackgroundDrawable = mCachedBackgroundSelected != null ? mCachedBackgroundSelected : getResources().getDrawable(R.color.divider_color, getContext().getTheme());
    }

    public int getImageOutlineShape() {
        return mImageOutlineShape;
    }

    /**
     * Returns without work when the shape is unchanged, so the view is not invalidated again.
     */
    public void setImageOutlineShape(@ImageShape int shape) {
        if (mImageOutlineShape != shape) {
            mImageOutlineShape = shape;
            updateImageOutlineShape();
            invalidate();
        }
    }

    /**
     * Creates the shared pool on first call, with 20 core threads made by BackgroundThreadFactory,
     * and returns the same instance afterwards.
     */
    private static ScheduledThreadPoolExecutor getThreadPoolExecutor() {
        if (sExecutor == null) {
            sExecutor = new ScheduledThreadPoolExecutor(20, new BackgroundThreadFactory());
        }
        return sExecutor;
    }

    /**
     * Builds the child specs from the parent specs minus padding, the child's margins and the
     * space already used, then turns each into an exact size capped by the max. Example: parent
     * AT_MOST 1000, padding 32, margins 0, startWidth 200, maxWidth 300 gives AT_MOST 768, then
     * EXACTLY 300.
     */
    protected static void measureChildConstrained(
            View child, int widthSpec, int startWidth, int maxWidth,
            int heightSpec, int startHeight, int maxHeight, int horizontalPadding, int verticalPadding) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        widthSpec = getChildMeasureSpec(widthSpec, horizontalPadding + lp.leftMargin + lp.rightMargin + startWidth, lp.width);
        heightSpec = getChildMeasureSpec(heightSpec, verticalPadding + lp.topMargin + lp.bottomMargin + startHeight, lp.height);
        widthSpec = adjustMeasureSpec(widthSpec, maxWidth);
        heightSpec = adjustMeasureSpec(heightSpec, maxHeight);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * For AT_MOST or UNSPECIFIED with a max of zero or more, the spec becomes EXACTLY: AT_MOST 500
     * with max 200 gives 200, UNSPECIFIED with max 200 gives 200. Otherwise a non-UNSPECIFIED spec
     * of size zero becomes UNSPECIFIED 0, so EXACTLY 0 lets the child measure itself freely.
     */
    protected static int adjustMeasureSpec(int measureSpec, int maxValue) {
        if (MeasureSpec.getMode(measureSpec) != MeasureSpec.EXACTLY && maxValue >= 0) {
            int size = MeasureSpec.getSize(measureSpec);
            int mode = MeasureSpec.getMode(measureSpec);
            if (mode != MeasureSpec.UNSPECIFIED) {
                size = Math.min(MeasureSpec.getSize(measureSpec), maxValue);
            }
            else {
                size = maxValue;
            }
            measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        else if (MeasureSpec.getSize(measureSpec) == 0 && MeasureSpec.getMode(measureSpec) != MeasureSpec.UNSPECIFIED) {
            measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return measureSpec;
    }

    /**
     * The paint comes from the per-instance cache. The layout is rebuilt only when a headline
     * exists; configureHeadlineLayout always leaves the headline view non-null, so the invalidate
     * that follows is reached with a view.
     */
    public void setHeadlineTextAppearance(int resid) {
        mHeadlineTextAppearance = resid;
        mHeadlinePaint = createTextPaint(mHeadlineTextAppearance);
        if (mHeadline != null) {
            configureHeadlineLayout();
            mHeadlineTextView.invalidate();
        }
    }

    public void setSubheadlineTextAppearance(int resid) {
        mSubheadlineTextAppearance = resid;
        mSubheadlinePaint = createTextPaint(mSubheadlineTextAppearance);
        if (mSubheadline != null) {
            configureSubheadlineLayout();
            mSubheadlineTextView.invalidate();
        }
    }

    public void setDescriptionTextAppearance(int resid) {
        mDescriptionTextAppearance = resid;
        mDescriptionPaint = createTextPaint(mDescriptionTextAppearance);
        if (mDescription != null) {
            configureDescriptionLayout();
            mDescriptionTextView.invalidate();
        }
    }

    /**
     * Conversion keeps as much as possible: group params keep their group, and margin params keep
     * their margins.
     */
    @Override
    protected GroupLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof GroupLayoutParams) {
            return new GroupLayoutParams((GroupLayoutParams) p);
        }

        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new GroupLayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new GroupLayoutParams(p);
    }

    @Override
    public GroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AbstractEntityCell.GroupLayoutParams(getContext(), attrs);
    }

    @Override
    protected GroupLayoutParams generateDefaultLayoutParams() {
        return new GroupLayoutParams(super.generateDefaultLayoutParams());
    }

    /**
     * Any params that are not GroupLayoutParams are rejected here; addViewToGroup converts them
     * before adding.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof GroupLayoutParams;
    }

    /**
     * A view counts as a child only while its parent is this cell; the detail and text views can
     * exist while detached.
     */
    protected boolean isChild(@Nullable View child) {
        return child != null && child.getParent() == this;
    }

    /**
     * Every view this class creates is added through here, tagged with the internal group.
     */
    protected void addSystemView(@NonNull View view) {
        addViewToGroup(view, GroupLayoutParams.LAYOUT_GROUP_INTERNAL);
    }

    /**
     * Missing params get defaults, and foreign ones are converted, so the cast to
     * GroupLayoutParams that follows always holds.
     */
    protected void addViewToGroup(@NonNull View view, @GroupLayoutParams.LayoutGroup int group) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }

        GroupLayoutParams groupLp = (GroupLayoutParams) lp;
        groupLp.setLayoutGroup(group);
        addView(view, groupLp);
    }

    /**
     * Checks run in order: negative gives 1; more than a positive total gives that total; above
     * getHeadlineMaxLines() gives that limit. Example: total 2 and request 3 gives 2; total 0 and
     * request 5 gives min(3, getMaxLines()). Relayout happens only when the value changed and the
     * headline view exists.
     */
    public void setHeadlineLines(@IntRange(from=0) int lines) {
        int old = mHeadlineLines;
        if (lines < 0) {
            logger.warn("headlineLines: " + lines + " cannot be less than 0.");
            mHeadlineLines = 1;
        }
        else if (lines > mLines && mLines > 0) {
            logger.warn("headlineLines: " + lines + " cannot be greater than " + mLines + ".");
            mHeadlineLines = mLines;
        }
        else if (lines > getHeadlineMaxLines()) {
            logger.warn("headlineLines: " + lines + " cannot be greater than " + getHeadlineMaxLines() + ".");
            mHeadlineLines = getHeadlineMaxLines();
        }
        else {
            mHeadlineLines = lines;
        }
        if (mHeadlineTextView != null && old != mHeadlineLines) {
            configureHeadlineLayout();
            mHeadlineTextView.requestLayout();
            requestLayout();
        }
    }

    /**
     * Invalid input falls back to 0 (dynamic height) with a warning: negative, above
     * getMaxLines(), or positive but below the headline lines. Example: 2 headline lines and a
     * request for 1 gives 0, and the height then follows getLayoutLines(). The height is
     * recomputed on every call, while a relayout is requested only on change.
     */
    public void setLines(@IntRange(from=0) int lines) {
        int old = mLines;
        if (lines < 0 || lines > getMaxLines() || (lines > 0 && lines < getHeadlineLayoutLines())) {
            logger.warn("lines: " + lines + " is invalid. It must be <= " + getMaxLines() + " and >= headline lines.");
            mLines = 0;
        }
        else {
            mLines = lines;
        }
        mHeight = mLines == 0 ? calculateDynamicHeight(getLayoutLines()) : calculateDynamicHeight(mLines);
        if (old != mLines) {
            requestLayout();
        }
    }

    /**
     * Two lines use the two-line height. One or zero lines use the one-line height when the image
     * column is present or reserved, and the shorter text-only height otherwise. Example: 3 lines
     * give the two-line height plus one body line height.
     */
    protected int calculateDynamicHeight(int lines) {
        if (lines <= 2) {
            return lines == 2 ? (int)getResources().getDimension(R.dimen.object_cell_height_2) : shouldLayout(mDetailImageView) || mPreserveDetailImageSpacing ? (int)getResources().getDimension(R.dimen.object_cell_height_1) : (int)getResources().getDimension(R.dimen.object_cell_height_1_text_only);
        }
        return (int)(getResources().getDimension(R.dimen.object_cell_height_2) + (lines - 2) * getResources().getDimension(R.dimen.body2_line_height));
    }

    @IntRange(from=1)
    public int getHeadlineLines() {
        return mHeadlineLines;
    }

    @IntRange(from=0)
    public int getLines() {
        return mLines;
    }

    /**
     * A fixed line count wins; zero falls back to counting the content.
     */
    @IntRange(from=0)
    protected int getLayoutLines() {
        return mLines != 0 ? mLines : retrieveLines();
    }

    /**
     * Headline lines plus one for a non-empty subheadline, capped at getMaxLines(). Example: a
     * 3-line headline and a subheadline give min(4, 3) = 3.
     */
    @IntRange(from=0)
    protected int retrieveLines() {
        int layoutLines = getHeadlineLayoutLines();
        if (!TextUtils.isEmpty(mSubheadline)) {
            ++layoutLines;
        }
        return Math.min(layoutLines, getMaxLines());
    }

    /**
     * With a zero headline setting, the line count of the current headline layout is used, or 1
     * when nothing is laid out yet.
     */
    @IntRange(from=0)
    protected int getHeadlineLayoutLines() {
        if (mHeadlineLines > 0) {
            return mHeadlineLines;
        }
        return mHeadlineLayout == null ? 1 : mHeadlineLayout.getLineCount();
    }

    @Nullable
    public CharSequence getHeadline() {
        return mHeadline;
    }

    public void setHeadline(@StringRes int resId) {
        setHeadline(getContext().getText(resId));
    }

    /**
     * Equal text returns early, skipping the layout rebuild. Null or empty text lays out the
     * placeholder, and the headline view is non-null afterwards, so the calls that follow always
     * have a view.
     */
    public void setHeadline(CharSequence headline) {
        if (TextUtils.equals(mHeadline, headline)) {
            return;
        }
        mHeadline = headline;
        configureHeadlineLayout();
        mHeadlineTextView.requestLayout();
        mHeadlineTextView.invalidate();
    }

    protected void configureHeadlineLayout() {
        // An empty headline is replaced by the placeholder, which keeps the headline row in the
        // layout.
        CharSequence headlineToLayout = TextUtils.isEmpty(mHeadline) ? HEADLINE_PLACEHOLDER : mHeadline;
        // A zero headline setting lets the text take up to getHeadlineMaxLines() lines; while the
        // title width is still zero the layout is null and the view stays detached.
        mHeadlineLayout = obtainStaticLayout(headlineToLayout, mHeadlinePaint, getTitleWidth(), mHeadlineLines > 0 ? mHeadlineLines : getHeadlineMaxLines(), mHeadlineHeight);
        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);
        mHeadlineTextView.setPadding(0, 0, 0, mHeadlinePaddingBottom);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The headline never takes more than 3 lines nor more than the cell's own maximum.
     */
    @IntRange(from=0)
    protected int getHeadlineMaxLines() {
        return Math.min(3, getMaxLines());
    }

    /**
     * Reports the headline's start edge in this cell's coordinates: its right edge in RTL and its
     * left edge otherwise. Without a laid-out headline it reports the start padding.
     */
    @Px
    @Override
    public int getKeylineStart() {
        if (shouldLayout(mHeadlineTextView)) {
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            return rtl ? mHeadlineTextView.getRight() : mHeadlineTextView.getLeft();
        }
        return getPaddingStart();
    }

    @Nullable
    public CharSequence getSubheadline() {
        return mSubheadline;
    }

    public void setSubheadline(@StringRes int resId) {
        setSubheadline(getContext().getText(resId));
    }

    /**
     * Only invalidates; attaching or detaching the child in setTextView is what triggers a
     * relayout when the subheadline appears or disappears.
     */
    public void setSubheadline(CharSequence subheadline) {
        if (TextUtils.equals(mSubheadline, subheadline)) {
            return;
        }
        mSubheadline = subheadline;
        configureSubheadlineLayout();
        mSubheadlineTextView.invalidate();
    }

    protected void configureSubheadlineLayout() {
        // The subheadline is always a single line; null text gives a null layout, which detaches
        // the view.
        mSubheadlineLayout = obtainStaticLayout(mSubheadline, mSubheadlinePaint, getTitleWidth(), 1 , mSubHeadlineHeight);
        mSubheadlineTextView = setTextView(mSubheadlineTextView, mSubheadlineLayout);
        mSubheadlineTextView.setPadding(0, 0, 0, mSubHeadlinePaddingBottom);
        mSubheadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    public float getDescriptionWidthPercent() {
        return mDescriptionWidthPercent;
    }

    /**
     * Takes effect on the next measure pass, when the new share reaches checkTextWidth.
     */
    public void setDescriptionWidthPercent(float value) {
        mDescriptionWidthPercent = value;
        requestLayout();
    }

    public boolean getPreserveDescriptionSpacing() {
        return mPreserveDescriptionSpacing;
    }

    public void setPreserveDescriptionSpacing(boolean preserve) {
        mPreserveDescriptionSpacing = preserve;
        requestLayout();
    }

    @Nullable
    public CharSequence getDescription() {
        return mDescription;
    }

    public void setDescription(@StringRes int resId) {
        setDescription(getContext().getText(resId));
    }

    /**
     * On phones the text is discarded and the field set to null, so no description view is created
     * and checkTextWidth gives the title the whole width.
     */
    public void setDescription(CharSequence description) {
        if (mIsTablet) {
            doSetDescription(description);
        } else {
            mDescription = null;
        }
    }

    /**
     * Skips the tablet check; equal text returns early without a rebuild.
     */
    protected void doSetDescription(CharSequence description) {
        if (TextUtils.equals(mDescription, description)) {
            return;
        }
        mDescription = description;
        configureDescriptionLayout();
    }

    /**
     * Creates the view on demand, attaches it only when the layout has text and detaches it
     * otherwise. The layout, even null, is always assigned, so the view never keeps drawing old
     * text.
     */
    protected StaticLayoutTextView setTextView(@Nullable StaticLayoutTextView textView, @Nullable StaticLayout layout) {
        if (textView == null) {
            Context context = getContext();
            textView = new StaticLayoutTextView(context);
        }
        if (layout == null || TextUtils.isEmpty(layout.getText())) {
            if (isChild(textView)) {
                removeView(textView);
            }
        } else {
            if (!isChild(textView)) {
                addSystemView(textView);
            }
        }
        textView.setStaticLayout(layout);
        return textView;
    }

    public void setDetailImage(@DrawableRes int resId) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
        setDetailImage(drawable);
    }

    /**
     * In the null case the image view object is kept, detached and with its drawable cleared, so
     * later calls reuse it.
     */
    public void setDetailImage(@Nullable Drawable drawable) {
        // There are four cases:
        // drawable == null && no old view -> remove (do-nothing) and set to null
        // drawable != null && no old view -> create, add view, and set
        // drawable == null && old view -> remove view and set to null
        // drawable != null && old view -> set to old view
        if (drawable != null) {
            ensureDetailImageView();
            if (!isChild(mDetailImageView)) {
                addSystemView(mDetailImageView);
            }
        }
        else if (mDetailImageView != null && isChild(mDetailImageView)) {
            removeView(mDetailImageView);
        }
        if (mDetailImageView != null) {
            mDetailImageView.setImageDrawable(drawable);
        }
    }

    @Nullable
    public Drawable getDetailImage() {
        // Returns the drawable even while the view is detached.
        if (mDetailImageView != null) {
            return mDetailImageView.getDrawable();
        }
        return null;
    }

    public ImageView getDetailImageView() {
        return mDetailImageView;
    }

    /**
     * Retrieves the progress bar that is used to indicate progress for the detail image.
     *
     * @return The {@link ProgressBar} used for the detail image, or null if it has not been created
     */
    public ProgressBar getDetailProgressBar() {
        return mDetailProgressBar;
    }

    @NonNull
    public ImageView prepareDetailImageView() {
        ensureDetailImageView();
        if (!isChild(mDetailImageView)) {
            addSystemView(mDetailImageView);
        }
        return mDetailImageView;
    }

    /**
     * INVISIBLE rather than GONE keeps the views counted by shouldLayout, so the image column is
     * still measured and its space kept.
     */
    public void hideDetailImageView() {
        if(null != mDetailImageView) {
            mDetailImageView.setVisibility(INVISIBLE);
        }
        if(null != mImageTextView) {
            mImageTextView.setVisibility(INVISIBLE);
        }
        requestLayout();
    }

    public void showDetailImageView() {
        // Creates the image view if needed but does not attach it; it appears only once
        // setDetailImage or prepareDetailImageView attaches it.
        ensureDetailImageView();
        mDetailImageView.setVisibility(VISIBLE);
        if(null != mImageTextView) {
            mImageTextView.setVisibility(VISIBLE);
        }
        requestLayout();
    }

    /**
     * Shows the {@link ProgressBar} of the detail image area, creating and adding it if needed.
     *
     * <p>Use the returned progress bar to change its progress or maximum progress.
     *
     * To hide the progress bar you should use the {@link AbstractEntityCell#hideDetailProgressBar()}
     *
     * @return The {@link ProgressBar} used for the detail image area
     */
    public ProgressBar showDetailProgressBar() {
        // Visibility is set before attaching, so a bar left GONE by hideDetailProgressBar comes
        // back visible.
        ensureDetailProgressBar();
        mDetailProgressBar.setVisibility(VISIBLE);
        if (!isChild(mDetailProgressBar)) {
            addSystemView(mDetailProgressBar);
        }
        return mDetailProgressBar;
    }

    /**
     * The bar is detached but kept, so its progress and maximum persist until it is shown again.
     */
    public void hideDetailProgressBar() {
        if (mDetailProgressBar != null) {
            mDetailProgressBar.setVisibility(GONE);
            removeView(mDetailProgressBar);
            requestLayout();
        }
    }

    /**
     * Sets the progress amount to be shown by the detail image ProgressBar, creating the progress
     * bar if needed.
     *
     * <p>The detail image progress bar has a default maxProgress that is equal to 100.
     *
     * @param progress The progress to be displayed by the detail image ProgressBar
     */
    public void setProgress(int progress) {
        // Creates the bar if needed but leaves it detached; showDetailProgressBar must be called
        // for it to appear.
        ensureDetailProgressBar();
        mDetailProgressBar.setProgress(progress);
    }

    /**
     * Sets the maximum progress amount of the detail image ProgressBar, creating the progress bar
     * if needed.
     *
     * <p>This method does not display the progress bar on the screen.
     *
     * @param maxProgress The total maximum progress of the detail image ProgressBar
     */
    public void setMaxProgress(int maxProgress) {
        ensureDetailProgressBar();
        mDetailProgressBar.setMax(maxProgress);
    }

    /**
     * Built once with the progress style from a themed context, determinate, with a maximum of
     * 100.
     */
    protected void ensureDetailProgressBar() {
        if (mDetailProgressBar == null) {
            mDetailProgressBar = new FioriProgressBar(new ContextThemeWrapper(getContext(), R.style.FioriProgressbar_Progress));
            mDetailProgressBar.setIndeterminate(false);
            mDetailProgressBar.setMax(100);
        }
    }

    public void setDetailImageDescription(@StringRes int resId) {
        setDetailImageDescription(getContext().getText(resId));
    }

    /**
     * Non-empty text creates the image view, even while detached, so the description is kept for
     * when it is shown. Empty text is applied only to an existing view.
     */
    public void setDetailImageDescription(CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            ensureDetailImageView();
        }
        if(null != mDetailImageView) {
            mDetailImageView.setContentDescription(description);
        }
    }

    @Nullable
    public CharSequence getDetailImageDescription() {
        if (mDetailImageView != null) {
            return mDetailImageView.getContentDescription();
        }
        return null;
    }

    /**
     * New views crop to fill the square and pick up the current outline shape at once.
     */
    protected void ensureDetailImageView() {
        if (mDetailImageView == null) {
            mDetailImageView = new AppCompatImageView(getContext());
            mDetailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            updateImageOutlineShape();
        }
    }

    /**
     * The image view is clipped through an outline provider, while the badge gets a background
     * drawable for the shape. The tint check below runs only when this method runs, on a shape
     * change or on creation of a view.
     */
    protected void updateImageOutlineShape() {
        if (mDetailImageView != null) {
            if (mImageOutlineShape == IMAGE_SHAPE_OVAL) {
                mDetailImageView.setOutlineProvider(sOvalOutlineProvider);
                mDetailImageView.setClipToOutline(true);
            }
            else if (mImageOutlineShape == IMAGE_SHAPE_ROUND_RECT) {
                mDetailImageView.setOutlineProvider(sRoundRectOutlineProvider);
                mDetailImageView.setClipToOutline(true);
            } else {
                mDetailImageView.setOutlineProvider(null);
                mDetailImageView.setClipToOutline(false);
            }
        }
        if (mImageTextView != null) {
            Drawable background;

            if (mImageOutlineShape == IMAGE_SHAPE_OVAL) {
                background = getContext().getResources().getDrawable(R.drawable.circle, getContext().getTheme());
            } else if (mImageOutlineShape == IMAGE_SHAPE_ROUND_RECT) {
                background = getContext().getResources().getDrawable(R.drawable.roundrect_detail_image, getContext().getTheme());
            } else {
                background = getContext().getResources().getDrawable(R.drawable.rectangle, getContext().getTheme());
            }

            // if the cell background color is colorPrimary, tint the character background with colorAccent
            if (getBackground() instanceof ColorDrawable) {
                int primaryColor = getResources().getColor(R.color.colorPrimary, getContext().getTheme());
                if (((ColorDrawable) getBackground()).getColor() == primaryColor) {
                    background.setColorFilter(getResources().getColor(R.color.colorAccent, getContext().getTheme()), PorterDuff.Mode.SRC_ATOP);
                }
            }

            mImageTextView.setBackground(background);
        }
    }

    public boolean getPreserveDetailImageSpacing() {
        return mPreserveDetailImageSpacing;
    }

    public void setPreserveDetailImageSpacing(boolean preserve) {
        mPreserveDetailImageSpacing = preserve;
        requestLayout();
    }

    /**
     * The badge is created once with a fixed look: one line, ellipsized at the end, all caps,
     * centered white text at 24 sp. Empty text detaches it and clears the field.
     */
    public void setDetailImageCharacter(@Nullable CharSequence character) {
        if (!TextUtils.isEmpty(character)) {
            if (mImageTextView == null) {
                Context context = getContext();
                mImageTextView = new AppCompatTextView(context);
                mImageTextView.setLines(1);
                mImageTextView.setEllipsize(TextUtils.TruncateAt.END);
                mImageTextView.setAllCaps(true);
                mImageTextView.setGravity(Gravity.CENTER);
                mImageTextView.setTextColor(Color.WHITE);
                mImageTextView.setTextSize(24);
                updateImageOutlineShape();
            }
            if (!isChild(mImageTextView)) {
                addSystemView(mImageTextView);
            }
            if (mImageTextView != null) {
                mImageTextView.setText(character);
            }
            mDetailImageCharacter = character;
        } else {
            if (mImageTextView != null && isChild(mImageTextView)) {
                removeView(mImageTextView);
            }
            mDetailImageCharacter = null;
        }
    }

    public CharSequence getDetailImageCharacter() {
        return mDetailImageCharacter;
    }

    public boolean isAsyncRendering() {
        return mAsyncRendering;
    }

    /**
     * The pool is created early only on tablets, since only tablets show descriptions; changing
     * the flag does not rebuild a description already laid out.
     */
    public void setAsyncRendering(boolean enabled) {
        mAsyncRendering = enabled;
        if (mAsyncRendering && mIsTablet) {
            getThreadPoolExecutor();
        }
    }

    /**
     * Spec size minus horizontal padding and used width, never below zero. Example: 1000 minus 16
     * and 16 minus 120 gives 848.
     */
    protected int getRemainedWidth(int widthMeasureSpec, int widthUsed) {
        return Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - widthUsed);
    }

    /**
     * The share is taken of the full spec size before padding; only the end padding and used width
     * are then subtracted. Example: 1000 times 0.5 minus 16 minus 0 gives 484.
     */
    protected int getRemainedDescriptionWidth(int widthMeasureSpec, int widthUsed) {
        return Math.max(0, (int)(MeasureSpec.getSize(widthMeasureSpec) * mDescriptionWidthPercent)
                - getPaddingEnd() - widthUsed);
    }

    /**
     * On a tablet, with a description or reserved description spacing, the title gives up the
     * description width plus a medium margin; otherwise the description width becomes zero.
     * Example: title 800, description 300, margin 16 gives a title of 484. Layouts are rebuilt
     * only when a width changed, so calling this on each measure pass does little.
     */
    protected void checkTextWidth(int titleWidth, int descriptionWidth) {
        if (mIsTablet && mDescriptionWidthPercent > 0 && (!TextUtils.isEmpty(mDescription) || mPreserveDescriptionSpacing)) {
            titleWidth = titleWidth - mMediumMargin - descriptionWidth;
        } else {
            descriptionWidth = 0;
        }
        if (mTitleWidth != titleWidth) {
            mTitleWidth = titleWidth;
            configureHeadlineLayout();
            configureSubheadlineLayout();
        }
        if (mDescriptionWidth != descriptionWidth) {
            mDescriptionWidth = descriptionWidth;
            configureDescriptionLayout();
        }
    }

    protected int getTitleWidth() {
        return mTitleWidth;
    }

    protected int getDescriptionWidth() {
        return mDescriptionWidth;
    }

    /**
     * True while the shared loading layout is still displayed, that is, while the displayed layout
     * text differs from the current description.
     */
    protected boolean loadingDescription() {
        if (mAsyncRendering && (mDescriptionLayout != null && mDescription != null && !mDescription.equals(mDescriptionLayout.getText()))) {
            return true;
        }
        return false;
    }

    /**
     * Synchronous mode builds the layout at once. Async mode shows the loading layout at once,
     * then after 300 ms builds the real layout on the pool and posts it to the main thread.
     */
    protected void configureDescriptionLayout() {
        if (mDescLayoutFuture != null) {
            mDescLayoutFuture.cancel(true);
        }
        if (mAsyncRendering) {
            // The shared loading layout keeps the paint of whichever cell built it, until some
            // cell asks for a different width.
            if (sDescriptionLoadingLayout == null || sDescriptionLoadingLayout.getWidth() != getDescriptionWidth()) {
                sDescriptionLoadingLayout = obtainStaticLayout(sLoading, mDescriptionPaint, getDescriptionWidth(), 1, mDescriptionHeight);
            }
            mDescriptionLayout = sDescriptionLoadingLayout;
            mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
            mDescLayoutFuture = getThreadPoolExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread and reads the description, paint and widths as they
                    // are when it runs, not as they were when scheduled.
                    final StaticLayout sl = obtainStaticLayout(mDescription, mDescriptionPaint, getDescriptionWidth(), getLayoutLines(), mDescriptionHeight);
                    // The layout is built off the main thread, but view changes must happen on it,
                    // so the result is handed to a handler on the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDescriptionLayout = sl;
                            mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
                            mDescriptionTextView.invalidate();
                        }
                    });
                }
            }, 300, TimeUnit.MILLISECONDS);
        }
        else {
            mDescriptionLayout = obtainStaticLayout(mDescription, mDescriptionPaint,
                    getDescriptionWidth(), getLayoutLines(), mDescriptionHeight);
            mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
        }
        // The same view gets invalidated again once the posted result is set.
        mDescriptionTextView.invalidate();
    }

    /**
     * Maps the view's text alignment to a Layout alignment. Only gravity-based alignment consults
     * the horizontal gravity of this view's layout params, read through LinearLayoutCompat params.
     */
    @NonNull
    protected Layout.Alignment getTextLayoutAlignment() {
        // get gravity from layout params if possible
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }

        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(lp);
        int hGravityFromLayoutParams = layoutParams.gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;

        switch(getTextAlignment()) {
            // only TEXT_ALIGNMENT_GRAVITY relies on the gravity of the layout params
            case View.TEXT_ALIGNMENT_GRAVITY: {
                switch (hGravityFromLayoutParams) {
                    case Gravity.CENTER_HORIZONTAL:
                        return Layout.Alignment.ALIGN_CENTER;
                    case Gravity.LEFT:
                        // LEFT and RIGHT are absolute, so under an RTL layout LEFT maps to the
                        // opposite edge and RIGHT to the normal one; START and END are already
                        // relative.
                        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
                    case Gravity.RIGHT:
                        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_OPPOSITE;
                    case Gravity.START:
                        return Layout.Alignment.ALIGN_NORMAL;
                    case Gravity.END:
                        return Layout.Alignment.ALIGN_OPPOSITE;
                    default:
                        return Layout.Alignment.ALIGN_NORMAL;
                }
            }
            case View.TEXT_ALIGNMENT_TEXT_START:
                return Layout.Alignment.ALIGN_NORMAL;
            case View.TEXT_ALIGNMENT_TEXT_END:
                return Layout.Alignment.ALIGN_OPPOSITE;
            case View.TEXT_ALIGNMENT_CENTER:
                return Layout.Alignment.ALIGN_CENTER;
            case View.TEXT_ALIGNMENT_VIEW_START:
                return Layout.Alignment.ALIGN_NORMAL;
            case View.TEXT_ALIGNMENT_VIEW_END:
                return Layout.Alignment.ALIGN_OPPOSITE;
            case View.TEXT_ALIGNMENT_INHERIT:
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * Explicit directions map one to one; first-strong, inherit and unknown values fall back to a
     * heuristic whose default follows the layout direction.
     */
    @NonNull
    protected TextDirectionHeuristic getTextDirectionHeuristic() {
        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        switch (getTextDirection()) {
            case TEXT_DIRECTION_ANY_RTL:
                return TextDirectionHeuristics.ANYRTL_LTR;
            case TEXT_DIRECTION_LTR:
                return TextDirectionHeuristics.LTR;
            case TEXT_DIRECTION_RTL:
                return TextDirectionHeuristics.RTL;
            case TEXT_DIRECTION_LOCALE:
                return TextDirectionHeuristics.LOCALE;
            case TEXT_DIRECTION_FIRST_STRONG_LTR:
                return TextDirectionHeuristics.FIRSTSTRONG_LTR;
            case TEXT_DIRECTION_FIRST_STRONG_RTL:
                return TextDirectionHeuristics.FIRSTSTRONG_RTL;
            case TEXT_DIRECTION_FIRST_STRONG:
            case TEXT_DIRECTION_INHERIT:
            default:
                return isRtl ? TextDirectionHeuristics.FIRSTSTRONG_RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR;
        }
    }

    /**
     * Returns null for empty text or a width of zero or less, which setTextView treats as detach
     * the view. The extra line spacing comes from Utility.getSpacingAdd for the target line
     * height. API 23 and above use the builder with a line cap; older versions use reflection,
     * then a manual fallback.
     */
    @Nullable
    protected StaticLayout obtainStaticLayout(@Nullable CharSequence text, @NonNull TextPaint textPaint, int maxWidth, @IntRange(from=1) int maxLines, float fixedLineHeight) {
        if (TextUtils.isEmpty(text) || maxWidth <= 0) {
            return null;
        }
        StaticLayout sl = null;
        float spacingAdd = Utility.getSpacingAdd(textPaint, fixedLineHeight);
        if (Build.VERSION.SDK_INT == 23) {
            sl = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, maxWidth)
                    .setMaxLines(maxLines)
                    .setLineSpacing(spacingAdd, 1.0f)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setEllipsizedWidth(maxWidth * 98 / 100)   //use 98% width for ellipsize
                    .setAlignment(getTextLayoutAlignment())
                    .setTextDirection(getTextDirectionHeuristic())
                    .build();
        }
        else if (Build.VERSION.SDK_INT > 23) {
            sl = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, maxWidth)
                    .setMaxLines(maxLines)
                    .setLineSpacing(spacingAdd, 1.0f)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setAlignment(getTextLayoutAlignment())
                    .setTextDirection(getTextDirectionHeuristic())
                    .build();
        }
        else {
            // The hidden constructor that accepts maxLines is looked up once; when it is missing
            // or fails, the code falls through to the public constructor.
            Constructor<StaticLayout> constructor = getStaticLayoutConstructor();
            if (constructor != null) {
                try {
                    sl = constructor.newInstance(text, 0, text.length(), textPaint, maxWidth,
                            getTextLayoutAlignment(),
                            TextDirectionHeuristics.FIRSTSTRONG_LTR,
                            1.0f, spacingAdd,
                            true, TextUtils.TruncateAt.END, maxWidth, maxLines);
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    logger.debug(e.getMessage());
                }
            }

            if (sl == null) {
                sl = new StaticLayout(text, 0, text.length(), textPaint, maxWidth,
                        getTextLayoutAlignment(),
                        1.0f, spacingAdd,
                        true, TextUtils.TruncateAt.END, maxWidth);
                // Manual truncation: the text is cut at the end of the last allowed line and the
                // ellipsis appended, then laid out again. Example: maxLines 2 and text wrapping to
                // 4 lines keeps text up to the end of line index 1, then adds the ellipsis.
                if (sl.getLineCount() > maxLines) {
                    CharSequence cs = text.subSequence(0, sl.getLineEnd(maxLines - 1)) + AbstractEntityCell.ELLIPSIS_STRING;

                    sl = new StaticLayout(cs, 0, cs.length(), textPaint, maxWidth,
                            getTextLayoutAlignment(),
                            1.0f, spacingAdd,
                            true, TextUtils.TruncateAt.END, maxWidth);
                }
            }
        }

        return sl;
    }


    @Nullable
    private static Constructor<StaticLayout> sStaticLayoutConstructor;
    private static boolean sStaticLayoutConstructorTried;

    /**
     * The lookup runs at most once per process: a found constructor is cached, and a failed lookup
     * sets the flag so it is not repeated.
     */
    @Nullable
    private static Constructor<StaticLayout> getStaticLayoutConstructor() {
        if (sStaticLayoutConstructor != null) {
            return sStaticLayoutConstructor;
        }

        if (!sStaticLayoutConstructorTried) {
            sStaticLayoutConstructorTried = true;
            try {
                sStaticLayoutConstructor = StaticLayout.class.getConstructor(
                        CharSequence.class, int.class, int.class, TextPaint.class,
                        int.class, Layout.Alignment.class, TextDirectionHeuristic.class,
                        float.class, float.class, boolean.class, TextUtils.TruncateAt.class,
                        int.class, int.class);
            } catch (NoSuchMethodException e) {
                logger.debug("Cannot find StaticLayout constructor with maxLines.");
            }
        }
        return sStaticLayoutConstructor;
    }

    /**
     * INVISIBLE views still count; only null, GONE or detached views are skipped.
     */
    protected boolean shouldLayout(@Nullable View view) {
        return view != null && view.getVisibility() != GONE && isChild(view);
    }

    /**
     * True as soon as any view in the list would be laid out; an empty list gives false.
     */
    protected boolean shouldLayout(@NonNull List<? extends View> children) {
        for (View child : children) {
            if (shouldLayout(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forces the child to exactly the given size in both directions.
     */
    protected void measureChildFixed(View child, int contentWidth, int contentHeight) {
        child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Pads evenly on each side so the measured size reaches at least the minimum touch size.
     * Example: minimum 48 and content 24 give a pad of 13 and a size of 50; content 60 gives a pad
     * of 0 and a size of 60. The +1 adds a pixel per side even when content already equals the
     * minimum.
     */
    protected void measureChildFixed(View child, int contentWidth, int contentHeight, boolean enforceMinTouchSize) {
        if (enforceMinTouchSize) {
            int widthPadding = Math.max(0, (mMinTouchSize - contentWidth) / 2 + 1);
            int heightPadding = Math.max(0, (mMinTouchSize - contentHeight) / 2 + 1);
            child.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
            measureChildFixed(child, contentWidth + 2 * widthPadding, contentHeight + 2 * heightPadding);
        } else {
            measureChildFixed(child, contentWidth, contentHeight);
        }
    }

    /**
     * Exact width with unspecified height, so the text view can report the height of its layout.
     */
    protected void measureTextLayout(StaticLayoutTextView textView, int width) {
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
    }

    /**
     * Uses relative start and end margins, so the sum is the same in both layout directions; a
     * view without params counts as zero.
     */
    protected int getHorizontalMargins(@NonNull View view) {
        int leftMargin = 0;
        int rightMargin = 0;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp != null) {
            leftMargin = lp.getMarginStart();
            rightMargin = lp.getMarginEnd();
        }
        return leftMargin + rightMargin;
    }

    protected int getVerticalMargins(@NonNull View view) {
        int topMargin = 0;
        int bottomMargin = 0;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp != null) {
            topMargin = lp.topMargin;
            bottomMargin = lp.bottomMargin;
        }
        return topMargin + bottomMargin;
    }

    /**
     * Paints are cached per resource id. Color, size and letter spacing are applied only when the
     * appearance sets a nonzero value; otherwise the paint default stays.
     */
    protected TextPaint createTextPaint(int resid) {
        if (sTextPaints.containsKey(resid)) {
            return sTextPaints.get(resid);
        }
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TypedArray a = getContext().obtainStyledAttributes(resid, R.styleable.TextAppearance);
        int color = a.getColor(R.styleable.TextAppearance_android_textColor, 0);
        if (color != 0) {
            textPaint.setColor(color);
        }
        int textSize = a.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, 0);
        if (textSize != 0) {
            textPaint.setTextSize(textSize);
        }
        float letterSpacing = a.getFloat(R.styleable.TextAppearance_android_letterSpacing, 0);
        if (letterSpacing != 0) {
            textPaint.setLetterSpacing(letterSpacing);
        }
        String fontFamily = a.getString(R.styleable.TextAppearance_android_fontFamily);
        // The two local names are crossed against the attributes they read, but the values are
        // passed by position, so the typeface index and the text style reach the matching
        // parameters of getTypefaceFromAttrs.
        int styleIndex = a.getInt(R.styleable.TextAppearance_android_typeface, -1);
        int typefaceIndex = a.getInt(R.styleable.TextAppearance_android_textStyle, -1);
        Typeface typeface = getTypefaceFromAttrs(fontFamily, styleIndex, typefaceIndex);
        setTypeface(textPaint, typeface, typefaceIndex);

        a.recycle();
        sTextPaints.put(resid, textPaint);
        return textPaint;
    }

    /**
     * Style bits the resolved typeface lacks are faked: bold through fake-bold text and italic
     * through a skew of -0.25. Example: bold italic requested on a typeface whose style is bold
     * leaves italic to fake, so only the skew is applied.
     */
    private void setTypeface(TextPaint textPaint, Typeface typeface, int style) {
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }

            // now compute what extra or fake styling is required
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int needStyle = style & ~typefaceStyle;
            boolean needBold = (needStyle & Typeface.BOLD) != 0;
            textPaint.setFakeBoldText(needBold);

            boolean needItalic = (needStyle & Typeface.ITALIC) != 0;
            textPaint.setTextSkewX(needItalic ? -0.25f : 0f);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0f);
        }
        textPaint.setTypeface(typeface);
    }


    /**
     * A family ending in .xml is resolved to a font resource by its file name, for example
     * a/b/my_font.xml becomes my_font. If that fails, the family name is passed to
     * Typeface.create, and with no family the android:typeface index picks sans, serif or
     * monospace, defaulting to sans serif.
     */
    private Typeface getTypefaceFromAttrs(@Nullable String familyName, int typefaceIndex, int style) {
        if (familyName != null) {
            if (familyName.endsWith(".xml")) {
                String fontName = familyName.substring(0, familyName.length() - 4);
                if (fontName.indexOf('/') > 0) {
                    fontName = fontName.substring(fontName.lastIndexOf('/') + 1);
                } else if (fontName.indexOf('\\') > 0) {
                    fontName = fontName.substring(fontName.lastIndexOf('\\') + 1);
                }
                int resId = getContext().getResources().getIdentifier(fontName, "font", getContext().getPackageName());
                if (resId != 0) {
                    Typeface tf = null;
                    try {
                        tf = ResourcesCompat.getFont(getContext(), resId);
                    } catch (Resources.NotFoundException e) {
                        logger.info(e.getMessage());
                    }
                    if (tf != null) {
                        return tf;
                    }
                }
            }
            Typeface tf = Typeface.create(familyName, style);
            if (tf != null) {
                return tf;
            }
        }
        switch (typefaceIndex) {
            case SANS:
                return Typeface.SANS_SERIF;
            case SERIF:
                return Typeface.SERIF;
            case MONOSPACE:
                return Typeface.MONOSPACE;
        }
        return Typeface.SANS_SERIF;
    }

    /**
     * @return Returns the headline TextView of this object cell.
     */
    @Nullable
    public View getHeadlineView() {
        return mHeadlineTextView;
    }

    /**
     * @return Returns the subHeadline TextView of this two-line cell.
     */
    @Nullable
    public View getSubheadlineView() {
        return mSubheadlineTextView;
    }

    /**
     * @return Returns the description TextView of this object cell.
     */
    @Nullable
    public View getDescriptionView() {
        return mDescriptionTextView;
    }

    /**
     * @return Returns the TextView of this object cell when detail image character is set and detail image is hidden.
     */
    @Nullable
    public View getDetailImageTextView() {
        return mImageTextView;
    }

    public TextPaint getHeadlinePaint() {
        return mHeadlinePaint;
    }

    public TextPaint getSubheadlinePaint() {
        return mSubheadlinePaint;
    }

    public TextPaint getDescriptionPaint() {
        return mDescriptionPaint;
    }

    /**
     * Subclass hook for the line count used when the lines attribute is missing.
     */
    @IntRange(from=0)
    protected int getDefaultLines() {
        return 3;
    }

    /**
     * Subclass hook for the highest line count setLines accepts; it also caps
     * getHeadlineMaxLines() and retrieveLines().
     */
    @IntRange(from=0)
    protected int getMaxLines() {
        return 3;
    }

    /**
     * Places the image column at the start edge, left in LTR and right in RTL, then moves that
     * edge past the column. Callers read getNextLeft or getNextRight after invoke() to continue.
     * Example: left edge 16, image 40 and margin 16 give a next left of 72.
     */
    public class DetailImageLayout {
        private boolean mIsRtl;
        private int mPaddingTop;
        private int mLeft;
        private int mRight;

        public DetailImageLayout(boolean isRtl, int paddingTop, int left, int right) {
            mIsRtl = isRtl;
            mPaddingTop = paddingTop;
            mLeft = left;
            mRight = right;
        }

        public int getNextLeft() {
            return mLeft;
        }

        public int getNextRight() {
            return mRight;
        }

        public DetailImageLayout invoke() {
            if (shouldLayout(mDetailImageView)) {
                if (mIsRtl) {
                    mDetailImageView.layout(mRight - mImageSize, mPaddingTop, mRight, mPaddingTop + mImageSize);
                }
                else {
                    mDetailImageView.layout(mLeft, mPaddingTop, mLeft + mImageSize, mPaddingTop + mImageSize);
                }
                // A laid-out image hides the letter badge so they do not overlap.
                if(mImageTextView != null) {
                    mImageTextView.setVisibility(INVISIBLE);
                }
            }
            else if(mPreserveDetailImageSpacing){
                if(mIsRtl) {
                    if (!TextUtils.isEmpty(mDetailImageCharacter)) {
                        if (shouldLayout(mImageTextView)) {
                            mImageTextView.layout(mRight - mImageSize, mPaddingTop, mRight, mPaddingTop + mImageSize);
                        }
                    }
                }
                else{
                    if (!TextUtils.isEmpty(mDetailImageCharacter)) {
                        if (shouldLayout(mImageTextView)){
                            mImageTextView.layout(mLeft, mPaddingTop, mLeft + mImageSize,
                                    mPaddingTop + mImageSize);
                        }
                    }
                }
            } else if (mImageTextView != null) {
                mImageTextView.setVisibility(INVISIBLE);
            }
            if (shouldLayout(mDetailProgressBar)) {
                if (mIsRtl) {
                    mDetailProgressBar.layout(mRight - mImageSize, mPaddingTop, mRight,
                            mPaddingTop + mImageSize);
                } else {
                    mDetailProgressBar.layout(mLeft, mPaddingTop, mLeft + mImageSize,
                            mPaddingTop + mImageSize);
                }
                // The progress bar margins (24dp top, 8dp end) are written to its layout params
                // here only when they differ, since writing them requests another layout, and
                // take effect on a later layout pass.
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mDetailProgressBar.getLayoutParams();
                if (marginLayoutParams.topMargin != Utility.dpToPx(24) || marginLayoutParams.getMarginEnd() != Utility.dpToPx(8)) {
                    marginLayoutParams.setMargins(0, Utility.dpToPx(24), 0, 0);
                    marginLayoutParams.setMarginEnd(Utility.dpToPx(8));
                    mDetailProgressBar.setLayoutParams(marginLayoutParams);
                }
            }
            // The edge also moves when only the progress bar shows, matching the width
            // DetailImageMeasurement adds in the same cases.
            if (shouldLayout(mDetailImageView) || shouldLayout(mDetailProgressBar)
                    || mPreserveDetailImageSpacing) {
                if (mIsRtl) {
                    mRight -= mImageWidthWithMargin;
                } else {
                    mLeft += mImageWidthWithMargin;
                }
            }
            return this;
        }
    }

    /**
     * Measures the image, badge and progress bar to an exact square, adds the column to the width
     * used and merges their measured states into the child state. It also sets the one-line cell
     * height depending on whether the column is present.
     */
    public class DetailImageMeasurement {
        private int mWidthUsed;
        private int mImageHeight = 0;
        private int mChildState;

        public DetailImageMeasurement(int widthUsed, int childState) {
            mWidthUsed = widthUsed;
            mChildState = childState;
        }

        public int getWidthUsed() {
            return mWidthUsed;
        }

        public int getImageHeight() {
            return mImageHeight;
        }

        public int getChildState() {
            return mChildState;
        }

        public DetailImageMeasurement invoke() {
            if (shouldLayout(mDetailImageView) || mPreserveDetailImageSpacing
                    || shouldLayout(mDetailProgressBar)) {
                if (shouldLayout(mDetailImageView)) {
                    measureChildFixed(mDetailImageView, mImageSize, mImageSize);
                    mChildState = View.combineMeasuredStates(mChildState, mDetailImageView.getMeasuredState());
                }
                else if (mPreserveDetailImageSpacing && !TextUtils.isEmpty(mDetailImageCharacter)) {
                    if(shouldLayout(mImageTextView)) {
                        measureChildFixed(mImageTextView , mImageSize , mImageSize);
                        mChildState = View.combineMeasuredStates(mChildState, mImageTextView.getMeasuredState());
                    }
                }
                if (shouldLayout(mDetailProgressBar)) {
                    measureChildFixed(mDetailProgressBar, mImageSize, mImageSize);
                    mChildState = View.combineMeasuredStates(
                            mChildState, mDetailProgressBar.getMeasuredState());
                }
                mWidthUsed += mImageWidthWithMargin;
                mImageHeight = mImageSize;
                // A one-line cell with the image column takes the taller one-line height.
                if (getLayoutLines() == 1) {
                    mHeight = (int)getResources().getDimension(R.dimen.object_cell_height_1);
                }
            }
            // set a smaller height if no image and no spacing
            else if (getLayoutLines() == 1) {
                mHeight = (int) getResources().getDimension(R.dimen.object_cell_height_1_text_only);
            }
            return this;
        }
    }

    /**
     * Layout params for entity cells.
     */
    public static class GroupLayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int LAYOUT_GROUP_INTERNAL = 0;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({LAYOUT_GROUP_INTERNAL})
        public @interface LayoutGroup {}

        private int mLayoutGroup;

        public GroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            mLayoutGroup = getDefaultGroup();
        }

        public GroupLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            setLayoutGroup(getDefaultGroup());
        }

        public GroupLayoutParams(int width, int height) {
            super(width, height);
            setLayoutGroup(getDefaultGroup());
        }

        public GroupLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            setLayoutGroup(getDefaultGroup());
        }

        public GroupLayoutParams(GroupLayoutParams source) {
            super(source);
            mLayoutGroup = source.mLayoutGroup;
        }

        public @LayoutGroup
        int getLayoutGroup() {
            return mLayoutGroup;
        }

        public void setLayoutGroup(@LayoutGroup int group) {
            mLayoutGroup = group;
        }

        protected @LayoutGroup
        int getDefaultGroup() {
            return LAYOUT_GROUP_INTERNAL;
        }
    }

    /**
     * Pool threads run at minimum priority, so description layout work yields to the main thread.
     */
    public static class BackgroundThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }

}
