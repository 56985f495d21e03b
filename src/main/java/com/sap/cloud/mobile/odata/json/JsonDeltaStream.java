/*
 * Reads a JSON collection response as a small state machine, so that entities can be handed out
 * before the whole body has arrived. Each readNext call moves the parser forward until it meets
 * the next object in the items array, then converts it with the context's expected entity type.
 * depth counts the objects entered (the top level and a 2.0 "d" wrapper), and inItems marks being
 * inside the array. Other properties are read whole; string values of next or delta link
 * properties are recorded, so those links are known only after the properties that hold them have
 * been read. null is returned once the top-level object closes.
 */
package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.DataContext;
import com.sap.cloud.mobile.odata.DataVersion;
import com.sap.cloud.mobile.odata.DeltaStream;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.core.UsageException;

/**
 * Reads the entities of a JSON collection response one at a time, as they arrive: the items of
 * "value" (4.0) or of "d"/"results" (2.0/3.0); next and delta links are known at the end.
 */
public class JsonDeltaStream extends DeltaStream {
    private final CharStream stream;
    private final JsonParser parser;
    private final DataContext context;
    /**
     * depth 0 means that nothing has been read yet; it is also 0 again after the top-level object
     * closes, when done is set.
     */
    private int depth = 0;
    private boolean inItems = false;
    /**
     * Once set, readNext returns null at once on every later call.
     */
    private boolean done = false;

    private JsonDeltaStream(CharStream stream, DataContext context) {
        this.stream = stream;
        this.parser = new JsonParser(stream.withUndo());
        this.context = context;
    }

    public static JsonDeltaStream fromStream(CharStream stream, DataContext context) {
        return new JsonDeltaStream(stream, context);
    }

    public void close() {
        try {
            stream.close();
        } finally {
            super.close();
        }
    }

    protected EntityValue readNext() {
        while (!done) {
            if (inItems) {
                // A "]" ends the items; the properties that follow the array, such as link
                // properties, are still read.
                if (parser.consume(']')) {
                    inItems = false;
                    parser.consume(',');
                    continue;
                }
                JsonElement item = parser.readValue();
                parser.consume(',');
                // Items that are not objects, such as nulls or numbers, and 4.0 link entries are
                // read and dropped without ending the loop.
                if (!(item instanceof JsonObject) || isLink((JsonObject) item)) {
                    continue;
                }
                return JsonValue.toEntityValue((JsonObject) item, (EntityType) context.topExpected().getType(), context);
            }
            if (depth == 0) {
                parser.expect('{');
                depth = 1;
                continue;
            }
            if (parser.consume('}')) {
                depth--;
                parser.consume(',');
                // Closing the 2.0 "d" object only lowers depth to 1; closing the top-level object
                // brings it to 0 and ends reading.
                done = depth == 0;
                continue;
            }
            String name = parser.readString();
            parser.expect(':');
            boolean v4 = context.getVersionCode() >= DataVersion.ODATA_V4;
            // For 2.0 and 3.0, {"d":{"results":[...],"__next":"..."}} enters "d" and then
            // "results", while {"d":[...]} uses the array under "d" directly. For 4.0, only
            // "value" is an item array.
            if (name.equals(v4 ? "value" : "results") || (!v4 && name.equals("d") && parser.peek() == '[')) {
                parser.expect('[');
                inItems = true;
            } else if (!v4 && name.equals("d") && parser.peek() == '{') {
                parser.expect('{');
                depth++;
            } else {
                // Any other property is read in full and skipped, nested objects and arrays
                // included; only its string value is looked at.
                JsonElement value = parser.readValue();
                parser.consume(',');
                if (value instanceof JsonString) {
                    String text = ((JsonString) value).getValue();
                    if (name.equals("@odata.nextLink") || name.equals("__next")) {
                        setNextLink(text);
                    } else if (name.equals("@odata.deltaLink") || name.equals("__delta")) {
                        setDeltaLink(text);
                    }
                }
            }
        }
        if (depth != 0) {
            throw UsageException.withMessage("Invalid JSON: incomplete response.");
        }
        return null;
    }

    /**
     * A 4.0 delta link entry (added or deleted relationship), which is not an entity.
     */
    private static boolean isLink(JsonObject item) {
        // 4.0 link entries are recognized by an "@odata.context" value ending in "/$link" or
        // "/$deletedLink"; items without that property count as entities.
        String kind = item.getNullableString("@odata.context");
        return kind != null && (kind.endsWith("/$link") || kind.endsWith("/$deletedLink"));
    }
}
