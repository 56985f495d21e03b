package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.sap.cloud.mobile.fiori.R;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SliderFormCell is comprised of the Key TextView, Display Value TextView, Start Label TextView,
 * SeekBar, and End Label EditText.
 */

public class SliderFormCell extends FormCellMetadataLayout implements FormCell<Integer>, SupportsKey, InlineValidation {


    private static Logger sLogger = LoggerFactory.getLogger(SliderFormCell.class);

    /**
     * Layout that contains most of the sub views aligned horizontally.
     */
    @Nonnull
    private final LinearLayout mSeekBarLayout;

    /**
     * The flex box layout that represents the header of the form cell and holds the key and the display value.
     */
    private FlexboxLayout mSliderHeaderLayout;

    /**
     * Slider view used to show the slider bar located within the layout
     */
    @Nonnull
    private final AppCompatSeekBar mSlider;

    /**
     * The min value of the slider
     */
    private int mMinValue;


    /**
     * TextView to display value
     */
    private TextView mDisplayValueView;

    /**
     * The text appearance for mDisplayValueView
     */
    private int mDisplayValueTextAppearance;

    /**
     * EditText used to show the end label written to the right of the slider bar
     */
    private EditText mEndLabelView;

    /**
     * The text appearance for mEndLabelView
     */
    private int mEndLabelTextAppearance;

    /**
     * The text appearance for mStartLabelView
     */
    private int mStartLabelTextAppearance;

    /**
     * TextView displayed to the left of the slider bar
     */
    private TextView mStartLabelView;

    /**
     * Listener notified when the slider value changes
     */
    private CellValueChangeListener<Integer> mCellValueChangeListener;

    public SliderFormCell(Context context) {
        this(context, null);
    }

