/*
 * A JSON array that keeps its items in insertion order and writes them as JSON through appendTo,
 * putting each item on a new line at one more indent level than the brackets.
 */
package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.core.CharBuffer;

import java.util.ArrayList;

public class JsonArray extends JsonElement {
    private final ArrayList<JsonElement> items_ = new ArrayList<>();

    public JsonArray() {
    }

    public void add(JsonElement item) {
        items_.add(item);
    }

    /**
     * The item at the index (null for a JSON null).
     */
    public JsonElement get(int index) {
        return items_.get(index);
    }

    public int length() {
        return items_.size();
    }

    void appendTo(CharBuffer b, int indent) {
        b.add('[');
        for (int i = 0; i < items_.size(); i++) {
            if (i != 0) {
                b.add(',');
            }
            // A negative indent is passed to the items unchanged, and each nesting level otherwise
            // adds one.
            newLine(b, indent < 0 ? -1 : indent + 1);
            append(b, items_.get(i), indent < 0 ? -1 : indent + 1);
        }
        // An empty array is written as "[]", with no line break inside.
        if (!items_.isEmpty()) {
            newLine(b, indent);
        }
        b.add(']');
    }
}
