package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.core.CharBuffer;

/**
 * JSON text with members and items on lines of their own, indented by depth.
 */
public abstract class JsonPretty {
    public static String print(JsonElement element) {
        CharBuffer b = new CharBuffer();
        JsonElement.append(b, element, 0);
        return b.toString();
    }
}
