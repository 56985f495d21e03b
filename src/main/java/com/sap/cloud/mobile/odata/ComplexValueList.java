/*
 * A list of ComplexValue items with an OData next link for the following page and a setter that
 * returns the list.
 */
package com.sap.cloud.mobile.odata;

/**
 * A list of complex values.
 */
public class ComplexValueList extends ListBase {
    private String nextLink_;

    public ComplexValueList() {
        super(4);
    }

    public void add(ComplexValue item) {
        getUntypedList().add(validate(item));
    }

    public ComplexValue get(int index) {
        return (ComplexValue) getUntypedList().get(index);
    }

    public String getNextLink() {
        return nextLink_;
    }

    public void setNextLink(String value) {
        nextLink_ = value;
    }

    /**
     * Returning this lets a list be created and typed in one expression, e.g. new
     * ComplexValueList().withType(type).
     */
    public ComplexValueList withType(DataType type) {
        setDataType(type);
        return this;
    }
}
