package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.core.CharBuffer;

/**
 * A JSON number, kept as its text (so no precision is lost).
 */
public class JsonNumber extends JsonElement {
    private final String text_;

    public JsonNumber(String text) {
        text_ = text;
    }

    public String getText() {
        return text_;
    }

    void appendTo(CharBuffer b, int indent) {
        b.append(text_);
    }
}
