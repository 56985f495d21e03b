package com.sap.cloud.mobile.fiori.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;

/**
 * The {@code Banner} can provide a view component with headline text, detail
 * image, dismiss button, confirm button and separator.
 *
 * <table border="1" summary="This table shows the banner XML attributes and corresponding description.">
 * <tr><th>XML Attribute</th><th>Property</th><th>functionality</th></tr>
 * <tr>
 *   <td><code>app:bannerDetailImageDescription</code></td>
 *   <td>string</td>
 *   <td>add a description for the thumbnail.</td>
 * </tr>
 * <tr>
 *   <td><code>app:bannerDetailImage</code></td>
 *   <td>drawable resource</td>
 *   <td>set a thumbnail icon.</td>
 * </tr>
 * <tr>
 *   <td><code>app:message</code></td>
 *   <td>string</td>
 *   <td>add a text message.</td>
 * </tr>
 * <tr>
 *   <td><code>app:messageTextAppearance</code></td>
 *   <td>style resource</td>
 *   <td>set message text appearance.</td>
 * </tr>
 * <tr>
 *   <td><code>app:confirmButtonText</code></td>
 *   <td>string</td>
 *   <td>set the confirm button.</td>
 * </tr>
 * <tr>
 *   <td><code>app:dismissButtonText</code></td>
 *   <td>string</td>
 *   <td>set the dismiss button.</td>
 * </tr>
 * <tr>
 *   <td><code>app:bannerButtonTextAppearance</code></td>
 *   <td>style resource</td>
 *   <td>set button text appearance.</td>
 * </tr>
 * <tr>
 *   <td><code>app:bannerButtonBackground</code></td>
 *   <td>background resource</td>
 *   <td>set button background.</td>
 * </tr>
 * <tr>
 *   <td><code>app:bannerLines</code></td>
 *   <td>int</td>
 *   <td>set the number of headline lines.</td>
 * </tr>
 * <tr>
 *   <td><code>app:bannerSeparatorEnabled</code></td>
 *   <td>boolean</td>
 *   <td>set separator enabled.</td>
 * </tr>
 * <tr>
 *   <td><code>app:bannerSeparatorColor</code></td>
 *   <td>color-hex</td>
 *   <td>set separator color.</td>
 * </tr>
 * </table>
 *
 */
public class Banner extends AbstractEntityCell {
    /**
     * Scale factor for single-line text.
     */
    public static final float ONE_LINE_MULT = 0.5f;

    /**
     * Scale factor for double-line text.
     */
    public static final float TWO_LINE_MULT = 1.5f;

    /**
     * Scale factor for triple-line text.
     */
    public static final float THREE_LINE_MULT = 2.5f;

    /**
     * Default duration of the dismiss animation.
     */
    public static final int DISMISS_DURATION = 250;

    /**
     * Default duration of the show animation.
     */
    public static final int SHOW_DURATION = 300;

    protected boolean mChangeInLines = false;

    protected boolean mIsShown = true;

    protected boolean mIsDismissing;

    protected boolean mIsAnimating;

    /**
     * The left and right padding for confirm button or dismiss button.
     */
    private int mButtonPaddingLeft;

    /**
     * The top and bottom padding for confirm button or dismiss button.
     */
    private int mButtonPaddingTop;

    private float mIconMargin;

    private float mSeparatorHeight;

    private float mTabletMargin;

    private Button mConfirmButton;

    private Button mDismissButton;

    protected boolean mOneButton;

    private View mSeparator;

    private Drawable mCachedDetailImage;

    private CharSequence mCachedDetailImageDescription;

    private CharSequence mCachedMessage;

    private int mCachedMessageTextAppearance;

    private CharSequence mCachedDismissButtonText;

    private CharSequence mCachedConfirmButtonText;

    private int mCachedBannerButtonTextAppearance;

    private int mCachedBannerButtonBackground;

    private int mCachedHeadlineLines;

    private boolean mCachedSeparatorEnabled;

    private int mCachedSeparatorColor;

