// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An entity of the store: its values, edit link (which identifies it, e.g. "Products('1')" or
 * "Products(lodata_sys_eid=3)" until a local creation is uploaded), ETag, change state, media
 * resource, the entities its navigation properties link to (by edit link) and the defining
 * queries that brought it. Links come with a leading "/".
 */
public final class EntityTypeInstance extends TypeInstance {
    final EntitySet set;
    String editLink;
    String etag;
    boolean local;
    boolean pending;
    boolean errorState;
    boolean deleteError;
    boolean deleted;
    boolean created;
    String mediaType;
    String mediaETag;
    String mediaData;
    String serverMediaSrc;
    String serverEditMedia;
    final Map<String, List<String>> links = new LinkedHashMap<>();
    final Set<String> queries = new LinkedHashSet<>();
    JSONObject original;
    Map<String, InlineEntities> inline;

    EntityTypeInstance(EntitySet set) {
        this.set = set;
    }

    private static String slash(String link) {
        return link == null ? null : "/" + link;
    }

    public String getEntityID() { return slash(editLink); }
    public String getReadLink() { return slash(editLink); }
    public String getEditLink() { return slash(editLink); }
    public String getETag() { return etag; }
    public boolean isLocal() { return local; }
    public boolean inErrorState() { return errorState; }
    public boolean isDeleteError() { return deleteError; }
    public boolean hasPendingChanges() { return pending; }
    public boolean getHasRelativesWithPendingChangesIsSet() { return false; }
    public boolean hasRelativesWithPendingChanges() { return false; }
    public boolean getHasLocalRelativesIsSet() { return false; }
    public boolean hasLocalRelatives() { return false; }
    public String getMediaETag() { return mediaETag; }
    public String getMediaContentType() { return mediaType; }
    public boolean isMediaStreamOffline() { return mediaData != null; }
    public String getMediaEditLink() { return slash(editLink + "/$value"); }
    public String getMediaReadLink() { return slash(editLink + "/$value"); }
    public String getServerMediaEditLink() { return slash(serverEditMedia); }
    public String getServerMediaReadLink() { return slash(serverMediaSrc); }

    /**
     * The entities of an expanded navigation property (only in a query's results), else null.
     */
    public InlineEntities getInlineEntities(NavigationProperty property) {
        return inline == null ? null : inline.get(property.getName());
    }

    List<String> links(String property) {
        List<String> targets = links.get(property);
        if (targets == null) {
            targets = new ArrayList<>();
            links.put(property, targets);
        }
        return targets;
    }

    /**
     * A copy to hand out in a response (its expanded entities are its own).
     */
    EntityTypeInstance copy() {
        EntityTypeInstance copy = fromJSON(set, toJSON());
        copy.inline = new HashMap<>();
        return copy;
    }

    JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject().put("link", editLink).put("etag", etag).put("local", local)
                .put("pending", pending).put("error", errorState).put("deleteError", deleteError).put("deleted", deleted)
                .put("created", created).put("values", valuesToJSON(this, set.type)).put("links", new JSONObject(links))
                .put("queries", new JSONArray(queries)).put("original", original).put("mediaType", mediaType)
                .put("mediaETag", mediaETag).put("mediaData", mediaData).put("mediaSrc", serverMediaSrc).put("editMedia", serverEditMedia);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static EntityTypeInstance fromJSON(EntitySet set, JSONObject json) {
        EntityTypeInstance e = new EntityTypeInstance(set);
        e.editLink = json.optString("link");
        e.etag = (String) json.opt("etag");
        e.local = json.optBoolean("local");
        e.pending = json.optBoolean("pending");
        e.errorState = json.optBoolean("error");
        e.deleteError = json.optBoolean("deleteError");
        e.deleted = json.optBoolean("deleted");
        e.created = json.optBoolean("created");
        e.original = json.optJSONObject("original");
        e.mediaType = (String) json.opt("mediaType");
        e.mediaETag = (String) json.opt("mediaETag");
        e.mediaData = (String) json.opt("mediaData");
        e.serverMediaSrc = (String) json.opt("mediaSrc");
        e.serverEditMedia = (String) json.opt("editMedia");
        valuesFromJSON(e, set.type, json.optJSONObject("values"));
        JSONObject links = json.optJSONObject("links");
        for (String name : links == null ? new ArrayList<String>() : iterable(links)) {
            JSONArray targets = links.optJSONArray(name);
            for (int i = 0; targets != null && i < targets.length(); i++) {
                e.links(name).add(targets.optString(i));
            }
        }
        JSONArray queries = json.optJSONArray("queries");
        for (int i = 0; queries != null && i < queries.length(); i++) {
            e.queries.add(queries.optString(i));
        }
        return e;
    }

    static List<String> iterable(JSONObject json) {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }

    /**
     * The values as a JSON object in the store's form: primitive values as they are, complex
     * values as nested objects, nulls as JSON nulls.
     */
    static JSONObject valuesToJSON(TypeInstance instance, StructuralType type) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Value> v : instance.values.entrySet()) {
            json.put(v.getKey(), v.getValue() == null || v.getValue().data == null ? JSONObject.NULL : v.getValue().data);
        }
        for (Map.Entry<String, ComplexTypeInstance> c : instance.complex.entrySet()) {
            ComplexTypeInstance value = c.getValue();
            json.put(c.getKey(), value == null || value.isNull() ? JSONObject.NULL : valuesToJSON(value, value.type));
        }
        return json;
    }

    static void valuesFromJSON(TypeInstance instance, StructuralType type, JSONObject json) {
        if (json == null) {
            return;
        }
        for (Property p : type.properties) {
            if (json.has(p.getName())) {
                Object data = json.opt(p.getName());
                instance.values.put(p.getName(), new Value(data == JSONObject.NULL ? null : data));
            }
        }
        for (ComplexTypeProperty p : type.complexProperties) {
            if (json.has(p.getName())) {
                ComplexTypeInstance value = new ComplexTypeInstance(p.getComplexType(), null);
                JSONObject nested = json.optJSONObject(p.getName());
                value.setNull(nested == null);
                valuesFromJSON(value, p.getComplexType(), nested);
                instance.complex.put(p.getName(), value);
            }
        }
    }
}
