/*
 * Extends the appcompat SearchView with a scan button placed in the search edit frame, restyled
 * icons, and a background, text appearance, minimum height and content descriptions taken from
 * styled attributes. The scan button shows only while scanning is enabled and the query is empty.
 * A text watcher and setScanEnabled keep its visibility current. Tapping it starts
 * QRCodeReaderActivity for a result, passing the reader settings held at that moment. The
 * suggestion dropdown is sized to the view's width after each layout, or to the display width when
 * full-screen suggestions are on. The edit frame's start margin is set once, just before the first
 * measure.
 */
package com.sap.cloud.mobile.fiori.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.TextUtilsCompat;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.search.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FioriSearchView works as the SearchView but theming support it
 */
public class FioriSearchView extends SearchView {

    private final static Logger sLogger = LoggerFactory.getLogger(FioriSearchView.class);
    private static final String TAG = FioriSearchView.class.getCanonicalName();
    /**
     * Created in the constructor before the setup methods run, because setupMaterialVersion and
     * setupFioriVersion both configure it and add it to the layout.
     */
    private final ImageView mScanButton;
    private boolean mIsScanEnabled;
    /**
     * True until the first onMeasure, which clears it after adjusting the edit frame once.
     */
    private boolean mShouldAdjustEditFrame = true;
    private final SearchAutoComplete mSearchSrcTextView;

    private QRCodeReaderSettings mQRCodeReaderSettings;

    public FioriSearchView(Context context) {
        this(context, null);
    }

