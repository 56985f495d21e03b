/*
 * A list of ErrorResponse items held in ListBase's untyped list; add rejects null through
 * validate, and get casts each item back.
 */
package com.sap.cloud.mobile.odata;

public class ErrorResponseList extends ListBase {
    public ErrorResponseList() {
        super(4);
    }

    public void add(ErrorResponse item) {
        getUntypedList().add(validate(item));
    }

    public ErrorResponse get(int index) {
        return (ErrorResponse) getUntypedList().get(index);
    }
}
