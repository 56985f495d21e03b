/*
 * A JSON true or false value, written as that literal.
 */
package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.core.CharBuffer;

public class JsonBoolean extends JsonElement {
    private final boolean value_;

    public JsonBoolean(boolean value) {
        value_ = value;
    }

    public boolean getValue() {
        return value_;
    }

    void appendTo(CharBuffer b, int indent) {
        b.append(value_ ? "true" : "false");
    }
}
