/*
 * Turns a DataQuery into the relative URL text sent to the service. format builds the resource
 * path from the entity set, key, method call, property path, derived type and $count, then
 * collects query options and joins them with ? and &. formatCanonicalURL, formatEntityKey and
 * formatDataValue produce entity addresses and value literals, and literal adapts each value's
 * syntax to the OData version. formatDataValue can add parameter aliases to the context's alias
 * map, and format emits them only after building the path, so values in the path get their aliases
 * included.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.StringFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes queries, entity URLs, keys and values as OData URL text (relative to the service
 * root), in the syntax of the context's OData version.
 */
public abstract class QueryFormatter {
    /**
     * The resource path and query options of the query, e.g.
     * "Customers?$filter=Name%20eq%20'a'&$top=10" or "Customers(1)/Orders".
     */
    public static String format(DataQuery query, DataContext context) {
        int version = context.getVersionCode();
        // A request path or a delta link replaces the whole query, and every other query setting
        // is ignored.
        if (query.getRequestPath() != null) {
            return query.getRequestPath();
        }
        if (query.getDeltaLink() != null) {
            // When makeRelative gives null, the delta link is returned unchanged.
            String relative = context.makeRelative(query.getDeltaLink());
            return relative == null ? query.getDeltaLink() : relative;
        }
        CharBuffer path = new CharBuffer();
        List<String> options = new ArrayList<>();
        DataMethodCall call = query.getMethodCall();
        EntitySet set = query.getEntitySet();
        // An unbound method is addressed from the service root, so the entity set is left out of
        // the path.
        if (call != null && !call.getMethod().isBound()) {
            set = null;
        }
        // A call on a loaded entity starts from that entity's canonical URL, such as
        // "Customers(1)". Otherwise the path starts with the set's encoded resource path and, if
        // given, its key.
        if (query.getLoadedEntity() != null && call != null) {
            path.append(formatCanonicalURL(query.getLoadedEntity(), context));
        } else if (set != null) {
            path.append(StringFunction.percentEncode(set.getResourcePath()));
            if (query.getEntityKey() != null) {
                path.append(formatEntityKey(query.getEntityKey(), set.getEntityType(), context));
            }
        }
        if (call != null) {
            DataMethod method = call.getMethod();
            if (path.getLength() != 0) {
                path.add('/');
            }
            path.append(method.isBound() ? method.getQualifiedName() : method.getName());
            ParameterList parameters = call.getParameters();
            // From 4.0, function parameters go inline, as in "Fn(a=<literal>,b=<literal>)", and
            // actions put no parameters in the URL. Before 4.0, parameters become query options:
            // for functions on 3.0, and for every method on 2.0.
            if (version >= DataVersion.ODATA_V4) {
                if (method.isFunction()) {
                    path.add('(');
                    for (int i = 0, n = parameters.length(); i < n; i++) {
                        path.append(CharBuffer.join4(i == 0 ? "" : ",", parameters.get(i).getName(), "=", formatDataValue(parameters.get(i).getValue(), context)));
                    }
                    path.add(')');
                }
            } else if (method.isFunction() || version <= DataVersion.ODATA_V2) {
                for (int i = 0, n = parameters.length(); i < n; i++) {
                    options.add(CharBuffer.join3(parameters.get(i).getName(), "=", formatDataValue(parameters.get(i).getValue(), context)));
                }
            }
        }
        DataPath property = query.getPropertyPath();
        if (property != null) {
            path.add('/');
            path.append(property.toString());
            if (property.getEntityKey() != null) {
                // The property here is a collection of entities, so its item type supplies the
                // entity type used to format the key.
                DataType type = query.getRequiredEntitySet().getEntityType().getProperty(property.toString()).getType();
                path.append(formatEntityKey(property.getEntityKey(), (EntityType) type.getItemType(), context));
            } else if (property.getItemIndex() != null) {
                path.append(CharBuffer.join2("/", property.getItemIndex().toString()));
            }
        }
        if (query.getDerivedType() != null) {
            path.append(CharBuffer.join2("/", query.getDerivedType().getQualifiedName()));
        }
        if (query.getCountOnly()) {
            path.append("/$count");
        }
        if (query.getFilter() != null) {
            // The whole filter text is percent-encoded after formatting, so the spaces in "Name eq
            // 'a'" become %20.
            options.add(CharBuffer.join2("$filter=", StringFunction.percentEncode(formatFilter(query.getFilter(), version))));
        }
        if (!query.getExpand().isEmpty()) {
            options.add(CharBuffer.join2("$expand=", joinNames(query.getExpand())));
        }
        if (!query.getSelect().isEmpty()) {
            options.add(CharBuffer.join2("$select=", joinNames(query.getSelect())));
        }
        if (!query.getOrderBy().isEmpty()) {
            options.add(CharBuffer.join2("$orderby=", StringFunction.percentEncode(String.join(",", query.getOrderBy()))));
        }
        if (query.getTop() != null) {
            options.add(CharBuffer.join2("$top=", query.getTop().toString()));
        }
        if (query.getSkip() != null) {
            options.add(CharBuffer.join2("$skip=", query.getSkip().toString()));
        }
        if (query.getInlineCount()) {
            options.add(version >= DataVersion.ODATA_V4 ? "$count=true" : "$inlinecount=allpages");
        }
        // Aliases that formatDataValue added while the path was built are emitted here as
        // "@p1=<literal>" options.
        DataValueMap aliases = context.getAliasValues();
        if (aliases != null) {
            DataValueMap.EntryList entries = aliases.entries();
            for (int i = 0, n = entries.length(); i < n; i++) {
                options.add(CharBuffer.join4("@", entries.get(i).getKey(), "=", StringFunction.percentEncode(literal(entries.get(i).getValue(), version))));
            }
        }
        for (int i = 0; i < options.size(); i++) {
            path.add(i == 0 ? '?' : '&');
            path.append(options.get(i));
        }
        return path.toString();
    }

