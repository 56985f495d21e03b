/*
 * Extends the hierarchy object cell with a check box or a radio button on the start side, chosen
 * by PickerType. setPickerType sets the accessory width, which is halved for NONE, and calls
 * ensureSelector. ensureSelector creates the matching button on first use, attaches it and
 * detaches the other one. getSelector returns the button for the current type, and measure and
 * layout reserve room for it before calling into the parent cell. The buttons are not clickable,
 * so their state is set through setChecked instead of by taps.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sap.cloud.mobile.fiori.R;

/**
 * Object cell displaying hierarchical information as a possible picker item.
 */
public class HierarchyObjectPickerCell extends HierarchyObjectCell {
    private RadioButton mRadioButton;
    private CheckBox mCheckBox;
    private PickerType mPickerType;

    public HierarchyObjectPickerCell(Context context) {
        super(context);
        // The parent constructor runs first, so the accessory view exists before setPickerType
        // calls setAccessoryWidth.
        setPickerType(PickerType.MULTI_SELECT);
    }

    /**
     * Chooses the type of picker for this cell as a multi-select (the default); single select; or none.
     * <p>
     * Changing picker types swaps which of the two picker views is attached to the cell.
     *
     * @param pickerType {@link PickerType} for this cell.
     */
    public void setPickerType(PickerType pickerType) {
        mPickerType = pickerType;
        int accessoryWidth = Float.valueOf(getResources().getDimension(R.dimen.hierarchy_view_accessory_width)).intValue();
        // NONE keeps half the strip, using integer division: 48 becomes 24, and 49 also becomes
        // 24.
        setAccessoryWidth(mPickerType == PickerType.NONE ? accessoryWidth / 2 : accessoryWidth);
        ensureSelector();
    }

    /**
     * A button is created when its field is null, and attached while the other button is detached
     * if this cell holds it. Choosing NONE detaches both buttons.
     */
    private void ensureSelector() {
        // The parent checks mean that repeating the same type leaves the children unchanged.
        // Detached buttons are kept in their fields, so switching back reuses them along with
        // their checked state.
        if (mPickerType == PickerType.NONE) {
            if (mRadioButton != null) {
                if (mRadioButton.getParent() == this) {
                    removeView(mRadioButton);
                }
            }
            if (mCheckBox != null) {
                if (mCheckBox.getParent() == this) {
                    removeView(mCheckBox);
                }
            }
        } else if (mPickerType == PickerType.MULTI_SELECT) {
            if (mCheckBox == null) {
                // The button is created and tinted once. Because it is not clickable, it does not
                // take taps itself and its state changes only through setChecked.
                mCheckBox = new CheckBox(getContext());
                ColorStateList colorStateList = getResources().getColorStateList(R.color.fiori_check_box, getContext().getTheme());
                mCheckBox.setButtonTintList(colorStateList);
                mCheckBox.setId(View.generateViewId());
                mCheckBox.setClickable(false);
            }
            if (mRadioButton != null) {
                if (mRadioButton.getParent() == this) {
                    removeView(mRadioButton);
                }
            }
            if (mCheckBox.getParent() != this) {
                addView(mCheckBox);
            }
        } else {
            if (mRadioButton == null) {
                mRadioButton = new RadioButton(getContext());
                ColorStateList colorStateList = getResources().getColorStateList(R.color.fiori_check_box, getContext().getTheme());
                mRadioButton.setButtonTintList(colorStateList);
                mRadioButton.setId(View.generateViewId());
                mRadioButton.setClickable(false);
            }
            if (mCheckBox != null) {
                if (mCheckBox.getParent() == this) {
                    removeView(mCheckBox);
                }
            }
            if (mRadioButton.getParent() != this) {
                addView(mRadioButton);
            }
        }
    }

    public CompoundButton getSelector() {
        // The default branch covers NONE and returns null, so callers of getSelector can receive
        // null.
        switch (mPickerType) {
            case MULTI_SELECT:
                return mCheckBox;
            case SINGLE_SELECT:
                return mRadioButton;
            default:
                return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CompoundButton button = getSelector();
        if (shouldLayout(button)) {
            // The button width is forced to the check box item height dimension. The parent cell
            // is measured with the remaining width and then re-measures without its own accessory
            // strip, and the button width is added back afterwards.
            int objectSelectorSize = getResources().getDimensionPixelSize(R.dimen.filter_formcell_checkbox_item_height);
            button.measure(MeasureSpec.makeMeasureSpec(objectSelectorSize, MeasureSpec.EXACTLY), heightMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - button.getMeasuredWidth(), MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth() + button.getMeasuredWidth(), getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The parent cell's onLayout reads the current padding, so the widened padding must be set
        // before that call and restored after it.
        CompoundButton selector = getSelector();
        if (shouldLayout(selector)) {
            int topPadding = getPaddingTop();
            int bottomPadding = getPaddingBottom();
            int accessoryBottom = getHeight() - bottomPadding;
            int startPadding = getPaddingStart();
            int rightPadding = getPaddingEnd();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int width = right - left;
            boolean isRtlLayout = this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int accessoryLeft;
            int accessoryRight;
            // Right-to-left layout: getPaddingEnd is the left padding here, and the selector goes
            // to the right edge. With a width of 400, an end padding of 16, a 48px button and an
            // 8px margin, accessoryRight is 72. The right padding is therefore 72 during the
            // parent layout, and the selector spans 328..384.
            if (isRtlLayout) {
                accessoryLeft = rightPadding;
                accessoryRight = (int) (selector.getMeasuredWidth() + accessoryLeft + getResources().getDimension(R.dimen.hierarchy_view_main_cell_right_margin));
                setPadding(rightPadding, paddingTop, accessoryRight, paddingBottom);
                super.onLayout(changed, left, top, right, bottom);
                setPadding(rightPadding, paddingTop, startPadding, paddingBottom);
                selector.layout(width - accessoryRight, topPadding, width - rightPadding, accessoryBottom);
            } else {
                // Left-to-right layout: the selector sits at the start padding and the content's
                // left padding grows past it plus the margin. With a start padding of 16, a 48px
                // button and an 8px margin, the selector spans 16..64 and the left padding is 72
                // during the parent layout.
                accessoryLeft = startPadding;
                accessoryRight = selector.getMeasuredWidth() + accessoryLeft;
                setPadding((int) (accessoryRight + getResources().getDimension(R.dimen.hierarchy_view_main_cell_right_margin)), paddingTop, rightPadding, paddingBottom);
                super.onLayout(changed, left, top, right, bottom);
                setPadding(startPadding, paddingTop, rightPadding, paddingBottom);
                selector.layout(accessoryLeft, topPadding, accessoryRight, accessoryBottom);
            }
        } else {
            // With no selector, the horizontal padding is zeroed before the parent layout and is
            // not restored.
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public void setChecked(boolean checked) {
        // Writes to whichever button matches the current picker type.
        getSelector().setChecked(checked);
    }

    public boolean isMultiSelect() {
        return mPickerType == PickerType.MULTI_SELECT;
    }

    @Override
    public void setSelected(boolean selected) {
        // The cell itself never shows a selection highlight; the picker shows the state instead
    }

    /**
     * MULTI_SELECT shows a check box, SINGLE_SELECT a radio button, and NONE no button and a
     * half-width strip.
     */
    public enum PickerType {
        SINGLE_SELECT, MULTI_SELECT, NONE
    }
}
