/*
 * Keeps annotations in the base class's untyped list, passing each added one through validate and
 * casting each one read back.
 */
package com.sap.cloud.mobile.odata;

public class AnnotationList extends ListBase {
    public AnnotationList() {
        super(4);
    }

    public void add(Annotation item) {
        getUntypedList().add(validate(item));
    }

    public Annotation get(int index) {
        return (Annotation) getUntypedList().get(index);
    }
}
