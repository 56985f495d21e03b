/*
 * Holds a JSON object's members in a LinkedHashMap, so keys() and the written text follow
 * insertion order, and a name that is set again keeps its first place. The typed getters share one
 * lookup, typed. For a missing or JSON-null member it returns null or throws UndefinedException,
 * depending on whether the member is required. For a member of another JSON type it throws
 * CastException. appendTo writes the members back as text, compactly or indented.
 */
package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.UndefinedException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object: members in the order they were set or read.
 */
public class JsonObject extends JsonElement {
    /**
     * Values may be null for JSON null, so a name can be present (has is true) while get returns
     * null.
     */
    private final LinkedHashMap<String, JsonElement> members_ = new LinkedHashMap<>();

    public JsonObject() {
    }

    /**
     * Returns whether the name was present; a member holding JSON null still counts as present and
     * is removed.
     */
    public boolean delete(String name) {
        if (!members_.containsKey(name)) {
            return false;
        }
        members_.remove(name);
        return true;
    }

    /**
     * The member's value (null when absent or JSON null).
     */
    public JsonElement get(String name) {
        return members_.get(name);
    }

    public JsonArray getNullableArray(String name) {
        return (JsonArray) typed(name, JsonArray.class, false);
    }

    public JsonObject getNullableObject(String name) {
        return (JsonObject) typed(name, JsonObject.class, false);
    }

    public String getNullableString(String name) {
        JsonString value = (JsonString) typed(name, JsonString.class, false);
        return value == null ? null : value.getValue();
    }

    public JsonObject getObject(String name) {
        return (JsonObject) typed(name, JsonObject.class, true);
    }

    /**
     * Required: a missing or JSON-null member throws UndefinedException instead of giving null.
     */
    public String getString(String name) {
        return ((JsonString) typed(name, JsonString.class, true)).getValue();
    }

    public boolean has(String name) {
        return members_.containsKey(name);
    }

    /**
     * A copy of the names, so the list can be walked while members are set or deleted.
     */
    public List<String> keys() {
        return new ArrayList<>(members_.keySet());
    }

    public void set(String name, JsonElement value) {
        members_.put(name, value);
    }

    public void setObject(String name, JsonObject value) {
        members_.put(name, value);
    }

    /**
     * A null string is stored as JSON null, not as a JsonString.
     */
    public void setString(String name, String value) {
        members_.put(name, value == null ? null : new JsonString(value));
    }

    /**
     * For example, getNullableString("a") on {"a": 1} throws CastException, because a JsonNumber
     * is not a JsonString, while getNullableString("b") on the same object gives null.
     */
    private Object typed(String name, Class<?> type, boolean required) {
        JsonElement value = members_.get(name);
        if (value == null) {
            if (required) {
                throw UndefinedException.withMessage(CharBuffer.join3("JSON object has no member '", name, "'."));
            }
            return null;
        }
        if (!type.isInstance(value)) {
            throw CastException.cannotCast(value, type.getSimpleName());
        }
        return value;
    }

    void appendTo(CharBuffer b, int indent) {
        b.add('{');
        boolean first = true;
        // Members go one level deeper than the braces; -1 stays -1, so compact output never gets
        // line breaks.
        int inner = indent < 0 ? -1 : indent + 1;
        for (Map.Entry<String, JsonElement> member : members_.entrySet()) {
            if (!first) {
                b.add(',');
            }
            first = false;
            newLine(b, inner);
            JsonString.quote(b, member.getKey());
            b.append(indent < 0 ? ":" : ": ");
            append(b, member.getValue(), inner);
        }
        // An empty object stays {} with no line break. Otherwise the closing brace goes on a line
        // at the object's own depth: {"a":1} at indent 0 becomes {, a new line, two spaces and
        // "a": 1, then a new line and }.
        if (!first) {
            newLine(b, indent);
        }
        b.add('}');
    }
}
