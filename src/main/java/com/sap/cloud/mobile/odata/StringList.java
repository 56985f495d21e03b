/*
 * Wraps an untyped list with string-typed add, get and membership checks, and converts between a
 * list and one delimited string. split cuts text at each occurrence of a separator and join puts
 * the pieces back, so for a non-empty separator join(split(t, s), s) gives t again.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;

/**
 * A list of strings.
 */
public class StringList extends ListBase {
    public StringList() {
        this(4);
    }

    public StringList(int capacity) {
        super(capacity);
    }

    public void add(String item) {
        getUntypedList().add(validate(item));
    }

    public String get(int index) {
        return (String) getUntypedList().get(index);
    }

    public boolean includes(String item) {
        // Compares items through the untyped list's indexOf, searching from the first item; -1
        // means no item matched.
        return getUntypedList().indexOf(item, 0) != -1;
    }

    /**
     * The items joined with the separator between them.
     */
    public String join(String separator) {
        CharBuffer buffer = new CharBuffer();
        for (int i = 0, n = length(); i < n; i++) {
            // The separator goes before every item but the first, so ["a", "b", "c"] joined with
            // "," gives "a,b,c".
            if (i != 0) {
                buffer.append(separator);
            }
            buffer.append(get(i));
        }
        return buffer.toString();
    }

    public void removeFirst() {
        getUntypedList().removeAt(0);
    }

    /**
     * Splits the text at each separator; "a/b" gives ["a", "b"], "" gives [""].
     */
    public static StringList split(String text, String separator) {
        StringList list = new StringList();
        int start = 0;
        int next;
        // Each match adds the text before it, and the search resumes just past the separator. For
        // example, "a//b" split at "/" matches at 1 and then at 2, adding "a" and then "".
        while ((next = text.indexOf(separator, start)) != -1) {
            list.add(text.substring(start, next));
            start = next + separator.length();
        }
        // The remainder after the last match is always added, which is why "" gives [""] and "a/"
        // gives ["a", ""].
        list.add(text.substring(start));
        return list;
    }
}
