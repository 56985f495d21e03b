/*
 * Lays out form-cell content vertically, with an optional uppercase label as the first child and
 * one status TextView as the last child that shows either an error or a helper message. The
 * constructor reads styled attributes into appearances, enable flags and initial texts, and
 * enabling the label or the status lazily creates its TextView. setError and setHelperText both go
 * through setStatusView, which picks what the shared view shows and sets mIsInError.
 * drawableStateChanged then restyles the label for the error, focused-and-enabled or unfocused
 * state. addView keeps the status view last, and instance state is restored by replaying the same
 * setters.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

class FormCellMetadataLayout extends LinearLayout {
    /**
     * True only while an error was last routed to the status view with error enabled;
     * drawableStateChanged also needs mErrorMessage non-null before it styles the label as an
     * error.
     */
    protected boolean mIsInError;

    private boolean mLabelEnabled;
    private boolean mErrorEnabled;
    private boolean mHelperEnabled;

    private ColorStateList mLabelColorFocused;
    private ColorStateList mLabelColorUnFocused;
    private ColorStateList mLabelColorError;

    protected int mLabelTextAppearance;
    protected int mLabelTextAppearanceUnFocused;
    protected int mErrorTextAppearance;
    protected int mHelperTextAppearance;

    protected CharSequence mHelperText;
    protected CharSequence mErrorMessage;

    /**
     * Shared by error and helper text, so whichever setter ran last decides its text and
     * appearance; it is non-null whenever error or helper is enabled.
     */
    protected TextView mStatusView;
    protected TextView mLabelTextView;
    private boolean mOverrideKeyStyle = false;
    private boolean mOverrideStatusStyle = false;

    public FormCellMetadataLayout(final Context context) {
        this(context, null);
    }

    public FormCellMetadataLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCellMetadataLayout(final Context context, final AttributeSet attrs,
                                  int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FormCellMetadataLayout(final Context context, final AttributeSet attrs,
                                  int attrRes, int styleRes) {
        // The super constructor can trigger drawableStateChanged before these fields are set,
        // which is harmless because mLabelEnabled is still false then.
        super(context, attrs, attrRes, styleRes);

        setOrientation(VERTICAL);
        setWillNotDraw(false);
        // Child states such as focus on an input field are merged into this layout's drawable
        // state, which is how drawableStateChanged sees focus without being focused itself.
        setAddStatesFromChildren(true);

        TypedArray a = context.obtainStyledAttributes(attrs,
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout, attrRes, styleRes);
        // Appearances are stored before the enable flags, so the views created by the setup
        // methods pick up the configured label appearance.
        setErrorTextAppearance(a.getResourceId(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_errorTextAppearance,
                com.sap.cloud.mobile.fiori.R.style.TextAppearance_Fiori_Formcell_Error));

        setLabelTextAppearance(a.getResourceId(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_labelTextAppearance,
                com.sap.cloud.mobile.fiori.R.style.TextAppearance_Fiori_Formcell_FormCellKey));

        // Must follow setLabelTextAppearance, which overwrites the unfocused appearance with the
        // focused one.
        setLabelTextAppearanceUnFocused(a.getResourceId(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_labelTextAppearanceUnFocused,
                com.sap.cloud.mobile.fiori.R.style.TextAppearance_Fiori_Formcell_FormCellKeyUnFocused));

        setHelperTextAppearance(a.getResourceId(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_helperTextTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_Success));

        setErrorEnabled(a.getBoolean(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_errorEnabled, false));

        setHelperEnabled(a.getBoolean(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_helperEnabled, false));

        setLabelEnabled(a.getBoolean(
                R.styleable.FormCellMetadataLayout_labelEnabled, false));

        // Clickable and focusable are set after the label and status views exist, because these
        // setters only reach children that are already attached.
        setClickable(a.getBoolean(
                R.styleable.FormCellMetadataLayout_android_clickable, true));

        setFocusable(a.getBoolean(
                R.styleable.FormCellMetadataLayout_android_focusable, true));

        setEnabled(a.getBoolean(
                R.styleable.FormCellMetadataLayout_android_enabled, true));

        // Helper text is applied before the error, so when both attributes are given the error
        // ends up showing in the shared status view.
        String helperText = a.getString(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_helperText);
        if (helperText != null) {
            setHelperText(helperText);
        }

        String errorMsg = a.getString(
                com.sap.cloud.mobile.fiori.R.styleable.FormCellMetadataLayout_error);
        if (errorMsg != null) {
            setError(errorMsg);
        }

        a.recycle();
    }

    protected CharSequence getError() {
        return mErrorMessage;
    }

    /**
     * Linear scan used to test drawable-state arrays for a single state attribute.
     */
    protected static boolean arrayContains(int[] array, int value) {
        for (final int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    protected void setError(CharSequence error) {
        setStatusView(error, true);
    }

    protected CharSequence getHelperText() {
        return mHelperText;
    }

    /**
     * Applies at once only when error is enabled; otherwise the id is kept for the next setError.
     */
    protected void setErrorTextAppearance(int resId) {
        mErrorTextAppearance = resId;

        if (mErrorEnabled) {
            mStatusView.setTextAppearance(mErrorTextAppearance);
        }
    }

    protected void setHelperTextAppearance(int resId) {
        mHelperTextAppearance = resId;
        // The helper appearance is applied now only if an error cannot be showing, that is, error
        // is disabled or no error message has been set.
        if (mHelperEnabled && (!mErrorEnabled || mErrorMessage == null)) {
            mStatusView.setTextAppearance(mHelperTextAppearance);
        }
    }

    /**
     * A null view counts as GONE so callers can treat absent and hidden children alike.
     */
    int findVisibility(View view) {
        return (view == null) ? GONE : view.getVisibility();
    }

    protected CharSequence getLabel() {
        return (mLabelTextView != null) ? mLabelTextView.getText() : null;
    }

    /**
     * Ignored while the label is disabled, so text set before enabling is lost.
     */
    protected void setLabel(CharSequence label) {
        if (mLabelEnabled) {
            mLabelTextView.setText(label);
        }

    }

    /**
     * Sets both the focused and the unfocused appearance; call setLabelTextAppearanceUnFocused
     * afterwards to make them differ.
     */
    protected void setLabelTextAppearance(int resId) {
        mLabelTextAppearance = resId;

        mLabelTextAppearanceUnFocused = resId;

        drawableStateChanged();
    }

    protected void setLabelTextAppearanceFocused(int resId) {
        mLabelTextAppearance = resId;
        drawableStateChanged();
    }

    public boolean isLabelEnabled() {
        return mLabelEnabled;
    }

    /**
     * Disabling only hides the label view; the view and its text are kept for a later re-enable.
     */
    protected void setLabelEnabled(boolean enabled) {
        mLabelEnabled = enabled;
        if (mLabelEnabled) {
            if (mLabelTextView == null) {
                setupLabelView();
            }
            mLabelTextView.setVisibility(VISIBLE);
            drawableStateChanged();
        } else {
            if (mLabelTextView != null) {
                mLabelTextView.setVisibility(GONE);
            }
        }
    }

    public boolean isErrorEnabled() {
        return mErrorEnabled;
    }

    int findStatusViewVisibility() {
        return (mStatusView != null) ? mStatusView.getVisibility() : GONE;
    }

    protected void setHelperText(CharSequence helperText) {
        setStatusView(helperText, false);
    }

    public boolean isHelperEnabled() {
        return mHelperEnabled;
    }

    /**
     * Disabling error clears mIsInError and, if helper is enabled, puts mHelperText back into the
     * shared status view.
     */
    protected void setErrorEnabled(boolean enabled) {
        mErrorEnabled = enabled;
        if (!mErrorEnabled) {
            mIsInError = false;
        }

        if (enabled) {
            setupErrorHelperView();
        } else if (mHelperEnabled) {
            setHelperText(mHelperText);
        } else {
            if (mStatusView != null) {
                mStatusView.setVisibility(GONE);
            }
        }
        drawableStateChanged();
    }

    /**
     * Disabling helper with error enabled re-shows mErrorMessage, which also sets mIsInError even
     * when that message is null.
     */
    protected void setHelperEnabled(boolean enabled) {
        mHelperEnabled = enabled;
        if (mHelperEnabled) {
            setupErrorHelperView();
        } else if (mErrorEnabled) {
            setError(mErrorMessage);
        } else {
            if (mStatusView != null) {
                mStatusView.setVisibility(GONE);
            }
        }
        drawableStateChanged();
    }

    /**
     * Reuses this layout's own LayoutParams object when it has one; both setup methods then wrap
     * it in a new LinearLayout.LayoutParams so each child holds its own instance.
     */
    protected TextView generateTextView() {
        TextView tv = new TextView(getContext());

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            tv.setLayoutParams(getDefaultLayoutParams());
        } else {
            tv.setLayoutParams(layoutParams);
        }
        return tv;
    }

    /**
     * Returns true only when the view was created here; an existing view is only made visible
     * again.
     */
    protected boolean setupErrorHelperView() {
        boolean set = true;

        if (mStatusView == null) {
            mStatusView = generateTextView();
            LayoutParams layoutParams = new LayoutParams(mStatusView.getLayoutParams());
            layoutParams.topMargin = (int) (getResources().getDimension(com.sap.cloud.mobile.fiori.R.dimen.formcell_error_top_margin));
            mStatusView.setLayoutParams(layoutParams);

            mStatusView.setId(R.id.formcellError);
            mStatusView.setMinHeight((int) getResources().getDimension(R.dimen.formcell_error_height));
            mStatusView.setTextAppearance(com.sap.cloud.mobile.fiori.R.style.TextAppearance_Fiori_Caption);
            // On API 28 and later the line height is set directly; older versions approximate it
            // with extra line spacing computed by Utility.getSpacingAdd.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mStatusView.setLineHeight((int) getResources().getDimension(com.sap.cloud.mobile.fiori.R.dimen.caption_line_height));
            } else {
                mStatusView.setLineSpacing(Utility.getSpacingAdd(mStatusView.getPaint(),  (int) getResources().getDimension(
                        com.sap.cloud.mobile.fiori.R.dimen.caption_line_height)), 1.0f);
            }
            mStatusView.setLetterSpacing(Utility.getFloat(getResources(), R.string.body2_letter_spacing));
            // Appended at the end so the status view sits below any content.
            addView(mStatusView, -1);

        } else {
            set = false;
        }

        mStatusView.setVisibility(VISIBLE);
        mStatusView.setGravity(Gravity.BOTTOM);

        return set;
    }

    /**
     * Returns true only when the label was created; an existing label is left unchanged.
     */
    protected boolean setupLabelView() {
        boolean setup = true;

        if (mLabelTextView == null) {
            mLabelTextView = generateTextView();
            mLabelTextView.setAllCaps(true);
            LayoutParams layoutParams = new LayoutParams(mLabelTextView.getLayoutParams());
            mLabelTextView.setMinHeight((int) getResources().getDimension(R.dimen.formcell_error_height));
            mLabelTextView.setLayoutParams(layoutParams);
            mLabelTextView.setGravity(Gravity.BOTTOM);
            mLabelTextView.setId(R.id.formcellLabel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mLabelTextView.setLineHeight((int) getResources().getDimension(com.sap.cloud.mobile.fiori.R.dimen.overline_line_height));
            } else {
                mLabelTextView.setLineSpacing(Utility.getSpacingAdd(mLabelTextView.getPaint(), (int) getResources().getDimension(
                        com.sap.cloud.mobile.fiori.R.dimen.overline_line_height)), 1.0f);
            }

            mLabelTextView.setLetterSpacing(Utility.getFloat(getResources(), R.string.body2_letter_spacing));
            mLabelTextView.setTextAppearance(mLabelTextAppearance);

            // Index 0 keeps the label above everything else.
            addView(mLabelTextView, 0);
        } else {
            setup = false;
        }
        return setup;
    }

    /**
     * Every add, including those made through the shorter addView overloads, moves the status view
     * back to the last position.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        replaceStatusView();
    }

    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The isError and isHelper flags record which message was visible by comparing the status
        // text with each stored message as strings.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());

        bundle.putBoolean("labelEnabled", mLabelEnabled);
        bundle.putBoolean("helperEnabled", mHelperEnabled);
        bundle.putBoolean("errorEnabled", mErrorEnabled);
        bundle.putCharSequence("helperText", mHelperText);
        bundle.putCharSequence("errorText", mErrorMessage);

        if (mLabelTextView != null) {
            bundle.putCharSequence("labelText", mLabelTextView.getText());
        }
        if (mStatusView != null) {
            bundle.putBoolean("isError", mErrorMessage != null && mErrorMessage.toString().equals(mStatusView.getText().toString()));
        }
        if (mStatusView != null) {
            bundle.putBoolean("isHelper", mHelperText != null && mHelperText.toString().equals(mStatusView.getText().toString()));
        }

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));

            // Flags are restored before texts because setLabel, setError and setHelperText ignore
            // text for disabled parts.
            setLabelEnabled(bundle.getBoolean("labelEnabled"));
            setHelperEnabled(bundle.getBoolean("helperEnabled"));
            setErrorEnabled(bundle.getBoolean("errorEnabled"));
            setLabel(bundle.getCharSequence("labelText"));
            setError(bundle.getCharSequence("errorText"));
            setHelperText(bundle.getCharSequence("helperText"));

            // setHelperText above leaves the helper visible, so a visible error is shown again
            // here. For example, with error "E" visible and helper "H", the restore shows H and
            // then E again.
            if (bundle.getBoolean("isError")) {
                setError(mErrorMessage);
            } else if (bundle.getBoolean("isHelper")) {
                setHelperText(mHelperText);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * addView here re-enters this method through the addView override, but the status view is then
     * last, so the recursion stops after one step. The child count is at least one because a view
     * was just added.
     */
    protected void replaceStatusView() {
        if (mStatusView != null) {
            final int count = getChildCount();
            View v = getChildAt(count - 1);
            if (v != mStatusView) {
                removeView(mStatusView);
                addView(mStatusView);
            }
        }
    }

    /**
     * Null and GONE children are excluded; INVISIBLE children still count.
     */
    protected boolean shouldLayout(View child) {
        return child != null && child.getVisibility() != View.GONE;
    }

    protected void setLabelTextColorFocused(ColorStateList color) {
        mLabelColorFocused = color;
    }

    protected void setLabelTextColorUnFocused(ColorStateList color) {
        mLabelColorUnFocused = color;
    }

    protected void setLabelTextColorError(ColorStateList color) {
        mLabelColorError = color;
    }

    /**
     * Stored only; the label picks it up at the next drawable-state change.
     */
    public void setLabelTextAppearanceUnFocused(int resId) {
        mLabelTextAppearanceUnFocused = resId;
    }

    @Override
    protected void drawableStateChanged() {
        // With mOverrideKeyStyle set, the label keeps whatever style the caller gave it.
        if (mLabelEnabled && !mOverrideKeyStyle) {
            if (mIsInError && mErrorMessage != null) {
                // The label first takes the status view's error colors, and mLabelColorError
                // replaces them when set.
                mLabelTextView.setTextColor(mStatusView.getTextColors());
                if (mLabelColorError != null) {
                    mLabelTextView.setTextColor(mLabelColorError);
                }
            } else if (arrayContains(getDrawableState(), android.R.attr.state_focused) &&
                    arrayContains(getDrawableState(), android.R.attr.state_enabled)) {
                mLabelTextView.setTextAppearance(mLabelTextAppearance);
                if (mLabelColorFocused != null) {
                    mLabelTextView.setTextColor(mLabelColorFocused);
                }
            } else {
                mLabelTextView.setTextAppearance(mLabelTextAppearanceUnFocused);
                if (mLabelColorUnFocused != null) {
                    mLabelTextView.setTextColor(mLabelColorUnFocused);
                }
            }
        }
        super.drawableStateChanged();
    }

    /**
     * Text for a disabled kind is dropped. When the other kind is enabled the shared view is
     * blanked, so a stale message of the other kind is not left showing.
     */
    private void setStatusView(CharSequence text, boolean isError) {

        if (isError) {
            if (mErrorEnabled) {
                mErrorMessage = text;
                mIsInError = true;
                // With mOverrideStatusStyle set, only the text changes and the caller's appearance
                // stays in place.
                if (!mOverrideStatusStyle) {
                    mStatusView.setTextAppearance(mErrorTextAppearance);
                }
                mStatusView.setText(text);
            } else if (mHelperEnabled) {
                mStatusView.setText(null);
            }
        } else {
            // Any helper call leaves error mode, even when helper is disabled and nothing is
            // shown.
            mIsInError = false;
            if (mHelperEnabled) {
                mHelperText = text;
                if (!mOverrideStatusStyle) {
                    mStatusView.setTextAppearance(mHelperTextAppearance);
                }
                mStatusView.setText(text);
            } else if (mErrorEnabled) {
                mStatusView.setText(null);
            }
        }
        drawableStateChanged();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // A disabled cell is drawn at half opacity as well as being disabled.
        this.setAlpha((enabled) ? 1.0F : 0.5F);
    }

    /**
     * Recurses through nested ViewGroups and calls setEnabled only on the leaf views, never on the
     * groups themselves.
     */
    private void setEnabled(final boolean enabled, final View v) {
        //Use the standard method to setEnabled for all views except ViewGroup
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabled(enabled, vg.getChildAt(i));
            }
        } else {
            v.setEnabled(enabled);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);

        // Only children attached at this moment are updated; views added later keep their own
        // focusable setting.
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            v.setFocusable(focusable);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // As with setFocusable, only the current children receive the clickable value.
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            v.setClickable(clickable);
        }
    }

    /**
     * Stops drawableStateChanged from changing the label's appearance and colors.
     */
    public void setOverrideKeyStyle(boolean override) {
        mOverrideKeyStyle = override;
    }

    /**
     * Stops setStatusView from applying the error and helper appearances, although
     * setErrorTextAppearance and setHelperTextAppearance still apply theirs directly.
     */
    public void setOverrideStatusStyle(boolean override) {
        mOverrideStatusStyle = override;
    }
}