    private AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Shared by show and dismiss. A dismiss hides the banner only after its animation
            // ends, so the view stays visible while it slides out.
            mIsAnimating = false;
            if (mIsDismissing) {
                mIsDismissing = false;
                setIsShown(false);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bannerStyle);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Banner);
    }

    public Banner(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Styled attributes are copied into the cached fields first because init() reads those
        // fields to build the headline, buttons and separator.
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Values come from the XML attributes first, then the theme's defStyleAttr
        // (R.attr.bannerStyle by default), then R.style.Banner. The TypedArray is recycled once
        // every value has been copied.
        final TypedArray arr = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.Banner,
                defStyleAttr,
                defStyleRes);

        mCachedDetailImage = arr.getDrawable(R.styleable.Banner_bannerDetailImage);
        mCachedDetailImageDescription = arr.getString(R.styleable.Banner_bannerDetailImageDescription);
        mCachedMessage = arr.getString(R.styleable.Banner_message);
        mCachedMessageTextAppearance = arr.getResourceId(R.styleable.Banner_messageTextAppearance, 0);
        mCachedDismissButtonText = arr.getString(R.styleable.Banner_dismissButtonText);
        mCachedConfirmButtonText = arr.getString(R.styleable.Banner_confirmButtonText);
        mCachedBannerButtonTextAppearance = arr.getResourceId(R.styleable.Banner_bannerButtonTextAppearance, 0);
        mCachedBannerButtonBackground = arr.getResourceId(R.styleable.Banner_bannerButtonBackground, 0);
        // mIsTablet is read during construction, so it must already hold its value when the
        // superclass constructor returns. Tablets default to 3 headline lines, phones to 4.
        if(mIsTablet) {
            mCachedHeadlineLines = arr.getInt(R.styleable.Banner_bannerLines, 3);
        } else {
            mCachedHeadlineLines = arr.getInt(R.styleable.Banner_bannerLines, 4);
        }
        mCachedSeparatorEnabled = arr.getBoolean(R.styleable.Banner_bannerSeparatorEnabled, true);
        mCachedSeparatorColor = arr.getColor(R.styleable.Banner_bannerSeparatorColor,
                getResources().getColor(R.color.sap_ui_list_border_color, getContext().getTheme()));

        arr.recycle();
    }

    /**
     * Initializes the default property settings of this banner.
     */
    protected void init() {
        // Initialize dimensions
        mIconMargin = getResources().getDimension(R.dimen.banner_icon_margin_bottom);
        mHeadlineHeight = getResources().getDimension(R.dimen.banner_headline_height);
        mTabletMargin = getResources().getDimension(R.dimen.banner_tablet_margin);
        mButtonPaddingLeft = (int) getResources().getDimension(R.dimen.banner_button_padding_left);
        mButtonPaddingTop = (int) getResources().getDimension(R.dimen.banner_button_padding_top);
        mSeparatorHeight = getResources().getDimension(R.dimen.banner_separator_height);

        // The lines are set to 4 first, and then the headline lines are set to the styled value.
        setLines(4);
        mDetailImageDescription = mCachedDetailImageDescription;
        if (mCachedDetailImage != null) {
            setDetailImage(mCachedDetailImage);
            setDetailImageDescription(mDetailImageDescription);
        }
        setHeadlineLines(mCachedHeadlineLines);
        setHeadlineTextAppearance(mCachedMessageTextAppearance);
        CharSequence message = mCachedMessage;
        if (!TextUtils.isEmpty(message)) {
            setHeadline(message);
        }

        // Both buttons share this one LayoutParams instance, so changing one button's params
        // changes the other's too.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mConfirmButton = new Button(getContext());
        mConfirmButton.setLayoutParams(params);
        mConfirmButton.setPadding(
                mButtonPaddingLeft,
                mButtonPaddingTop,
                mButtonPaddingLeft,
                mButtonPaddingTop);
        // Zero minimum sizes let the padding and text alone decide the button size, instead of the
        // platform minimums.
        mConfirmButton.setMinimumWidth(0);
        mConfirmButton.setMinWidth(0);
        mConfirmButton.setMinimumHeight(0);
        mConfirmButton.setMinHeight(0);

        // An empty or absent attribute leaves the button out of the view. Passing an empty string
        // to setConfirmButtonText directly adds a button with no text.
        if (!TextUtils.isEmpty(mCachedConfirmButtonText)) {
            setConfirmButtonText(mCachedConfirmButtonText);
        }

        mDismissButton = new Button(getContext());
        mDismissButton.setLayoutParams(params);
        mDismissButton.setPadding(
                mButtonPaddingLeft,
                mButtonPaddingTop,
                mButtonPaddingLeft,
                mButtonPaddingTop);
        mDismissButton.setMinimumWidth(0);
        mDismissButton.setMinWidth(0);
        mDismissButton.setMinimumHeight(0);
        mDismissButton.setMinHeight(0);

        if (!TextUtils.isEmpty(mCachedDismissButtonText)) {
            setDismissButtonText(mCachedDismissButtonText);
        }

        setButtonTextAppearance(mCachedBannerButtonTextAppearance);
        setButtonBackground(mCachedBannerButtonBackground);

        mSeparator = new View(getContext());
        setSeparatorColor(mCachedSeparatorColor);
        setSeparatorEnabled(mCachedSeparatorEnabled);
    }

    @Override
    protected int getMaxLines() {
        return 4;
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by {@link #measure(int, int)} and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     *
     * <p><em>CALLING THIS METHOD DIRECTLY IS DISCOURAGED, doing so can yield
     * unexpected results.</em></p>
     *
     * <p>When overriding this method, you must call
     * {@link #setMeasuredDimension(int, int)} to store the measured width and
     * height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass'
     * {@link #onMeasure(int, int)} is a valid use.</p>
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the
     *                          parent. The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the
     *                          parent. The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding comes from dimension resources on every pass, so padding set from outside is
        // overwritten. The float dimensions are truncated to whole pixels.
        int paddingLeft = (int) getResources().getDimension(R.dimen.banner_padding_left);
        int paddingRight = (int) getResources().getDimension(R.dimen.banner_padding_right);
        int paddingTop = (int) getResources().getDimension(R.dimen.banner_padding_top);
        int paddingBottom = (int) getResources().getDimension(R.dimen.banner_padding_bottom);
        setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Padding is added to the measured dimensions at the end
        int horizontalPadding = paddingLeft + paddingRight;
        int verticalPadding = paddingTop + paddingBottom;
        int childState = 0;
        mChangeInLines = false;

        // Reserve room for the detail image
        int detailImageWidth = 0;
        // Room for the image is its size plus the large margin on tablets, or plus the medium
        // margin on phones.
        if (shouldLayout(mDetailImageView)) {
            detailImageWidth = mIsTablet ? mImageSize + mLargeMargin : mImageSize
                    + mMediumMargin;
        }
        int w = detailImageWidth;
        int h = 0;
        // With both buttons, they are measured first and h starts as the taller one. Only tablets
        // add both widths, the small gap and the tablet margin to w. On phones the buttons sit on
        // their own row below the text, so they take no width from it.
        if (shouldLayout(mConfirmButton) && shouldLayout(mDismissButton)) {
            // Measure the confirm button
            mOneButton = false;
            measureChildWithMargins(mConfirmButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // Measure the dismiss button
            measureChildWithMargins(mDismissButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            h = Math.max(mConfirmButton.getMeasuredHeight(), mDismissButton.getMeasuredHeight());
            // We need to calculate the real width
            if (mIsTablet) {
                w = w + mConfirmButton.getMeasuredWidth() + mSmallMargin + mDismissButton.getMeasuredWidth() + (int) mTabletMargin;
            }
        } else if (shouldLayout(mConfirmButton)) {
            // Measure the confirm button
            mOneButton = true;
            // With a single button, the headline is first measured against the width left after
            // the image, before the button's width is known. Its line count then decides whether
            // the button sits beside the text or below it.
            mTitleWidth = getRemainedWidth(widthMeasureSpec, w);
            // Configure the headline layout parameters before measurement
            configureHeadlineLayout();
            if (shouldLayout(mHeadlineTextView)) {
                measureTextLayout(mHeadlineTextView, getTitleWidth());
                childState = combineMeasuredStates(childState,
                        mHeadlineTextView.getMeasuredState());
            }
            measureChildWithMargins(mConfirmButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            w = (mIsTablet ? (w + (int) mTabletMargin) : (w + mLargeMargin - mSmallMargin))
                    + mConfirmButton.getMeasuredWidth();
            // Only a one-line headline is measured again with the button width taken off. If the
            // narrower width makes it wrap, mChangeInLines is set so onLayout top-aligns the text
            // and the height makes room for the extra lines.
            if (getMessageLines() == 1) {
                mTitleWidth = getRemainedWidth(widthMeasureSpec, w);
                // Configure the headline layout parameters before measurement
                configureHeadlineLayout();
                if (shouldLayout(mHeadlineTextView)) {
                    measureTextLayout(mHeadlineTextView, getTitleWidth());
                    childState = combineMeasuredStates(childState,
                            mHeadlineTextView.getMeasuredState());
                }
                if (getMessageLines() > 1) {
                    mChangeInLines = true;
                }
            }
            // On phones the button goes below the text when there is an image or the text wraps,
            // so its width and margins are taken back out of w. Otherwise it shares the row with
            // the text, and the small margin comes off the height before the button height is
            // added.
            if (!mIsTablet) {
                if (shouldLayout(mDetailImageView) || getMessageLines() > 1) {
                    w = w + mSmallMargin - mLargeMargin - mConfirmButton.getMeasuredWidth();
                } else {
                    h = h - mSmallMargin;
                }
            }

            h = h + mConfirmButton.getMeasuredHeight();
        } else if (shouldLayout(mDismissButton)) {
            mOneButton = true;
            mTitleWidth = getRemainedWidth(widthMeasureSpec, w);
            // Configure the headline layout parameters before measurement
            configureHeadlineLayout();
            if (shouldLayout(mHeadlineTextView)) {
                measureTextLayout(mHeadlineTextView, getTitleWidth());
                childState = combineMeasuredStates(childState,
                        mHeadlineTextView.getMeasuredState());
            }

            // Measure the dismiss button
            measureChildWithMargins(mDismissButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            w = (mIsTablet ? (w + (int) mTabletMargin) : (w + mLargeMargin - mSmallMargin))
                    + mDismissButton.getMeasuredWidth();
            if (getMessageLines() == 1) {
                mTitleWidth = getRemainedWidth(widthMeasureSpec, w);
                // Configure the headline layout parameters before measurement
                configureHeadlineLayout();
                if (shouldLayout(mHeadlineTextView)) {
                    measureTextLayout(mHeadlineTextView, getTitleWidth());
                    childState = combineMeasuredStates(childState,
                            mHeadlineTextView.getMeasuredState());
                }

                if (getMessageLines() > 1) {
                    mChangeInLines = true;
                }
            }
            if (!mIsTablet) {
                if (shouldLayout(mDetailImageView) || getMessageLines() > 1) {
                    w = w + mSmallMargin - mLargeMargin - mDismissButton.getMeasuredWidth();
                } else {
                    h = h - mSmallMargin;
                }
            }

            h = h + mDismissButton.getMeasuredHeight();
        }

        // Measure the headline with the remaining width
        int titleWidth = getRemainedWidth(widthMeasureSpec, w);
        mTitleWidth = titleWidth;
        // Configure the headline layout parameters before measurement
        configureHeadlineLayout();
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());
            childState = combineMeasuredStates(childState,
                    mHeadlineTextView.getMeasuredState());
        }
        w = w + titleWidth;
        // Tablet height. If the text is taller than the buttons, use the text height, or the image
        // size if that is larger, plus the small margin. Otherwise use the image size plus the
        // small margin when the image is taller than the buttons, or else the button height, less
        // the small margin for a single line. Example: 2 lines of 20, buttons 36 tall and no image
        // gives 40 > 36, so h = 40 + small margin.
        if (mIsTablet) {
            h = (int)(getMessageLines() * mHeadlineHeight) > h
                    ? (shouldLayout(mDetailImageView) ? Math.max((int)(getMessageLines() * mHeadlineHeight), mImageSize)
                            : (int)(getMessageLines() * mHeadlineHeight)) + mSmallMargin
                    : (shouldLayout(mDetailImageView) && mImageSize > h ? mImageSize + mSmallMargin
                            : getMessageLines() > 1 ? h : h - mSmallMargin);
        } else {
            // Phone height. A wrapped message stacks the text, the message bottom margin and the
            // button row. A single line with an image stacks the icon margin and the image on top
            // of the button height.
            if (getMessageLines() == 1) {
                if (shouldLayout(mDetailImageView)) {
                    h = (int)(h + (mIconMargin + mImageSize));
                } else if (mChangeInLines) {
                    h = h + (int)(getMessageLines() * mHeadlineHeight)
                            + (int) getResources().getDimension(R.dimen.banner_message_margin_bottom);
                } else {
                    // Single line, no image, no wrap: the text and a lone button share the row, so
                    // the taller one wins. With two buttons, the min() works out to the text
                    // height, which is added again with the message margin because the button row
                    // then sits under the text.
                    h = Math.max(h, (int)(getMessageLines() * mHeadlineHeight));
                    if (!mOneButton) {
                        h += Math.min(h, (int)(getMessageLines() * mHeadlineHeight))
                                + (int) getResources().getDimension(R.dimen.banner_message_margin_bottom);
                    }
                }

            } else {
                h = h + (int)(getMessageLines() * mHeadlineHeight)
                        + (int) getResources().getDimension(R.dimen.banner_message_margin_bottom);
            }
        }

        w = Math.max(w + horizontalPadding, getSuggestedMinimumWidth());
        h = h + verticalPadding;

        // The width honours the parent's spec and the suggested minimum. The height is built from
        // h alone and is not resolved against heightMeasureSpec.
        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, childState &
                MEASURED_STATE_MASK),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Position and size the children of the view within the frame of the given
     * size.
     *
     * @param changed indicates whether this container's bounds changed.
     * @param left    left position, relative to parent.
     * @param top     top position, relative to parent.
     * @param right   right position, relative to parent.
     * @param bottom  bottom position relative to its parent.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int width = right - left;
        int height = getHeight();

        int paddingLeft = (int) getResources().getDimension(R.dimen.banner_padding_left);
        int paddingRight = (int) getResources().getDimension(R.dimen.banner_padding_right);
        int paddingTop = (int) getResources().getDimension(R.dimen.banner_padding_top);
        int paddingBottom = (int) getResources().getDimension(R.dimen.banner_padding_bottom);
        setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Inner edges move inwards as buttons are placed
        int innerLeft = isRTL ? paddingRight : paddingLeft;
        int innerRight = isRTL ? width - paddingLeft : width - paddingRight;
        final int innerBottom = height - paddingBottom;
        int messageAreaLeft = innerLeft;
        int messageAreaRight = innerRight;

        // Place the detail image
        if (shouldLayout(mDetailImageView)) {
            if (isRTL) {
                int l = innerRight - mImageSize;
                mDetailImageView.layout(l, paddingTop, innerRight, paddingTop + mImageSize);
                messageAreaRight = mIsTablet ? (l - mLargeMargin) : (l - mMediumMargin);
            } else {
                int l = innerLeft + mImageSize;
                mDetailImageView.layout(innerLeft, paddingTop, l, paddingTop + mImageSize);
                messageAreaLeft = mIsTablet ? (l + mLargeMargin) : (l + mMediumMargin);
            }
        }

        // buttonWidth ends up holding the width of the last button placed, which is the dismiss
        // button when both exist. The phone single-line headline uses it to leave room for that
        // button.
        int buttonWidth = 0;
        if (shouldLayout(mConfirmButton)) {
            buttonWidth = mConfirmButton.getMeasuredWidth();
            int buttonHeight = mConfirmButton.getMeasuredHeight();

            if (isRTL) {
                if (!mIsTablet) {
                    mConfirmButton.layout(innerLeft - mSmallMargin, innerBottom - buttonHeight,
                            innerLeft + buttonWidth - mSmallMargin, innerBottom);
                    innerLeft = innerLeft + buttonWidth;
                } else {
                    if (shouldLayout(mDetailImageView) && getMessageLines() == 1) {
                        int buttonTop = (int) getResources().getDimension(R.dimen.banner_icon_margin_bottom) + paddingTop;
                        int buttonBottom = buttonTop + buttonHeight;
                        mConfirmButton.layout(innerLeft, buttonTop, innerLeft + buttonWidth, buttonBottom);
                    } else {
                        mConfirmButton.layout(innerLeft, innerBottom - buttonHeight, innerLeft + buttonWidth, innerBottom);
                    }
                    if (mOneButton) {
                        innerLeft = innerLeft + buttonWidth;
                    } else {
                        innerLeft = innerLeft + buttonWidth + mSmallMargin;
                    }
                }
            } else {
                // On phones the confirm button reaches mSmallMargin past the inner end edge, into
                // the end padding. innerRight moves to the button's start without that shift.
                if (!mIsTablet) {
                    int l = innerRight - buttonWidth;
                    mConfirmButton.layout(l + mSmallMargin, innerBottom - buttonHeight, innerRight + mSmallMargin, innerBottom);
                    innerRight = l;
                } else {
                    // On tablets with an image and a one-line message, the buttons are placed the
                    // icon margin below the top padding instead of against the bottom edge.
                    if (shouldLayout(mDetailImageView) && getMessageLines() == 1) {
                        int buttonTop = (int) getResources().getDimension(R.dimen.banner_icon_margin_bottom) + paddingTop;
                        int buttonBottom = buttonTop + buttonHeight;
                        mConfirmButton.layout(innerRight - buttonWidth, buttonTop, innerRight, buttonBottom);
                    } else {
                        mConfirmButton.layout(innerRight - buttonWidth, innerBottom - buttonHeight, innerRight, innerBottom);
                    }

                    // Two buttons are separated by mSmallMargin. A single button leaves no gap.
                    if (mOneButton) {
                        innerRight = innerRight - buttonWidth;
                    } else {
                        innerRight = innerRight - buttonWidth - mSmallMargin;
                    }
                }
            }
        }


        if (shouldLayout(mDismissButton)) {
            buttonWidth = mDismissButton.getMeasuredWidth();
            int buttonHeight = mDismissButton.getMeasuredHeight();

            if (isRTL) {
                if (!mIsTablet) {
                    if (mOneButton) {
                        mDismissButton.layout(innerLeft - mSmallMargin, innerBottom - buttonHeight, innerLeft + buttonWidth - mSmallMargin, innerBottom);
                        innerLeft = innerLeft + buttonWidth - mSmallMargin;
                    } else {
                        mDismissButton.layout(innerLeft, innerBottom - buttonHeight, innerLeft + buttonWidth, innerBottom);
                        innerLeft = innerLeft + buttonWidth;
                    }
                } else {
                    if (shouldLayout(mDetailImageView) && getMessageLines() == 1) {
                        int buttonTop = (int) getResources().getDimension(R.dimen.banner_icon_margin_bottom) + paddingTop;
                        int buttonBottom = buttonTop + buttonHeight;
                        mDismissButton.layout(innerLeft, buttonTop, innerLeft + buttonWidth, buttonBottom);
                    } else {
                        mDismissButton.layout(innerLeft, innerBottom - buttonHeight, innerLeft + buttonWidth, innerBottom);
                    }
                    innerLeft = innerLeft + buttonWidth;
                }
            } else {
                if (!mIsTablet) {
                    // A lone dismiss button on phones gets the same mSmallMargin shift as a lone
                    // confirm button. With two buttons it sits directly before the confirm button.
                    if (mOneButton) {
                        int l = innerRight - buttonWidth;
                        mDismissButton.layout(l + mSmallMargin, innerBottom - buttonHeight, innerRight + mSmallMargin, innerBottom);
                        innerRight = l + mSmallMargin;
                    } else {
                        int l = innerRight - buttonWidth;
                        mDismissButton.layout(l, innerBottom - buttonHeight, innerRight, innerBottom);
                        innerRight = l;
                    }
                } else {
                    if (shouldLayout(mDetailImageView) && getMessageLines() == 1) {
                        int buttonTop = (int) getResources().getDimension(R.dimen.banner_icon_margin_bottom) + paddingTop;
                        int buttonBottom = buttonTop + buttonHeight;
                        mDismissButton.layout(innerRight - buttonWidth, buttonTop, innerRight, buttonBottom);
                    } else {
                        mDismissButton.layout(innerRight - buttonWidth, innerBottom - buttonHeight, innerRight, innerBottom);
                    }

                    innerRight = innerRight - buttonWidth;
                }
            }
        }

        if (shouldLayout(mHeadlineTextView)) {
            if (mOneButton || mIsTablet) {
                if (isRTL) {
                    if (!mIsTablet) {
                        if (getMessageLines() > 1 || mChangeInLines) {
                            mHeadlineTextView.layout(messageAreaLeft, paddingTop, messageAreaRight, paddingTop + (int)(getMessageLines() * mHeadlineHeight));
                        } else {
                            if (shouldLayout(mDetailImageView)) {
                                // Centres one line of text on the image. Example: mImageSize 40
                                // and mHeadlineHeight 20 give headlineTop = paddingTop + 10.
                                int headlineTop = (int)(paddingTop + (float)(mImageSize - getMessageLines() * mHeadlineHeight) / 2);
                                mHeadlineTextView.layout(messageAreaLeft, headlineTop, messageAreaRight, headlineTop + (int)(getMessageLines() * mHeadlineHeight));
                            } else {
                                // When a single line shares the row with the button on a phone,
                                // the text stops mMediumMargin short of the button on the button's
                                // side.
                                mHeadlineTextView.layout(messageAreaLeft + mMediumMargin + buttonWidth, paddingTop, messageAreaRight, paddingTop + (int)(getMessageLines() * mHeadlineHeight));
                            }
                        }
                    } else {
                        if (getMessageLines() > 1) {
                            // On tablets the text starts after the buttons plus mTabletMargin, the
                            // same gap onMeasure reserved.
                            mHeadlineTextView.layout(innerLeft + (int) mTabletMargin, paddingTop, messageAreaRight, paddingTop + (int)(getMessageLines() * mHeadlineHeight));
                        } else {
                            int headlineTop = paddingTop;
                            if (shouldLayout(mDetailImageView)) {
                                headlineTop = (int)(headlineTop + (float)(mImageSize - getMessageLines() * mHeadlineHeight) / 2);
                            }
                            mHeadlineTextView.layout(innerLeft + (int) mTabletMargin, headlineTop, messageAreaRight, headlineTop + (int)(getMessageLines() * mHeadlineHeight));
                        }
                    }
                } else {
                    if (!mIsTablet) {
                        if (getMessageLines() > 1 || mChangeInLines) {
                            mHeadlineTextView.layout(messageAreaLeft, paddingTop, messageAreaRight, paddingTop + (int)(getMessageLines() * mHeadlineHeight));
                        } else {
                            if (shouldLayout(mDetailImageView)) {
                                int headlineTop = (int)(paddingTop + (float)(mImageSize - getMessageLines() * mHeadlineHeight) / 2);
                                mHeadlineTextView.layout(messageAreaLeft, headlineTop, messageAreaRight, headlineTop + (int)(getMessageLines() * mHeadlineHeight));
                            } else {
                                mHeadlineTextView.layout(messageAreaLeft, paddingTop, messageAreaRight - mMediumMargin - buttonWidth, paddingTop + (int)(getMessageLines() * mHeadlineHeight));
                            }
                        }
                    } else {
                        if (getMessageLines() > 1) {
                            mHeadlineTextView.layout(messageAreaLeft, paddingTop, innerRight - (int) mTabletMargin, paddingTop + (int)(getMessageLines() * mHeadlineHeight));
                        } else {
                            int headlineTop = paddingTop;
                            if (shouldLayout(mDetailImageView)) {
                                headlineTop = (int)(headlineTop + (float)(mImageSize - getMessageLines() * mHeadlineHeight) / 2);
                            }
                            mHeadlineTextView.layout(messageAreaLeft, headlineTop, innerRight - (int) mTabletMargin, headlineTop + (int)(getMessageLines() * mHeadlineHeight));
                        }
                    }
                }
            } else {
                if (shouldLayout(mDetailImageView) && getMessageLines() == 1) {
                    int headlineTop = (int)(paddingTop + (float)(mImageSize - getMessageLines() * mHeadlineHeight) / 2);
                    mHeadlineTextView.layout(messageAreaLeft, headlineTop, messageAreaRight, headlineTop + (int)(getMessageLines() * mHeadlineHeight));
                } else {
                    mHeadlineTextView.layout(messageAreaLeft, paddingTop, messageAreaRight, paddingTop + (int)(getMessageLines() * mHeadlineHeight));
                }
            }
        }
        // The separator spans the full width along the bottom edge, ignoring padding.
        if (shouldLayout(mSeparator)) {
            mSeparator.layout(0, (int)(height - mSeparatorHeight), width, height);
        }
        // Padding is zeroed once the children are placed. Each measure and layout pass sets it
        // again from the dimension resources before using it.
        setPadding(0, 0, 0, 0);
    }

    /**
     * Gets the number of lines of message.
     *
     * @return the number of lines of message.
     */
    public int getMessageLines() {
        // Maps the headline's measured height to a line count by rounding to the nearest whole
        // line, with cut-offs at 0.5, 1.5 and 2.5 line heights. With mHeadlineHeight 20 the
        // cut-offs are 10, 30 and 50, so a measured height of 40 counts as 2 lines. Three or more
        // lines report as 2 on tablets. A missing headline, or one shorter than half a line, gives
        // 0. The result depends on the last measure pass, so a headline that has not been measured
        // yet gives 0.
        if (mHeadlineTextView != null) {
            int h = mHeadlineTextView.getMeasuredHeight();
            if (h >= (int) (THREE_LINE_MULT * mHeadlineHeight)) {
                return mIsTablet ? 2 : 3;
            }

            if (h >= (int) (TWO_LINE_MULT * mHeadlineHeight)) {
                return 2;
            }

            if (h >= (int) (ONE_LINE_MULT * mHeadlineHeight)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Sets the confirm button text; {@code null} removes the button.
     *
     * @param text The text.
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_confirmButtonText
     */
    public void setConfirmButtonText(CharSequence text) {
        // Only null removes the button. An empty string keeps it with empty text. The child check
        // stops the same button being added twice.
        if (null != text) {
            mConfirmButton.setText(text);
            if (!isChild(mConfirmButton)) {
                addSystemView(mConfirmButton);
            }
        } else if (isChild(mConfirmButton)) {
            removeView(mConfirmButton);
        }
    }

    /**
     * Sets the dismiss button text; {@code null} removes the button.
     *
     * @param text The text.
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_dismissButtonText
     */
    public void setDismissButtonText(CharSequence text) {
        if (null != text) {
            mDismissButton.setText(text);
            if (!isChild(mDismissButton)) {
                addSystemView(mDismissButton);
            }
        } else if (isChild(mDismissButton)) {
            removeView(mDismissButton);
        }
    }

    /**
     * Sets the listener for the confirm button.
     *
     * @param listener the listener.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        mConfirmButton.setOnClickListener(listener);
    }

    /**
     * Sets the listener for the dismiss button.
     *
     * @param listener the listener.
     */
    public void setDismissClickListener(View.OnClickListener listener) {
        mDismissButton.setOnClickListener(listener);
    }

    /**
     * Sets the text appearance of banner buttons from a resource identifier.
     *
     * @param resId The text appearance style resource identifier defined in
     *              {@code R.style}
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_bannerButtonTextAppearance
     */
    public void setButtonTextAppearance(int resId) {
        // setTextAppearance(int) requires API level 23.
        mConfirmButton.setTextAppearance(resId);
        mDismissButton.setTextAppearance(resId);
    }

    /**
     * Sets the button background.
     *
     * @param resId The background drawable resource identifier defined in
     *              {@code R.drawable}
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_bannerButtonBackground
     */
    public void setButtonBackground(int resId) {
        mConfirmButton.setBackgroundResource(resId);
        mDismissButton.setBackgroundResource(resId);
    }

    /**
     * Gets the confirm button.
     *
     * @return The confirm button.
     */
    public Button getConfirmButton() {
        return mConfirmButton;
    }

    /**
     * Gets the dismiss button.
     *
     * @return The dismiss button.
     */
    public Button getDismissButton() {
        return mDismissButton;
    }

    /**
     * Sets the text of the message from a string resource ID.
     *
     * @param resId The text resource.
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_message
     */
    public void setMessage(int resId) {
        setHeadline(getContext().getText(resId));
    }

    /**
     * Sets the text of the message.
     *
     * @param text The text.
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_message
     */
    public void setMessage(CharSequence text) {
        setHeadline(text);
    }

    /**
     * Sets the text appearance of the message from a resource identifier.
     *
     * @param resId The text appearance style resource.
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_messageTextAppearance
     */
    public void setMessageTextAppearance(int resId) {
        setHeadlineTextAppearance(resId);
    }

    /**
     * Get headline message view.
     *
     * @return The view.
     */
    public View getMessageView() {
        return getHeadlineView();
    }

    /**
     * Sets separator visibility.
     *
     * @param isShow Whether to display the separator.
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_bannerSeparatorEnabled
     */
    public void setSeparatorEnabled(boolean isShow) {
        if (isShow) {
            if (!isChild(mSeparator)) {
                addSystemView(mSeparator);
            }
        } else {
            if (isChild(mSeparator)) {
                removeView(mSeparator);
            }
        }
    }

    /**
     * Sets the separator color.
     *
     * @param color The separator color.
     * @attr ref com.sap.cloud.mobile.fiori.R.styleable#Banner_bannerSeparatorColor
     */
    public void setSeparatorColor(int color) {
        mSeparator.setBackgroundColor(color);
    }

    /**
     * Sets whether the banner is shown.
     *
     * @param isShown Whether to display the banner.
     */
    public void setIsShown(boolean isShown) {
        // mIsShown tracks the requested state. Hiding uses GONE, so the banner takes no space in
        // the layout.
        if (isShown) {
            mIsShown = true;
            setVisibility(VISIBLE);
        } else {
            mIsShown = false;
            setVisibility(GONE);
        }
    }

    /**
     * Queries whether the banner is shown.
     *
     * @return <code>true</code> if the banner is shown; <code>false</code> if
     * the banner is not shown.
     */
    public boolean getIsShown() {
        return mIsShown;
    }

    /**
     * Shows the banner by animation with default duration <b>{@value
     * #SHOW_DURATION}</b> and without animation delay.
     */
    public void show() {
        show(SHOW_DURATION, 0);
    }

    /**
     * Shows the banner by animation with specified duration and delay.
     *
     * @param duration Animation time (in milliseconds).
     * @param delay    Animation delay time (in milliseconds).
     */
    public void show(int duration, int delay) {
        // Calls made while an animation is running are ignored, not queued.
        if (!mIsAnimating) {
            setIsShown(true);
            // The banner is measured at the parent's full width with unbounded height to learn its
            // height before animating. The parent must be a ViewGroup and the layout params must
            // be MarginLayoutParams, or the casts throw.
            measure(
                    MeasureSpec.makeMeasureSpec(
                            ((ViewGroup) getParent()).getWidth(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int height = -getMeasuredHeight();
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // A zero duration shows the banner at once and clears any offset left by an earlier
            // dismiss.
            if (0 == duration) {
                setTranslationY(0);
                params.bottomMargin = 0;
            } else {
                // The banner starts shifted up by its own height. The matching negative bottom
                // margin cancels the space it takes in the parent, and both animate to 0 together.
                // Example: a height of 120 starts at translation -120 and bottomMargin -120.
                setTranslationY(height);
                params.bottomMargin = height;

                final ObjectAnimator animator = ObjectAnimator.ofFloat(this,
                        View.TRANSLATION_Y, height, 0);
                final ValueAnimator valAnimator = ValueAnimator.ofInt(height, 0);
                valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.bottomMargin = (Integer) valAnimator.getAnimatedValue();
                        // A margin change only takes effect on the next layout, so each animation
                        // frame requests one.
                        requestLayout();
                    }
                });

                final AnimatorSet set = new AnimatorSet();
                set.playTogether(animator, valAnimator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.setDuration(duration);
                set.setStartDelay(delay);
                set.addListener(mAnimatorListener);
                set.start();
            }
        }
    }

    /**
     * Dismisses the banner by animation with default duration <b>{@value
     * #DISMISS_DURATION}</b> and without animation delay.
     */
    public void dismiss() {
        dismiss(DISMISS_DURATION, 0);
    }

    /**
     * Dismisses the banner by animation with specified duration and delay.
     *
     * @param duration Animation time (in milliseconds).
     * @param delay    Animation delay time (in milliseconds).
     */
    public void dismiss(int duration, int delay) {
        if (!mIsAnimating) {
            // A zero duration hides the banner at once without touching translation or margin.
            // show() resets both.
            if (0 == duration) {
                setIsShown(false);
            } else {
                // The shared listener sets the banner gone only when this flag is set, so a
                // finished show leaves it visible.
                mIsDismissing = true;
                measure(
                        MeasureSpec.makeMeasureSpec(
                                ((ViewGroup) getParent()).getWidth(),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                final int height = -getMeasuredHeight();
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // The margin animates from its current value, so a dismiss right after show(0)
                // starts from 0.
                final int m = params.bottomMargin;

                final ObjectAnimator animator = ObjectAnimator.ofFloat(this,
                        View.TRANSLATION_Y, 0, height);

                final ValueAnimator valAnimator = ValueAnimator.ofInt(m, height);
                valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.bottomMargin = (Integer) valAnimator.getAnimatedValue();
                        requestLayout();
                    }
                });

                final AnimatorSet set = new AnimatorSet();
                set.playTogether(animator, valAnimator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.setDuration(duration);
                set.setStartDelay(delay);
                set.addListener(mAnimatorListener);
                set.start();
            }
        }
    }
}