    private static String joinNames(List<Property> properties) {
        CharBuffer b = new CharBuffer();
        for (Property p : properties) {
            b.append(CharBuffer.join2(b.getLength() == 0 ? "" : ",", p.getName()));
        }
        return b.toString();
    }

    private static String formatFilter(QueryFilter filter, int version) {
        switch (filter.operator) {
            case "and":
            case "or":
                // Both operands are wrapped in parentheses, so nested filters keep their grouping,
                // as in "(A) or (B)".
                return CharBuffer.join5("(", formatFilter(filter.left, version), ") " + filter.operator + " (", formatFilter(filter.right, version), ")");
            case "not":
                return CharBuffer.join3("not (", formatFilter(filter.left, version), ")");
            case "contains":
                // Before 4.0, contains is written as substringof with the value first, as in
                // substringof(<literal>,Name). From 4.0 it falls through to the
                // contains(Name,<literal>) form.
                if (version < DataVersion.ODATA_V4) {
                    return CharBuffer.join5("substringof(", literal(filter.value, version), ",", filter.property.getName(), ")");
                }
                // fall through: contains(Name,'x') like startswith and endswith
            case "startswith":
            case "endswith":
                return CharBuffer.join6(filter.operator, "(", filter.property.getName(), ",", literal(filter.value, version), ")");
            default:
                // Comparisons are written infix, so greaterThan gives "Age gt <literal>".
                return CharBuffer.join5(filter.property.getName(), " ", filter.operator, " ", literal(filter.value, version));
        }
    }

    /**
     * The URL of the entity relative to the service root: "Set(key)", the singleton's path, or
     * the batch placeholder ("$1") while one is set.
     */
    public static String formatCanonicalURL(EntityValue entity, DataContext context) {
        // A placeholder set on the entity is returned as it is, before any metadata lookup or key
        // formatting.
        if (entity.get_canon() != null) {
            return entity.get_canon();
        }
        // An entity with no entity set yet has it resolved from the metadata when the context has
        // metadata. Otherwise the undefined set's path is used.
        if (entity.getEntitySet() == EntitySet.undefined && context.getMetadata() != null) {
            context.getMetadata().resolveEntity(entity);
        }
        EntitySet set = entity.getEntitySet();
        String path = StringFunction.percentEncode(set.getResourcePath());
        // A singleton is addressed by its path alone, while other entities get "(key)" appended,
        // as in "Customers(1)".
        return set.isSingleton() ? path : CharBuffer.join2(path, formatEntityKey(entity.getEntityKey(), entity.getEntityType(), context));
    }