    public FioriSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.searchViewStyle);
    }

    public FioriSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must exist before setupMaterialVersion and setupFioriVersion are called below, since
        // both use it.
        mScanButton = new ImageView(context);

        // Looked up before setScanEnabled runs further down, which reads this field's text.
        mSearchSrcTextView = findViewById(R.id.search_src_text);
        // Due to frame layout, the view's position is not as same as the edit text view.
        // So specify the anchor view.
        mSearchSrcTextView.setDropDownAnchor(R.id.search_bar);

        setupMaterialVersion();
        setupFioriVersion();

        // Every value is read from this TypedArray before recycle() below; it must not be used
        // after that call.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FioriSearchView, defStyle, 0);
        mIsScanEnabled = a.getBoolean(R.styleable.FioriSearchView_scanEnabled, false);

        Drawable scanIcon = a.getDrawable(R.styleable.FioriSearchView_scanIcon);
        // Fallback scan icon, ic_scan tinted with search_icon_color, used only when the scanIcon
        // attribute is absent.
        Drawable placedHolderIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_scan, null));
        placedHolderIcon.setTint(getResources().getColor(R.color.search_icon_color, null));
        mScanButton.setImageDrawable(scanIcon == null ? placedHolderIcon : scanIcon);
        // Applies the attribute's scan flag against the current text, so the button starts visible
        // only if scanning is enabled and the query is empty.
        setScanEnabled(mIsScanEnabled);

        Drawable background = a.getDrawable(R.styleable.FioriSearchView_android_background);
        // Without a background attribute the view falls back to search_input_background_color; in
        // night mode it is replaced again further down.
        setBackground(background == null ? getResources().getDrawable(R.color.search_input_background_color, getContext().getTheme()) : background);
        setSearchTextAppearance(a.getResourceId(R.styleable.FioriSearchView_searchTextAppearance, R.style.FioriSearchView_TextAppearence));

        // Uses the minHeight attribute when set, otherwise the fiori_search_min_height dimension.
        int minHeight = (int) a.getDimension(R.styleable.FioriSearchView_android_minHeight, getResources().getDimension(R.dimen.fiori_search_min_height));
        setMinimumHeight(minHeight);

        // Each content description is applied only when its attribute is present, leaving the
        // default description otherwise.
        if (a.hasValue(R.styleable.FioriSearchView_scanIconContentDescription)) {
            setScanIconContentDescription(a.getString(R.styleable.FioriSearchView_scanIconContentDescription));
        }

        if (a.hasValue(R.styleable.FioriSearchView_searchContentDescription)) {
            setSearchContentDescription(a.getString(R.styleable.FioriSearchView_searchContentDescription));
        }

        if (a.hasValue(R.styleable.FioriSearchView_collapseButtonContentDescription)) {
            setCollapseButtonContentDescription(a.getString(R.styleable.FioriSearchView_collapseButtonContentDescription));
        }

        a.recycle();

        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit: typing "a" hides the scan button, and clearing the
                // field shows it again if scanning is enabled.
                boolean isEmptyText = TextUtils.isEmpty(mSearchSrcTextView.getText());
                updateScanButton(isEmptyText);
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        setOnScanBtnClickListener();

        setElevation(getElevation());

        // In night mode the background becomes the surface color for the current elevation,
        // overriding the background chosen above.
        if (Utility.isNightMode(getContext())) {
            setBackgroundColor(Utility.getTrueSurfaceColor(getContext(), getElevation()));
        }

        // Default reader settings: autofocus on, confirm screen skipped, barcode format 0;
        // setQRCodeReaderSettings can replace the whole object.
        mQRCodeReaderSettings = new QRCodeReaderSettings();
        mQRCodeReaderSettings.setAutoFocus(true);
        mQRCodeReaderSettings.setSkipConfirmScreen(true);
        mQRCodeReaderSettings.setBarcodeFormat(0);
    }

    private void updateScanButton(boolean isEmptyText) {
        // Visible only when both conditions hold; GONE removes the button from layout, so the edit
        // frame gives its space to the other children.
        int visibility = (mIsScanEnabled && isEmptyText) ? VISIBLE : GONE;
        mScanButton.setVisibility(visibility);
    }

    private void setOnScanBtnClickListener() {
        if(mScanButton != null) {
            mScanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings are read from the field at click time, so a
                    // setQRCodeReaderSettings call before the tap takes effect on that tap.
                    Intent intent = new Intent(getContext(), QRCodeReaderActivity.class);
                    mQRCodeReaderSettings.saveToIntent(intent);

                    // Resolves the host Activity from the view's context; if none is found the
                    // scan is not started and only an error is logged.
                    Activity activity = Utility.findActivity(v.getContext());
                    if (activity != null) {
                        activity.startActivityForResult(intent, 100);
                    } else {
                        Log.e(TAG, "Activity not found");
                    }
                }
            });
        }
    }

    public QRCodeReaderSettings getQRCodeReaderSettings() {
        return mQRCodeReaderSettings;
    }

    public void setQRCodeReaderSettings(QRCodeReaderSettings qrCodeReaderSettings) {
        mQRCodeReaderSettings = qrCodeReaderSettings;
    }

    /**
     * In this class the collapse button is the search_mag_icon view, the same view
     * setupMaterialVersion makes clickable.
     */
    public void setOnCollapseBtnClickListener(OnClickListener listener) {
        findViewById(androidx.appcompat.R.id.search_mag_icon).setOnClickListener(listener);
    }

    public void setCollapseIconDrawable(int drawableId) {
        ImageView collapseButtonView = findViewById(androidx.appcompat.R.id.search_mag_icon);
        collapseButtonView.setImageDrawable(getContext().getDrawable(drawableId));
    }

    public void setCollapseIconDrawable(Drawable drawable) {
        ImageView collapseButtonView = findViewById(androidx.appcompat.R.id.search_mag_icon);
        collapseButtonView.setImageDrawable(drawable);
    }

    @Deprecated
    public boolean isTablet() {
        // Compares the smallest screen width against 600dp; for example 411 gives false and 720
        // gives true.
        return getResources().getConfiguration().smallestScreenWidthDp >=600;
    }

    /**
     * Whether the bar code scanning button in the FioriSearchView is enabled
     *
     * @return boolean, true for bar Code scanning button is visible
     */
    public boolean isScanEnabled() {
        return mIsScanEnabled;
    }

    /**
     * Set the bar scan button visible or not.
     */
    public void setScanEnabled(boolean enabled) {
        // Stores the flag and immediately recomputes visibility from the current text, so enabling
        // scanning while text is present keeps the button hidden until the field is cleared.
        mIsScanEnabled = enabled;
        updateScanButton(TextUtils.isEmpty(mSearchSrcTextView.getText()));
    }

    private void setupFioriVersion() {
        LinearLayout layout = findViewById(R.id.search_edit_frame);
        // Inserts the scan button just before the edit frame's last child; with three children it
        // lands at index 2.
        layout.addView(mScanButton, layout.getChildCount() - 1);

        // To remove the default background from EditText.
        findViewById(R.id.search_plate).setBackground(null);
        // To remove the default background from (submit button + edit text + voice button)
        findViewById(R.id.submit_area).setBackground(null);
    }

    /**
     * Sets the edit frame's start margin and the search text's start padding depending on
     * whether the magnify icon is shown.
     */
    private void adjustMarginsForEditFrame() {
        // Reads the mag icon's visibility once, when called from the first onMeasure; later
        // visibility changes do not re-adjust the margins.
        LinearLayout editFrame = findViewById(R.id.search_edit_frame);

        // Copies the current layout params so the frame's width and height are kept while the
        // margin and weight change.
        LinearLayout.LayoutParams editFrameParam = new LinearLayout.LayoutParams(editFrame.getLayoutParams());
        ImageView magIcon = findViewById(R.id.search_mag_icon);
        boolean isShowingMagIcon = shouldLayout(magIcon);

        if (isShowingMagIcon) {
            // Chooses the side from the default locale's layout direction: in a right-to-left
            // locale the start margin is the right margin, otherwise the left one.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_RTL) {
                editFrameParam.rightMargin = (int) getResources().getDimension(R.dimen.search_view_edit_plate_start_margin);
            } else {
                editFrameParam.leftMargin = (int) getResources().getDimension(R.dimen.search_view_edit_plate_start_margin);
            }

            mSearchSrcTextView.setPaddingRelative((int) getResources().getDimension(R.dimen.search_view_text_padding_start),
                                                  mSearchSrcTextView.getPaddingTop(),
                                                  mSearchSrcTextView.getPaddingEnd(),
                                                  mSearchSrcTextView.getPaddingBottom());
        } else {
            // To remove the margins and paddings as mag icon is hidden.
            mSearchSrcTextView.setPaddingRelative(0,
                                                  mSearchSrcTextView.getPaddingTop(),
                                                  mSearchSrcTextView.getPaddingEnd(),
                                                  mSearchSrcTextView.getPaddingBottom());
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_RTL) {
                editFrameParam.rightMargin = 0;
            } else {
                editFrameParam.leftMargin = 0;
            }
        }
        // Weight 1 lets the edit frame take the remaining width of its parent row.
        editFrameParam.weight = 1.0f;
        editFrame.setLayoutParams(editFrameParam);
    }

    protected boolean shouldLayout(final View view) {
        // An INVISIBLE view still counts as laid out; only null or GONE returns false.
        return view != null && view.getVisibility() != View.GONE;
    }

    protected void setupMaterialVersion() {
        int searchIconWidth = (int) getContext().getResources().getDimension(R.dimen.fiori_search_icon_width);
        int paddingPlain = (int) getContext().getResources().getDimension(R.dimen.fiori_search_std_padding);
        TypedValue selectableBackground = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableBackground, true);

        // One params instance is shared by the voice, go, mag and scan icons: the fixed icon width
        // and a height of -1, which is MATCH_PARENT, centered.
        LinearLayout.LayoutParams searchItemLayoutParam = new LinearLayout.LayoutParams(searchIconWidth, -1);
        searchItemLayoutParam.gravity = Gravity.CENTER;

        ImageView searchVoiceIcon = findViewById(R.id.search_voice_btn);
        searchVoiceIcon.setLayoutParams(searchItemLayoutParam);
        searchVoiceIcon.setPadding(paddingPlain, searchVoiceIcon.getPaddingTop(), paddingPlain, searchVoiceIcon.getPaddingBottom());
        searchVoiceIcon.setMinimumWidth(searchIconWidth);
        // selectableBackground was resolved from the theme above; its resourceId gives each icon
        // the theme's touch feedback background.
        searchVoiceIcon.setBackground(getResources().getDrawable(selectableBackground.resourceId, getContext().getTheme()));
        searchVoiceIcon.setColorFilter(getResources().getColor(R.color.search_icon_color, getContext().getTheme()));

        ImageView searchGoIcon = findViewById(R.id.search_go_btn);
        searchGoIcon.setLayoutParams(searchItemLayoutParam);
        searchGoIcon.setPadding(paddingPlain, searchGoIcon.getPaddingTop(), paddingPlain, searchGoIcon.getPaddingBottom());
        searchGoIcon.setMinimumWidth(searchIconWidth);
        searchGoIcon.setBackground(getResources().getDrawable(selectableBackground.resourceId, getContext().getTheme()));
        searchGoIcon.setColorFilter(getResources().getColor(R.color.search_icon_color, getContext().getTheme()));

        ImageView searchMagIcon = findViewById(R.id.search_mag_icon);
        searchMagIcon.setLayoutParams(searchItemLayoutParam);
        searchMagIcon.setPadding(paddingPlain, searchMagIcon.getPaddingTop(), paddingPlain, searchMagIcon.getPaddingBottom());
        searchMagIcon.setMinimumWidth(searchIconWidth);
        searchMagIcon.setBackground(getResources().getDrawable(selectableBackground.resourceId, getContext().getTheme()));
        searchMagIcon.setColorFilter(getResources().getColor(R.color.search_icon_color, getContext().getTheme()));
        searchMagIcon.setClickable(true);

        mScanButton.setLayoutParams(searchItemLayoutParam);
        mScanButton.setPadding(paddingPlain, mScanButton.getPaddingTop(), paddingPlain, mScanButton.getPaddingBottom());
        mScanButton.setMinimumWidth(searchIconWidth);
        mScanButton.setBackground(getResources().getDrawable(selectableBackground.resourceId, getContext().getTheme()));

        // These params replace the shared icon params on search_mag_icon, since it is set last, so
        // that view ends up wrap-content wide with fiori_search_bar_start_margin as its end
        // margin.
        LinearLayout.LayoutParams editPlateLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        editPlateLayoutParam.setMarginEnd((int) getResources().getDimension(R.dimen.fiori_search_bar_start_margin));
        View editPlate = findViewById(androidx.appcompat.R.id.search_mag_icon);
        editPlate.setLayoutParams(editPlateLayoutParam);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Set the dropdown view width
        mSearchSrcTextView.setDropDownWidth(getWidth());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Done before super.onMeasure so the new margins and weight are part of the first measure
        // pass.
        if (mShouldAdjustEditFrame) {
            // Adjust the edit frame once, before the first measure pass.
            adjustMarginsForEditFrame();
            mShouldAdjustEditFrame = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Layout change listeners run after onLayout, so when registered this display-width setting
     * overrides the view-width one from onLayout.
     */
    private OnLayoutChangeListener mOnLayoutChangeListenerFullScreen = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mSearchSrcTextView.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        }
    };

    /**
     * Passing true registers the listener and false removes it; turning it off lets onLayout alone
     * set the dropdown width again.
     */
    public void setFullScreenSuggestion(boolean fullScreenSuggestion){
        if (fullScreenSuggestion) {
            addOnLayoutChangeListener(mOnLayoutChangeListenerFullScreen);
        } else {
            removeOnLayoutChangeListener(mOnLayoutChangeListenerFullScreen);
        }
    }

    public void setScanIcon(@DrawableRes int resId) {
        mScanButton.setImageResource(resId);
    }

    public void setScanIcon(Drawable drawable){
        mScanButton.setImageDrawable(drawable);
    }

    /**
     * @param description Scan icon's content description
     */
    public void setScanIconContentDescription(CharSequence description) {
        mScanButton.setContentDescription(description);
    }

    /**
     * @param description Search text field's content description
     */
    public void setSearchContentDescription(CharSequence description) {
        mSearchSrcTextView.setContentDescription(description);
    }

    /**
     * @param description Collapse icon's content description
     */
    public void setCollapseButtonContentDescription(CharSequence description) {
        View collapseButtonView = findViewById(androidx.appcompat.R.id.search_mag_icon);
        // Skipped silently when the collapse button view is not found.
        if(collapseButtonView != null) {
            collapseButtonView.setContentDescription(description);
        }
    }

    /**
     * @param resId The resource identifier of a style resource that supplies
     *              text appearance attributes
     */
    public void setSearchTextAppearance(@StyleRes int resId) {
        mSearchSrcTextView.setTextAppearance(resId);
    }
}
