package com.sap.cloud.mobile.fiori.kpi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code KpiView} is composed of a detail image, headline (metric), a subheadline, metric unit, and
 * (optional) left metric.
 *
 * <p>A summary on the key sections of {@code KpiView}:
 *
 * <ul>
 *   <li><b>icon</b>: an optional detail image, displayed instead of the left unit.
 *   <li><b>metric</b>: headline on the smaller title baseline (left aligned).
 *   <li><b>units/left metric</b>:  optional units and left metric on the same line as the metric.
 *   Left metric is left aligned before the metric. Units will always display on the same line as
 *   the metric.
 *   <li><b>label</b>: Under the metric is the label text, below the headline.
 * </ul>
 *
 * <p><b>Note:</b><br>
 * If you do not provide any values for units, metric, left metric, or label, they default to {@code
 * null}. For details on the style, if you do not specify a value, the default {@code KpiView}
 * style is used. You can also use {@code R.style.KpiView} to update {@code KpiView} globally.
 */
public class KpiView extends AbstractEntityCell {
    private static final Logger logger = LoggerFactory.getLogger(KpiView.class);

    protected CharSequence mMetric;
    protected CharSequence mLeftUnit;
    protected CharSequence mRightUnit;
    protected CharSequence mLabel;
    protected Drawable mIcon; // similar to AbstractEntityCell's mDetailImage
    protected StaticLayout mLeftMetricLayout;
    protected StaticLayout mLeftUnitLayout;
    protected StaticLayout mRightUnitLayout;
    protected StaticLayoutTextView mLeftMetricView;
    protected StaticLayoutTextView mLeftUnitView;
    protected StaticLayoutTextView mRightUnitView;
    protected TextPaint mUnitPaint;
    protected TextPaint mHeadlinePaint;
    protected TextPaint mSubheadlinePaint;
    protected CharSequence mLeftMetric;
    protected float mUnitMargin;
    protected int mMetricTextAppearance;
    protected int mUnitTextAppearance;
    protected int mMetricProgressTextAppearance;
    protected int mUnitProgressTextAppearance;
    protected float mUnitHeight;
    protected float mUnitBottomMargin;
    protected float mCircleBottomMargin;
    protected int mMinWidth;
    protected int mMaxWidth;
    /**
     * This is the width budget for the metric row in progress mode. onMeasure sets it to the row
     * width capped at mValueMaxWidth, and onLayout uses it up piece by piece, so it is only
     * refilled by a new measure pass.
     */
    protected float mTotalMetricUnitWidth;
    protected float mCircleStrokeWidth;
    protected float mCircleRadius;
    protected float mIconSize;
    protected float mIconBottomMargin;
    protected boolean mIsProgressEnabled;
    protected int mValueMaxWidth;
    /**
     * These cached values hold the XML attribute values from the moment they are read until init()
     * applies them.
     */
    private CharSequence mCachedMetric;
    private CharSequence mCachedLabel;
    private CharSequence mCachedLeftUnit;
    private CharSequence mCachedRightUnit;
    private CharSequence mCachedLeftMetric;
    private Drawable mCachedIcon;
    private int mCachedMetricTextAppearance;
    private int mCachedUnitTextAppearance;
    private int mCachedLabelTextAppearance;
    private int mCachedMetricProgressTextAppearance;
    private int mCachedUnitProgressTextAppearance;
    private Paint mInactivePaint;
    private Paint mActivePaint;
    private RectF mRect;
    private boolean mCachedIsProgressEnabled;

    public KpiView(Context context) {
        this(context, null);
    }