    /**
     * The literal of a value for a URL (percent-encoded), or a parameter alias ("@p1") when
     * aliases are in use and the value is a string with a character to avoid in paths.
     */
    public static String formatDataValue(DataValue value, DataContext context) {
        // Aliasing applies only to strings, and only when the context allows aliases and names
        // characters to avoid in paths. One matching character is enough.
        if (value instanceof StringValue && context.getAllowAlias() && context.getAvoidInPaths() != null) {
            String text = ((StringValue) value).getValue();
            boolean avoid = false;
            for (char c : context.getAvoidInPaths().toCharArray()) {
                avoid |= text.indexOf(c) != -1;
            }
            // An alias is made only if the context already has an alias map or the 0x100 bit of
            // its bind options is set. Otherwise the value is written inline.
            if (avoid && (context.getAliasValues() != null || (context.getBindOptions() & 0x100) != 0)) {
                if (context.getAliasValues() == null) {
                    context.setAliasValues(new DataValueMap());
                }
                // Names are numbered from the map's current size, so the first alias is p1 and the
                // next p2. The map lives on the context, so every value formatted with it shares
                // the numbering.
                String name = "p" + (context.getAliasValues().size() + 1);
                context.getAliasValues().set(name, value);
                return "@" + name;
            }
        }
        return StringFunction.percentEncode(literal(value, context.getVersionCode()));
    }

    /**
     * "(value)" for a single key property, else "(name=value,...)".
     */
    public static String formatEntityKey(EntityKey key, EntityType type, DataContext context) {
        CharBuffer b = new CharBuffer();
        b.add('(');
        for (int i = 0, n = key.size(); i < n; i++) {
            if (i != 0) {
                b.add(',');
            }
            if (n > 1) {
                b.append(CharBuffer.join2(key.getName(i), "="));
            }
            // Key values go through formatDataValue, so string keys can also turn into aliases.
            b.append(formatDataValue(key.getValue(i), context));
        }
        b.add(')');
        return b.toString();
    }

    /**
     * The literal of a value in the URL syntax of the version (not percent-encoded), e.g. 'a''b',
     * 5L (2.0/3.0) or 5 (4.0), guid'...' (2.0/3.0) or the bare GUID (4.0).
     */
    static String literal(DataValue value, int version) {
        boolean v4 = version >= DataVersion.ODATA_V4;
        // A null value becomes the null literal in every version.
        if (value == null) {
            return "null";
        }
        String text = value.toString();
        switch (value.getTypeCode()) {
            case 1: return CharBuffer.join3("'", text.replace("'", "''"), "'");
            // From 4.0, binary values are base64url without line wrapping. Before 4.0 they are
            // uppercase hex inside X'...', so the bytes 0x0A and 0xFF give X'0AFF'.
            case 2: return v4 ? CharBuffer.join3("binary'", android.util.Base64.encodeToString(((BinaryValue) value).getValue(), android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE), "'")
                : CharBuffer.join3("X'", hex(((BinaryValue) value).getValue()), "'");
            case 8: return v4 ? text : CharBuffer.join2(text, "L");
            case 10: return v4 ? text : CharBuffer.join2(text, "M");
            // A 'd' suffix is added only before 4.0, and only when the text ends in a digit. Text
            // ending in any other character is written unchanged.
            case 12: return v4 || !Character.isDigit(text.charAt(text.length() - 1)) ? text : CharBuffer.join2(text, "d");
            // Before 4.0, these three kinds get a typed prefix and quotes (guid'...',
            // datetime'...', datetimeoffset'...'). From 4.0 the text is written bare.
            case 18: return v4 ? text : CharBuffer.join3("guid'", text, "'");
            case 24: return v4 ? text : CharBuffer.join3("datetime'", text, "'");
            case 25: return v4 ? text : CharBuffer.join3("datetimeoffset'", text, "'");
            // This kind is quoted in every version, with duration'...' from 4.0 and time'...'
            // before.
            case 26: return CharBuffer.join3(v4 ? "duration'" : "time'", text, "'");
            // These two kinds are quoted only before 4.0.
            case 22: case 23: return v4 ? text : CharBuffer.join3("'", text, "'");
            default: return text;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            // Each byte's high nibble and then its low nibble become one uppercase hex digit each.
            // Masking with 15 keeps negative bytes in the 0 to F range.
            b.append(Character.toUpperCase(Character.forDigit((x >> 4) & 15, 16))).append(Character.toUpperCase(Character.forDigit(x & 15, 16)));
        }
        return b.toString();
    }
}
