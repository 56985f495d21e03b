package com.sap.cloud.mobile.fiori.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The custom ViewGroup for a key value pair.
 * <p/>
 * It is composed of a pair of TextView representing key and value, and a toggle button to
 * expand to multiple lines when too long and collapse to the max lines.
 * <p/>
 * KeyValueCell has two properties: key and value, which are used to set the texts of the two
 * TextViews: keyView and valueView. The number of lines of the valueView is controlled by
 * {@link #setLines(int)}.
 * <p/>
 * When the value text does not fit into the collapsed number of lines, the toggle button is
 * shown. Clicking the button or the cell toggles between the expanded and collapsed states.
 * The button shows different indicator and content description for different states:
 * expanded, collapsed and default.
 * <p/>
 * When the value is empty, the valueView is removed from the cell.
 */

public class KeyValueCell extends ViewGroup {

    private static final Logger logger = LoggerFactory.getLogger(KeyValueCell.class);

    private AppCompatTextView mKeyView;

    private AppCompatTextView mValueView;

    private AppCompatImageButton mToggleImageView;

    private CharSequence mKey;

    private CharSequence mValue;

    private int mValueTextColor;

    private int mActionColor;

    private int mTintColor;

    protected int mTinyMargin;

    private int mInternalPaddingLeft;

    private int mInternalPaddingRight;

    private int mInternalPaddingTop;

    private int mInternalPaddingBottom;

    private int mIconSize;

    private int mLines = 0;

    private STATE mState = STATE.DEFAULT;

    private StaticLayout mValueLayout;

    private int mKeyTextAppearance;

    private int mValueTextAppearance;

    private boolean mExpandable = true;

    private View.OnClickListener mOnClickListener;

    private View.OnClickListener mValueOnClickListener;

    protected int mMinTouchSize;

    private int mKeyLineHeight;

    private int mValueLineHeight;

    private int mBaselineDistance;

    private enum STATE {
        DEFAULT, COLLAPSED, EXPANDED
    }

    public static final int MAX_LINES = 6;

    public KeyValueCell(Context context) {
        this(context, null);
    }

    public KeyValueCell(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyValueCellStyle);
    }

    public KeyValueCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.KeyValueCell);
    }

    public KeyValueCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.KeyValueCell, defStyleAttr, defStyleRes);
        mKeyLineHeight = (int) getResources().getDimension(R.dimen.key_value_cell_key_line_height);
        mValueLineHeight = (int) getResources().getDimension(R.dimen.key_value_cell_value_line_height);
        mInternalPaddingTop = (int) getResources().getDimension(R.dimen.key_value_cell_padding_top);
        mInternalPaddingBottom = (int) getResources().getDimension(R.dimen.key_value_cell_padding_bottom);
        mInternalPaddingLeft = (int) getResources().getDimension(R.dimen.object_cell_padding_left);
        mInternalPaddingRight = (int) getResources().getDimension(R.dimen.object_cell_padding_right);
        mTinyMargin = (int) (getResources().getDimension(R.dimen.object_cell_tiny_margin));
        mIconSize = (int) getResources().getDimension(R.dimen.object_cell_icon_size);
        mMinTouchSize = (int) getResources().getDimension(R.dimen.min_touch_size);
        mBaselineDistance = (int) getResources().getDimension(R.dimen.key_value_baseline_distance);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActionColor = getResources().getColor(R.color.sap_ui_link, getContext().getTheme());
            mValueTextColor = getResources().getColor(R.color.sap_ui_base_text, getContext().getTheme());
            mTintColor = getResources().getColor(R.color.sap_ui_link, getContext().getTheme());
        } else {
            //noinspection deprecation
            mActionColor = getResources().getColor(R.color.sap_ui_link);
            //noinspection deprecation
            mValueTextColor = getResources().getColor(R.color.sap_ui_base_text);
            //noinspection deprecation
            mTintColor = getResources().getColor(R.color.sap_ui_link);
        }

        // setLines runs before any value view exists, so at this point it only stores and
        // validates the count.
        setLines(array.getInt(R.styleable.KeyValueCell_valueLines, mLines));
        CharSequence text = array.getText(R.styleable.KeyValueCell_keyText);
        if (!TextUtils.isEmpty(text)) {
            setKey(text);
        }
        text = array.getText(R.styleable.KeyValueCell_valueText);
        if (!TextUtils.isEmpty(text)) {
            setValue(text);
        }
        setKeyTextAppearance(array.getResourceId(R.styleable.KeyValueCell_keyTextAppearance, 0));
        setValueTextAppearance(array.getResourceId(R.styleable.KeyValueCell_valueTextAppearance, 0));
        setExpandable(array.getBoolean(R.styleable.KeyValueCell_expandable, mExpandable));
        array.recycle();
        // The cell and the toggle button share one listener instance, which onClick tells apart by
        // its view argument.
        setOnClickListener(getOnClickListener());
        setBackgroundResource(R.drawable.ripple);
    }

    @NonNull
    private View.OnClickListener getOnClickListener() {
        if (mOnClickListener == null) {
            mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the cell itself goes to the value listener when one is set. A
                    // click on the toggle button always toggles. In the DEFAULT state a click does
                    // nothing.
                    if (v == KeyValueCell.this && mValueOnClickListener != null) {
                        mValueOnClickListener.onClick(KeyValueCell.this);
                        return;
                    }
                    if (!mExpandable) {
                        return;
                    }
                    if (mState == STATE.EXPANDED) {
                        collapse();
                    } else if (mState == STATE.COLLAPSED) {
                        expand();
                    }
                }
            };
        }
        return mOnClickListener;
    }

    public boolean isExpandable() {
        return mExpandable;
    }

    public void setExpandable(boolean ex) {
        mExpandable = ex;
        if (mExpandable && mToggleImageView == null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), android.R.style.Widget_Material_Button_Borderless);
            mToggleImageView = new AppCompatImageButton(wrapper, null, R.attr.toolbarNavigationButtonStyle);
            mToggleImageView.setVisibility(GONE);
            // Pads the icon so it sits centered in a square touch target. For example, a touch
            // size of 48 and an icon of 24 give 13 on each side. Negative results are clamped to
            // 0.
            int paddingX = (mMinTouchSize - mIconSize) / 2 + 1;
            paddingX = Math.max(0, paddingX);
            int paddingY = (mMinTouchSize - mIconSize) / 2 + 1;
            paddingY = Math.max(0, paddingY);
            mToggleImageView.setPadding(paddingX, paddingY, paddingX, paddingY);
            addView(mToggleImageView);
            mToggleImageView.setOnClickListener(getOnClickListener());
        } else if (!mExpandable) {
            if (mToggleImageView != null) {
                removeView(mToggleImageView);
                mToggleImageView = null;
            }
        }
        updateState();
    }

    public int getLines() {
        return mLines;
    }

    /**
     * Sets the number of lines of the valueView in key value pair.
     * <p/>
     * When the number of lines is 0, which is the default value, the maximum number of lines
     * displayed in the collapsed state is {@value #MAX_LINES}. An invalid value resets the
     * number of lines to 0.
     *
     * @param lines the number of lines to be set in the KeyValueCell. This value must be from
     *              0 to {@value #MAX_LINES}.
     */
    public void setLines(int lines) {
        // An out-of-range count, such as 7, is logged and stored as 0.
        if (lines < 0 || lines > MAX_LINES) {
            logger.warn("lines: " + lines + " is invalid. It must be from 0 to " + MAX_LINES + ".");
            mLines = 0;
        } else {
            mLines = lines;
        }
        if (null != mValueView) {
            // 0 lifts the limit here, and updateState and renderState then settle the max lines
            // for the new state.
            switch (mLines) {
                case 0:
                    mValueView.setMaxLines(Integer.MAX_VALUE);
                    mValueView.setMinLines(1);
                    break;
                default:
                    mValueView.setLines(mLines);
                    break;
            }
            mValueLayout = obtainStaticLayout(mValueView);
        }
        updateState();
        invalidate();
        requestLayout();
    }

    public CharSequence getKey() {
        return mKey;
    }

    /**
     * Sets the text to be show in the object key view.
     * <code>setKey</code> can accept <code>Spanned</code> text with style specified.
     *
     * @param key the text for the key view of kevValueCell.
     */
    public void setKey(CharSequence key) {
        if (!TextUtils.isEmpty(key)) {
            // The key view is created once and kept after an empty key removes it from the cell.
            // Its text appearance therefore survives.
            if (null == mKeyView) {
                Context context = getContext();
                mKeyView = new AppCompatTextView(context);
                mKeyView.setSingleLine();
                mKeyView.setEllipsize(TextUtils.TruncateAt.END);
                if (0 != mKeyTextAppearance) {
                    setKeyTextAppearance(mKeyTextAppearance);
                }
            }
            if (!isChild(mKeyView)) {
                addView(mKeyView);
            }
        } else if (null != mKeyView && isChild(mKeyView)) {
            removeView(mKeyView);
        }

        // The text is set even when the key is empty and the view is detached. mKey always stores
        // what was passed.
        if (null != mKeyView) {
            mKeyView.setText(key);
        }
        mKey = key;
    }

    public CharSequence getValue() {
        return mValue;
    }

    /**
     * Sets the text to be show in the object value view.
     * <code>setValue</code> can accept <code>Spanned</code> text with style specified.
     *
     * @param value the text for the value view of kevValueCell.
     */
    public void setValue(CharSequence value) {
        if (!TextUtils.isEmpty(value)) {
            if (null == mValueView) {
                Context context = getContext();
                mValueView = new AppCompatTextView(context);

                // The new value view starts at the collapsed limit, so a long value first appears
                // collapsed.
                switch (mLines) {
                    case 0:
                        mValueView.setMaxLines(getCollapsedMaxLines());
                        mValueView.setMinLines(1);
                        break;
                    default:
                        mValueView.setLines(mLines);
                        break;
                }
                mValueView.setEllipsize(TextUtils.TruncateAt.END);
                // The appearance is applied before computeText, so the precomputed text uses the
                // final paint metrics.
                if (0 != mValueTextAppearance) {
                    setValueTextAppearance(mValueTextAppearance);
                }
                // The initial color follows whether a value click listener is already set,
                // matching setValueOnClickListener.
                if (mValueOnClickListener != null) {
                    mValueView.setTextColor(mActionColor);
                } else {
                    mValueView.setTextColor(mValueTextColor);
                }
            }
            if (!isChild(mValueView)) {
                addView(mValueView);
            }
        } else {
            // The value view is only detached and kept for reuse, so mValueView stays non-null
            // after the first non-empty value.
            if (mValueView != null && isChild(mValueView)) {
                removeView(mValueView);
            }
        }
        // mValue must be assigned before computeText, which reads it.
        mValue = value;
        computeText();
        updateState();
        invalidate();
        requestLayout();
    }

    private void computeText() {
        if (null != mValueView) {
            // The precompute params are taken from the view's current paint, so text appearance
            // changes made later are not reflected until computeText runs again.
            PrecomputedTextCompat.Params params = TextViewCompat.getTextMetricsParams(mValueView);
            PrecomputedTextCompat text = PrecomputedTextCompat.create(mValue == null ? "" : mValue, params);
            TextViewCompat.setPrecomputedText(mValueView, text);
            mValueLayout = obtainStaticLayout(mValueView);
        } else {
            mValueLayout = null;
        }
    }

    /**
     * Sets the text appearance from the specified style resource for the keyView.
     *
     * @param resid The style resource ID to apply to key view.
     */
    public void setKeyTextAppearance(@StyleRes int resid) {
        mKeyTextAppearance = resid;
        if (null != mKeyView) {
            mKeyView.setTextAppearance(getContext(), mKeyTextAppearance);
            // A text appearance can change the text size, so the spacing multiplier is recomputed
            // to keep the line height at mKeyLineHeight.
            mKeyView.setLineSpacing(0, Utility.getSpacingMultiplier(mKeyView.getPaint(), mKeyLineHeight));
        }
    }

    /**
     * Sets the text appearance from the specified style resource for the valueView.
     *
     * @param resid The style resource ID to apply to value view.
     */
    public void setValueTextAppearance(@StyleRes int resid) {
        mValueTextAppearance = resid;
        if (null != mValueView) {
            mValueView.setTextAppearance(getContext(), mValueTextAppearance);
            // Recomputed for the same reason, to keep the line height at mValueLineHeight.
            mValueView.setLineSpacing(0, Utility.getSpacingMultiplier(mValueView.getPaint(), mValueLineHeight));
        }
    }

    /**
     * Set a click listener to respond to clicks on the key value cell.
     * If the click listener is set, the value view's text color is set with the <code>action color</code>.
     * Otherwise, it is set with the <code>text color</code>.
     *
     * @param l The {@link View.OnClickListener} to respond to clicks on the key value cell
     */
    public void setValueOnClickListener(View.OnClickListener l) {
        if (null != mValueView) {
            if (l != null) {
                mValueView.setTextColor(mActionColor);
            } else {
                mValueView.setTextColor(mValueTextColor);
            }
        }
        mValueOnClickListener = l;
    }

    /**
     * Get the key {@link TextView} in keyValueCell.
     *
     * @return the key {@link TextView} in keyValueCell
     */
    public TextView getKeyView() {
        return mKeyView;
    }

    /**
     * Get the value {@link TextView} in keyValueCell.
     *
     * @return the value {@link TextView} in keyValueCell
     */
    public TextView getValueView() {
        return mValueView;
    }

    /**
     * Get the text appearance of the key {@link TextView} in keyValueCell.
     *
     * @return the text appearance of the key {@link TextView} in keyValueCell
     */
    public int getKeyTextAppearance() {
        return mKeyTextAppearance;
    }

    /**
     * Get the text appearance of the value {@link TextView} in keyValueCell.
     *
     * @return the text appearance of the value {@link TextView} in keyValueCell
     */
    public int getValueTextAppearance() {
        return mValueTextAppearance;
    }

    private StaticLayout obtainStaticLayout(TextView textView) {
        return obtainStaticLayout(textView.getText(), textView.getPaint(), textView.getMeasuredWidth(), textView.getMaxLines());
    }

    /**
     * Returns null for empty text or a non-positive width, as before the first measure pass. A
     * null layout forces the DEFAULT state until onMeasure rebuilds it with a real width.
     */
    private StaticLayout obtainStaticLayout(final CharSequence text, final TextPaint paint, final int width, final int maxLines) {
        StaticLayout layout = null;
        if (!TextUtils.isEmpty(text) && width > 0) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setMaxLines(maxLines).setEllipsize(TextUtils.TruncateAt.END);
            layout = builder.build();
        }
        return layout;
    }

    private int measureChildTextView(final TextView textView, final int parentWidthMeasureSpec, int widthUsed, final int height, final int heightMode) {
        // widthUsed is increased by the composite horizontal padding, so the text views get the
        // full width inside it.
        int paddingLeftRight = getCompositePaddingLeft() + getCompositePaddingRight();
        widthUsed += paddingLeftRight;
        // The text views always take the full available width
        final int widthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, widthUsed, LayoutParams.MATCH_PARENT);
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
        textView.measure(widthMeasureSpec, heightSpec);
        return textView.getMeasuredHeight();
    }

    private int getCompositePaddingLeft() {
        return getPaddingLeft() + mInternalPaddingLeft;
    }

    private int getCompositePaddingRight() {
        return getPaddingRight() + mInternalPaddingRight;
    }

    private int getCompositePaddingTop() {
        return getPaddingTop() + mInternalPaddingTop;
    }

    private int getCompositePaddingBottom() {
        return getPaddingBottom() + mInternalPaddingBottom;
    }

    /**
     * Null, GONE or detached children are skipped in both measure and layout.
     */
    private boolean shouldLayout(View view) {
        return view != null && (view.getVisibility() != GONE) && isChild(view);
    }

    private void measureChildFixed(View view, int fixedWidth, int fixedHeight) {
        view.measure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightUsed = mKeyLineHeight;
        int maxWidth = 0;
        int childState = 0;
        // These are the view's own padding plus the fixed internal padding read in init.
        int verticalPadding = getCompositePaddingTop() + getCompositePaddingBottom();
        int horizontalPadding = getCompositePaddingLeft() + getCompositePaddingRight();

        if (shouldLayout(mToggleImageView)) {
            measureChildFixed(mToggleImageView, mMinTouchSize, mMinTouchSize);
            maxWidth += mMinTouchSize;
        }

        if (shouldLayout(mKeyView)) {
            measureChildTextView(mKeyView, widthMeasureSpec, 0, mKeyLineHeight, MeasureSpec.AT_MOST);
            int keyMeasuredWidth = mKeyView.getMeasuredWidth();
            maxWidth += keyMeasuredWidth;
            childState = View.combineMeasuredStates(childState, mKeyView.getMeasuredState());
        }

        if (shouldLayout(mValueView)) {
            // The layout is rebuilt only when the measured width changes, since line breaks depend
            // on width. updateState then runs every pass so the toggle can appear once the real
            // width is known.
            int oldMeasuredWidth = mValueView.getMeasuredWidth();
            // Mode 0 is UNSPECIFIED, so the height follows the text and its line limits.
            int valueHeight = measureChildTextView(mValueView, widthMeasureSpec, 0, LayoutParams.WRAP_CONTENT, 0);
            int newMeasureWidth = mValueView.getMeasuredWidth();
            if (oldMeasuredWidth != newMeasureWidth) {
                mValueLayout = obtainStaticLayout(mValueView);
            }
            updateState();
            int valueWidth = mValueView.getMeasuredWidth();

            maxWidth = Math.max(valueWidth, maxWidth);
            childState = View.combineMeasuredStates(childState, mValueView.getMeasuredState());
            // With a key, heightUsed becomes the value view's top, placing the value baseline
            // mBaselineDistance below the key baseline. For example, key line height 20, key
            // height 18, key baseline 14, distance 24 and value baseline 16 give 1 + 14 + 24 - 16
            // = 23. onLayout uses the same formula, so both must change together.
            if (shouldLayout(mKeyView)) {
                int keyViewTop = (mKeyLineHeight - mKeyView.getMeasuredHeight()) / 2;
                heightUsed = keyViewTop + mKeyView.getBaseline() + mBaselineDistance - mValueView.getBaseline();
            } else {
                // Without a key, heightUsed stays at mKeyLineHeight plus mTinyMargin. This matches
                // the offset onLayout applies when the key is absent.
                valueHeight += mTinyMargin;
            }
            heightUsed += valueHeight;
        }

        int maxHeight = heightUsed + verticalPadding;

        maxWidth += horizontalPadding;

        // Check against our minimum width
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // The height is always exactly the content height plus padding, whatever the parent's
        // height spec allows.
        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, childState & View.MEASURED_STATE_MASK),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Derives the state from mValueLayout, which is built with the value view's current max lines.
     * If the laid-out text differs from mValue, the state is COLLAPSED. If it matches but has more
     * lines than the collapsed limit, the view is showing everything and the state is EXPANDED.
     * For example, with mLines 0 the limit is 6, so an 8-line layout gives EXPANDED. A null layout
     * or a non-expandable cell always gives DEFAULT.
     */
    private void updateState() {
        STATE state = mState;
        if (null == mValueLayout || !mExpandable) {
            mState = STATE.DEFAULT;
        } else if (mValue != null && mValueLayout != null && mValueLayout.getText() != null &&
                !mValue.toString().equals(mValueLayout.getText().toString())) {
            mState = STATE.COLLAPSED;
        } else {
            int lineCount = getCollapsedMaxLines();
            boolean ellipsized = mValueLayout.getLineCount() > lineCount;
            if (ellipsized) {
                mState = STATE.EXPANDED;
            } else {
                mState = STATE.DEFAULT;
            }
        }
        // The state is rendered only when it changes. expand, collapse and hideToggleButton call
        // computeText, which rebuilds mValueLayout but never calls updateState, so rendering
        // cannot re-enter here.
        if (state != mState) {
            renderState();
        }
    }

    private void renderState() {
        switch (mState) {
            case DEFAULT:
                hideToggleButton();
                break;
            case EXPANDED:
                expand();
                break;
            case COLLAPSED:
                collapse();
                break;
        }
    }

    /**
     * For example, mLines 0 gives 6 and mLines 3 gives 3.
     */
    private int getCollapsedMaxLines() {
        return mLines == 0 ? MAX_LINES : mLines;
    }

    /**
     * Called to expand the maximum lines. Expanding should be called when the content is too long
     * and it has been truncated to the maximum lines.
     */
    private void expand() {
        mState = STATE.EXPANDED;

        // The text is recomputed only when the limit actually changes, which avoids rebuilding the
        // layout on every render.
        if (Integer.MAX_VALUE != mValueView.getMaxLines()) {
            mValueView.setMaxLines(Integer.MAX_VALUE);
            computeText();
        }

        mToggleImageView.setVisibility(VISIBLE);
        mToggleImageView.setImageResource(R.drawable.ic_expand_less_black_24dp);
        // The icon, alpha, tint and description are reapplied on each switch because the image
        // resource is replaced.
        mToggleImageView.getDrawable().setAlpha(255);
        mToggleImageView.setColorFilter(mTintColor, PorterDuff.Mode.SRC_ATOP);
        mToggleImageView.setContentDescription(getResources().getString(R.string.collapse));
        invalidate();
        requestLayout();
    }

    /**
     * Called to collapse the maximum lines.
     */
    private void collapse() {
        mState = STATE.COLLAPSED;

        // Recomputes only when the collapsed limit differs from the current max lines.
        if (getCollapsedMaxLines() != mValueView.getMaxLines()) {
            mValueView.setMaxLines(getCollapsedMaxLines());
            computeText();
        }

        mToggleImageView.setVisibility(VISIBLE);
        mToggleImageView.setImageResource(R.drawable.ic_expand_more_black_24dp);
        mToggleImageView.getDrawable().setAlpha(255);
        mToggleImageView.setColorFilter(mTintColor, PorterDuff.Mode.SRC_ATOP);

        mToggleImageView.setContentDescription(getResources().getString(R.string.expand));
        invalidate();
        requestLayout();
    }

    /**
     * Hides the expanding button.
     */
    private void hideToggleButton() {
        mState = STATE.DEFAULT;
        // Returns the value view to the collapsed limit so a later state change starts from a
        // known line count.
        if (getCollapsedMaxLines() != mValueView.getMaxLines()) {
            mValueView.setMaxLines(getCollapsedMaxLines());
            computeText();
        }
        if (null != mToggleImageView) {
            mToggleImageView.setVisibility(GONE);
        }
        invalidate();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int myWidth = getWidth();
        int paddingLeft = getCompositePaddingLeft();
        int paddingRight = getCompositePaddingRight();
        int paddingTop = getCompositePaddingTop();
        int childRight = myWidth - paddingRight;
        int childLeft = paddingLeft;
        int layoutDirection = getLayoutDirection();
        boolean isLayoutRTL = layoutDirection == LAYOUT_DIRECTION_RTL;

        // The button's touch square extends paddingX past the content edge, so the icon itself
        // lines up with the content edge. It is also centered vertically on the key line.
        // childLeft or childRight is narrowed so the key text stops short of the button.
        if (shouldLayout(mToggleImageView)) {
            int paddingY = (mMinTouchSize - mKeyLineHeight) / 2;
            int paddingX = (mMinTouchSize - mIconSize) / 2;
            final AppCompatImageButton child = mToggleImageView;
            if (isLayoutRTL) {
                child.layout(paddingLeft - paddingX, paddingTop - paddingY, paddingLeft - paddingX + mMinTouchSize, paddingTop - paddingY + mMinTouchSize);
                childLeft += mMinTouchSize;
            } else {
                child.layout(childRight + paddingX - mMinTouchSize, paddingTop - paddingY, childRight + paddingX, paddingTop - paddingY + mMinTouchSize);
                childRight -= mMinTouchSize;
            }
        }

        if (shouldLayout(mKeyView)) {
            int height = mKeyView.getLineHeight();
            int textHeight = mKeyView.getMeasuredHeight();
            int childTop = paddingTop;
            // Centers the key text within its line height when the line height is taller than the
            // text.
            if (height > textHeight) {
                childTop += (height - textHeight) / 2;
            }
            int childBottom = childTop + textHeight;
            mKeyView.layout(childLeft, childTop, childRight, childBottom);
        } else {
            // With no key, the value is pushed down by a key line plus mTinyMargin. This keeps it
            // where it sits below a key, matching onMeasure.
            paddingTop += mKeyLineHeight;
            paddingTop += mTinyMargin;
        }

        if (shouldLayout(mValueView)) {
            final int childHeight = mValueView.getMeasuredHeight();
            int childTop = paddingTop;
            if (shouldLayout(mKeyView)) {
                childTop = mKeyView.getTop() + mKeyView.getBaseline() + mBaselineDistance - mValueView.getBaseline();
            }
            int childBottom = childTop + childHeight;
            // The value view spans the full content width, below the toggle button
            mValueView.layout(paddingLeft, childTop, myWidth - paddingRight, childBottom);
        }
    }

    /**
     * Views are kept after removal, so attachment is checked by parent rather than by null.
     */
    private boolean isChild(View child) {
        return child != null && child.getParent() == this;
    }

    AppCompatImageButton getToggleImageView() {
        return mToggleImageView;
    }

}
