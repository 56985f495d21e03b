// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import android.util.Base64;

import com.sap.cloud.mobile.odata.DataMethod;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.PropertyList;
import com.sap.cloud.mobile.odata.StructureType;
import com.sap.cloud.mobile.odata.StructureTypeMap;
import com.sap.cloud.mobile.odata.core.MapFromString;
import com.sap.cloud.mobile.odata.core.UntypedList;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.csdl.CsdlParser;
import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store's view of a service's metadata (an OData 2.0 CSDL document, read with the client's
 * CSDL parser): entity sets, entity and complex types with the EDM types of their properties, and
 * function imports. Also the store's value conversions: from and to OData 2.0 JSON and URL
 * literals.
 */
final class Schema {
    /**
     * The store's own sets: failed requests, events, and the request queue.
     */
    static final String SYSTEM = "<edmx:Edmx Version='1.0' xmlns:edmx='http://schemas.microsoft.com/ado/2007/06/edmx'>"
        + "<edmx:DataServices m:DataServiceVersion='2.0' xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'>"
        + "<Schema Namespace='OfflineOData' xmlns='http://schemas.microsoft.com/ado/2008/09/edm'>"
        + "<EntityType Name='Error'><Key><PropertyRef Name='RequestID'/></Key><Property Name='RequestID' Type='Edm.Int64' Nullable='false'/>"
        + "<Property Name='HTTPStatusCode' Type='Edm.Int32'/><Property Name='Code' Type='Edm.String'/><Property Name='Message' Type='Edm.String'/>"
        + "<Property Name='RequestMethod' Type='Edm.String'/><Property Name='RequestURL' Type='Edm.String'/>"
        + "<Property Name='RequestBody' Type='Edm.String'/><Property Name='CustomTag' Type='Edm.String'/></EntityType>"
        + "<EntityType Name='Event'><Key><PropertyRef Name='EventID'/></Key><Property Name='EventID' Type='Edm.Int64' Nullable='false'/>"
        + "<Property Name='Type' Type='Edm.String'/><Property Name='Time' Type='Edm.DateTimeOffset'/><Property Name='Details' Type='Edm.String'/></EntityType>"
        + "<EntityType Name='Request'><Key><PropertyRef Name='RequestID'/></Key><Property Name='RequestID' Type='Edm.Int64' Nullable='false'/>"
        + "<Property Name='Status' Type='Edm.String'/><Property Name='Method' Type='Edm.String'/><Property Name='URL' Type='Edm.String'/>"
        + "<Property Name='Body' Type='Edm.String'/></EntityType>"
        + "<EntityContainer Name='OfflineODataContainer' m:IsDefaultEntityContainer='true'>"
        + "<EntitySet Name='ErrorArchive' EntityType='OfflineOData.Error'/><EntitySet Name='EventLog' EntityType='OfflineOData.Event'/>"
        + "<EntitySet Name='RequestQueue' EntityType='OfflineOData.Request'/></EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)(?:([+-])(\\d{4}))?\\)/");

    final String text;
    final CsdlDocument document;
    final Map<String, EntitySet> sets = new LinkedHashMap<>();
    private final Map<String, StructuralType> types = new HashMap<>();

    Schema(String text) {
        this.text = text;
        try {
            document = new CsdlParser().parse(text, "$metadata");
        } catch (RuntimeException e) {
            throw new StoreException(ErrorCode.ERROR_LOADING_EDM_METADATA);
        }
        for (StructureTypeMap.Entry e : document.getComplexTypes().entries()) {
            type(e.getValue());
        }
        for (StructureTypeMap.Entry e : document.getEntityTypes().entries()) {
            type(e.getValue());
        }
        UntypedList all = new UntypedList(8);
        ((MapFromString) document.getEntitySets().getUntypedMap()).copyValuesTo(all);
        for (int i = 0; i < all.length(); i++) {
            com.sap.cloud.mobile.odata.EntitySet set = (com.sap.cloud.mobile.odata.EntitySet) all.get(i);
            sets.put(set.getName(), new EntitySet(set.getName(), (EntityType) type(set.getEntityType())));
        }
        for (int i = 0; i < all.length(); i++) {
            com.sap.cloud.mobile.odata.EntitySet set = (com.sap.cloud.mobile.odata.EntitySet) all.get(i);
            for (NavigationProperty p : sets.get(set.getName()).type.navigationProperties) {
                com.sap.cloud.mobile.odata.EntitySet target = set.getPathBindings().get(p.getName());
                if (target != null) {
                    sets.get(set.getName()).targets.put(p.getName(), sets.get(target.getName()));
                }
            }
        }
    }

    /**
     * The store's type for a type of the client metadata (made once).
     */
    private StructuralType type(StructureType client) {
        StructuralType type = types.get(client.getQualifiedName());
        if (type != null) {
            return type;
        }
        type = client.isEntity() ? new EntityType(client.getQualifiedName()) : new ComplexType(client.getQualifiedName());
        types.put(client.getQualifiedName(), type);
        PropertyList properties = client.getStructuralProperties();
        for (int i = 0; i < properties.length(); i++) {
            DataType t = properties.get(i).getType();
            if (t.isComplex()) {
                type.complexProperties.add(new ComplexTypeProperty(properties.get(i).getName(), (ComplexType) type((StructureType) t)));
            } else if (t.isBasic() && t.getCode() != 40) {
                type.properties.add(new Property(properties.get(i).getName(), edmType(t.getCode())));
            }
        }
        if (type instanceof EntityType) {
            EntityType entityType = (EntityType) type;
            com.sap.cloud.mobile.odata.EntityType clientType = (com.sap.cloud.mobile.odata.EntityType) client;
            entityType.media = clientType.isMedia();
            for (int i = 0; i < clientType.getKeyProperties().length(); i++) {
                entityType.keys.add(clientType.getKeyProperties().get(i).getName());
            }
            PropertyList navigation = client.getNavigationProperties();
            for (int i = 0; i < navigation.length(); i++) {
                NavigationProperty p = new NavigationProperty(navigation.get(i).getName(), navigation.get(i).getType().isList());
                entityType.navigationProperties.add(p);
                p.type = (EntityType) type(navigation.get(i).getType().isList()
                    ? (StructureType) navigation.get(i).getType().getItemType() : (StructureType) navigation.get(i).getType());
            }
        }
        return type;
    }

    private static EdmType edmType(int code) {
        switch (code) {
            case 2: return EdmType.BINARY;
            case 3: return EdmType.BOOLEAN;
            case 5: return EdmType.SBYTE;
            case 6: return EdmType.INT16;
            case 7: return EdmType.INT32;
            case 8: return EdmType.INT64;
            case 10: return EdmType.DECIMAL;
            case 11: return EdmType.SINGLE;
            case 12: return EdmType.DOUBLE;
            case 13: return EdmType.BYTE;
            case 18: return EdmType.GUID;
            case 23: case 26: return EdmType.TIME;
            case 24: return EdmType.DATETIME;
            case 25: return EdmType.DATETIME_OFFSET;
            default: return EdmType.STRING;
        }
    }

    StructuralType type(String qualifiedName) {
        return types.get(qualifiedName);
    }

    /**
     * The function import of the name, or null.
     */
    DataMethod method(String name) {
        try {
            return document.getDataMethod(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Values: the store keeps each in one form (see Value) and converts at the edges.

    /**
     * A value of an OData 2.0 JSON payload (or the text of a URL literal) in the store's form.
     */
    static Object fromJSON(Object json, EdmType type) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        String text = String.valueOf(json);
        switch (type) {
            case BOOLEAN: return json instanceof Boolean ? json : Boolean.valueOf(text);
            case BYTE: case SBYTE: case INT16: case INT32: return json instanceof Number ? ((Number) json).intValue() : Integer.valueOf(text);
            case INT64: return json instanceof Number ? ((Number) json).longValue() : Long.valueOf(text);
            case SINGLE: case DOUBLE: return json instanceof Number ? ((Number) json).doubleValue() : Double.valueOf(text);
            case DECIMAL: return new BigDecimal(text).toPlainString();
            case DATETIME: {
                Matcher date = DATE.matcher(text);
                LocalDateTime value = date.matches() ? LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(date.group(1))), ZoneOffset.UTC)
                    : LocalDateTime.parse(text.endsWith("Z") ? text.substring(0, text.length() - 1) : text);
                return value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            }
            case DATETIME_OFFSET: {
                Matcher date = DATE.matcher(text);
                OffsetDateTime value = !date.matches() ? OffsetDateTime.parse(text) : OffsetDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(date.group(1))),
                    ZoneOffset.ofTotalSeconds(date.group(3) == null ? 0 : Integer.parseInt(date.group(3)) * 60 * (date.group(2).equals("-") ? -1 : 1)));
                return value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            }
            default: return text;
        }
    }

    /**
     * A value in the store's form as OData 2.0 JSON: 64-bit integers and decimals as strings,
     * date-times as "/Date(milliseconds)/".
     */
    static Object toJSON(Object value, EdmType type) {
        if (value == null) {
            return JSONObject.NULL;
        }
        switch (type) {
            case INT64: return String.valueOf(value);
            case DATETIME: return "/Date(" + LocalDateTime.parse((String) value).toInstant(ZoneOffset.UTC).toEpochMilli() + ")/";
            default: return value;
        }
    }

    /**
     * A URL literal (e.g. 'a''b', 5L, 2.5M, guid'...', datetime'...', X'0A', null) of the type in
     * the store's form.
     */
    static Object fromLiteral(String literal, EdmType type) {
        if (literal.equals("null")) {
            return null;
        }
        int quote = literal.indexOf('\'');
        if (quote >= 0 && literal.endsWith("'")) {
            String text = literal.substring(quote + 1, literal.length() - 1).replace("''", "'");
            if (literal.startsWith("X'") || literal.startsWith("binary'")) {
                byte[] bytes = new byte[text.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
                }
                return Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
            return fromJSON(text, type);
        }
        if (literal.matches("-?[0-9.]+([eE][-+]?[0-9]+)?[LlMmDdFf]")) {
            literal = literal.substring(0, literal.length() - 1);
        }
        return fromJSON(literal, type);
    }

    /**
     * A value in the store's form as URL literal of its type.
     */
    static String literal(Object value, EdmType type) {
        if (value == null) {
            return "null";
        }
        switch (type) {
            case STRING: return "'" + ((String) value).replace("'", "''") + "'";
            case INT64: return value + "L";
            case DECIMAL: return value + "M";
            case DOUBLE: return value + "d";
            case SINGLE: return value + "f";
            case GUID: return "guid'" + value + "'";
            case DATETIME: return "datetime'" + value + "'";
            case DATETIME_OFFSET: return "datetimeoffset'" + value + "'";
            case TIME: return "time'" + value + "'";
            case BINARY: {
                StringBuilder hex = new StringBuilder("X'");
                for (byte b : Base64.decode((String) value, Base64.DEFAULT)) {
                    hex.append(String.format("%02X", b));
                }
                return hex.append('\'').toString();
            }
            default: return String.valueOf(value);
        }
    }

    /**
     * Compares two values of the type in the store's form (nulls first).
     */
    static int compare(Object a, Object b, EdmType type) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number || type == EdmType.DECIMAL) {
            return new BigDecimal(String.valueOf(a)).compareTo(new BigDecimal(String.valueOf(b)));
        }
        return a instanceof Boolean ? Boolean.compare((Boolean) a, (Boolean) b) : String.valueOf(a).compareTo(String.valueOf(b));
    }

    /**
     * The values of a JSON object of a payload, in the store's form, into the instance.
     */
    static void read(JSONObject json, StructuralType type, TypeInstance instance) {
        for (Property p : type.properties) {
            if (json.has(p.getName())) {
                instance.values.put(p.getName(), new Value(fromJSON(json.opt(p.getName()), p.getType())));
            }
        }
        for (ComplexTypeProperty p : type.complexProperties) {
            if (json.has(p.getName())) {
                ComplexTypeInstance value = new ComplexTypeInstance(p.getComplexType(), null);
                JSONObject nested = json.optJSONObject(p.getName());
                value.setNull(nested == null);
                if (nested != null) {
                    read(nested, p.getComplexType(), value);
                }
                instance.complex.put(p.getName(), value);
            }
        }
    }

    /**
     * The values of the instance as OData 2.0 JSON properties.
     */
    static JSONObject write(TypeInstance instance, StructuralType type) throws JSONException {
        JSONObject json = new JSONObject();
        for (Property p : type.properties) {
            Value value = instance.values.get(p.getName());
            if (value != null) {
                json.put(p.getName(), toJSON(value.data, p.getType()));
            }
        }
        for (ComplexTypeProperty p : type.complexProperties) {
            ComplexTypeInstance value = instance.complex.get(p.getName());
            if (value != null) {
                json.put(p.getName(), value.isNull() ? JSONObject.NULL : write(value, p.getComplexType()));
            }
        }
        return json;
    }

    /**
     * An entity of a response as OData 2.0 JSON: "__metadata" (uri, type, etag), its values, its
     * expanded navigation properties, and deferred links for the others.
     */
    static JSONObject write(EntityTypeInstance entity) throws JSONException {
        JSONObject json = write(entity, entity.set.type);
        JSONObject metadata = new JSONObject().put("uri", entity.editLink).put("type", entity.set.type.getQualifiedName());
        json.put("__metadata", entity.etag == null ? metadata : metadata.put("etag", entity.etag));
        for (NavigationProperty p : entity.set.type.navigationProperties) {
            InlineEntities inline = entity.getInlineEntities(p);
            if (inline == null) {
                json.put(p.getName(), new JSONObject().put("__deferred", new JSONObject().put("uri", entity.editLink + "/" + p.getName())));
            } else if (inline.getIsCollection()) {
                json.put(p.getName(), new JSONObject().put("results", write(inline.getEntityTypeInstances())));
            } else {
                EntityTypeInstance target = inline.getEntityTypeInstance();
                json.put(p.getName(), target == null ? JSONObject.NULL : write(target));
            }
        }
        return json;
    }

    static JSONArray write(List<EntityTypeInstance> entities) throws JSONException {
        JSONArray array = new JSONArray();
        for (EntityTypeInstance e : entities) {
            array.put(write(e));
        }
        return array;
    }
}