    /**
     * Setup required views and initialize values from xml file
     *
     * @param context Context in which the view is running.
     * @param attrs   Corresponding attributes such as startLabelText, endLabelText, displayValue, value, maximumValue etc.
     */
    public SliderFormCell(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderFormCell(final Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Setup required views and initialize values from xml file
     *
     * @param context Context in which the view is running.
     * @param attrs   Corresponding attributes such as startLabelText, endLabelText, displayValue, value, maximumValue etc.
     */
    public SliderFormCell(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);


        mSeekBarLayout = new LinearLayout(context, attrs);
        mSeekBarLayout.setMinimumHeight((int) (getResources().getDimension(R.dimen.formcell_height_min)));
        mSeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A generated id is unique within the process, so several cells in one hierarchy never
        // share child ids.
        mSeekBarLayout.setId( generateViewId() );

        LinearLayout.LayoutParams lpMatchParentWidth = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSeekBarLayout.setLayoutParams(lpMatchParentWidth);

        // The same params object is handed to mSlider below, so this gravity and weight take
        // effect for the slider. mSeekBarLayout holds the same instance until adjustMargins gives
        // it a fresh one.
        lpMatchParentWidth.gravity = Gravity.CENTER_VERTICAL;
        lpMatchParentWidth.weight = 1.0f;

        // Passing attrs lets the seek bar read its own standard attributes from the same XML
        // element.
        mSlider = new AppCompatSeekBar(getContext(), attrs);
        mSlider.setLayoutParams(lpMatchParentWidth);
        mSlider.setId( generateViewId() );
        mSlider.setPadding(mSlider.getPaddingStart(),0, mSlider.getPaddingEnd(),0);

        setupHeaderLayout();
        // Index 0 keeps the header above the seek bar layout, ahead of any views the superclass
        // has added.
        addView(mSliderHeaderLayout, 0);
        addView(mSeekBarLayout);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderFormCell, 0,0);

        setStartLabelEnabled(a.getBoolean(R.styleable.SliderFormCell_startLabelEnabled, true));
        setEndLabelEnabled(a.getBoolean(R.styleable.SliderFormCell_endLabelEnabled, true));
        setDisplayValueEnabled(a.getBoolean(R.styleable.SliderFormCell_displayValueEnabled, true));
        setKeyEnabled(a.getBoolean(R.styleable.SliderFormCell_keyEnabled, true));
        setEditable(a.getBoolean(R.styleable.SliderFormCell_isEditable, true));
        setEndLabelEditControl(a.getBoolean(R.styleable.SliderFormCell_endLabelEditControl, true));

        setDisplayValueTextAppearance(a.getResourceId(R.styleable.SliderFormCell_displayValueTextAppearance, R.style.TextAppearance_Fiori_Body1));
        setStartLabelTextAppearance(a.getResourceId(R.styleable.SliderFormCell_startLabelTextAppearance, R.style.TextAppearance_Fiori_Body1));
        setEndLabelTextAppearance(a.getResourceId(R.styleable.SliderFormCell_endLabelTextAppearance, R.style.TextAppearance_Fiori_Body1));
        setKeyTextAppearance(a.getResourceId(R.styleable.SliderFormCell_keyTextAppearance, R.style.TextAppearance_Fiori_Formcell_FormCellKey));


        // An explicit XML tint wins. Otherwise thumb and progress share one theme color.
        if (a.hasValue(R.styleable.SliderFormCell_android_thumbTint)) {
            setThumbTintList(a.getColorStateList(R.styleable.SliderFormCell_android_thumbTint));
        } else
            setThumbTintList(getResources().getColorStateList(R.color.sap_ui_thumb_color, context.getTheme()));

        if(a.hasValue(R.styleable.SliderFormCell_android_progressTint)){
            setProgressTintList(a.getColorStateList(R.styleable.SliderFormCell_android_progressTint));
        } else
            setProgressTintList(getResources().getColorStateList(R.color.sap_ui_thumb_color, context.getTheme()));

        if(a.hasValue(R.styleable.SliderFormCell_android_progressBackgroundTint))
            setProgressBackgroundTintList(a.getColorStateList(R.styleable.SliderFormCell_android_progressBackgroundTint));
        else
            setProgressBackgroundTintList(getResources().getColorStateList(R.color.sap_ui_slider_background_tint, context.getTheme()));

        // The enable setters above must run first. These text setters do nothing for a view that
        // was never created, so text for a disabled key or label is dropped.
        setKey(a.getString(R.styleable.SliderFormCell_key));
        setStartLabelText(a.getString(R.styleable.SliderFormCell_startLabelText));
        setEndLabelText(a.getString(R.styleable.SliderFormCell_endLabelText));
        setDisplayValue(a.getString(R.styleable.SliderFormCell_displayValue));

        setStartLabelIcon(a.getResourceId(R.styleable.SliderFormCell_startLabelIcon, 0));
        setStartLabelSingleLine(a.getBoolean(R.styleable.SliderFormCell_startLabelSingleLine, true));

        // The maximum comes first, so the seek bar does not clamp the value to its default max.
        setMaximumValue(a.getInteger(R.styleable.SliderFormCell_maximumValue, 100));
        // Writes the value into the end label when that label is editable and has no left
        // drawable. This replaces any endLabelText set just above.
        setValue(a.getInteger(R.styleable.SliderFormCell_value, 0));
        setMinimumValue(a.getInteger(R.styleable.SliderFormCell_minimumValue, 0));

        // Runs after setEditable, and both end in setEnabled, so android:enabled decides the final
        // state when the two attributes differ.
        setEnabled(a.getBoolean(R.styleable.SliderFormCell_android_enabled, true));


        // Only attributes actually present in the XML are visited. The error, background, icon and
        // ems setters are therefore called only when set there, and their defaults are left alone
        // otherwise.
        int count = a.getIndexCount();
        for (int i =0; i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.SliderFormCell_key) {
                setKey(a.getString(R.styleable.SliderFormCell_key));
            }
            else if (attr == R.styleable.SliderFormCell_displayValue) {
                setDisplayValue(a.getString(R.styleable.SliderFormCell_displayValue));
            }
            else if (attr == R.styleable.SliderFormCell_displayValueTextAppearance) {
                setDisplayValueTextAppearance(a.getResourceId(R.styleable.SliderFormCell_displayValueTextAppearance, R.style.TextAppearance_Fiori_Body1));
            }
            else if (attr == R.styleable.SliderFormCell_displayValueTextAppearance) {
                setDisplayValueTextAppearance(a.getResourceId(R.styleable.SliderFormCell_displayValueTextAppearance, R.style.FioriTextStyle_Caption));
            }
            else if (attr == R.styleable.SliderFormCell_keyTextAppearance) {
                setKeyTextAppearance(a.getResourceId(R.styleable.SliderFormCell_keyTextAppearance, R.style.TextAppearance_Fiori_Formcell_FormCellKey));
            }
            else if (attr == R.styleable.SliderFormCell_error) {
                setError(a.getString(R.styleable.SliderFormCell_error));
            }
            else if (attr == R.styleable.SliderFormCell_errorTextAppearance) {
                setErrorTextAppearance(a.getResourceId(R.styleable.SliderFormCell_errorTextAppearance, R.style.TextAppearance_Fiori_Formcell_Error));
            }
            else if (attr == R.styleable.SliderFormCell_endLabelBackground) {
                setEndLabelBackground(a.getDrawable(R.styleable.SliderFormCell_endLabelBackground));
            }
            else if (attr == R.styleable.SliderFormCell_endLabelIcon) {
                // Setting the end label icon also clears the end label text.
                setEndLabelIcon(a.getResourceId(R.styleable.SliderFormCell_endLabelIcon, 0));
            }
            else if (attr == R.styleable.SliderFormCell_startLabelEms) {
                setStartLabelEms(a.getInt(R.styleable.SliderFormCell_startLabelEms, 0));
            }
            else if (attr == R.styleable.SliderFormCell_endLabelEms){
                setEndLabelEms(a.getInt(R.styleable.SliderFormCell_endLabelEms, 0));
            }
        }

