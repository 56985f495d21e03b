/*
 * Converts between OData data values and JsonElement trees in both directions, choosing the 4.0 or
 * the 2.0/3.0 form by the context's version code. Reading starts at parseDocument, which unwraps
 * the response envelope and passes the body to parseList, parseValue or toEntityValue. These
 * recurse through readProperties, which pushes an expected entity set and type on the context for
 * each expanded navigation property and pops them afterwards, so toEntityValue can place nested
 * entities. Writing starts at fromEntityValue, formatValue, formatLink or formatCall, and
 * writeType adds the type when the bind options ask for it.
 */
package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.BasicType;
import com.sap.cloud.mobile.odata.BinaryValue;
import com.sap.cloud.mobile.odata.BooleanValue;
import com.sap.cloud.mobile.odata.ComplexType;
import com.sap.cloud.mobile.odata.ComplexValue;
import com.sap.cloud.mobile.odata.ComplexValueList;
import com.sap.cloud.mobile.odata.DataContext;
import com.sap.cloud.mobile.odata.DataMethodCall;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.DataValueList;
import com.sap.cloud.mobile.odata.DataVersion;
import com.sap.cloud.mobile.odata.DoubleValue;
import com.sap.cloud.mobile.odata.FloatValue;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.GlobalDateTime;
import com.sap.cloud.mobile.odata.ListBase;
import com.sap.cloud.mobile.odata.LocalDateTime;
import com.sap.cloud.mobile.odata.ParameterList;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.PropertyList;
import com.sap.cloud.mobile.odata.QueryFormatter;
import com.sap.cloud.mobile.odata.QueryParser;
import com.sap.cloud.mobile.odata.StreamLink;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.StructureBase;
import com.sap.cloud.mobile.odata.StructureType;
import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.CharBuffer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes data values as OData JSON: the JSON format of OData 4.0 ("value",
 * "@odata.*" annotations) for version codes from 400, the verbose JSON of OData 2.0/3.0 ("d",
 * "results", "__metadata", "__next") below.
 */
public abstract class JsonValue {
    /**
     * Matches the /Date(ms)/ form of 2.0/3.0 date-times, with optional escaping backslashes and an
     * optional sign with four digits. Group 1 is the millisecond count, group 2 the sign and group
     * 3 the digits: "/Date(86400000+0130)/" gives 86400000, "+" and "0130".
     */
    private static final Pattern DATE = Pattern.compile("\\\\?/Date\\((-?\\d+)(?:([+-])(\\d{4}))?\\)\\\\?/");

    /**
     * Codes at or above DataVersion.ODATA_V4 use the 4.0 form; all lower codes use verbose JSON.
     */
    private static boolean isV4(DataContext context) {
        return context.getVersionCode() >= DataVersion.ODATA_V4;
    }

    /**
     * A 4.0 annotation ("@odata.name", or "odata.name" as older 4.0 services write it).
     */
    private static String annotation(JsonObject object, String name) {
        String value = object.getNullableString("@odata." + name);
        return value != null ? value : object.getNullableString("odata." + name);
    }

    private static String propertyAnnotation(JsonObject object, String property, String name) {
        return object.getNullableString(property + "@odata." + name);
    }

    /**
     * Shortens an absolute URL through the context; when makeRelative gives null, the URL is kept
     * unchanged.
     */
    private static String relative(DataContext context, String url) {
        if (url == null) {
            return null;
        }
        String relative = context.makeRelative(url);
        return relative == null ? url : relative;
    }

    // Reading.

