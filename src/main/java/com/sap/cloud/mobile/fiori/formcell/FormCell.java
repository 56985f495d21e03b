package com.sap.cloud.mobile.fiori.formcell;

/**
 * A view that edits one value of type T and reports changes to a {@link CellValueChangeListener}.
 */
public interface FormCell<T> {

    /**
     * Kinds of form cells. The ordinals are the view types of the sectioned form list, so the order
     * is fixed.
     */
    enum WidgetType {
        SIMPLE_CELL, SWITCH, FILTER, SLIDER, Separator, LISTPICKER, ATTACHMENT, DATE_TIME_PICKER, NOTE,
        DURATION_PICKER, BUTTON, SECTION_HEADER_FOOTER, CHOICE_CONTROL, GENERIC_LISTPICKER, EXTENSION_CELL,
        SIGNATURE_CAPTURE_CELL, MULTI_SORT
    }

    T getValue();

    void setValue(T value);

    CellValueChangeListener<T> getCellValueChangeListener();

    void setCellValueChangeListener(CellValueChangeListener<T> listener);

    int getCellType();

    boolean isEditable();

    void setEditable(boolean editable);

    /**
     * Receives the changes of a cell's value.
     */
    abstract class CellValueChangeListener<T> {

        protected abstract void cellChangeHandler(T value);

        public void cellChanged(T value) {
            cellChangeHandler(value);
        }

        /**
         * The text a cell shows for the value; null lets the cell format it itself.
         */
        public CharSequence updatedDisplayText(T value) {
            return null;
        }

        public void beforeCellChanged(T value) {
        }

        public void focusChanged(T value) {
        }
    }
}