    public KpiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.kpiViewStyle);
    }

    public KpiView(Context context, AttributeSet attrs, int defStyleAttr) {
        // We'll use R.style.KpiView to pick for our base style:
        // It is used when no style is provided in resources, i.e. the default theme does not
        // contain kpiViewStyle.
        this(context, attrs, defStyleAttr, R.style.KpiView);
    }

    public KpiView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The styled attributes must be read before init(), because init() applies the cached
        // values.
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Reads the {@code KpiView} styled attributes into cached values that are applied in
     * {@link #init()}.
     */
    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // IMPLEMENTATION NOTE:
        // - The name of the styleable (here R.styleable.KpiView) is a convention that matches the
        //   class name using an underscore-separator format. This is not by chance, this is how ADT
        //   generates names in R.styleable, based on the content of the xml declarations in the
        //   resource folder.
        // - If you do not name your styleable according to the class name, the problems is that
        //   R.styleable.<styleableName>_<attributeName> is not found and you have a compiler error
        //   (no, it is not possible to tell your compiler to accept unknown references to later
        //   resolve them with a pre-compilation tool). It is also a significant source of confusion
        //   because other resources and other constants also use underscore-separator but they are
        //   either generated automatically, like others styleables, or lie in other namespace as in
        //   android.R.styleable, and if you never have been bitten by this error, it is even more
        //   confusing.
        //
        TypedArray attributes =
                getContext().obtainStyledAttributes(attrs, R.styleable.KpiView, defStyleAttr, defStyleRes);

        // Attributes that are missing come back as null strings and a resource id of 0.
        mCachedMetric = attributes.getString(R.styleable.KpiView_metric);
        mCachedLeftUnit = attributes.getString(R.styleable.KpiView_leftUnit);
        mCachedRightUnit = attributes.getString(R.styleable.KpiView_rightUnit);
        mCachedLabel = attributes.getString(R.styleable.KpiView_kpiLabel);
        mCachedLeftMetric = attributes.getString(R.styleable.KpiView_leftMetric);
        mCachedMetricTextAppearance =
                attributes.getResourceId(R.styleable.KpiView_metricTextAppearance, 0);
        mCachedUnitTextAppearance = attributes.getResourceId(R.styleable.KpiView_unitTextAppearance, 0);
        mCachedLabelTextAppearance =
                attributes.getResourceId(R.styleable.KpiView_kpiLabelTextAppearance, 0);
        mCachedMetricProgressTextAppearance =
                attributes.getResourceId(R.styleable.KpiView_metricProgressTextAppearance, 0);
        mCachedUnitProgressTextAppearance =
                attributes.getResourceId(R.styleable.KpiView_unitProgressTextAppearance, 0);
        mCachedIcon = attributes.getDrawable(R.styleable.KpiView_icon);
        mCachedIsProgressEnabled = attributes.getBoolean(R.styleable.KpiView_kpiProgressEnabled, false);
        attributes.recycle();
    }

    protected void init() {
        // The progress flag is applied first because it decides the heights and the max width. The
        // appearance ids are copied from the cached values only after this call, so the text
        // appearances are applied again below.
        setIsProgressEnabled(mCachedIsProgressEnabled);
        mHeadlineHeight =
                mIsProgressEnabled
                        ? getResources().getDimension(R.dimen.kpi_metric_progress_height)
                        : getResources().getDimension(R.dimen.kpi_metric_height);
        mSubHeadlineHeight = getResources().getDimension(R.dimen.kpi_label_height);
        mUnitHeight =
                mIsProgressEnabled
                        ? getResources().getDimension(R.dimen.kpi_unit_progress_height)
                        : getResources().getDimension(R.dimen.kpi_unit_height);
        mUnitMargin = getResources().getDimension(R.dimen.kpi_unit_margin);
        mUnitBottomMargin = getResources().getDimension(R.dimen.kpi_unit_bottom_margin);
        mIconSize = getResources().getDimension(R.dimen.kpi_icon_size);
        mIconBottomMargin = getResources().getDimension(R.dimen.kpi_icon_bottom_margin);
        mMinWidth = (int) getResources().getDimension(R.dimen.kpi_min_width);
        mMaxWidth = (int) getResources().getDimension(R.dimen.kpi_max_width);
        mValueMaxWidth = (int) getResources().getDimension(R.dimen.kpi_progress_value_max_width);
        mCircleRadius = getResources().getDimension(R.dimen.kpi_circle_radius);
        mCircleBottomMargin = getResources().getDimension(R.dimen.kpi_circle_bottom_margin);
        mCircleStrokeWidth = getResources().getDimension(R.dimen.kpi_circle_stroke_width);

        setSubheadlineTextAppearance(mCachedLabelTextAppearance);
        mMetricTextAppearance = mCachedMetricTextAppearance;
        mUnitTextAppearance = mCachedUnitTextAppearance;
        mMetricProgressTextAppearance = mCachedMetricProgressTextAppearance;
        mUnitProgressTextAppearance = mCachedUnitProgressTextAppearance;
        if (mIsProgressEnabled) {
            setHeadlineTextAppearance(mMetricProgressTextAppearance);
            setUnitTextAppearance(mUnitProgressTextAppearance);
        } else {
            setHeadlineTextAppearance(mMetricTextAppearance);
            setUnitTextAppearance(mUnitTextAppearance);
        }
        // The text setters run after the paints exist, because the configure methods lay text out
        // with those paints.
        setMetric(mCachedMetric);
        setLeftUnit(mCachedLeftUnit);
        setRightUnit(mCachedRightUnit);
        setLabel(mCachedLabel);
        setLeftMetric(mCachedLeftMetric);
        setIcon(mCachedIcon);
        setMinimumWidth(mMinWidth);

        mInactivePaint = new Paint();
        mInactivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint.setAntiAlias(true);
        mInactivePaint.setStrokeWidth(mCircleStrokeWidth);
        mInactivePaint.setColor(ContextCompat.getColor(getContext(), R.color.kpi_inactive_circle));
        mActivePaint = new Paint();
        mActivePaint.setStyle(Paint.Style.STROKE);
        mActivePaint.setAntiAlias(true);
        mActivePaint.setStrokeWidth(mCircleStrokeWidth);
        mActivePaint.setColor(ContextCompat.getColor(getContext(), R.color.kpi_active_circle));
        // The view draws the progress ring itself in onDraw, so drawing has to stay enabled.
        setWillNotDraw(false);
    }

    /**
     * Sets whether the progress display is enabled.
     * If progress enabled, the metric and unit use the progress heights and text appearances, the
     * content is centered and a progress circle is drawn.
     * If progress disabled, the metric and unit use the regular heights and text appearances.
     *
     * @param isProgressEnabled {@code true} to enable the progress display
     */
    public void setIsProgressEnabled(boolean isProgressEnabled) {
        // This setter does not request a new layout. Its heights, max width and text appearances
        // take effect on the next configure and measure pass. It also resets mMaxWidth, which
        // overrides any earlier call to setMaxWidth.
        mIsProgressEnabled = isProgressEnabled;
        if (mIsProgressEnabled) {
            mHeadlineHeight = getResources().getDimension(R.dimen.kpi_metric_progress_height);
            mUnitHeight = getResources().getDimension(R.dimen.kpi_unit_progress_height);
            mMaxWidth = (int) getResources().getDimension(R.dimen.kpi_progress_max_width);
            setHeadlineTextAppearance(mMetricProgressTextAppearance);
            setUnitTextAppearance(mUnitProgressTextAppearance);
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
        } else {
            mHeadlineHeight = getResources().getDimension(R.dimen.kpi_metric_height);
            mUnitHeight = getResources().getDimension(R.dimen.kpi_unit_height);
            mMaxWidth = (int) getResources().getDimension(R.dimen.kpi_max_width);
            setHeadlineTextAppearance(mMetricTextAppearance);
            setUnitTextAppearance(mUnitTextAppearance);
            setTextAlignment(TEXT_ALIGNMENT_INHERIT);
        }
    }

    /** Returns {@code true} if the progress display is enables; {@code false} otherwise. */
    public boolean getIsProgressEnabled() {
        return mIsProgressEnabled;
    }

    /**
     * Sets the metric of the {@code KpiView} to {@link CharSequence}. The appearance of the metric
     * is defined by the text appearance property.
     *
     * @param metric the {@link CharSequence} to use in the metric
     */
    public void setMetric(CharSequence metric) {
        // The metric is kept in this class as well as passed to the headline, and getMetric
        // returns this stored copy.
        mMetric = metric;
        super.setHeadline(metric);
    }

    /** Returns the {@link CharSequence} that is shown in the metric. */
    public CharSequence getMetric() {
        return mMetric;
    }

    public View getMetricView() {
        return mHeadlineTextView;
    }

    /**
     * Sets the label of the {@code KpiView} to {@link CharSequence}. The appearance of the label is
     * defined by the text appearance property.
     *
     * @param label the {@link CharSequence} to use in label
     */
    public void setLabel(CharSequence label) {
        mLabel = label;
        super.setSubheadline(label);
    }

    /** Returns the {@link CharSequence} that is shown in the label. */
    public CharSequence getLabel() {
        return mLabel;
    }

    /**
     * Sets the icon of the {@code KpiView} to {@code Drawable}. If an icon is present, it is
     * displayed instead of the left unit.
     *
     * @param icon the {@code Drawable} to use in the icon
     */
    public void setIcon(Drawable icon) {
        mIcon = icon;
        super.setDetailImage(mIcon);
    }

    /** Returns the {@link Drawable} that is shown in the icon. */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Set the content description of the icon if there is one.
     *
     * @param resId Resource id of the content description.
     */
    public void setIconDescription(@StringRes int resId) {
        super.setDetailImageDescription(resId);
    }

    /**
     * Set the content description of the icon if there is one.
     *
     * @param contentDescription the {@link CharSequence} to use in content description of icon.
     */
    public void setIconDescription(CharSequence contentDescription) {
        super.setDetailImageDescription(contentDescription);
    }

    /*
     * Sets the left unit of the {@code KpiView} to {@link CharSequence}. The appearance of the left unit
     * is defined by the text appearance property. It will display on the left of metric.
     *
     * @param leftUnit the {@link CharSequence} to use in the left unit
     */
    public void setLeftUnit(CharSequence leftUnit) {
        // Setting an equal text, where null and null count as equal, returns early, so no views
        // are rebuilt or laid out again.
        if (TextUtils.equals(mLeftUnit, leftUnit)) {
            return;
        }

        mLeftUnit = leftUnit;
        configureLeftUnitLayout();
        mLeftUnitView.requestLayout();
        mLeftUnitView.invalidate();
    }

    /** Returns the {@link CharSequence} that is shown in the left unit. */
    public CharSequence getLeftUnit() {
        return mLeftUnit;
    }

    public View getLeftUnitView() {
        return mLeftUnitView;
    }

    /**
     * Sets the right unit of the {@code KpiView} to {@link CharSequence}. The appearance of the right
     * unit is defined by the text appearance property. It will display on the right of metric.
     *
     * @param rightUnit the {@link CharSequence} to use in the right unit
     */
    public void setRightUnit(CharSequence rightUnit) {
        if (TextUtils.equals(mRightUnit, rightUnit)) {
            return;
        }

        mRightUnit = rightUnit;
        configureRightUnitLayout();
        mRightUnitView.requestLayout();
        mRightUnitView.invalidate();
    }

    /** Returns the {@link CharSequence} that is shown in the right unit. */
    public CharSequence getRightUnit() {
        return mRightUnit;
    }

    public View getRightUnitView() {
        return mRightUnitView;
    }

    /**
     * Sets the left metric of the {@code KpiView} to {@link CharSequence}. The appearance of the left
     * metric is defined by the text appearance property.
     *
     * @param leftMetric the {@link CharSequence} to use in the left metric
     */
    public void setLeftMetric(CharSequence leftMetric) {
        if (TextUtils.equals(mLeftMetric, leftMetric)) {
            return;
        }

        mLeftMetric = leftMetric;
        configureLeftMetricLayout();
        mLeftMetricView.requestLayout();
        mLeftMetricView.invalidate();
    }

    /** Returns the {@link CharSequence} that is shown in the left metric. */
    public CharSequence getLeftMetric() {
        return  mLeftMetric;
    }

    public View getLeftMetricView() {
        return mLeftMetricView;
    }

    /**
     * Sets the paint of KpiView progress circle inactive part.
     *
     * @param inactivePaint The Paint to draw inactive part
     */
    public void setInactivePaint(Paint inactivePaint) {
        mInactivePaint = inactivePaint;
        invalidate();
    }

    /**
     * Sets the paint of KpiView progress circle active part.
     *
     * @param activePaint The Paint to draw active part
     */
    public void setActivePaint(Paint activePaint) {
        mActivePaint = activePaint;
        invalidate();
    }

    /**
     * Sets the color of KpiView progress circle inactive part.
     *
     * @param inactiveColor The color to draw inactive part
     */
    public void setInactivePaintColor(@ColorInt int inactiveColor) {
        // This changes whichever Paint is current, including one that was passed in through
        // setInactivePaint.
        mInactivePaint.setColor(inactiveColor);
        invalidate();
    }

    /**
     * Sets the color of KpiView progress circle active part.
     *
     * @param activeColor The color to draw active part
     */
    public void setActivePaintColor(@ColorInt int activeColor) {
        // This changes whichever Paint is current, including one that was passed in through
        // setActivePaint.
        mActivePaint.setColor(activeColor);
        invalidate();
    }

    /**
     * Returns the paint used to draw the headline (metric).
     *
     * @return An instance of {@link TextPaint}.
     */
    @Override
    public TextPaint getHeadlinePaint() {
        return mHeadlinePaint;
    }

    /**
     * Returns the paint used to draw the subheadline (label).
     *
     * @return An instance of {@link TextPaint}.
     */
    @Override
    public TextPaint getSubheadlinePaint() {
        return mSubheadlinePaint;
    }

    public TextPaint getUnitPaint() {
        return mUnitPaint;
    }

    public Paint getInactivePaint() {
        return mInactivePaint;
    }

    public Paint getActivePaint() {
        return mActivePaint;
    }

    /**
     * Set the text appearance from the specified style resource which includes the style properties
     * for this {@code KpiView}.
     */
    @Override
    public void setHeadlineTextAppearance(int headlineTextAppearance) {
        mHeadlineTextAppearance = headlineTextAppearance;
        // The paint is always rebuilt, but the layout is only rebuilt when a metric exists. During
        // init the metric is still null, so only the paint is created.
        mHeadlinePaint = createTextPaint(mHeadlineTextAppearance);
        if (mMetric != null) {
            configureHeadlineLayout();
            mHeadlineTextView.invalidate();
        }
    }

    /**
     * Set the text appearance from the specified style resource which includes the style properties
     * for this {@code KpiView}.
     */
    @Override
    public void setSubheadlineTextAppearance(int subheadlineTextAppearance) {
        mSubheadlineTextAppearance = subheadlineTextAppearance;
        mSubheadlinePaint = createTextPaint(mSubheadlineTextAppearance);
        if (mLabel != null) {
            configureSubheadlineLayout();
            mSubheadlineTextView.invalidate();
        }
    }

    /**
     * Set the text appearance from the specified style resource which includes the style properties
     * for this {@code KpiView}.
     */
    public void setUnitTextAppearance(int unitTextAppearance) {
        if (!mIsProgressEnabled) {
            mUnitTextAppearance = unitTextAppearance;
        }
        mUnitPaint = createTextPaint(unitTextAppearance);
        // Each unit layout is rebuilt only when that unit has been set.
        if (mLeftUnit != null) {
            configureLeftUnitLayout();
            mLeftUnitView.invalidate();
        }
        if (mRightUnit != null) {
            configureRightUnitLayout();
            mRightUnitView.invalidate();
        }
    }

    @Override
    protected void configureHeadlineLayout() {
        mHeadlineLayout =
                obtainStaticLayout(mMetric, mHeadlinePaint, getTitleWidth(), 1, mHeadlineHeight);
        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);
        mHeadlineTextView.setPadding(0, 0, 0, mHeadlinePaddingBottom);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void configureSubheadlineLayout() {
        // Subheadline is limited to two lines
        mSubheadlineLayout =
                obtainStaticLayout(mLabel, mSubheadlinePaint, getTitleWidth(), 2, mSubHeadlineHeight);
        mSubheadlineTextView = setTextView(mSubheadlineTextView, mSubheadlineLayout);
        mSubheadlineTextView.setPadding(0, 0, 0, mSubHeadlinePaddingBottom);
        mSubheadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

    protected void configureLeftUnitLayout() {
        if (!TextUtils.isEmpty(mLeftUnit)) {
            // A "/" left unit uses the headline paint and headline height, so that a value like "3
            // / 5" reads as a single line of metric text.
            if (TextUtils.equals("/", mLeftUnit)) {
                // display left unit "/" using headline layout if exists
                mLeftUnitLayout =
                        obtainStaticLayout(mLeftUnit, mHeadlinePaint, getTitleWidth(), 1, mHeadlineHeight);
            } else {
                mLeftUnitLayout =
                        obtainStaticLayout(mLeftUnit, mUnitPaint, getTitleWidth(), 1, mUnitHeight);
            }
        } else {
            mLeftUnitLayout =
                    obtainStaticLayout(mLeftUnit, mUnitPaint, getTitleWidth(), 1, mUnitHeight);
        }
        mLeftUnitView = setTextView(mLeftUnitView, mLeftUnitLayout);
        mLeftUnitView.setPadding(0, 0, 0, 0);
        mLeftUnitView.setGravity(Gravity.CENTER_VERTICAL);
    }

    protected void configureRightUnitLayout() {
        mRightUnitLayout =
                obtainStaticLayout(mRightUnit, mUnitPaint, getTitleWidth(), 1, mUnitHeight);
        mRightUnitView = setTextView(mRightUnitView, mRightUnitLayout);
        mRightUnitView.setPadding(0, 0, 0, 0);
        mRightUnitView.setGravity(Gravity.CENTER_VERTICAL);
    }

    protected void configureLeftMetricLayout() {
        mLeftMetricLayout =
                obtainStaticLayout(mLeftMetric, mHeadlinePaint, getTitleWidth(), 1, mHeadlineHeight);
        mLeftMetricView = setTextView(mLeftMetricView, mLeftMetricLayout);
        mLeftMetricView.setPadding(0, 0, 0, 0);
        mLeftMetricView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * A later call to setIsProgressEnabled overwrites this value. The new width is used on the
     * next measure pass.
     */
    public void setMaxWidth(int mMaxWidth) {
        this.mMaxWidth = mMaxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int usedWidth = 0;
        int usedHeight = 0;

        boolean configure = false;
        if (mMetric != null) {
            // Each text is measured into mTitleWidth just before its configure call, which lays it
            // out at getTitleWidth(). The field is overwritten for each text in turn, so every
            // measurement must stay directly ahead of its own configure call.
            mTitleWidth = (int) mHeadlinePaint.measureText(mMetric.toString());
            configure = true;
        }
        if (configure) {
            configureHeadlineLayout();
        }
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());
            usedWidth += mHeadlineTextView.getMeasuredWidth();
            usedHeight += mHeadlineHeight + mTinyMargin;

            // The left metric is only measured when the metric itself is laid out.
            configure = false;
            if (mLeftMetric != null) {
                mTitleWidth = (int) mHeadlinePaint.measureText(mLeftMetric.toString());
                configure = true;
            }
            if (configure) {
                configureLeftMetricLayout();
            }
            if (shouldLayout(mLeftMetricView)) {
                measureTextLayout(mLeftMetricView, getTitleWidth());
                // The compound assignment truncates the float margin on every step. For a headline
                // of 60, a left metric of 20, a left unit of 8, a right unit of 10 and a margin of
                // 4, the row width is 60 + 24 + 12 + 14 = 110.
                usedWidth += mLeftMetricView.getMeasuredWidth() + mUnitMargin;
            }
        }

        configure = false;
        if (mLeftUnit != null) {
            // left unit "/" shares headline
            mTitleWidth =
                    TextUtils.equals("/", mLeftUnit)
                            ? (int) mHeadlinePaint.measureText(mLeftUnit.toString())
                            : (int) mUnitPaint.measureText(mLeftUnit.toString());
            configure = true;
        }
        if (configure) {
            configureLeftUnitLayout();
        }
        // When an icon is shown it replaces the left unit. Its width is counted as mIconSize,
        // whatever the drawable's own size is.
        if (shouldLayout(mDetailImageView)) {
            usedWidth += mIconSize + mUnitMargin;
        } else if (shouldLayout(mLeftUnitView)) {
            measureTextLayout(mLeftUnitView, getTitleWidth());
            usedWidth += mLeftUnitView.getMeasuredWidth() + mUnitMargin;
        }

        configure = false;
        if (mRightUnit != null) {
            mTitleWidth = (int) mUnitPaint.measureText(mRightUnit.toString());
            configure = true;
        }
        if (configure) {
            configureRightUnitLayout();
        }
        if (shouldLayout(mRightUnitView)) {
            measureTextLayout(mRightUnitView, getTitleWidth());
            usedWidth += mRightUnitView.getMeasuredWidth() + mUnitMargin;
        }

        // The row width is capped at mValueMaxWidth. onLayout uses this capped value to centre and
        // clamp the pieces in progress mode.
        mTotalMetricUnitWidth = Math.min(usedWidth, mValueMaxWidth);
        configure = false;
        if (mLabel != null) {
            // The label is first laid out at its single-line width, capped at mMaxWidth, so that
            // it wraps to at most two lines.
            mTitleWidth = Math.min(mMaxWidth, (int) mSubheadlinePaint.measureText(mLabel.toString()));
            configure = true;
        }
        if (configure) {
            configureSubheadlineLayout();
        }
        if (shouldLayout(mSubheadlineTextView)) {
            // shrink the label to the width of its widest wrapped line
            float maxWidth = 0;
            Layout layout = mSubheadlineTextView.getStaticLayout();
            int lineCount = layout.getLineCount();
            for (int i = 0; i < lineCount; i++) {
                maxWidth = Math.max(maxWidth, layout.getLineWidth(i));
            }
            mTitleWidth = (int) maxWidth;
            configureSubheadlineLayout();
            measureTextLayout(mSubheadlineTextView, getTitleWidth());
            usedWidth = Math.max(usedWidth, mSubheadlineTextView.getMeasuredWidth());
            usedHeight += getLabelLines() * mSubHeadlineHeight;
        }

        int width = Math.min(usedWidth, mMaxWidth);
        int height = usedHeight;
        // Progress mode ignores the measured content. The width is mMaxWidth, and the height is
        // the progress square plus the circle margin plus the label lines.
        if (mIsProgressEnabled) {
            width = mMaxWidth;
            height =
                    (int)
                            (getResources().getDimension(R.dimen.kpi_progress_max_width)
                                    + mCircleBottomMargin
                                    + getLabelLines() * mSubHeadlineHeight);
        }
        // Both dimensions are forced to EXACTLY, so the parent's measure specs are not taken into
        // account.
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int leftPos = 0;
        int rightPos = 0;
        boolean isRtl = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        rightPos = right - left;
        // The label is placed first, anchored to the bottom of the view, and everything above it
        // is positioned relative to that.
        int topPos = getHeight();

        if (shouldLayout(mSubheadlineTextView)) {
            int layoutWidth = mSubheadlineTextView.getMeasuredWidth();
            if (mIsProgressEnabled) {
                // In progress mode the label is centred horizontally. Otherwise it hugs the start
                // edge, which is the right edge in RTL.
                int center = (rightPos - layoutWidth) / 2;
                mSubheadlineTextView.layout(
                        leftPos + center,
                        (int) (topPos - getLabelLines() * mSubHeadlineHeight),
                        rightPos - center,
                        topPos);
            } else {
                if (isRtl) {
                    mSubheadlineTextView.layout(
                            rightPos - layoutWidth,
                            (int) (topPos - getLabelLines() * mSubHeadlineHeight),
                            rightPos,
                            topPos);
                } else {
                    mSubheadlineTextView.layout(
                            leftPos,
                            (int) (topPos - getLabelLines() * mSubHeadlineHeight),
                            leftPos + layoutWidth,
                            topPos);
                }
            }

            // The subheadline layout yBottom pos is completely calculated from getHeight(), which is
            // why now we set the shared headline/left unit/right unit position taking into account
            // the subheadline height plus the margin above it
            if (mIsProgressEnabled) {
                // The metric row's bottom is raised above the label block and the circle's bottom
                // margin. It is raised by a further half of the difference between the ring's
                // outer diameter and the headline height, which centres the headline vertically in
                // the ring. With a radius of 40, a stroke of 8 and a headline of 30, that extra
                // offset is (88 - 30) / 2 = 29.
                topPos =
                        (int)
                                (topPos
                                        - ((getLabelLines() * mSubHeadlineHeight + mCircleBottomMargin)
                                                + (2 * mCircleRadius + mCircleStrokeWidth - mHeadlineHeight) / 2));
            } else {
                // Without progress, the metric row sits directly above the label block, separated
                // by mTinyMargin.
                topPos = (int) (topPos - (getLabelLines() * mSubHeadlineHeight + mTinyMargin));
            }
        }

        if (mIsProgressEnabled) {
            if (isRtl) {
                // In progress mode the metric row is centred by starting from the free space on
                // each side. With a width of 200 and a row budget of 110, leftPos starts at 45, or
                // in RTL rightPos starts at 155.
                rightPos = rightPos - (int) (rightPos - mTotalMetricUnitWidth) / 2;
            } else {
                leftPos = leftPos + (int) (rightPos - mTotalMetricUnitWidth) / 2;
            }
        }

        // Pieces are placed from the start edge in this order: left metric, then the icon or the
        // left unit, then the metric, then the right unit. For "3 / 5" this means the left metric
        // is "3", the left unit is "/" and the metric is "5".
        if (shouldLayout(mLeftMetricView)) {
            int measuredWidth = mLeftMetricView.getMeasuredWidth();
            if (mIsProgressEnabled) {
                // In progress mode each piece is clamped to what is left of mTotalMetricUnitWidth,
                // and it consumes its own width plus mUnitMargin. Once the capped budget runs out,
                // later pieces get narrower or zero width.
                measuredWidth = Math.min(measuredWidth, (int) mTotalMetricUnitWidth);
                mTotalMetricUnitWidth -= measuredWidth + mUnitMargin;
            }

            if (isRtl) {
                mLeftMetricView.layout(
                        rightPos - measuredWidth, (int) (topPos - mHeadlineHeight), rightPos, topPos);
                rightPos = (int) (rightPos - (measuredWidth + mUnitMargin));
            } else {
                mLeftMetricView.layout(
                        leftPos, (int) (topPos - mHeadlineHeight), leftPos + measuredWidth, topPos);
                leftPos = (int) (leftPos + (measuredWidth + mUnitMargin));
            }
        }

        // display icon instead of left unit
        if (shouldLayout(mDetailImageView)) {
            float iconSize = mIconSize;
            if (mIsProgressEnabled) {
                // When the icon is clamped, only its horizontal extent shrinks. Its vertical span
                // always stays mIconSize, ending mIconBottomMargin above the metric row's bottom.
                iconSize = Math.min(iconSize, (int) mTotalMetricUnitWidth);
                mTotalMetricUnitWidth -= iconSize + mUnitMargin;
            }
            if (isRtl) {
                mDetailImageView.layout(
                        (int) (rightPos - iconSize),
                        (int) (topPos - mIconBottomMargin - mIconSize),
                        rightPos,
                        (int) (topPos - mIconBottomMargin));
                rightPos = (int) (rightPos - (iconSize + mUnitMargin));
            } else {
                mDetailImageView.layout(
                        leftPos,
                        (int) (topPos - mIconBottomMargin - mIconSize),
                        (int) (leftPos + iconSize),
                        (int) (topPos - mIconBottomMargin));
                leftPos = (int) (leftPos + (iconSize + mUnitMargin));
            }
        } else if (shouldLayout(mLeftUnitView)) {
            int measuredWidth = mLeftUnitView.getMeasuredWidth();
            if (mIsProgressEnabled) {
                measuredWidth = Math.min(measuredWidth, (int) mTotalMetricUnitWidth);
                mTotalMetricUnitWidth -= measuredWidth + mUnitMargin;
            }

            if (isRtl) {
                // A "/" left unit takes the full headline height so that it lines up with the
                // metric. Other units sit mUnitBottomMargin above the row's bottom, at unit
                // height.
                if (TextUtils.equals("/", mLeftUnit)) {
                    // left unit "/" shares headline
                    mLeftUnitView.layout(
                            rightPos - measuredWidth, (int) (topPos - mHeadlineHeight), rightPos, topPos);
                } else {
                    mLeftUnitView.layout(
                            rightPos - measuredWidth,
                            (int) (topPos - mUnitBottomMargin - mUnitHeight),
                            rightPos,
                            (int) (topPos - mUnitBottomMargin));
                }
                rightPos = (int) (rightPos - (measuredWidth + mUnitMargin));
            } else {
                if (TextUtils.equals("/", mLeftUnit)) {
                    // left unit "/" shares headline
                    mLeftUnitView.layout(
                            leftPos, (int) (topPos - mHeadlineHeight), leftPos + measuredWidth, topPos);
                } else {
                    mLeftUnitView.layout(
                            leftPos,
                            (int) (topPos - mUnitBottomMargin - mUnitHeight),
                            leftPos + measuredWidth,
                            (int) (topPos - mUnitBottomMargin));
                }
                leftPos = (int) (leftPos + (measuredWidth + mUnitMargin));
            }
        }

        if (shouldLayout(mHeadlineTextView)) {
            int measuredWidth = mHeadlineTextView.getMeasuredWidth();
            if (mIsProgressEnabled) {
                measuredWidth = Math.min(measuredWidth, (int) mTotalMetricUnitWidth);
                mTotalMetricUnitWidth -= measuredWidth + mUnitMargin;
            }
            if (isRtl) {
                mHeadlineTextView.layout(
                        rightPos - measuredWidth, (int) (topPos - mHeadlineHeight), rightPos, topPos);
                rightPos = (int) (rightPos - (measuredWidth + mUnitMargin));
            } else {
                mHeadlineTextView.layout(
                        leftPos, (int) (topPos - mHeadlineHeight), leftPos + measuredWidth, topPos);
                leftPos = (int) (leftPos + (measuredWidth + mUnitMargin));
            }
        }

        if (shouldLayout(mRightUnitView)) {
            int measuredWidth = mRightUnitView.getMeasuredWidth();
            if (mIsProgressEnabled) {
                measuredWidth = Math.min(measuredWidth, (int) mTotalMetricUnitWidth);
                // The right unit is the last piece in the row, so no trailing margin is taken from
                // the budget.
                mTotalMetricUnitWidth -= measuredWidth;
            }

            if (isRtl) {
                mRightUnitView.layout(
                        rightPos - measuredWidth,
                        (int) (topPos - mUnitBottomMargin - mUnitHeight),
                        rightPos,
                        (int) (topPos - mUnitBottomMargin));
            } else {
                mRightUnitView.layout(
                        leftPos,
                        (int) (topPos - mUnitBottomMargin - mUnitHeight),
                        leftPos + measuredWidth,
                        (int) (topPos - mUnitBottomMargin));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsProgressEnabled) {
            float diameter = 2 * mCircleRadius + mCircleStrokeWidth;
            float radius = getResources().getDimension(R.dimen.kpi_circle_radius);//半径
            float padding = mCircleStrokeWidth / 2;//线条宽度的二分之一，用于设置边距，防止线条在边缘处时显示不完整
            // 使圆点在View的中线上而设置开始的paddingStart或者结束的paddingEnd
            float circlePadding = Math.max(0,(mMaxWidth - getResources().getDimension(R.dimen.kpi_progress_max_width))/2);//圆环靠左侧边界的距离
            // The arc bounds follow the ring, which moves with the max width.
            mRect =
                    new RectF(padding + circlePadding, padding, diameter - padding + circlePadding, diameter - padding);//矩形
            canvas.drawCircle((diameter / 2 + circlePadding), diameter / 2, radius, mInactivePaint); //不活动部分的圆点画法

            try {
                // Progress comes either from a fraction, when the left unit is "/" and both the
                // left metric and the metric are numbers, or from a percentage, when the right
                // unit is "%". In every other case only the inactive ring is drawn.
                if (mLeftMetric != null && mMetric != null && TextUtils.equals("/", mLeftUnit)) {
                    // left unit "/" shares headline
                    float leftMetric = Float.parseFloat(mLeftMetric.toString());
                    float rightMetric = Float.parseFloat(mMetric.toString());
                    // A zero denominator skips the active part entirely, so only the inactive ring
                    // is shown.
                    if (rightMetric != 0) {
                        // For a left metric of "3" and a metric of "4", the ratio is 0.75. The arc
                        // then sweeps 270 degrees clockwise from the top, because drawArc starts
                        // at -90. Ratios of 1 or more draw the full ring, and ratios of 0 or less
                        // leave only the inactive ring.
                        float percentage = leftMetric / rightMetric;
                        if (percentage >= 1) {
                            canvas.drawCircle((diameter / 2 + circlePadding), diameter / 2, radius, mActivePaint);
                        } else if (percentage > 0) {
                            float sweepAngle = 360 * percentage;
                            canvas.drawArc(mRect, -90, sweepAngle, false, mActivePaint);
                        }
                    }
                } else if (mMetric != null && TextUtils.equals("%", mRightUnit)) {
                    // Here the metric itself is the percentage, so "75" also sweeps 270 degrees.
                    // Values of 100 or more fill the ring.
                    float percentage = Float.parseFloat(mMetric.toString());
                    if (percentage >= 100) {
                        canvas.drawCircle((diameter / 2 + circlePadding), diameter / 2, radius, mActivePaint);
                    } else if (percentage > 0) {
                        float sweepAngle = 360 * percentage / 100;
                        canvas.drawArc(mRect, -90, sweepAngle, false, mActivePaint);
                    }
                }
            } catch (NumberFormatException e) {
                logger.warn("Incorrect format found, unable to convert string to float.");
            }
        }
    }

    public int getLabelLines() {
        // The result is 0 when no label view exists, so a missing label adds no height in
        // onMeasure or onLayout.
        if (mSubheadlineTextView != null) {
            Layout layout = mSubheadlineTextView.getStaticLayout();
            return layout.getLineCount();
        } else {
            return 0;
        }
    }
}
