package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.CharBuffer;

/**
 * A JSON value: object, array, string, number or boolean (JSON null is Java null).
 */
public abstract class JsonElement {
    /**
     * Parses JSON text; invalid text throws UsageException.
     */
    public static JsonElement parse(String text) {
        JsonParser parser = new JsonParser(CharStream.fromString(text).withUndo());
        JsonElement element = parser.readValue();
        parser.expectEnd();
        return element;
    }

    /**
     * Parses JSON text that must be an object.
     */
    public static JsonObject parseObject(String text) {
        JsonElement element = parse(text);
        if (!(element instanceof JsonObject)) {
            throw CastException.cannotCast(element, "JsonObject");
        }
        return (JsonObject) element;
    }

    /**
     * Writes the JSON text; indent -1 writes it compactly, 0 or more with members and items on
     * lines of their own.
     */
    abstract void appendTo(CharBuffer b, int indent);

    static void append(CharBuffer b, JsonElement element, int indent) {
        if (element == null) {
            b.append("null");
        } else {
            element.appendTo(b, indent);
        }
    }

    static void newLine(CharBuffer b, int indent) {
        if (indent >= 0) {
            b.add('\n');
            for (int i = 0; i < indent; i++) {
                b.append("  ");
            }
        }
    }

    /**
     * The compact JSON text.
     */
    public String toString() {
        CharBuffer b = new CharBuffer();
        appendTo(b, -1);
        return b.toString();
    }
}