        // The TypedArray must not be read after this.
        a.recycle();

        // Registered only after all XML values are applied, so the constructor's setValue calls
        // neither notify mCellValueChangeListener nor overwrite the display value taken from XML.
        mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The minimum is not a bound of the SeekBar itself. It is enforced only here, by
                // moving the thumb back, and that setProgress call runs this listener again with
                // mMinValue, so this run stops here.
                if (progress < mMinValue) {
                    mSlider.setProgress(mMinValue);
                    return;
                }

                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(progress);
                    setDisplayValue(mCellValueChangeListener.updatedDisplayText(progress));
                }
                else {
                    setDisplayValue(Integer.toString(progress));
                }
                updateEndLabelView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Setup Start Label
     * @param isEnabled state of start label
     */
    public void setStartLabelEnabled(boolean isEnabled) {
        if(isEnabled){
            // Created once and then reused. Disabling only hides the view, so its text, icon and
            // appearance survive being enabled again.
            if(mStartLabelView == null) {
                mStartLabelView = new AppCompatTextView(getContext());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.gravity = Gravity.CENTER_VERTICAL;
                params.weight = 0.0f;

                mStartLabelView.setLayoutParams(params);
                mStartLabelView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                // setTextAppearance comes after this, so a textColor in that style replaces this
                // color.
                mStartLabelView.setTextColor(getResources().getColor(R.color.sap_ui_base_text, getContext().getTheme()));
                // On the first call from the constructor the appearance field is still unset.
                // setStartLabelTextAppearance runs afterwards and applies the real style to this
                // view.
                mStartLabelView.setTextAppearance(mStartLabelTextAppearance);
                mStartLabelView.setId( generateViewId() );
            }
            mStartLabelView.setVisibility(VISIBLE);
        }
        else{
            if(mStartLabelView != null)
                mStartLabelView.setVisibility(GONE);
        }
        setupSeekBarLayout();
    }

    /**
     * Setup Display value
     * @param isEnabled state of displayValue
     */
    public void setDisplayValueEnabled(boolean isEnabled) {
        if(isEnabled){
            // setupDisplayValue also adds the new view to the header.
            if(mDisplayValueView == null) {
                setupDisplayValue();
            }
            mDisplayValueView.setVisibility(VISIBLE);
        }
        else if (mDisplayValueView != null){
            mDisplayValueView.setVisibility(GONE);
        }

        // The header visibility depends on this view, so it is re-evaluated on every toggle.
        updateHeader();
    }

    private void setupDisplayValue() {
        mDisplayValueView = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        mDisplayValueView.setMinHeight((int) (getResources().getDimension(R.dimen.slider_formcell_display_value_min_height)));
        mDisplayValueView.setTextColor(getResources().getColor(R.color.sap_ui_base_text, getContext().getTheme()));
        mDisplayValueView.setTextAppearance(mDisplayValueTextAppearance);
        mDisplayValueView.setLayoutParams(params);
        mDisplayValueView.setId( generateViewId() );
        mDisplayValueView.setGravity(Gravity.CENTER_VERTICAL);

        // The params object is already attached, so setting gravity here still applies.
        params.gravity = Gravity.END;
        // Guards callers that run before the constructor has built the header.
        if (mSliderHeaderLayout == null)
            setupHeaderLayout();
        mSliderHeaderLayout.addView(mDisplayValueView);
    }

    @Override
    protected void setLabelEnabled(boolean enabled) {
        super.setLabelEnabled(enabled);
        updateHeader();
    }

    private void setupHeaderLayout() {
        if (mSliderHeaderLayout == null) {
            mSliderHeaderLayout = new FlexboxLayout(getContext());
            // Starts hidden; updateHeader shows it once the key or display value is visible.
            mSliderHeaderLayout.setVisibility(GONE);
            // Wrapping with at most two lines and SPACE_BETWEEN puts the key and display value on
            // one row when they fit, and on two rows otherwise. The divider only shows between
            // those rows.
            mSliderHeaderLayout.setFlexWrap(FlexWrap.WRAP);
            mSliderHeaderLayout.setJustifyContent(JustifyContent.SPACE_BETWEEN);
            mSliderHeaderLayout.setMaxLine(2);
            LinearLayout.LayoutParams sliderHeaderLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mSliderHeaderLayout.setLayoutParams(sliderHeaderLayoutParams);
            mSliderHeaderLayout.setDividerDrawable(getResources().getDrawable(R.drawable.slider_form_cell_divider, getContext().getTheme()));
            mSliderHeaderLayout.setShowDividerHorizontal(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
            // The label view can exist before the header does, so it is put in as the first child.
            // Key stays left and display value right.
            if (mLabelTextView != null)
                mSliderHeaderLayout.addView(mLabelTextView);
        }
    }

    private void updateHeader() {
        if (mSliderHeaderLayout != null) {
            // A disabled key counts as GONE whatever the label view's own visibility is.
            int keyViewVisibility = isLabelEnabled() ? mLabelTextView.getVisibility() : GONE;
            int displayValueVisibility = mDisplayValueView == null ? GONE : mDisplayValueView.getVisibility();
            //if key and displayValue aren't going to be visible then layout
            //shouldn't be visible
            if (keyViewVisibility == GONE && displayValueVisibility == GONE) {
                mSliderHeaderLayout.setVisibility(GONE);
            } else {
                mSliderHeaderLayout.setVisibility(VISIBLE);
            }

            adjustMargins();
        }
    }

    /**
     * Setup End Label
     * @param isEnabled state of endLabel
     */
    public void setEndLabelEnabled(boolean isEnabled) {
        if(isEnabled){
            if(mEndLabelView == null) {
                mEndLabelView = new AppCompatEditText(getContext());
                mEndLabelView.setPadding(0, mEndLabelView.getPaddingTop(),0,mEndLabelView.getPaddingBottom());
                mEndLabelView.setBackgroundResource(R.drawable.formcell_edittext_background);
                // Number input class without the signed flag, so the keyboard offers digits only.
                mEndLabelView.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEndLabelView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mEndLabelView.setSingleLine(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.gravity = Gravity.CENTER_VERTICAL;
                params.weight = 0.0f;
                params.topMargin = (int) getResources().getDimension(R.dimen.slider_formcell_end_label_margin_top);
                mEndLabelView.setLayoutParams(params);
                mEndLabelView.setGravity(Gravity.CENTER);
                mEndLabelView.setTextColor(getResources().getColor(R.color.sap_ui_base_text, getContext().getTheme()));
                mEndLabelView.setTextAppearance(mEndLabelTextAppearance);
                mEndLabelView.setId( generateViewId() );
                mEndLabelView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done is ignored while the end label is not focusable, that is, while
                        // edit control is off.
                        if (actionId == EditorInfo.IME_ACTION_DONE && mEndLabelView.isFocusable()) {
                            int progress;
                            try {
                                // Empty input or a number too big for int throws
                                // NumberFormatException here. Returning false leaves the action to
                                // the default handling.
                                progress = Integer.parseInt(mEndLabelView.getText().toString());
                            } catch (NumberFormatException e) {
                                // empty or out-of-range input is ignored
                                return false;
                            }
                            // A changed progress runs onProgressChanged, which refreshes the
                            // display value and the end label.
                            mSlider.setProgress(progress);
                            return true;
                        }
                        return false;
                    }
                });
            }
            mEndLabelView.setVisibility(VISIBLE);
        }
        else{
            if(mEndLabelView != null)
                mEndLabelView.setVisibility(GONE);
        }

        setupSeekBarLayout();
    }

    private void adjustMargins() {
        int pad = (int) getResources().getDimension(R.dimen.formcell_margin_std);

        if (shouldLayout(mSliderHeaderLayout)) {
            //if header is visible give it pad on the sides and adjust top and bottom margins
            LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(mSliderHeaderLayout.getLayoutParams());
            labelLayoutParams.leftMargin = pad;
            labelLayoutParams.rightMargin = pad;
            labelLayoutParams.topMargin = (int) (getResources().getDimension(R.dimen.slider_formcell_margin_top));
            // With only the key shown, the header takes the second top margin. With key and
            // display value on one line it goes back to the first.
            if (shouldLayout(mLabelTextView))
                labelLayoutParams.topMargin = (int) (getResources().getDimension(R.dimen.slider_formcell_margin_top2));
            // getFlexLines reflects the last measure pass. Before the first layout the list is
            // empty, and that counts here as a single line.
            if (shouldLayout(mDisplayValueView) && shouldLayout(mLabelTextView)
                    && mSliderHeaderLayout.getFlexLines().size() <= 1)
                labelLayoutParams.topMargin = (int) (getResources().getDimension(R.dimen.slider_formcell_margin_top));
            if(shouldLayout(mLabelTextView) && !shouldLayout(mDisplayValueView))
                labelLayoutParams.bottomMargin = (int) (getResources().getDimension(R.dimen.slider_header_margin_key_only_bottom));
            mSliderHeaderLayout.setLayoutParams(labelLayoutParams);
        }

        if (shouldLayout(mSeekBarLayout)) {
            //if seekbar layout is visible give it pad on the sides and a bottom margin when no status is shown
            LinearLayout.LayoutParams seekbarLayoutParams = new LinearLayout.LayoutParams(mSliderHeaderLayout.getLayoutParams());
            seekbarLayoutParams.topMargin = 0;
            // The bottom margin is needed only when the header is visible and no error or helper
            // status follows.
            if(shouldLayout(mSliderHeaderLayout) && !shouldLayout(mStatusView))
                seekbarLayoutParams.bottomMargin = (int) (getResources().getDimension(R.dimen.slider_seekbar_layout_margin_bottom));
            else
                seekbarLayoutParams.bottomMargin = 0;
            seekbarLayoutParams.leftMargin = pad;
            seekbarLayoutParams.rightMargin = pad;
            mSeekBarLayout.setLayoutParams(seekbarLayoutParams);
        }

        if (shouldLayout(mStatusView)) {
            //if statusView is visible give it top, bottom and sides
            LinearLayout.LayoutParams statusLayoutParams = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            statusLayoutParams.topMargin = (int) (getResources().getDimension(R.dimen.slider_formcell_error_margin_top));
            statusLayoutParams.bottomMargin = (int) (getResources().getDimension(R.dimen.slider_formcell_error_margin_bottom));
            statusLayoutParams.leftMargin = pad;
            statusLayoutParams.rightMargin = pad;
            mStatusView.setLayoutParams(statusLayoutParams);
        }
    }

    private void setupSeekBarLayout(){
        // Clearing and re-adding keeps the fixed order of start label, seek bar and end label,
        // whichever label was enabled first. Hidden labels stay attached as GONE.
        mSeekBarLayout.removeAllViews();

        if (mStartLabelView != null && mStartLabelView.getParent() != mSeekBarLayout)
            mSeekBarLayout.addView(mStartLabelView);

        if (mSlider.getParent() != mSeekBarLayout)
            mSeekBarLayout.addView(mSlider);

        if (mEndLabelView != null && mEndLabelView.getParent() != mSeekBarLayout)
            mSeekBarLayout.addView(mEndLabelView);
    }


    /**
     * Set slider tick mark
     * @param d Drawable directly drawn on the track
     */
    public void setTickMark(Drawable d) {
        mSlider.setTickMark(d);
    }


    @Override
    protected boolean setupLabelView() {
        boolean labelViewSetUp = false;
        if (mLabelTextView == null) {
            mLabelTextView= generateTextView();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.height = (int) getResources().getDimension(R.dimen.formcell_label_height);
            mLabelTextView.setSingleLine(true);
            mLabelTextView.setMaxLines(1);
            mLabelTextView.setLayoutParams(params);
            mLabelTextView.setId(R.id.formcellLabel);
            mLabelTextView.setGravity(Gravity.CENTER_VERTICAL);
            // When the header does not exist yet, setupHeaderLayout adds mLabelTextView itself as
            // its first child. The else branch adds it only when the header already exists, so the
            // label is never added twice.
            if (mSliderHeaderLayout == null)
                setupHeaderLayout();
            else
                mSliderHeaderLayout.addView(mLabelTextView, 0);

            labelViewSetUp = true;
        }
        return labelViewSetUp;
    }

    /**
     * Get current slider value
     * @return Integer of the current slider progress
     */
    @Override
    public Integer getValue() {
        return mSlider.getProgress();
    }

    /**
     * Set current slider value
     * @param value Integer value for progress of the slider and, if it is editable, of the end label.
     */
    @Override
    public void setValue(Integer value) {
        mSlider.setProgress(value);
        updateEndLabelView(value);
    }

    /**
     * @param value Integer is only written to the end label if the label is editable and has no start drawable.
     */
    private void updateEndLabelView(int value) {
        // Index 0 is the left drawable. The end label icon sits at index 2, so only a left
        // drawable stops this update.
        if (mEndLabelView != null && mEndLabelView.isFocusable() && mEndLabelView.getCompoundDrawables()[0] == null)
            mEndLabelView.setText(Integer.toString(value));
    }

    @Override
    public CellValueChangeListener<Integer> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Set the interface user to override default display value
     * @param cellValueChangeListener listener notified of value changes and asked for the display text
     */
    @Override
    public void setCellValueChangeListener(CellValueChangeListener<Integer> cellValueChangeListener) {
        this.mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        // The value follows the declaration order of WidgetType, so reordering that enum changes
        // it.
        return WidgetType.SLIDER.ordinal();
    }

    @Override
    public boolean isEditable() {
        // Editable and enabled are the same flag in this cell.
        return isEnabled();
    }

    @Override
    public void setEditable(boolean isEditable) {
        setEnabled(isEditable);
    }

    /**
     * Enable or Disable the cell and all of its child views
     * @param enabled true if editable, false otherwise.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The walk calls setEnabled only on leaf views. Nested layouts such as the header and seek
        // bar layout are descended into but keep their own enabled state.
        setEnabledHelperGroup(this, enabled);
    }

    private void setEnabledHelper(View v, boolean enabled) {
        v.setEnabled(enabled);
    }

    private void setEnabledHelperGroup(ViewGroup vg, boolean enabled) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof ViewGroup) {
                setEnabledHelperGroup((ViewGroup) vg.getChildAt(i), enabled);
            }
            else {
                setEnabledHelper(vg.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public CharSequence getKey() { return getLabel(); }

    @Override
    public void setKey(CharSequence text) {
        setLabel(text);
    }

    @Override
    public void setKeyTextAppearance(int keyTextAppearance) {
        setLabelTextAppearance(keyTextAppearance);
    }

    @Override
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(CharSequence text) {
        super.setError(text);
    }

    @Override
    public void setErrorTextAppearance(int style) {
        super.setErrorTextAppearance( style);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Margins depend on whether the status view is shown, so they are recomputed only when its
        // visibility actually changed.
        int initialVisibility = findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        if (initialVisibility != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    @Override
    public void setHelperEnabled(boolean enabled) {
        int initialVisibility = findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        if (initialVisibility != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    protected void setKeyEnabled(boolean enabled){
        // Same pattern as the status view: margins are recomputed only when the key's visibility
        // changed.
        int initialVisibility = findVisibility(mLabelTextView);
        setLabelEnabled(enabled);
        if (initialVisibility != findVisibility(mLabelTextView)) {
            adjustMargins();
        }
    }

    /**
     * Set text appearance for display value text
     * @param displayValueTextAppearance int to the desired sapFioriTextStyleAppearance
     */
    public void setDisplayValueTextAppearance(int displayValueTextAppearance) {
        mDisplayValueTextAppearance = displayValueTextAppearance;

        if (mDisplayValueView != null) {
            mDisplayValueView.setTextAppearance(mDisplayValueTextAppearance);
        }
    }
    /**
     * Set text appearance for start label text
     * @param startLabelTextAppearance int to the desired sapFioriTextStyleAppearance
     */
    public void setStartLabelTextAppearance(int startLabelTextAppearance) {
        mStartLabelTextAppearance = startLabelTextAppearance;

        if (mStartLabelView != null) {
            mStartLabelView.setTextAppearance(mStartLabelTextAppearance);
        }
    }

    /**
     * Set text appearance for end label text
     * @param endLabelTextAppearance int to the desired sapFioriTextStyleAppearance
     */
    public void setEndLabelTextAppearance(int endLabelTextAppearance) {
        mEndLabelTextAppearance = endLabelTextAppearance;

        if (mEndLabelView != null) {
            mEndLabelView.setTextAppearance(mEndLabelTextAppearance);
        }
    }

    /**
     * Returns the value displayed in the display value text view
     * @return CharSequence shown in the display value view, null if that view doesn't exist
     */
    public CharSequence getDisplayValue() {
        // Null, not empty text, when the display value was never enabled.
        return mDisplayValueView == null ? null : mDisplayValueView.getText();
    }

    /**
     * The TextView that indicates what error message will be displayed when it occurs.
     *
     * @return a TextView if error is enabled otherwise null.
     */
    @Override
    public TextView getErrorView() {
        // Null while error display is off, even though the status view may exist for helper text.
        return isErrorEnabled() ? mStatusView : null;
    }


    /**
     * Set slider minimum value
     * @param min Integer of the minimum progress within the slider
     */
    public void setMinimumValue(int min) { mMinValue = min; }

    /**
     * Set slider maximum value
     * @param max Integer of the maximum progress within the slider
     */
    public void setMaximumValue(int max) { mSlider.setMax(max); }

    /**
     * Set the display value text shown in the header
     * @param displayValue CharSequence on what the user would like the display value text to say
     */
    public void setDisplayValue(CharSequence displayValue) {
        if (mDisplayValueView != null) {
            mDisplayValueView.setText(displayValue);
        }
    }

    /**
     * Set slider start label after enabling view.
     * @param startLabel CharSequence to represent text to show in label
     */
    public void setStartLabelText(CharSequence startLabel) {
        if (mStartLabelView != null) {
            mStartLabelView.setText(startLabel);
        }
    }

    /**
     * Attach an icon to the left side of the startLabel
     * @param drawable int drawable resource id of the icon
     */
    public void setStartLabelIcon(int drawable) {
        if (mStartLabelView != null) {
            // A resource id of 0 removes the icon. The null check below then skips the color
            // filter.
            mStartLabelView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

            Drawable[] temp = mStartLabelView.getCompoundDrawables();
            // Tints the icon with the non-interactive icon color whatever its own colors are.
            if (temp[0] != null)
                temp[0].setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.sap_ui_content_non_interactive_icon_color, getContext().getTheme()),
                        PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Set slider end label after enabling view
     * @param endLabel CharSequence to represent text to show in label
     */
    public void setEndLabelText(CharSequence endLabel) {
        if (mEndLabelView != null) {
            mEndLabelView.setText(endLabel);
        }
    }

    /**
     * Attach an icon to the right side of the endLabel
     * Setting EndLabelIcon will remove text inside the End Label.
     * @param drawable int drawable resource id of the icon
     */
    public void setEndLabelIcon(int drawable) {
        if (mEndLabelView != null) {
            // Text is cleared first, as the setter's contract says.
            mEndLabelView.setText(null);
            mEndLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);

            Drawable[] temp = mEndLabelView.getCompoundDrawables();
            if (temp[2] != null)
                temp[2].setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.sap_ui_content_non_interactive_icon_color, getContext().getTheme()),
                        PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Set the width of the end label in ems.
     *
     * @param ems int that represents the width
     */
    public void setEndLabelEms(int ems) {
        if (mEndLabelView != null)
            mEndLabelView.setEms(ems);
    }

    /**
     * Set the width of the start label in ems.
     *
     * @param ems int that represents the width
     */
    public void setStartLabelEms(int ems) {
        if (mStartLabelView != null)
            mStartLabelView.setEms(ems);
    }

    /**
     * Align end label text as per provided gravity.
     * @param gravity int that represents text's alignment
     */
    public void setEndLabelGravity(int gravity) {
        if (mEndLabelView != null)
            mEndLabelView.setGravity(gravity);
    }

    /**
     * Set the end label background from a resource.
     * @param background int resource id of the background drawable
     */
    public void setEndLabelBackground(int background) {
        if (mEndLabelView != null)
            mEndLabelView.setBackgroundResource(background);
    }

    /**
     * Set the end label background from a Drawable.
     * @param background Drawable to use as background
     */
    public void setEndLabelBackground(Drawable background) {
        if (mEndLabelView != null)
            mEndLabelView.setBackground(background);
    }

    /**
     * Sets single-line mode on the start label view.
     *
     * @param enabled boolean
     */
    public void setStartLabelSingleLine(boolean enabled) {
        if (mStartLabelView != null)
            mStartLabelView.setSingleLine(enabled);
    }

    /**
     * Make the end label editable with a border, or read-only without a background.
     * @param isEnabled true will allow the user to enter their own text, false removes the background and makes it non-focusable
     */
    public void setEndLabelEditControl(boolean isEnabled) {
        if (mEndLabelView != null) {
            if(isEnabled) {
                mEndLabelView.setFocusableInTouchMode(true);
                mEndLabelView.setFocusable(true);
                // Turning edit control on replaces any end label text with the current progress.
                mEndLabelView.setText(Integer.toString(mSlider.getProgress()));
                setEndLabelBackground(getResources().getDrawable(R.drawable.formcell_edittext_background, getContext().getTheme()));
                mEndLabelView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Lets drawableStateChanged recolor the border as focus comes and goes.
                        drawableStateChanged();
                    }
                });
            }
            else {
                // Without a background and focus the label becomes plain read-only text.
                // updateEndLabelView and the Done action also skip it from then on.
                mEndLabelView.setBackground(null);
                mEndLabelView.setFocusableInTouchMode(false);
                mEndLabelView.setFocusable(false);
            }
        }
    }

    /**
     * Returns the TextView that displays the Key
     */
    public TextView getKeyView() {
        return mLabelTextView;
    }

    /**
     * Returns the TextView that displays the Start Label
     */
    public TextView getStartLabelView() {
        return mStartLabelView;
    }

    /**
     * Returns the EditText that displays the End Label
     */
    public TextView getEndLabelView() {
        return mEndLabelView;
    }

    /**
     * Returns the TextView that displays the Display Value
     */
    public TextView getDisplayValueView() {
        return mDisplayValueView;
    }

    /**
     * Returns the SeekBar of the slider layout
     */
    public SeekBar getSeekbar() {
        return mSlider;
    }

    /**
     * The slider's minimum value.
     */
    public int getMinimumValue() {
        return mMinValue;
    }

    /**
     * The slider's maximum value.
     */
    public int getMaximumValue() {
        return mSlider.getMax();
    }

    /**
     * Thumb color is correspondent to the tint list provided in param
     */
    public void setThumbTintList(ColorStateList tint) {
        mSlider.setThumbTintList(tint);
    }

    /**
     * Progress color is correspondent to the tint list provided in param
     */
    public void setProgressTintList(ColorStateList tint) {
        mSlider.setProgressTintList(tint);
    }

    /**
     * Progress background color is correspondent to the tint list provided in param
     */
    public void setProgressBackgroundTintList(ColorStateList tint) {
        mSlider.setProgressBackgroundTintList(tint);
    }

    @Override
    protected void drawableStateChanged() {
        // Only the editable end label gets a tinted border.
        if (mEndLabelView != null && mEndLabelView.isFocusable()) {
            // An error tint applies only while an error message is present. It wins over the focus
            // tint.
            if(mIsInError && mErrorMessage != null)
                mEndLabelView.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.sap_ui_negative_text, getContext().getTheme()));
            else {
                if(mEndLabelView.hasFocus())
                    mEndLabelView.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.sap_ui_field_active_border_color, getContext().getTheme()));
                else
                    mEndLabelView.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.sap_ui_field_border_color, getContext().getTheme()));
            }
        }
        // Must still run so the superclass and child views update their drawable state.
        super.drawableStateChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key. onRestoreInstanceState unwraps it
        // before handing it back.
        bundle.putParcelable("super", superState);
        // Absent labels are simply not saved. On restore their setters then get null and do
        // nothing while the view does not exist.
        bundle.putInt("progress", mSlider.getProgress());
        if (mDisplayValueView != null)
            bundle.putCharSequence("displayValue",mDisplayValueView.getText());
        if (mStartLabelView != null)
            bundle.putCharSequence("startLabel", mStartLabelView.getText());
        if (mEndLabelView != null)
            bundle.putCharSequence("endLabel", mEndLabelView.getText());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            // Triggers the seek bar listener when the progress changes. The saved display value
            // and label text are applied afterwards, so they win over what the listener computed.
            mSlider.setProgress(bundle.getInt("progress"));
            setDisplayValue(bundle.getCharSequence("displayValue"));
            setStartLabelText(bundle.getCharSequence("startLabel"));
            setEndLabelText(bundle.getCharSequence("endLabel"));
        } else {
            // Any state that is not a Bundle did not come from onSaveInstanceState here, and goes
            // to the superclass unchanged.
            super.onRestoreInstanceState(state);
        }
    }
}