    /**
     * The value of a response document of the type: an entity, a complex value, a basic value,
     * or a list of them (with next link, delta link and count). A null document gives null.
     */
    public static DataValue parseDocument(JsonElement document, DataType type, DataContext context) {
        if (document == null) {
            return null;
        }
        boolean v4 = isV4(context);
        JsonElement body = document;
        // The "d" wrapper is removed only below 4.0; a 4.0 document with a "d" member is read as
        // it stands.
        if (!v4 && document instanceof JsonObject && ((JsonObject) document).has("d")) {
            body = ((JsonObject) document).get("d");
        }
        if (type.isList()) {
            // A bare array is taken as the items, so no next link, delta link or count can be read
            // from it.
            if (body instanceof JsonArray) {
                return parseList((JsonArray) body, type, context);
            }
            JsonObject object = (JsonObject) cast(body, JsonObject.class);
            // Items sit under "value" (4.0) or "results". Failing that, the object's first
            // non-metadata member is used, and it must be an array.
            JsonArray items = object.getNullableArray(v4 ? "value" : "results");
            if (items == null) {
                items = (JsonArray) cast(singleMember(object), JsonArray.class);
            }
            ListBase list = parseList(items, type, context);
            if (list instanceof EntityValueList) {
                EntityValueList entities = (EntityValueList) list;
                entities.setNextLink(v4 ? annotation(object, "nextLink") : object.getNullableString("__next"));
                entities.setDeltaLink(v4 ? annotation(object, "deltaLink") : object.getNullableString("__delta"));
                // The count is taken from a JSON number or a string. Long.parseLong throws
                // NumberFormatException if the text is not a whole number, and any other JSON type
                // leaves the total count unset.
                JsonElement count = v4 ? object.get("@odata.count") : object.get("__count");
                if (count instanceof JsonNumber || count instanceof JsonString) {
                    entities.setTotalCount(Long.parseLong(count instanceof JsonNumber ? ((JsonNumber) count).getText() : ((JsonString) count).getValue()));
                }
            } else if (list instanceof DataValueList) {
                ((DataValueList) list).setNextLink(v4 ? annotation(object, "nextLink") : object.getNullableString("__next"));
            } else {
                ((ComplexValueList) list).setNextLink(v4 ? annotation(object, "nextLink") : object.getNullableString("__next"));
            }
            return list;
        }
        // A basic result wrapped in an object is unwrapped: the "value" member in 4.0, the single
        // named member below.
        if (type.isBasic()) {
            if (body instanceof JsonObject) {
                body = v4 ? ((JsonObject) body).get("value") : singleMember((JsonObject) body);
            }
            return parseValue(body, type, context);
        }
        // Below 4.0 a complex result may arrive as {"Name": {...}}. The object counts as the value
        // itself when any key is "__metadata" or a property of the type; otherwise it is
        // unwrapped.
        if (type.isComplex() && !v4 && body instanceof JsonObject && !isStructure((JsonObject) body, (StructureType) type)) {
            body = singleMember((JsonObject) body);
        }
        return parseValue(body, type, context);
    }

