/*
 * Holds a string value and writes it as a quoted JSON string; quote also writes JsonObject member
 * names.
 */
package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.core.CharBuffer;

public class JsonString extends JsonElement {
    private final String value_;

    public JsonString(String value) {
        value_ = value;
    }

    public String getValue() {
        return value_;
    }

    void appendTo(CharBuffer b, int indent) {
        quote(b, value_);
    }

    static void quote(CharBuffer b, String text) {
        b.add('"');
        for (int i = 0, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.add(c);
                    }
            }
        }
        b.add('"');
    }
}
