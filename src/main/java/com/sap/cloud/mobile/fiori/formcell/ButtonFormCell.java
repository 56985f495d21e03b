package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A form cell for a button.
 * <p>
 * Clients can use {@link #setOnClickListener(View.OnClickListener)}, instead of {@link #setCellValueChangeListener(CellValueChangeListener)} to listen to button click, if
 * it should not be part of value change notification.
 *
 * @see FormCell
 */
public class ButtonFormCell extends AppCompatButton implements FormCell<Void> {

    private CellValueChangeListener<Void> mCellValueChangeListener;

    private static Logger sLogger = LoggerFactory.getLogger(ButtonFormCell.class);

    public ButtonFormCell(Context context) {
        this(context, null);
    }

    public ButtonFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This listener turns every click into a value change with a null value, because the cell
        // holds no value. A view keeps only one click listener, so calling setOnClickListener
        // later replaces this one, and the change listener then stops being notified.
        setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCellValueChangeListener != null) {
                            mCellValueChangeListener.cellChanged(null);
                        }
                    }
                });
    }

    @Override
    public Void getValue() {
        // The value type is Void, so the value is always null and setValue ignores its argument.
        return null;
    }

    @Override
    public void setValue(Void value) {
        // noop
    }

    /**
     * Get the cell value changed listener used by this cell.
     *
     * @return value changed listener,  if none is registered, null is returned.
     */
    @Override
    public CellValueChangeListener<Void> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Set the cell value changed listener to be notified.
     *
     * @param listener if null is passed, it effectively removes any supplied / existing listener.
     */
    @Override
    public void setCellValueChangeListener(CellValueChangeListener<Void> listener) {
        mCellValueChangeListener = listener;
    }

    /**
     * Return current widget type.
     *
     * @return current type
     */
    @Override
    public int getCellType() {
        // The type is the enum's ordinal, so reordering the WidgetType constants changes the
        // number returned here.
        return WidgetType.BUTTON.ordinal();
    }

    @Override
    public boolean isEditable() {
        // Editable is the button's enabled state, so disabling the view also makes the cell
        // read-only.
        return this.isEnabled();
    }

    /**
     * Set editable or not.
     *
     */
    @Override
    public void setEditable(boolean isEditable) {
        this.setEnabled(isEditable);
    }
}