    private static boolean isStructure(JsonObject object, StructureType type) {
        for (String key : object.keys()) {
            if (key.equals("__metadata") || type.getPropertyMap().get(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value of the one member of an object (other than "__metadata"), as a 2.0 service
     * wraps a property or function result: {"Name": "value"}.
     */
    private static JsonElement singleMember(JsonObject object) {
        // Keys come in document order, so the first non-metadata member wins; an object with no
        // other member gives null.
        for (String key : object.keys()) {
            if (!key.equals("__metadata")) {
                return object.get(key);
            }
        }
        return null;
    }

    /**
     * Throws CastException naming the expected JSON class, also when element is null, since
     * isInstance is false for null.
     */
    private static Object cast(JsonElement element, Class<?> type) {
        if (!type.isInstance(element)) {
            throw CastException.cannotCast(element, type.getSimpleName());
        }
        return element;
    }

    /**
     * Entity lists read every item as an entity object, complex lists go through parseValue, and
     * all other lists hold basic values through parseValue, where a JSON null item gives null.
     */
    private static ListBase parseList(JsonArray items, DataType type, DataContext context) {
        DataType itemType = type.getItemType();
        if (type.isEntityList()) {
            EntityValueList list = new EntityValueList(items.length()).withType(type);
            for (int i = 0, n = items.length(); i < n; i++) {
                list.add(toEntityValue((JsonObject) cast(items.get(i), JsonObject.class), (EntityType) itemType, context));
            }
            return list;
        }
        if (type.isComplexList()) {
            ComplexValueList list = new ComplexValueList().withType(type);
            for (int i = 0, n = items.length(); i < n; i++) {
                list.add((ComplexValue) parseValue(items.get(i), itemType, context));
            }
            return list;
        }
        DataValueList list = new DataValueList(items.length());
        list.withItemType(itemType);
        for (int i = 0, n = items.length(); i < n; i++) {
            list.add(parseValue(items.get(i), itemType, context));
        }
        return list;
    }

    private static DataValue parseValue(JsonElement json, DataType type, DataContext context) {
        if (json == null) {
            return null;
        }
        if (type.isList()) {
            if (json instanceof JsonObject) {
                // Nested 2.0/3.0 collections are objects with "results"; if that member is absent,
                // the cast below throws CastException.
                json = ((JsonObject) json).getNullableArray("results");
            }
            return parseList((JsonArray) cast(json, JsonArray.class), type, context);
        }
        if (type.isEntity()) {
            return toEntityValue((JsonObject) cast(json, JsonObject.class), (EntityType) type, context);
        }
        if (type.isComplex()) {
            JsonObject object = (JsonObject) cast(json, JsonObject.class);
            // The payload may name a derived complex type, whose extra properties are then read as
            // well.
            StructureType actual = actualType(object, (StructureType) type, context);
            ComplexValue value = ComplexValue.ofType((ComplexType) actual);
            readProperties(object, value, context);
            return value;
        }
        return parseBasic(json, (BasicType) type);
    }

    private static DataValue parseBasic(JsonElement json, BasicType type) {
        // A /Date(...)/ string for either date-time type is converted straight from milliseconds;
        // every other string goes to the type's own parser.
        if (json instanceof JsonString) {
            String text = ((JsonString) json).getValue();
            Matcher date = DATE.matcher(text);
            if ((type == BasicType.LOCAL_DATE_TIME || type == BasicType.GLOBAL_DATE_TIME) && date.matches()) {
                long millis = Long.parseLong(date.group(1));
                // The offset digits become a signed integer: "-0130" gives -130, and no digits
                // give 0.
                int offset = date.group(3) == null ? 0 : Integer.parseInt(date.group(3)) * (date.group(2).equals("-") ? -1 : 1);
                return type == BasicType.LOCAL_DATE_TIME ? LocalDateTime.ofEpochMillis(millis) : GlobalDateTime.ofEpochMillis(millis, offset);
            }
            // A local date-time has no offset, so a trailing Z is dropped before parsing.
            if (type == BasicType.LOCAL_DATE_TIME && text.endsWith("Z")) {
                text = text.substring(0, text.length() - 1);
            }
            return type.parse(text);
        }
        if (json instanceof JsonNumber) {
            // A number or boolean read for a string type is kept as its JSON text, so 12.50 gives
            // "12.50". Other types parse that text.
            return type == BasicType.STRING ? StringValue.of(((JsonNumber) json).getText()) : type.parse(((JsonNumber) json).getText());
        }
        if (json instanceof JsonBoolean) {
            return type == BasicType.STRING ? StringValue.of(json.toString()) : type.parse(json.toString());
        }
        if (type == BasicType.STRING) {
            // e.g. a geography value, kept as its JSON text
            return StringValue.of(json.toString());
        }
        // Reached, for example, by an object or array for any basic type other than string.
        throw CastException.cannotCast(json, type.getName());
    }

    /**
     * A derived type that the payload names ("@odata.type" or "__metadata"/"type"), else the
     * given type.
     */
    private static StructureType actualType(JsonObject object, StructureType type, DataContext context) {
        // The 4.0 annotation wins over "__metadata"/"type" when both are present.
        String name = annotation(object, "type");
        JsonObject metadata = object.getNullableObject("__metadata");
        if (name == null && metadata != null) {
            name = metadata.getNullableString("type");
        }
        // Without metadata the name cannot be resolved, so the declared type is used.
        if (name == null || context.getMetadata() == null) {
            return type;
        }
        // A 4.0 type name starts with "#", which is removed before lookup. An unknown name falls
        // back to the declared type instead of failing.
        name = name.startsWith("#") ? name.substring(1) : name;
        StructureType actual = type.isEntity() ? context.getMetadata().getEntityTypes().get(name) : context.getMetadata().getComplexTypes().get(name);
        return actual == null ? type : actual;
    }

    /**
     * The entity of a JSON entity object: its properties, expanded navigation properties, links,
     * entity tag and media/stream links. The entity is not new, and remembers its values as old.
     * A removed entity of a delta response comes flagged as deleted.
     */
    public static EntityValue toEntityValue(JsonObject object, EntityType type, DataContext context) {
        boolean v4 = isV4(context);
        EntityType actual = (EntityType) actualType(object, type, context);
        EntityValue entity = EntityValue.ofType(actual);
        // Not new, so writing this entity into a navigation property later refers to it by URL
        // instead of nesting it.
        entity.setNew(false);
        // The set comes from the context's expected entry, which readProperties pushes for nested
        // entities. When it is undefined, the metadata's lookup sets are searched by the entity's
        // qualified type name.
        EntitySet set = context.topExpected().getEntitySet();
        if (set == EntitySet.undefined && context.getMetadata() != null) {
            set = context.getMetadata().getLookupSets().get(actual.getQualifiedName());
        }
        entity.setEntitySet(set);
        // Media links are read only for media entity types; media is null otherwise.
        StreamLink media = actual.isMedia() ? entity.getMediaStream() : null;
        if (v4) {
            entity.setEntityID(annotation(object, "id"));
            entity.setEditLink(relative(context, annotation(object, "editLink")));
            entity.setReadLink(relative(context, annotation(object, "readLink")));
            entity.setEntityTag(annotation(object, "etag"));
            if (media != null) {
                media.setReadLink(relative(context, annotation(object, "mediaReadLink")));
                media.setEditLink(relative(context, annotation(object, "mediaEditLink")));
                media.setMediaType(annotation(object, "mediaContentType"));
                media.setEntityTag(annotation(object, "mediaEtag"));
            }
            // Only the presence of the removed annotation counts, not its value.
            if (object.has("@odata.removed") || object.has("@removed")) {
                entity.setDeleted(true);
            }
        } else {
            JsonObject metadata = object.getNullableObject("__metadata");
            if (metadata != null) {
                entity.setEntityID(metadata.getNullableString("id"));
                entity.setEditLink(relative(context, metadata.getNullableString("uri")));
                entity.setEntityTag(metadata.getNullableString("etag"));
                if (media != null) {
                    media.setReadLink(relative(context, metadata.getNullableString("media_src")));
                    media.setEditLink(relative(context, metadata.getNullableString("edit_media")));
                    media.setMediaType(metadata.getNullableString("content_type"));
                    media.setEntityTag(metadata.getNullableString("media_etag"));
                }
            }
        }
        readProperties(object, entity, context);
        // A deleted entity without key properties gets its key by parsing its ID, made relative,
        // as a canonical URL. If that gives null, the key stays unset.
        if (entity.isDeleted() && !entity.hasKey() && entity.getEntityID() != null) {
            EntityValue key = QueryParser.parseCanonicalURL(relative(context, entity.getEntityID()), context);
            if (key != null) {
                entity.copyKey(key);
            }
        }
        // Runs last, after properties and key are set, so the old values are exactly those read.
        entity.rememberOld();
        return entity;
    }

    private static void readProperties(JsonObject object, StructureBase value, DataContext context) {
        boolean v4 = isV4(context);
        // Only properties declared on the type, possibly derived, are read; other members,
        // annotations included, are ignored.
        PropertyList properties = value.getStructureType().getPropertyList();
        for (int i = 0, n = properties.length(); i < n; i++) {
            Property p = properties.get(i);
            String name = p.getName();
            // Stream properties always get a link, even when the payload says nothing about them.
            if (p.isStream()) {
                readStreamLink(object, value, p, context);
            } else if (p.isNavigation()) {
                JsonElement json = object.get(name);
                // A navigation property is read only when present and not a 2.0 deferred link such
                // as {"__deferred": {...}}; otherwise it stays unset.
                if (object.has(name) && !(json instanceof JsonObject && ((JsonObject) json).has("__deferred"))) {
                    EntitySet target = null;
                    if (value instanceof EntityValue) {
                        // The target set is the source set's path binding, else the lookup set of
                        // the target type. It is pushed as the expected set so toEntityValue
                        // places nested entities in it, and it is popped in finally so a failed
                        // read still leaves the context balanced.
                        target = ((EntityValue) value).getEntitySet().getPathBindings().get(name);
                    }
                    EntityType targetType = p.isCollection() ? p.getItemEntityType() : p.getEntityType();
                    if (target == null && context.getMetadata() != null) {
                        target = context.getMetadata().getLookupSets().get(targetType.getQualifiedName());
                    }
                    context.pushExpected(EntitySet.undefinedIfNull(target), targetType);
                    try {
                        DataValue nested = parseValue(json, p.getType(), context);
                        if (nested instanceof EntityValueList && json instanceof JsonObject) {
                            ((EntityValueList) nested).setNextLink(((JsonObject) json).getNullableString("__next"));
                        } else if (nested instanceof EntityValueList && v4) {
                            ((EntityValueList) nested).setNextLink(propertyAnnotation(object, name, "nextLink"));
                        }
                        value.setDataValue(p, nested);
                    } finally {
                        context.popExpected();
                    }
                }
            } else if (object.has(name)) {
                value.setDataValue(p, parseValue(object.get(name), p.getType(), context));
            }
        }
    }

    private static void readStreamLink(JsonObject object, StructureBase value, Property p, DataContext context) {
        String name = p.getName();
        StreamLink link = new StreamLink(p);
        JsonObject resource = object.getNullableObject(name) == null ? null : object.getNullableObject(name).getNullableObject("__mediaresource");
        if (resource != null) {
            link.setReadLink(relative(context, resource.getNullableString("media_src")));
            link.setEditLink(relative(context, resource.getNullableString("edit_media")));
            link.setMediaType(resource.getNullableString("content_type"));
            link.setEntityTag(resource.getNullableString("media_etag"));
        } else {
            link.setReadLink(relative(context, propertyAnnotation(object, name, "mediaReadLink")));
            link.setEditLink(relative(context, propertyAnnotation(object, name, "mediaEditLink")));
            link.setMediaType(propertyAnnotation(object, name, "mediaContentType"));
            link.setEntityTag(propertyAnnotation(object, name, "mediaEtag"));
        }
        value.setDataValue(p, link);
    }

    // Writing.

    /**
     * The JSON entity of a create or update request. With bind option 2 only changed non-key
     * properties are written, with 0x40 the entity's type. Navigation properties refer to
     * existing entities by URL (4.0: "Name@odata.bind"; 2.0/3.0: "__metadata"/"uri"); new
     * entities in them are written inline (deep insert).
     */
    public static JsonElement fromEntityValue(EntityValue entity, DataContext context) {
        boolean v4 = isV4(context);
        boolean changedOnly = (context.getBindOptions() & 2) != 0;
        JsonObject object = new JsonObject();
        writeType(object, entity.getEntityType(), context);
        PropertyList properties = entity.getEntityType().getPropertyList();
        for (int i = 0, n = properties.length(); i < n; i++) {
            Property p = properties.get(i);
            // Skips properties with no value and streams. With changedOnly it also skips keys and
            // unchanged properties, but navigation properties are still written when the entity
            // has changed bindings.
            if (!entity.hasDataValue(p) || p.isStream() || (changedOnly && (p.isKey() || !entity.isChanged(p)) && !(p.isNavigation() && entity.hasChangedBindings()))) {
                continue;
            }
            if (!p.isNavigation()) {
                object.set(p.getName(), formatValue(entity.getDataValue(p), context));
                continue;
            }
            DataValue value = entity.getDataValue(p);
            // A null navigation value writes nothing, not JSON null.
            if (value == null) {
                continue;
            }
            EntityValueList targets = value instanceof EntityValueList ? (EntityValueList) value : null;
            JsonArray inline = new JsonArray();
            JsonArray bindings = new JsonArray();
            // A single-valued navigation runs the loop once, over the value itself.
            for (int j = 0, m = targets == null ? 1 : targets.length(); j < m; j++) {
                EntityValue target = targets == null ? (EntityValue) value : targets.get(j);
                // New entities that are not bindings are nested in full. Any other target is
                // referenced by its canonical URL: in 4.0 as a string for "@odata.bind", below as
                // an inline {"__metadata": {"uri": url}} object.
                if (target.isNew() && !target.isBinding()) {
                    inline.add(fromEntityValue(target, context));
                } else {
                    String url = QueryFormatter.formatCanonicalURL(target, context);
                    if (v4) {
                        bindings.add(new JsonString(url));
                    } else {
                        JsonObject metadata = new JsonObject();
                        metadata.setString("uri", url);
                        JsonObject reference = new JsonObject();
                        reference.setObject("__metadata", metadata);
                        inline.add(reference);
                    }
                }
            }
            if (targets == null) {
                if (inline.length() != 0) {
                    object.set(p.getName(), inline.get(0));
                } else {
                    object.set(p.getName() + "@odata.bind", bindings.get(0));
                }
            } else {
                if (inline.length() != 0) {
                    object.set(p.getName(), inline);
                }
                if (bindings.length() != 0) {
                    object.set(p.getName() + "@odata.bind", bindings);
                }
            }
        }
        return object;
    }

    private static void writeType(JsonObject object, StructureType type, DataContext context) {
        // Bit 0x40 adds "@odata.type" with a leading "#" in 4.0, or "__metadata"/"type" below.
        if ((context.getBindOptions() & 0x40) != 0) {
            if (isV4(context)) {
                object.setString("@odata.type", "#" + type.getQualifiedName());
            } else {
                JsonObject metadata = new JsonObject();
                metadata.setString("type", type.getQualifiedName());
                object.setObject("__metadata", metadata);
            }
        }
    }

    /**
     * The JSON of a value: numbers, strings (Int64 and Decimal as strings below 4.0, where
     * Edm.DateTime is "/Date(ms)/"), objects for complex values, arrays for lists.
     */
    static JsonElement formatValue(DataValue value, DataContext context) {
        boolean v4 = isV4(context);
        if (value == null) {
            return null;
        }
        if (value instanceof EntityValue) {
            return fromEntityValue((EntityValue) value, context);
        }
        if (value instanceof ComplexValue) {
            ComplexValue complex = (ComplexValue) value;
            JsonObject object = new JsonObject();
            writeType(object, complex.getStructureType(), context);
            PropertyList properties = complex.getStructureType().getPropertyList();
            for (int i = 0, n = properties.length(); i < n; i++) {
                if (complex.hasDataValue(properties.get(i))) {
                    object.set(properties.get(i).getName(), formatValue(complex.getDataValue(properties.get(i)), context));
                }
            }
            return object;
        }
        if (value instanceof ListBase) {
            JsonArray array = new JsonArray();
            ListBase list = (ListBase) value;
            for (int i = 0, n = list.length(); i < n; i++) {
                // Items are formatted one by one, so nested values recurse; below 4.0 the array is
                // wrapped as {"results": [...]}.
                array.add(formatValue((DataValue) list.getUntypedList().get(i), context));
            }
            if (v4) {
                return array;
            }
            JsonObject results = new JsonObject();
            results.set("results", array);
            return results;
        }
        // The type code chooses the JSON form; codes not listed are written as strings from
        // toString.
        switch (value.getTypeCode()) {
            case 3:
                return new JsonBoolean(((BooleanValue) value).getValue());
            case 5:
            case 6:
            case 7:
            case 13:
                return new JsonNumber(value.toString());
            case 8:
            case 10:
                // Codes 8 and 10 are numbers in 4.0 but quoted strings below, so 12345 becomes
                // "12345".
                return v4 ? new JsonNumber(value.toString()) : new JsonString(value.toString());
            case 11:
            case 12:
                double d = value instanceof FloatValue ? ((FloatValue) value).getValue() : ((DoubleValue) value).getValue();
                // JSON has no NaN or infinity, so such values are written as strings from
                // toString.
                return Double.isNaN(d) || Double.isInfinite(d) ? new JsonString(value.toString()) : new JsonNumber(value.toString());
            case 2:
                // Base64 without line breaks, with the URL-safe alphabet in 4.0 and the standard
                // one below.
                return new JsonString(android.util.Base64.encodeToString(((BinaryValue) value).getValue(),
                    android.util.Base64.NO_WRAP | (v4 ? android.util.Base64.URL_SAFE : 0)));
            case 24:
                // Below 4.0 this is the /Date(ms)/ form that parseBasic reads back: 1000 ms gives
                // "/Date(1000)/".
                return new JsonString(v4 ? value.toString() : CharBuffer.join3("/Date(", Long.toString(((LocalDateTime) value).toEpochMillis()), ")/"));
            default:
                return new JsonString(value.toString());
        }
    }

    /**
     * The JSON that refers to an entity in a link request: {"@odata.id": url} (4.0) or
     * {"uri": url} (2.0/3.0), with the URL made absolute when the service root is known.
     */
    public static JsonObject formatLink(EntityValue target, DataContext context) {
        String url = QueryFormatter.formatCanonicalURL(target, context);
        // A URL starting with "$" stays relative; any other URL gets the service root prepended
        // when it is known.
        if (context.getServiceRoot() != null && !url.startsWith("$")) {
            url = context.getServiceRoot() + url;
        }
        JsonObject object = new JsonObject();
        object.setString(isV4(context) ? "@odata.id" : "uri", url);
        return object;
    }

    /**
     * The JSON body of an action call: its parameters by name.
     */
    public static JsonObject formatCall(DataMethodCall call, DataContext context) {
        // Parameters are written in list order; a null value becomes JSON null.
        JsonObject object = new JsonObject();
        ParameterList parameters = call.getParameters();
        for (int i = 0, n = parameters.length(); i < n; i++) {
            object.set(parameters.get(i).getName(), formatValue(parameters.get(i).getValue(), context));
        }
        return object;
    }
}
