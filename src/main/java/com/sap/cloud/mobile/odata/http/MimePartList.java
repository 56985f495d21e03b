/*
 * A list of MIME parts that stores its items untyped in ListBase and casts them back to MimePart
 * in get.
 */
package com.sap.cloud.mobile.odata.http;

import com.sap.cloud.mobile.odata.ListBase;

/**
 * A list of MIME parts.
 */
public class MimePartList extends ListBase {
    /**
     * A shared instance built through the private constructor with capacity Integer.MIN_VALUE, the
     * same way HttpHeaders.empty is built.
     */
    public static final MimePartList empty = new MimePartList(Integer.MIN_VALUE);

    public MimePartList() {
        this(4);
    }

    private MimePartList(int capacity) {
        super(capacity);
    }

    public void add(MimePart item) {
        getUntypedList().add(validate(item));
    }

    public MimePart get(int index) {
        return (MimePart) getUntypedList().get(index);
    }

    public boolean isEmpty() {
        return length() == 0;
    }
}
