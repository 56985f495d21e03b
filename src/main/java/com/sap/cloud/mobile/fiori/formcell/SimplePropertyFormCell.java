package com.sap.cloud.mobile.fiori.formcell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.search.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple property form cell that optionally supports validation and error checking , as well as cell value change
 * notifications. We rely on the {@link #mCellValueChangeListener} for change notification so make sure to implement the
 * interface if you need to receive such notifications
 */
public class SimplePropertyFormCell extends FormCellMetadataLayout implements FormCell<CharSequence>, SupportsKey,
        InlineValidation,
        SupportsHelperText {

    private static Logger sLogger = LoggerFactory.getLogger(SimplePropertyFormCell.class);
    protected final AppCompatEditText mValue;
    private LinearLayout mSimplePropertyLayout;
    private AppCompatImageButton mSecondaryActionButton;
    /**
     * The interface through which change events on the text property are published to the observer. Register a
     * listener with {@link #setCellValueChangeListener(FormCell.CellValueChangeListener)} to receive these events.
     */
    private FormCell.CellValueChangeListener<CharSequence> mCellValueChangeListener;
    private KeyListener mKeyListener;
    /**
     * Starts as true so the constructor's setInputType call applies before setEditable runs.
     */
    private boolean mIsEditable = true;

    /**
     * Initializes a new {@link SimplePropertyFormCell} object that will inflate with the supplied context.
     *
     * @param context
     *         the context in which this object will be inflated
     */
    public SimplePropertyFormCell(final Context context) {
        // Null attributes mean every styled attribute takes its default.
        this(context, null);
    }

    /**
     * Initializes a new {@link SimplePropertyFormCell} object that will inflate with the supplied context and with the
     * set of attributes specified in the attribute set.
     *
     * @param context
     *         the context in which this object will be inflated
     */
    @SuppressLint("ResourceType")
    public SimplePropertyFormCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.simple_property_formcell_layout_md2, this);
        this.mValue = (AppCompatEditText) findViewById(R.id.SimplePropertyFormCellValue);
        this.mSimplePropertyLayout = (LinearLayout) findViewById(R.id.layout);
        // The cell itself does not take focus, so focus lands on the value EditText.
        setFocusable(false);

        // Keep the EditText's own key listener, because setEditable(false) clears it. This saved
        // copy is what setEditable(true) puts back.
        this.mKeyListener = this.mValue.getKeyListener();
        this.mSecondaryActionButton = (AppCompatImageButton) findViewById(R.id.SimplePropertyFormCellActionButton);

        // The label is enabled before the styled attributes are read. A visibility change here
        // already triggers adjustMargins.
        setLabelEnabled(true);
        final TypedArray styledAttrsArray = context.obtainStyledAttributes(attrs,
                R.styleable.SimplePropertyFormCell);
        this.mValue.setMaxLines(styledAttrsArray.getInteger(R.styleable.SimplePropertyFormCell_lines, 1));
        setKeyTextAppearanceFocused(styledAttrsArray.getResourceId(R.styleable.SimplePropertyFormCell_keyTextAppearanceFocused, R.style.TextAppearance_Fiori_Formcell_SimpleProperty));
        setKeyTextAppearanceUnFocused(styledAttrsArray.getResourceId(R.styleable.SimplePropertyFormCell_keyTextAppearanceUnFocused, R.style.TextAppearance_Fiori_Formcell_FormCellKeyUnFocused));
        setValueTextAppearance(styledAttrsArray.getResourceId(R.styleable.SimplePropertyFormCell_valueTextAppearance, R.style.FioriTextStyle_Body1));
        // This overload takes a color resource id, not a color value.
        setHintTextColor(R.color.sap_ui_formcell_hint_color);

        String keyText = styledAttrsArray.getString(R.styleable.SimplePropertyFormCell_key);
        // The layout editor has no runtime key text, so a placeholder keeps the preview layout
        // realistic. At runtime a missing key becomes "", so setKey never gets null from here.
        if (isInEditMode()) {
            // Provide the key text from string.xml when in edit mode so that we can adjust the width in layout and
            // check for right positioning with respect to the value text.
            if (keyText == null) {
                keyText = getResources().getString(R.string.simple_property_form_cell_key_place_holder);
            }
        } else if (keyText == null) {
            keyText = "";
        }
        this.setKey(keyText);
        this.setValue(styledAttrsArray.getString(R.styleable.SimplePropertyFormCell_value));
        this.setHint(styledAttrsArray.getString(R.styleable.SimplePropertyFormCell_android_hint));
        this.setTextIsSelectable(styledAttrsArray.getBoolean(R.styleable.SimplePropertyFormCell_android_textIsSelectable, true));
        this.setSingleLine(styledAttrsArray.getBoolean(R.styleable.SimplePropertyFormCell_android_singleLine, true));// since the min/max lines
        // already defaults to a single line we will be in single line mode
        this.setMaxLines(styledAttrsArray.getInt(
                R.styleable.SimplePropertyFormCell_android_maxLines, 1)); // this field alone does not
        // really help control the line count on this control, good to have here as if single line to true is called
        // later on
        this.setInputType(styledAttrsArray.getInt(R.styleable.SimplePropertyFormCell_android_inputType,
                this.mValue.getInputType()));
        // This must run after setInputType. setInputType is ignored once the cell is not editable,
        // and it refreshes mKeyListener, which setEditable then installs or clears.
        this.setEditable(styledAttrsArray.getBoolean(R.styleable.SimplePropertyFormCell_isEditable, true));
        final int secondaryActionType = styledAttrsArray.getInt(R.styleable.SimplePropertyFormCell_secondaryActionType, 0);

        // The raw attribute integer indexes the enum in declaration order (0 = NONE, 1 = BARCODE).
        // Any other value throws ArrayIndexOutOfBoundsException while the view is inflated.
        this.setSecondaryActionType(SecondaryActionType.values()[secondaryActionType]);

        if (styledAttrsArray.hasValue(R.styleable.SimplePropertyFormCell_keyTextAppearance)) {
            // Set the text appearance only for the key
            setKeyTextAppearance(styledAttrsArray.getResourceId(
                    R.styleable.SimplePropertyFormCell_keyTextAppearance,
                    R.style.TextAppearance_Fiori_Formcell_FormCellKey));
        }

        if (styledAttrsArray.hasValue(R.styleable.SimplePropertyFormCell_android_ellipsize)) {
            // The attribute's values are none=0, start=1, middle=2, end=3, marquee=4, one past
            // TruncateAt's declaration order. The default only applies if the attribute is present
            // but unreadable.
            final int ellipsize = styledAttrsArray.getInt(R.styleable.SimplePropertyFormCell_android_ellipsize, 3);
            this.setEllipsize(ellipsize > 0 ? TextUtils.TruncateAt.values()[ellipsize - 1] : null);
        }

        if (styledAttrsArray.hasValue(R.styleable.SimplePropertyFormCell_android_imeOptions)) {
            // When the attribute is absent, the EditText keeps its own IME options.
            this.setImeOptions(styledAttrsArray.getInteger(R.styleable.SimplePropertyFormCell_android_imeOptions, EditorInfo.IME_FLAG_NO_EXTRACT_UI));
        }

        this.setEnabled(styledAttrsArray.getBoolean(
                R.styleable.SimplePropertyFormCell_android_enabled, true));
        // No attribute may be read after this point.
        styledAttrsArray.recycle();

        // Run this after all attributes are applied, so that margins match the final label and
        // status visibility.
        adjustMargins();

        // Subscribe for change events to this Form Cell and notify any registered observers of the same
        this.mValue.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                // Intentionally left blank
            }

            // The listener gets the whole current text, not the changed range. Here it is the text
            // before the edit.
            public void beforeTextChanged(final CharSequence s, final int start,
                    final int count, final int after) {
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.beforeCellChanged(SimplePropertyFormCell.this.mValue.getText());
                }
            }

            // Here the listener gets the text after the edit. Programmatic setText calls,
            // including those from setValue and state restore, are reported too.
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(SimplePropertyFormCell.this.mValue.getText());
                }
            }

        });

        // Remove the editing actions from the selection menu when the cell is not editable
        this.mValue.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Only the editing actions are removed, so copy and select-all stay available on a
                // non-editable value. Returning true lets the menu show.
                if (!mIsEditable) {
                    menu.removeItem(android.R.id.cut);
                    menu.removeItem(android.R.id.paste);
                    menu.removeItem(android.R.id.replaceText);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu is edited only when it is created. Changing editability while a
                // selection menu is open does not change that menu.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // A View keeps a single OnTouchListener, so setValueOnTouchListener replaces this one and
        // its keyboard handling.
        this.mValue.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (SimplePropertyFormCell.this.mValue.isFocusable() && SimplePropertyFormCell.this.mValue.isClickable() && SimplePropertyFormCell.this.mValue.isFocused()) {
                    if (SimplePropertyFormCell.this.mValue.getInputType() != InputType.TYPE_NULL) {
                        // Below API 26 a touch on an already focused field does not reliably bring
                        // the keyboard back, so it is requested explicitly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            InputMethodManager manager = (InputMethodManager)
                                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.showSoftInput(SimplePropertyFormCell.this.mValue, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
                // Returning false leaves the touch to the EditText, so cursor placement and
                // selection still work.
                return false;
            }
        });

        this.mValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    // A non-editable value can still take focus for selection. Hide any keyboard
                    // that opened with it.
                    if (!mIsEditable) {
                        InputMethodManager manager = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (manager != null && manager.isActive(mValue)) {
                            manager.hideSoftInputFromWindow(getWindowToken(), 0);
                        }
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                            InputMethodManager manager = (InputMethodManager)
                                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (manager != null && manager.isActive(mValue)) {
                                manager.showSoftInput(mValue, 0);
                            }
                    }
                }
                // The tint in drawableStateChanged follows the value's focus, so the drawable
                // state is refreshed on every focus change.
                refreshDrawableState();
            }
        });
    }

    public void setValueTextAppearance(final int textAppearanceId) {
        // TextView.setTextAppearance(int) needs API 23 or later.
        this.mValue.setTextAppearance(textAppearanceId);
    }

    /**
     * Selectable text enables copying/sharing of the value.
     *
     * @param textIsSelectable
     *            true to make text selectable.
     */
    public void setTextIsSelectable(final boolean textIsSelectable) {
        this.mValue.setTextIsSelectable(textIsSelectable);
    }

    /**
     * Obtains the value associated with the supplied key.
     *
     * @return the key for the value
     */
    @Override
    public CharSequence getKey() {
        return this.getLabel();
    }

    /**
     * Sets the key that is associated with a value. The label cannot be null.
     *
     * @param key the key to be set
     */
    @Override
    public void setKey(final CharSequence key) {
        this.setLabel(key);
    }

    @Override
    public CharSequence getValue() {
        // This returns the live Editable, so later edits show through the returned object.
        return this.mValue.getText();
    }

    @Override
    public void setValue(final CharSequence value) {
        final CharSequence current = this.mValue.getText();
        // setText is skipped when the content is equal, so the watcher's beforeCellChanged and
        // cellChanged do not fire and the cursor is not reset. For example, current "abc" and a
        // new String "abc" cause no update. Null versus non-null still calls setText.
        final boolean sameValue = (value == null && current == null) || (value != null && current != null &&
                current.toString().contentEquals(value));
        if (!sameValue) {
            this.mValue.setText(value);
        }
    }

    /**
     * Sets whether a secondary accessory presents to the cell and it's type.
     *
     * @param secondaryActionType
     *         the icon type to show.
     */
    public void setSecondaryActionType(final SecondaryActionType secondaryActionType) {
        switch (secondaryActionType) {
            case BARCODE:
                this.mSecondaryActionButton.setVisibility(VISIBLE);
                this.mSecondaryActionButton.setFocusable(true);
                this.mSecondaryActionButton.setImageResource(R.drawable.ic_scan);
                // The scan result goes to the host activity's onActivityResult with request code
                // 100. Nothing in this class writes it into the value.
                this.mSecondaryActionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Intent intent = new Intent(getContext(), QRCodeReaderActivity.class);
                        final QRCodeReaderSettings settings = new QRCodeReaderSettings();
                        settings.setAutoFocus(true);
                        settings.setSkipConfirmScreen(true); // do not show the confirmation screen after a scan
                        settings.setBarcodeFormat(0);
                        settings.saveToIntent(intent);
                        // If no Activity can be found from the view's context, the click does
                        // nothing.
                        final Activity activity = Utility.findActivity(v.getContext());
                        if (activity != null) {
                            // The request code is used when the parent activity returns the result.
                            activity.startActivityForResult(intent, 100);
                        }
                    }
                });
                break;
            case NONE:
            // Hiding the button also clears its click listener. A listener set earlier through
            // setSecondaryActionOnClickListener is lost here, and BARCODE replaces it as well.
            default:
                this.mSecondaryActionButton.setVisibility(GONE);
                this.mSecondaryActionButton.setFocusable(false);
                this.mSecondaryActionButton.setOnClickListener(null);
        }
    }

    /**
     * Sets the click listener that will be triggered when the associated secondary action button is clicked. Note that
     * the {@link #mSecondaryActionButton} needs to be enabled for this to work. Secondary action button is enabled via
     * {@link #setSecondaryActionType(SecondaryActionType)}
     *
     * @param listener
     *         the listener to track touches on the secondary action button. A null listener would remove any click
     *         listener on {@link #mSecondaryActionButton}. Use {@link View#setOnTouchListener(OnTouchListener)} if you
     *         need access to touch events.
     */
    public void setSecondaryActionOnClickListener(final OnClickListener listener) {
        // This replaces the BARCODE scan listener if one is set. It does not make the button
        // visible.
        this.mSecondaryActionButton.setOnClickListener(listener);
    }

    /**
     * @return the cell value change listener registered with this cell, or null if no listener was registered
     */
    @Override
    public FormCell.CellValueChangeListener<CharSequence> getCellValueChangeListener() {
        return this.mCellValueChangeListener;
    }

    /**
     * Sets the cell value change listener for this cell, replacing the previously registered listener.
     *
     * @param listener
     *         the {@link CellValueChangeListener} to be set, or null to clear any listeners set previously (the
     *         previously registered cell change listener would be replaced by null value)
     */
    @Override
    public void setCellValueChangeListener(final FormCell.CellValueChangeListener<CharSequence> listener) {
        this.mCellValueChangeListener = listener;
    }

    /**
     * @return the type of the cell - WidgetType with appropriate metadata specified
     */
    @Override
    public int getCellType() {
        // The result depends on WidgetType declaration order, so reordering that enum changes this
        // value.
        return FormCell.WidgetType.SIMPLE_CELL.ordinal();
    }

    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    @Override
    public void setEditable(final boolean editable) {
        // Hide the on-screen keyboard first, so a field that has just become read-only is not left
        // with an open keyboard.
        mIsEditable = editable;
        // Hide the on-screen keyboard if a not-editable SimplePropertyFormCell is focused.
        if (!mIsEditable && hasFocus()) {
            InputMethodManager manager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && manager.isActive(this.mValue)) {
                manager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        // A null key listener stops typing but keeps selection and copy working.
        mValue.setKeyListener(mIsEditable ? mKeyListener : null);
    }

    /**
     * Set the default input type of the cell value.
     *
     * @param inputType
     *         the default input type of the cell value
     */
    public void setInputType(final int inputType) {
        // While the cell is not editable the call is dropped, not deferred. Setting the input type
        // installs a new key listener on the EditText, so it is captured here for the next
        // setEditable(true).
        if (mIsEditable) {
            this.mValue.setInputType(inputType);
            mKeyListener = mValue.getKeyListener();
        }
    }

    /**
     * Set the default input type of the Imeoptions on the value cell
     *
     * @param imeOptions
     *         the default input type of the Imeoptions on the value cell.
     */
    public void setImeOptions(final int imeOptions) {
        this.mValue.setImeOptions(imeOptions);
    }

    /**
     * Set the text appearance of a key
     *
     * @param styleId
     *         the text appearance style
     */
    @Override
    public void setKeyTextAppearance(final int styleId) {
        setLabelTextAppearance(styleId);
    }

    /**
     * Set the text appearance of a key when focused
     *
     * @param styleId
     *         the text appearance style
     */
    public void setKeyTextAppearanceFocused(final int styleId) {
        setLabelTextAppearanceFocused(styleId);
    }

    /**
     * Set the text appearance of a key when not focused
     *
     * @param styleId
     *         the text appearance style
     */
    public void setKeyTextAppearanceUnFocused(final int styleId) {
        setLabelTextAppearanceUnFocused(styleId);
    }

    /**
     * Set the default input type of the value cell value.
     *
     * @param inputType
     *         the default input type of the value cell value
     */
    public void setValueInputType(int inputType) {
        setInputType(inputType);
    }

    /**
     * Set the default value EditText's hint text by String
     *
     * @param hint
     *         the hint text
     */
    public void setHint(String hint) {
        this.mValue.setHint(hint);
    }

    /**
     * Set the default value EditText's hint text by resource id
     *
     * @param hintResourceId
     */
    public void setHint(int hintResourceId) {
        // The id must name a string resource, otherwise getString throws.
        this.mValue.setHint(getResources().getString(hintResourceId));
    }

    /**
     * Obtains the TextView that represents the key in the order pair.
     *
     * @return the key
     */
    public TextView getKeyView() {
        return this.mLabelTextView;
    }

    /**
     * Obtains the EditText that represents the value in the order pair.
     *
     * @return the value
     */
    public EditText getValueView() {
        return this.mValue;
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
        // This fires on both gaining and losing focus. The listener gets the current text, not the
        // direction.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Alert the listener that the value attained focus
        if (this.mCellValueChangeListener != null) {
            this.mCellValueChangeListener.focusChanged(this.mValue.getText());
        }

    }

    @Override
    protected void drawableStateChanged() {
        // drawableStateChanged can run during the superclass constructor, before the final mValue
        // is assigned.
        if (this.mValue != null) {

                // The error tint takes precedence over the focus tint, but only while an error
                // message is set.
                if (this.mIsInError && this.mErrorMessage != null) {
                    this.mValue.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.sap_ui_negative_text, getContext().getTheme()));
                } else if ((this.mValue.isFocused() || this.mValue.hasFocus()) && isEnabled()) {
                    this.mValue.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.sap_ui_field_active_border_color, getContext().getTheme()));
                } else {
                    this.mValue.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.sap_ui_field_border_color, getContext().getTheme()));
                }
            }
        super.drawableStateChanged();
    }

    /**
     * Returns the error message that was set to display via setError or error attribute, or null if there is no error
     * enabled on the control.
     */
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    /**
     * Sets the error message to display beneath the control.
     */
    @Override
    public void setError(final CharSequence value) {
        super.setError(value);
    }

    /**
     * Sets the text appearance for the error string presented below the control.
     *
     * @param errorTextStyle
     *         sets the style to apply to the error string
     */
    @Override
    public void setErrorTextAppearance(final int errorTextStyle) {
        super.setErrorTextAppearance(errorTextStyle);
    }

    /**
     * Enables or disables the error view and re-adjusts the margins of the views inside the control when the
     * visibility of the status view changes.
     */
    @Override
    public void setErrorEnabled(final boolean enabled) {
        // Margins are recomputed only when the status view actually appears or disappears.
        final int oldVisibility = findVisibility(this.mStatusView);
        super.setErrorEnabled(enabled);
        if (oldVisibility != findVisibility(this.mStatusView)) {
            adjustMargins();
        }
    }

    /**
     * Enables or disables the label and re-adjusts the margins of the views inside the control when the visibility
     * of the label changes.
     */
    @Override
    protected void setLabelEnabled(final boolean enabled) {
        final int oldVisibility = findVisibility(this.mLabelTextView);
        super.setLabelEnabled(enabled);
        if (oldVisibility != findVisibility(this.mLabelTextView)) {
            adjustMargins();
        }
    }

    /**
     * @return If the error support is enabled (not explicitly but via setError) , then a textview that shows as much as
     * possible of the error string text will be returned, else a null object is returned.
     */
    @Override
    public TextView getErrorView() {
        // This returns null while error display is off, even though the status view exists.
        return isErrorEnabled() ? this.mStatusView : null;
    }

    /**
     * @return the helper message that is set by {@link #setHelperText(CharSequence)}
     */
    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }

    /**
     * Sets the helper message to be displayed to assist the user as to the data that is expected for this field.
     *
     * @param text
     *         the text to be set as the helper message
     */
    @Override
    public void setHelperText(final CharSequence text) {
        super.setHelperText(text);
    }

    /**
     * @param style
     *         the text appearance style for the helper text
     * @see com.sap.cloud.mobile.fiori.formcell.SupportsHelperText#setHelperTextAppearance(int)
     */
    @Override
    public void setHelperTextAppearance(final int style) {
        super.setHelperTextAppearance(style);
    }

    /**
     * Enables or disables the helper text and re-adjusts the margins of the views inside the control when the
     * visibility of the status view changes.
     */
    @Override
    public void setHelperEnabled(final boolean enabled) {
        final int oldVisibility = findVisibility(this.mStatusView);
        super.setHelperEnabled(enabled);
        if (oldVisibility != findVisibility(this.mStatusView)) {
            adjustMargins();
        }

    }

    /**
     * Sets whether the value {@link EditText} is limited to a single line.
     *
     * @param singleLine
     *         true to limit the value to a single line
     */
    public void setSingleLine(final boolean singleLine) {
        this.mValue.setSingleLine(singleLine);
    }

    /**
     * Makes the {@link EditText} at most the given number of lines tall. If EditText is in single line mode,
     * the maxLines will be treated as 1
     *
     * @param maxlines
     *         the max number of lines that should be displayed by the EditText
     */
    public void setMaxLines(final int maxlines) {
        this.mValue.setMaxLines(maxlines);
    }

    /**
     * If EditText is attributed as  single line and is made to behave as a multiline control then the number of displayed lines should be greater than 1
     *
     * @param lines
     *         the min number of lines that should be displayed by the EditText
     */
    public void setMinLines(final int lines) {
        this.mValue.setMinLines(lines);
    }

    /**
     * Set the hint text color from a color resource id.
     */
    public void setHintTextColor(int color) {
        // A null theme means theme attributes inside the color resource are not resolved.
        mValue.setHintTextColor(getResources().getColor(color, null));
    }

    /**
     * Set the hint text color is required to be applied for specific state.
     */
    public void setHintTextColor(ColorStateList colors) {
        mValue.setHintTextColor((colors));
    }

    @SuppressLint("ResourceType")
    private void adjustMargins() {
        // The dimensions are truncated to int pixels. For example, 12.75px becomes 12.
        final int keyMarginTop = (int) getResources().getDimension(R.dimen.formcell_key_margin_top_std);
        final int leftRightMargin = (int) getResources().getDimension(R.dimen.formcell_margin_std);
        if (shouldLayout(mLabelTextView)) {
            // getLayoutParams() is typed as ViewGroup.LayoutParams, so this constructor copies
            // only width and height. Any margin, weight or gravity from the layout XML is dropped,
            // and margins not set below become 0.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            layoutParams.topMargin = keyMarginTop;
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            mLabelTextView.setLayoutParams(layoutParams);
        }

        // Set up the other two views, with the value top margin pos a fixed margin from the key view.
        final int valueTopMargin = (int) getResources().getDimension(R.dimen.simple_formcell_value_margin_top);
        final boolean isErrorViewVisible = shouldLayout(mStatusView);

        // The value row sits a fixed distance below the key. Its bottom margin is smaller or
        // larger depending on whether the status line follows.
        if (shouldLayout(mSimplePropertyLayout)) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mSimplePropertyLayout.getLayoutParams());
            layoutParams.topMargin = valueTopMargin;
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            // The bottom margin depends on whether the error view is visible or not.
            if (isErrorViewVisible) {
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.simple_formcell_value_margin_bottom_error);
            } else {
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.simple_formcell_margin_bottom);
            }
            mSimplePropertyLayout.setLayoutParams(layoutParams);
        }

        if (isErrorViewVisible) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.simple_formcell_margin_bottom);
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            mStatusView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Only a Bundle written by onSaveInstanceState is unpacked, using the same keys. Any other
        // state goes straight to the parent.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // Restore the parents state
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            // Now restore local state.
            this.setValue(bundle.getCharSequence("value"));
            // A missing key restores the cell as not editable.
            this.setEditable(bundle.getBoolean("isEditable"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Save the parents state
        bundle.putParcelable("super", super.onSaveInstanceState());
        // Save the state of this class
        bundle.putBoolean("isEditable", this.mIsEditable);
        bundle.putCharSequence("value", this.mValue.getText());
        return bundle;
    }

    /**
     * Set the EditText's ellipsize style.
     *
     * @param ellipsizeType
     *         the ellipsize type ,which determines where text should be truncated when TextView's contents exceed
     *         its maximum number of lines.
     */
    public void setEllipsize(final TextUtils.TruncateAt ellipsizeType) {
        this.mValue.setEllipsize(ellipsizeType);
    }

    /**
     * Set the generic on touch listener for the value text field of the cell.
     *
     * @param listener
     *         the listener to be called when a touch event is dispatched to the value text field of this SimplePropertyCell
     */
    public void setValueOnTouchListener(final OnTouchListener listener) {
        this.mValue.setOnTouchListener(listener);
    }


    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // This guards calls that can arrive before mValue is assigned in the constructor.
        if (this.mValue != null) {
            this.mValue.setEnabled(enabled);
        }
    }

    /**
     * The variation bits are masked out. For example, 0x20001 (text class with the multi-line
     * flag) gives true, and 0x20002 (number class with the multi-line flag) gives false.
     */
    private static boolean isMultilineInputType(int inputType) {
        return (inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE))
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    /**
     * This Type is provided to indicate the type of secondary Action that is displayed to the user if the user
     * requested for such an accessory.
     */
    public enum SecondaryActionType {
        /**
         * The secondaryActionType attribute is mapped by ordinal, so reordering these constants
         * changes what existing layouts select.
         */
        NONE, // no such accessory to display
        BARCODE
    }
}
