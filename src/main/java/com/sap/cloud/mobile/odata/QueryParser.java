package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.StringFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads OData URL text back into the data model.
 */
public abstract class QueryParser {
    /**
     * The entity (of its set's type, with its key values) that a canonical URL such as
     * "Customers(1)" or "Orders(OrderID=1,Line=2)" names; null when the URL is not the canonical
     * URL of an entity of an entity set of the metadata.
     */
    public static EntityValue parseCanonicalURL(String url, DataContext context) {
        String path = StringFunction.beforeFirst(url, "?");
        if (!path.endsWith(")") || path.indexOf('(') == -1 || path.contains("/") || context.getMetadata() == null) {
            return null;
        }
        int open = path.indexOf('(');
        EntitySet set;
        try {
            set = context.getMetadata().getEntitySet(StringFunction.percentDecode(path.substring(0, open)));
        } catch (RuntimeException e) {
            return null;
        }
        EntityType type = set.getEntityType();
        PropertyList keys = type.getKeyProperties();
        List<String> parts = splitKey(path.substring(open + 1, path.length() - 1));
        if (parts.size() != keys.length() || keys.length() == 0) {
            return null;
        }
        EntityValue entity = new EntityValue(type);
        entity.setEntitySet(set);
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            Property property = keys.get(i);
            int equals = part.indexOf('=');
            if (equals != -1 && !part.startsWith("'")) {
                property = type.getPropertyMap().get(part.substring(0, equals));
                part = part.substring(equals + 1);
                if (property == null || !property.isKey()) {
                    return null;
                }
            }
            try {
                entity.setDataValue(property, parseLiteral(StringFunction.percentDecode(part), property.getType()));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return entity;
    }

    /**
     * Splits key text at the commas that are outside quoted strings.
     */
    private static List<String> splitKey(String text) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * The value of a URL literal of the type, in 2.0 or 4.0 syntax: 'text' (quotes doubled),
     * numbers with or without a type suffix (L, M, d, f), prefixed literals such as guid'...',
     * datetime'...', or bare GUIDs and dates.
     */
    static DataValue parseLiteral(String text, DataType type) {
        if (text.equals("null")) {
            return null;
        }
        int quote = text.indexOf('\'');
        if (quote != -1 && text.endsWith("'") && text.length() >= quote + 2) {
            text = text.substring(quote + 1, text.length() - 1).replace("''", "'");
            if (type.getCode() == 2 && quote == 1) {
                byte[] bytes = new byte[text.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
                }
                return BinaryValue.of(bytes);
            }
        } else if (type.getCode() == 1) {
            throw new IllegalArgumentException("String literal without quotes");
        } else if (text.length() > 1 && "LlMmDdFf".indexOf(text.charAt(text.length() - 1)) != -1 && Character.isDigit(text.charAt(text.length() - 2))
                && !(text.length() == 36 && text.charAt(8) == '-' && text.charAt(13) == '-' && text.charAt(18) == '-' && text.charAt(23) == '-')) {
            text = text.substring(0, text.length() - 1);
        }
        return ((BasicType) type).parse(text);
    }
}
