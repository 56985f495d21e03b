package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.sap.cloud.mobile.fiori.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 A switch form cell displays a switch control and a label describing it.

 Example:
    <com.sap.cloud.mobile.fiori.formcell.SwitchFormCell
        android:id="@+id/switch_form_cell"
        app:key="Speaker"
        app:value="true"/>
 */
public class SwitchFormCell extends FormCellMetadataLayout implements FormCell<Boolean>, SupportsKey, InlineValidation,
    SupportsHelperText {
    private static Logger sLogger = LoggerFactory.getLogger(SwitchFormCell.class);

    // The label for the switch
    private final AppCompatTextView mSwitchCellKey;

    // The switch
    private final SwitchCompat mSwitchCellValue;

    // Layout that contain the switch and the label
    private final LinearLayout mSwitchLayout;

    // Interface for listening to change in switch control
    private CellValueChangeListener<Boolean> mCellValueChangeListener;

    public SwitchFormCell(Context context) {
        this(context, null);
    }

    public SwitchFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated before the lookups below. It must provide switchCellKey,
        // switchCellValue and layout with these view types, or the casts fail.
        inflate(getContext(), R.layout.fuiswitch_md2, this);

        mSwitchCellKey = (AppCompatTextView)findViewById(R.id.switchCellKey);
        mSwitchCellValue = (SwitchCompat)findViewById(R.id.switchCellValue);
        mSwitchLayout = (LinearLayout)findViewById(R.id.layout);

        // The key text can be selected and copied, and removing the key listener keeps it from
        // being edited.
        mSwitchCellKey.setTextIsSelectable(true);
        mSwitchCellKey.setKeyListener(null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchFormCell, 0, 0);

        // Obtain attribute values from XML and update the class variables
        setKey(a.getString(R.styleable.SwitchFormCell_key));
        // The initial value is applied before the checked-change listener is attached further
        // down, so it never reaches a CellValueChangeListener.
        setValue(a.getBoolean(R.styleable.SwitchFormCell_value, false));
        // isEditable and android:enabled both end in setEnabled. The android:enabled call comes
        // later and decides the final enabled state.
        setEditable(a.getBoolean(R.styleable.SwitchFormCell_isEditable, true));
        setKeyTextAppearance(a.getResourceId(R.styleable.SwitchFormCell_keyTextAppearance, R.style.FioriTextStyle_Body1));
        setValueTextAppearance(
            a.getResourceId(R.styleable.SwitchFormCell_displayValueTextAppearance, R.style.FioriTextStyle_Body1));

        setClickable(a.getBoolean(R.styleable.SwitchFormCell_android_clickable, true));
        setFocusable(a.getBoolean(R.styleable.SwitchFormCell_android_focusable, true));
        setEnabled(a.getBoolean(R.styleable.SwitchFormCell_android_enabled, true));

        // No attribute may be read from the array after recycle.
        a.recycle();

        mSwitchCellValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This fires for every checked change, whether from a touch, setValue,
                // performClick or state restore. Without a listener the change is only shown.
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(isChecked);
                }
            }
        });
        // Margins depend on whether the label and status views are laid out, so they are set only
        // after the attributes have been applied.
        adjustMargins();
    }

    /**
     * Returns the type of the form cell. Defines WidgetType.SWITCH
     * @return the widget type
     */
    @Override
    public int getCellType() {
        // This uses the enum ordinal, so reordering WidgetType changes the returned value.
        return WidgetType.SWITCH.ordinal();
    }

    /**
     * @return {@code true} if the switch form cell is enabled
     */
    @Override
    public boolean isEditable() {
        // Editability has no state of its own and mirrors the enabled flag, so setEnabled changes
        // it too.
        return this.isEnabled();
    }

    /**
     * Sets switch form cell to enabled or disabled.
     * @param enabled the state the switch form cell should be set to
     */
    @Override
    public void setEditable(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Retrieves the key for the switch form cell
     * @return the key
     */
    @Override
    public CharSequence getKey() {
        return mSwitchCellKey.getText();
    }

    /**
     * Sets the key for the switch form cell
     * @param key the single line key to be set
     */
    @Override
    public void setKey(CharSequence key) {
        mSwitchCellKey.setText(key);
    }

    /**
     * @return {@code true} if the switch in the switch form cell is on
     */
    @Override
    public Boolean getValue() {
        return mSwitchCellValue.isChecked();
    }

    /**
     * sets value for the switch in switch form cell
     * @param value the value of the switch to be set
     */
    @Override
    public void setValue(Boolean value) {
        // A null value turns the switch off.
        mSwitchCellValue.setChecked(value == null ? false : value);
    }

    /**
     * Retrieves the listener which notifies of value change for the switch in
     * switch form cell
     * @return the listener
     */
    @Override
    public CellValueChangeListener<Boolean> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Sets the listener to notify value change for the switch in switch form
     * cell
     * @param listener the listener
     */
    @Override
    public void setCellValueChangeListener(CellValueChangeListener<Boolean> listener) {
        mCellValueChangeListener = listener;
    }

    /**
     * Sets the text appearance for the label of the switch form cell
     * @param resid the text appearance for the key
     */
    @Override
    public void setKeyTextAppearance(int resid) {
        mSwitchCellKey.setTextAppearance(resid);
    }

    /**
     * Sets the text appearance for the value of the switch form cell
     * @param resid the text appearance for the value
     */
    public void setValueTextAppearance(int resid) {
        mSwitchCellValue.setTextAppearance(resid);
    }

    /**
     * Retrieves the TextView for the switch form cell label
     * @return the TextView
     */
    public TextView getSwitchLabel() {
        return mSwitchCellKey;
    }

    /**
     * Retrieves the switch for the switch form cell
     * @return the switch
     */
    public SwitchCompat getSwitch() {
        return mSwitchCellValue;
    }

    /**
     * The keys written here must match the ones read in onRestoreInstanceState.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", superState);
        bundle.putBoolean("switchOn", mSwitchCellValue.isChecked());
        bundle.putCharSequence("keyValue", mSwitchCellKey.getText());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not saved by this class is handed to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("super");
            super.onRestoreInstanceState(superState);

            boolean isSelected = bundle.getBoolean("switchOn");
            // Restoring a different checked state notifies the value listener like any other
            // change.
            mSwitchCellValue.setChecked(isSelected);
            mSwitchCellKey.setText(bundle.getCharSequence("keyValue"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Each block copies the view's current layout params, keeping width and height, and replaces
     * only the margins. Views that shouldLayout rejects are left as they are.
     */
    private void adjustMargins() {
        int keyTopMargin = (int) getResources().getDimension(R.dimen.formcell_key_margin_top_std);
        int sideMargin = (int) getResources().getDimension(R.dimen.formcell_margin_std);
        if (shouldLayout(mLabelTextView)) {
            LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            lpLabel.topMargin = keyTopMargin;
            lpLabel.leftMargin = sideMargin;
            lpLabel.rightMargin = sideMargin;
            mLabelTextView.setLayoutParams(lpLabel);
        }

        int switchTopMargin = (int) getResources().getDimension(R.dimen.switch_formcell_margin_top);
        // setHelperEnabled checks this same mStatusView, so the error spacing applies whenever it
        // is laid out, helper text included.
        boolean errorShown = shouldLayout(mStatusView);
        if (shouldLayout(mSwitchLayout)) {
            LinearLayout.LayoutParams lpSwitch = new LinearLayout.LayoutParams(mSwitchLayout.getLayoutParams());
            lpSwitch.topMargin = switchTopMargin;
            lpSwitch.leftMargin = sideMargin;
            lpSwitch.rightMargin = sideMargin;
            if (errorShown) {
                lpSwitch.bottomMargin = (int) getResources().getDimension(R.dimen.switch_formcell_value_margin_bottom_error);
            } else {
                lpSwitch.bottomMargin =
                        (int) getResources().getDimension(R.dimen.switch_formcell_value_margin_bottom_no_error);
            }
            mSwitchLayout.setLayoutParams(lpSwitch);
        }

        if (errorShown) {
            LinearLayout.LayoutParams lpError = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            lpError.bottomMargin = (int) getResources().getDimension(R.dimen.switch_formcell_error_margin_bottom);
            lpError.leftMargin = sideMargin;
            lpError.rightMargin = sideMargin;
            mStatusView.setLayoutParams(lpError);
        }
    }

    @Override
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    @Override
    public void setErrorTextAppearance(int resId) {
        super.setErrorTextAppearance(resId);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Margins are recomputed only when the status view's visibility actually changes.
        int beforeVisibility = findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        if (beforeVisibility != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    @Override
    protected void setLabelEnabled(boolean enabled) {
        int beforeVisibility = findVisibility(mLabelTextView);
        super.setLabelEnabled(enabled);
        if (beforeVisibility != findVisibility(mLabelTextView)) {
            adjustMargins();
        }
    }

    /**
     * Get the TextView that shows the error messages.
     * Returns null unless setErrorEnabled(true) has been called.
     */
    @Override
    public TextView getErrorView() {
        return isErrorEnabled() ? mStatusView : null;
    }

    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }

    @Override
    public void setHelperText(CharSequence text) {
        super.setHelperText(text);
    }

    @Override
    public void setHelperTextAppearance(int resId) {
        super.setHelperTextAppearance(resId);
    }

    @Override
    public void setHelperEnabled(boolean enabled) {
        int beforeVisibility = findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        if (beforeVisibility != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    @Override
    public boolean performClick() {
        // The superclass call runs the click listener first. The toggle then goes through
        // setChecked, so the value listener is notified. The click is always reported as handled.
        super.performClick();
        // when clicking on the background of the FormCell we trigger the switch
        // direct switch click does not require this support
        mSwitchCellValue.setChecked(!mSwitchCellValue.isChecked());
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This is important to let the root know that we want any touch events detected
        int action = ev.getAction();
        // Claiming DOWN and UP routes the whole gesture to this view's own touch handling instead
        // of its children, so a tap anywhere in the cell ends in performClick.
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
